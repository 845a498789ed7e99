// Stand-in for com.orhanobut.logger.Logger (no served Maven package at the version the app used);
// written from this app's callers. Logs with android.util.Log.
package com.orhanobut.logger;

import android.util.Log;

public final class Logger {
    private static final String TAG = "Logger";

    private Logger() {
    }

    /** Logs a debug message. */
    public static void a(String message) {
        Log.d(TAG, String.valueOf(message));
    }
}
