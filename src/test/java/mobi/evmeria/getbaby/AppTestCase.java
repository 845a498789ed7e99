/*
 * Base class for app tests. Before each test it nulls a list of static fields by reflection. It
 * also offers helpers that add a period to the stored settings and read a TextView's text.
 * Subclasses add their own @Before steps, which JUnit runs after this one.
 */
package mobi.evmeria.getbaby;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import mobi.evmeria.getbaby.helper.CycleUtils;
import mobi.evmeria.getbaby.helper.DbUtils;
import mobi.evmeria.getbaby.obj.BloodRecord;
import mobi.evmeria.getbaby.obj.Settings;

/**
 * Robolectric keeps the app's classes, and so their static caches, from one test to the next,
 * while each test gets a new application, database and preferences: the caches are cleared first.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    /**
     * Pairs of class name and static field name. Each class is loaded by name, so a renamed class
     * or field makes every test fail at setup.
     */
    private static final String[][] STATIC_CACHES = {
            {"mobi.evmeria.getbaby.helper.CycleUtils", "cachedSetting"},
            {"mobi.evmeria.getbaby.helper.ResourceCache", "resources"},
            {"mobi.evmeria.getbaby.ads.AdManager", "instance"},
            {"com.ads.nativeview.config.ConfigCache", "instance"},
            {"com.zenlenix.utils.MoreAppUtils", "instance"},
            {"com.zenlenix.utils.GoogleAnalyticsUtils", "tracker"},
            {"com.zenlenix.utils.ProgressDialogUtil", "dialog"},
            {"com.google.android.gms.analytics.GoogleAnalytics", "instance"},
            {"org.greenrobot.eventbus.EventBus", "defaultInstance"},
    };

    @Before
    public void clearStaticCaches() throws Exception {
        for (String[] cache : STATIC_CACHES) {
            Field field = Class.forName(cache[0]).getDeclaredField(cache[1]);
            field.setAccessible(true);
            // The receiver is ignored for static fields, so passing null works, and null is also
            // the value written.
            field.set(null, null);
        }
    }

    /** Adds a period to the stored settings, as the period dialogs do. */
    static void storePeriod(long start, int days) {
        // Appends to the list that getSetting returns and saves that same object, so tests build
        // up periods one call at a time.
        Settings setting = CycleUtils.getSetting(RuntimeEnvironment.getApplication());
        BloodRecord record = new BloodRecord();
        record.setStartDate(start);
        record.setBloodDays(days);
        setting.getPeriods().add(record);
        DbUtils.getInstance().updateUserSetting(RuntimeEnvironment.getApplication(), setting);
    }

    static String text(Activity activity, int id) {
        // Throws a ClassCastException if the id names a view that is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
