package mobi.evmeria.getbaby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.ActionMenuItemView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Date;

import mobi.evmeria.getbaby.helper.CycleUtils;
import mobi.evmeria.getbaby.setting.PeriodLengthActivity;

public class PeriodLogTest extends PeriodTestCase {

    private static String row(ListView list, int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String ymd(int offset) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(day(offset)));
    }

    /** Opens a row's popup and clicks its item (0 edit, 1 delete). */
    private void popup(ListView list, int position, int item) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        ListView menu = (ListView) shadowOf((android.app.Application) app).getLatestPopupWindow().getContentView();
        menu.performItemClick(null, item, item);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void periodLogListsAddsEditsAndDeletesPeriods() {
        CycleUtils.getSetting(app).setDateFormat(4);
        store(-2, 0, -31, 5, -58, 4, -80, 6);
        PeriodLogActivity log = Robolectric.buildActivity(PeriodLogActivity.class).setup().get();
        ListView list = (ListView) log.findViewById(R.id.listview);
        assertEquals(4, list.getAdapter().getCount());
        assertEquals(ymd(-2) + " - /", row(list, 0, R.id.title));
        assertEquals(ymd(-31) + " - " + ymd(-27), row(list, 1, R.id.title));
        assertEquals("5 days", row(list, 1, R.id.period_length));
        assertEquals("29 days", row(list, 1, R.id.cycle_length));
        assertEquals("22 days", row(list, 3, R.id.cycle_length));
        assertEquals("5 days", text(log, R.id.period_length));
        assertEquals("26 days", text(log, R.id.cycle_length));

        log.findViewById(R.id.add_period).performClick();
        AlertDialog add = latestDialog();
        assertNotNull(add.findViewById(R.id.date_pick));
        assertNull(add.findViewById(R.id.value));
        press(add, AlertDialog.BUTTON_NEGATIVE);

        popup(list, 1, 0);
        AlertDialog editor = latestDialog();
        assertEquals("5 days", ((TextView) editor.findViewById(R.id.value)).getText().toString());
        editor.findViewById(R.id.reduce).performClick();
        press(editor, AlertDialog.BUTTON_POSITIVE);
        assertEquals(4, saved().getSortedPeriods().get(1).getBloodDays());
        assertEquals("4 days", row(list, 1, R.id.period_length));

        popup(list, 1, 1);
        AlertDialog confirm = latestDialog();
        assertEquals(4, saved().getPeriods().size());
        press(confirm, AlertDialog.BUTTON_POSITIVE);
        assertEquals(3, saved().getPeriods().size());
        assertEquals(day(-58), saved().getSortedPeriods().get(1).getStartDate());
        assertEquals("56 days", row(list, 1, R.id.cycle_length));
        assertEquals("39 days", text(log, R.id.cycle_length));
    }

    /** Clicks a settings row and starts the length screen it asks for. */
    private PeriodLengthActivity openLength(SettingActivity settings, int position, int model) {
        ListView list = (ListView) settings.findViewById(R.id.listview);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        ShadowActivity.IntentForResult started = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(model, started.intent.getIntExtra("model", -1));
        return Robolectric.buildActivity(PeriodLengthActivity.class, started.intent).setup().get();
    }

    private static void returnTo(SettingActivity settings, Activity length) {
        assertTrue(length.isFinishing());
        shadowOf(settings).receiveResult(length.getIntent(), shadowOf(length).getResultCode(), null);
    }

    @Test
    public void lengthScreenSwitchesStepsAndSavesForSettingsAndLog() {
        store(-2, 0, -31, 5, -58, 4);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ListView rows = (ListView) settings.findViewById(R.id.listview);
        assertEquals("5 days", row(rows, 0, R.id.sub_title));

        PeriodLengthActivity length = openLength(settings, 0, 0);
        assertEquals("5 days", text(length, R.id.average_sub_title));
        assertEquals(View.INVISIBLE, length.findViewById(R.id.value_layout).getVisibility());
        length.findViewById(R.id.fix_layout).performClick();
        assertEquals(View.VISIBLE, length.findViewById(R.id.value_layout).getVisibility());
        click(length.findViewById(R.id.add), 5);
        assertEquals("7 days", text(length, R.id.value));
        find(length.findViewById(R.id.toolbar), ActionMenuItemView.class).performClick();
        assertEquals(1, saved().getPeriodLengthMode());
        assertEquals(7, saved().getPeriodLength());
        returnTo(settings, length);
        assertEquals("7 days", row(rows, 0, R.id.sub_title));

        length = openLength(settings, 1, 1);
        assertEquals("28 days", text(length, R.id.average_sub_title));
        length.findViewById(R.id.fix_layout).performClick();
        click(length.findViewById(R.id.reduce), 10);
        assertEquals("21 days", text(length, R.id.value));
        find(length.findViewById(R.id.toolbar), ImageButton.class).performClick();
        assertEquals(1, saved().getCycleLengthMode());
        assertEquals(21, saved().getCycleLength());
        returnTo(settings, length);
        assertEquals("21 days", row(rows, 1, R.id.sub_title));

        PeriodLogActivity log = Robolectric.buildActivity(PeriodLogActivity.class).setup().get();
        assertEquals("7 days", text(log, R.id.period_length));
        assertEquals("21 days", text(log, R.id.cycle_length));

        length = openLength(settings, 1, 1);
        length.findViewById(R.id.average_layout).performClick();
        find(length.findViewById(R.id.toolbar), ActionMenuItemView.class).performClick();
        assertEquals(0, saved().getCycleLengthMode());
        assertEquals(21, saved().getCycleLength());
        returnTo(settings, length);
        assertEquals("28 days", row(rows, 1, R.id.sub_title));
    }
}
