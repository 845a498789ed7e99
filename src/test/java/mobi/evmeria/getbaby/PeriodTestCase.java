package mobi.evmeria.getbaby;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import com.ads.nativeview.config.ConfigCache;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.TimeZone;

import mobi.evmeria.getbaby.helper.CycleUtils;
import mobi.evmeria.getbaby.helper.DbUtils;
import mobi.evmeria.getbaby.obj.BloodRecord;
import mobi.evmeria.getbaby.obj.Settings;

/**
 * Period tests run in UTC (no daylight-saving hour), with the ad config counted as fresh (the
 * home screen fetches none) and periods stored as days relative to today.
 */
public abstract class PeriodTestCase extends AppTestCase {
    protected Context app;
    private TimeZone zone;

    @Before
    public void setUpPeriods() {
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        app = RuntimeEnvironment.getApplication();
        ConfigCache.getInstance(app).setLastRequestTime(System.currentTimeMillis());
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    static long day(int offset) {
        return CycleUtils.getTodayStartMillis() + offset * CycleUtils.getDayMillis();
    }

    /** Stores periods as pairs: start (days from today), blood days. */
    protected Settings store(int... startAndDays) {
        Settings setting = CycleUtils.getSetting(app);
        setting.getPeriods().clear();
        for (int i = 0; i < startAndDays.length; i += 2) {
            BloodRecord record = new BloodRecord();
            record.setStartDate(day(startAndDays[i]));
            record.setBloodDays(startAndDays[i + 1]);
            setting.getPeriods().add(record);
        }
        DbUtils.getInstance().updateUserSetting(app, setting);
        return setting;
    }

    protected Settings saved() {
        return DbUtils.getInstance().getCurrentUser(app);
    }

    static AlertDialog latestDialog() {
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void pick(AlertDialog dialog, int offset) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(day(offset));
        ((DatePicker) dialog.findViewById(R.id.date_pick)).updateDate(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    static void click(View view, int times) {
        for (int i = 0; i < times; i++) {
            view.performClick();
        }
    }

    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
