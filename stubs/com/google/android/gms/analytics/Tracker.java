// Stand-in for Google Analytics' Tracker (no served Maven package); written from this app's callers.
// No network: each hit's fields are written to android.util.Log.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private static final String TAG = "Tracker";

    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    /**
     * Empty here; the real tracker turns on advertising id collection.
     */
    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    /** Screen name reported with later hits. */
    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /** Logs the hit's fields with the tracking id and current screen name. */
    public void send(Map<String, String> fields) {
        Log.i(TAG, "hit tid=" + trackingId + " screen=" + screenName + " " + fields);
    }
}
