/*
 * Reads and writes app-wide values in the private love_tracker_global preferences file, and
 * commits each write synchronously.
 */
package mobi.evmeria.getbaby.helper;

import android.content.Context;
import android.content.SharedPreferences;

public class GlobalPrefs {

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("love_tracker_global", Context.MODE_PRIVATE);
    }

    public static int getBackupVersion(Context context) {
        // Defaults to 1 when no restore has stored a version.
        return GlobalPrefs.getPrefs(context).getInt("backup_version", 1);
    }

    public static void setBackupVersion(Context context, int version) {
        GlobalPrefs.getPrefs(context).edit().putInt("backup_version", version).commit();
    }

    public static void setCycleReminderStartTime(Context context, long timeMillis) {
         GlobalPrefs.getPrefs(context).edit().putLong("cycle_reminder_start_time", timeMillis)
                 .commit();
    }

    public static long getCycleReminderStartTime(Context context) {
        // Defaults to the current time, so an unset start time reads as now.
        return GlobalPrefs.getPrefs(context).getLong("cycle_reminder_start_time",
                System.currentTimeMillis());
    }
}
