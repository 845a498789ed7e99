/*
 * Sends screen views, exceptions and events through one Google Analytics Tracker kept in a static
 * field. The id-taking methods also store their id in trackingId. The id-less sendScreenView and
 * sendException, which other utilities call, stay silent until one of those methods has run. Every
 * failure is printed rather than thrown, so analytics problems never reach the caller.
 */
package com.zenlenix.utils;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class GoogleAnalyticsUtils extends Application {
    /**
     * Created once with the first id passed in. Later calls with a different id update trackingId
     * but keep sending through this tracker.
     */
    private static Tracker tracker;
    private static String trackingId;

    /**
     * Synchronized so that two threads making the first call create a single tracker. If creation
     * throws, this returns null, and the caller's send then fails inside the caller's own catch.
     */
    private static synchronized Tracker getTracker(Context context, String id) {
        try {
            if (tracker == null) {
                // Built from the application context so the static tracker holds no Activity.
                tracker = GoogleAnalytics.getInstance(context.getApplicationContext()).newTracker(id);
                tracker.enableAdvertisingIdCollection(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        return tracker;
    }

    /**
     * With no tracking id recorded yet, the screen view is dropped without any error.
     */
    public static void sendScreenView(Context context, String screenname) {
        if (trackingId != null && !trackingId.equals("")) {
            sendScreenViewWithId(context, trackingId, screenname);
        }
    }

    public static void sendScreenViewWithId(Context context, String id, String screenname) {
        trackingId = id;
        try {
            getTracker(context, id).setScreenName(screenname);
            getTracker(context, id).send(new HitBuilders.AppViewBuilder().build());
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call sends two exception hits: one with the plain description, and one with the
     * description joined by "_" to CrashHandler.getErrorDetail for the throwable.
     */
    public static void sendExceptionWithId(Context context, String id, String description, Throwable e, boolean isFatal) {
        trackingId = id;
        try {
            getTracker(context, id).send(new HitBuilders.ExceptionBuilder()
                    .setDescription(description)
                    .setFatal(isFatal)
                    .build());
            getTracker(context, id).send(new HitBuilders.ExceptionBuilder()
                    .setDescription(description + "_" + CrashHandler.getErrorDetail(context, e))
                    .setFatal(isFatal)
                    .build());
        } catch (Exception ex) {
            ex.printStackTrace();
        } catch (Error ex) {
            ex.printStackTrace();
        }
    }

    public static void sendException(Context context, String description, Throwable e, boolean isFatal) {
        if (trackingId != null && !trackingId.equals("")) {
            sendExceptionWithId(context, trackingId, description, e, isFatal);
        }
    }

    /**
     * Like the other id-taking methods, this records the id, which enables later id-less calls.
     */
    public static void sendEvent(Context context, String id, String category, String action, String label) {
        trackingId = id;
        try {
            getTracker(context, id).send(new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action)
                    .setLabel(label)
                    .build());
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }
}
