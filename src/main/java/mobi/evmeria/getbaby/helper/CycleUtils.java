/*
 * Static helpers for cycle data: a cached copy of the current user's Settings, plus day arithmetic
 * on millisecond timestamps.
 */
package mobi.evmeria.getbaby.helper;

import android.content.Context;
import android.text.format.DateUtils;

import java.math.BigDecimal;
import java.util.Calendar;

import mobi.evmeria.getbaby.obj.Settings;

public class CycleUtils {
    public static String getServiceEmail() {
        return "service@mail.example";
    }

    private static Settings cachedSetting;
    /**
     * Reloads through DbUtils when nothing is cached or the cached id is 0, which BackupRestorer
     * sets after a restore.
     */
    public static synchronized Settings getSetting(Context context) {
        if (cachedSetting == null || cachedSetting.getId() == 0) {
            cachedSetting = DbUtils.getInstance().getCurrentUser(context);
        }
        return cachedSetting;
    }


    public static long getDayMillis() {
        return DateUtils.DAY_IN_MILLIS;
    }

    public static int daysBetween(long time1, long time2) {
        // Rounds half away from zero: 36 hours gives 1.5 and so 2, minus 36 hours gives -2, and 11
        // hours gives 0. The result is positive when time1 is later.
        double days = (time1 - time2) * 1.0 / getDayMillis();
        BigDecimal bd = new BigDecimal(days).setScale(0, BigDecimal.ROUND_HALF_UP);
        return bd.intValue();
    }

    /**
     * Returns midnight of the current day in the default time zone.
     */
    public static long getTodayStartMillis() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
