/*
 * Static helpers shared across the library. It forwards progress-dialog teardown to
 * ProgressDialogUtil, installs CrashHandler as the process-wide uncaught exception handler, and
 * hands out the "baselib" preferences file. MoreAppUtils and RateUsUtils keep their keys in that
 * file. It also caches the screen width, height and density the first time any of them is asked
 * for.
 */
package com.zenlenix.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.DisplayMetrics;

public class AppUtils {
    /**
     * These three values are shared by all getters, and a value of 0 means they have not been
     * loaded yet.
     */
    private static float density;
    private static int screenWidth;
    private static int screenHeight;

    public static void destroyProgressDialog(Activity activity) {
        ProgressDialogUtil.destroyProgress(activity);
    }

    /**
     * Replaces the default uncaught exception handler for every thread. Any exception or error
     * raised while doing so is printed and not rethrown, so startup continues.
     */
    public static void installCrashHandler(Context context) {
        try {
            // Instantiated only, never executed
            new AsyncTask<Integer, String, String>() {
                @Override
                protected String doInBackground(Integer... params) {
                    return null;
                }
            };
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        try {
            // The handler is given the application context rather than the passed one, so the
            // handler, which lives for the whole process, does not hold an Activity.
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(context.getApplicationContext()));
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the library's shared preferences, retrying the lookup if it returns null.
     */
    public static SharedPreferences getPreferences(Context context) {
        SharedPreferences pref = context.getSharedPreferences("baselib", Context.MODE_PRIVATE);
        if (pref == null) {
            pref = context.getSharedPreferences("baselib", Context.MODE_PRIVATE);
        }
        if (pref == null) {
            pref = context.getSharedPreferences("baselib", Context.MODE_PRIVATE);
        }
        return pref;
    }

    public static float getDensity(Context context) {
        // A single load fills all three fields, so after any getter has run, the other two return
        // cached values without touching resources.
        if (density == 0.0f) {
            loadScreenMetrics(context);
        }
        return density;
    }

    public static int getScreenWidth(Context context) {
        if (screenWidth == 0) {
            loadScreenMetrics(context);
        }
        return screenWidth;
    }

    public static int getScreenHeight(Context context) {
        if (screenHeight == 0) {
            loadScreenMetrics(context);
        }
        return screenHeight;
    }

    /**
     * The values are read only when a field is still 0. Later configuration changes, such as a
     * rotation, do not refresh them once they are non-zero.
     */
    private static void loadScreenMetrics(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        density = dm.density;
    }
}
