/*
 * Thin static wrapper that forwards screen views, exceptions and events to the
 * GoogleAnalyticsUtils helpers, passing the single tracking ID from trackingId() on every call so
 * callers supply only a Context and the payload.
 */
package mobi.evmeria.getbaby.helper;

import android.content.Context;

import com.zenlenix.utils.GoogleAnalyticsUtils;

public class Analytics {
    private static String trackingId(){
        return "UA-00000000-0";
    }

    public static void trackScreen(Context context, String screenName){
        GoogleAnalyticsUtils.sendScreenViewWithId(context, trackingId(), screenName);
    }

    public static void trackException(Context context, String description, Throwable e, boolean fatal){
        GoogleAnalyticsUtils.sendExceptionWithId(context, trackingId(), description, e, fatal);
    }

    public static void trackEvent(Context context, String category, String action, String label){
        GoogleAnalyticsUtils.sendEvent(context, trackingId(), category, action, label);
    }
}
