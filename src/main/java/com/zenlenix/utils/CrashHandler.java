/*
 * Keeps the default uncaught-exception handler found at construction. Each uncaught throwable is
 * first reported as fatal under the thread's name and then passed on to that handler.
 * getErrorDetail renders a throwable as its full printed stack trace.
 */
package com.zenlenix.utils;

import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Reports an uncaught exception as fatal through GoogleAnalyticsUtils, then hands it to the
 * handler that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private Context context;
    private Thread.UncaughtExceptionHandler previousHandler;

    public CrashHandler(Context context) {
        this.context = context;
        // Read once here, so only the handler that was the default at construction is chained to.
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Installed again on every start of the entry screen: keep one report per crash.
        if (previousHandler instanceof CrashHandler) {
            previousHandler = ((CrashHandler) previousHandler).previousHandler;
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        GoogleAnalyticsUtils.sendException(context, "UncaughtException/" + thread.getName(), e, true);
        // With no earlier handler, the exception is reported and nothing more happens.
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, e);
        }
    }

    public static String getErrorDetail(Context context, Throwable e) {
        StringWriter writer = new StringWriter();
        // printStackTrace writes the trace, including its causes, into the StringWriter instead of
        // to standard error.
        e.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
