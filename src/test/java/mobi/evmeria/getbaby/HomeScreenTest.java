package mobi.evmeria.getbaby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AlertDialog;
import android.widget.DatePicker;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import mobi.evmeria.getbaby.helper.CycleUtils;
import mobi.evmeria.getbaby.obj.BloodRecord;

public class HomeScreenTest extends PeriodTestCase {

    /** The home texts with date format 4 (month-day as MM-dd). */
    private ActivityController<MainActivity> home(int... startAndDays) {
        CycleUtils.getSetting(app).setDateFormat(4);
        store(startAndDays);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    private static String md(int offset, String left) {
        return new SimpleDateFormat("MM-dd").format(new Date(day(offset))) + " (" + left + ")";
    }

    private void resume(ActivityController<MainActivity> controller, int... startAndDays) {
        store(startAndDays);
        controller.pause().resume();
    }

    private void assertChance(MainActivity home, String text, int color) {
        TextView chance = (TextView) home.findViewById(R.id.today_chance);
        assertEquals(text, chance.getText().toString());
        assertEquals(home.getResources().getColor(color), chance.getCurrentTextColor());
    }

    @Test
    public void homeShowsTodaysChanceNextDatesAndLabel() {
        MainActivity home = home(-12, 5, -40, 5).get();
        assertNull(ShadowDialog.getLatestDialog());
        assertChance(home, "Girl", R.color.girl_color);
        assertEquals(md(16, "16 days left"), text(home, R.id.next_period));
        assertEquals(md(2, "2 days left"), text(home, R.id.next_ovulation));
        assertEquals("Start", text(home, R.id.period_state));
    }

    @Test
    public void homeMapsEachStatusToChanceDatesAndLabelOnResume() {
        ActivityController<MainActivity> controller = home(-14, 5, -42, 5);
        MainActivity home = controller.get();
        assertChance(home, "Boy", R.color.boy_color);
        assertEquals(md(0, "today"), text(home, R.id.next_ovulation));
        assertEquals(md(14, "14 days left"), text(home, R.id.next_period));

        // A period begun two days ago: a period day is safe, and the label ends or edits it.
        resume(controller, -2, 0, -30, 5);
        assertChance(home, "Safe", R.color.title_color);
        assertEquals("End", text(home, R.id.period_state));
        resume(controller, -2, 3, -30, 5);
        assertEquals("Edit", text(home, R.id.period_state));

        resume(controller, -16, 5, -44, 5);
        assertChance(home, "Boy", R.color.boy_color);
        resume(controller, -27, 5, -55, 5);
        assertChance(home, "Safe", R.color.title_color);
        assertEquals(md(1, "1 day left"), text(home, R.id.next_period));
        assertEquals("Start", text(home, R.id.period_state));

        // The predicted start is today; the days of a predicted period are safe too.
        resume(controller, -28, 5, -56, 5);
        assertEquals(md(0, "today"), text(home, R.id.next_period));
        resume(controller, -12, 5, -40, 5);
        assertChance(home, "Girl", R.color.girl_color);
        resume(controller, -30, 5, -58, 5);
        assertChance(home, "Safe", R.color.title_color);
    }

    @Test
    public void firstRunDialogStoresTheChosenStartAndRefreshesHome() {
        MainActivity home = home().get();
        AlertDialog dialog = latestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("unknown", text(home, R.id.today_chance));

        pick(dialog, 3);
        DatePicker picker = (DatePicker) dialog.findViewById(R.id.date_pick);
        Calendar today = Calendar.getInstance();
        assertEquals(today.get(Calendar.YEAR), picker.getYear());
        assertEquals(today.get(Calendar.MONTH), picker.getMonth());
        assertEquals(today.get(Calendar.DAY_OF_MONTH), picker.getDayOfMonth());

        pick(dialog, -10);
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        List<BloodRecord> periods = saved().getPeriods();
        assertEquals(1, periods.size());
        assertEquals(day(-10), periods.get(0).getStartDate());
        assertEquals(0, periods.get(0).getBloodDays());
        assertChance(home, "Girl", R.color.girl_color);
        assertEquals(md(18, "18 days left"), text(home, R.id.next_period));
    }

    @Test
    public void newPeriodDialogRefusesAStartTooCloseToAStoredOne() {
        MainActivity home = home(-30, 5).get();
        home.findViewById(R.id.period_start).performClick();
        AlertDialog dialog = latestDialog();
        assertNull(dialog.findViewById(R.id.value));
        pick(dialog, -10);
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(home.getString(R.string.period_short_tip), ShadowToast.getTextOfLatestToast());
        assertEquals(1, saved().getPeriods().size());
        assertEquals(day(-30), saved().getPeriods().get(0).getStartDate());
    }

    @Test
    public void periodButtonStartsThenEditsTheCurrentPeriod() {
        MainActivity home = home(-30, 5, -58, 5).get();
        assertEquals("Start", text(home, R.id.period_state));
        home.findViewById(R.id.period_start).performClick();
        AlertDialog dialog = latestDialog();
        pick(dialog, -1);
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(day(-1), saved().getSortedPeriods().get(0).getStartDate());
        assertEquals("End", text(home, R.id.period_state));

        home.findViewById(R.id.period_start).performClick();
        AlertDialog editor = latestDialog();
        TextView value = (TextView) editor.findViewById(R.id.value);
        assertEquals("2 days", value.getText().toString());
        click(editor.findViewById(R.id.add), 6);
        assertEquals("7 days", value.getText().toString());
        click(editor.findViewById(R.id.reduce), 8);
        assertEquals("1 days", value.getText().toString());
        editor.findViewById(R.id.add).performClick();
        pick(editor, -2);
        press(editor, AlertDialog.BUTTON_POSITIVE);

        List<BloodRecord> periods = saved().getSortedPeriods();
        assertEquals(3, periods.size());
        assertEquals(day(-2), periods.get(0).getStartDate());
        assertEquals(2, periods.get(0).getBloodDays());
        assertEquals("Edit", text(home, R.id.period_state));
    }
}
