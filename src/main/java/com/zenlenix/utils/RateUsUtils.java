/*
 * Counts calls in the baselib preferences and shows a rate-us dialog only on particular counts.
 * showRateDialog increments "run_count" before deciding, so it has to be called once per run for
 * the count to mean runs. "show_rate_us_nums" counts dialogs shown, and "rate_us_show" is set when
 * the five-stars button opens the market. The negative button only closes the dialog, so it can
 * appear again later.
 */
package com.zenlenix.utils;

import android.content.Context;
import android.content.DialogInterface;

import com.zenlenix.AppResources;

public class RateUsUtils {

    /**
     * Returns true only when the dialog was shown. Calls 1–4 return false, call 5 shows it and
     * sets the show count to 1, and call 10 shows it again and sets it to 2. Any exception is
     * printed and the method returns false.
     */
    public boolean showRateDialog(final Context context) {
        boolean shown = false;
        try {
            // The increment comes first, so the very first call sees a count of 1, not 0.
            incrementRunCount(context);
            if (!shouldShowRateDialog(context)) {
                return shown;
            }
            android.support.v7.app.AlertDialog.Builder dialog = new android.support.v7.app.AlertDialog.Builder(context);
            dialog.setMessage(AppResources.string.rate_us_tip);
            dialog.setNegativeButton(AppResources.string.no_thanks, null);
            dialog.setPositiveButton(AppResources.string.five_stars, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    MarketUtils.getInstance().openMarket(context, context.getPackageName());
                    markRated(context);
                }
            });
            dialog.show();
            shown = true;
            // Counted only after show() returned, so a dialog that failed to appear does not use
            // up one of the two showings.
            incrementShowRateCount(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return shown;
    }

    // Shown only on the 5th or 10th run, at most twice, and never after rating
    private boolean shouldShowRateDialog(Context context) {
        if (isRated(context) || (getShowRateCount(context) >= 2)) {
            return false;
        } else {
            return (getRunCount(context) == 5) || (getRunCount(context) == 10);
        }
    }

    /**
     * Public so other code can read the count; it is 0 before the first increment.
     */
    public static int getRunCount(final Context context) {
        final android.content.SharedPreferences pref = AppUtils
                .getPreferences(context);
        return pref.getInt("run_count", 0);
    }

    private void incrementRunCount(final Context context) {
        final android.content.SharedPreferences pref = AppUtils
                .getPreferences(context);
        // apply() writes to disk asynchronously but updates the in-memory preferences at once. The
        // getRunCount in shouldShowRateDialog therefore already sees the new value.
        pref.edit().putInt("run_count", getRunCount(context) + 1).apply();
    }

    private void markRated(final Context context) {
        final android.content.SharedPreferences pref = AppUtils
                .getPreferences(context);
        // Once true, shouldShowRateDialog returns false on every later call, whatever the counts.
        pref.edit().putBoolean("rate_us_show", true).apply();
    }

    private boolean isRated(final Context context) {
        final android.content.SharedPreferences pref = AppUtils
                .getPreferences(context);
        return pref.getBoolean("rate_us_show", false);
    }

    private int getShowRateCount(final Context context) {
        final android.content.SharedPreferences pref = AppUtils
                .getPreferences(context);
        return pref.getInt("show_rate_us_nums", 0);
    }

    private void incrementShowRateCount(final Context context) {
        final android.content.SharedPreferences pref = AppUtils
                .getPreferences(context);
        // Read and increment the same way as run_count; reaching 2 stops further dialogs.
        pref.edit().putInt("show_rate_us_nums", getShowRateCount(context) + 1)
                .apply();
    }
}
