/*
 * Shared setup for ad tests. Every test starts with the clock at NOW. Helpers store a fresh
 * config, walk from home to the period log, and read back the texts and log messages the screens
 * produced. storeFreshConfig has to run before home is built, because only a request time equal to
 * the clock keeps home from fetching.
 */
package mobi.evmeria.getbaby;

import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ads.nativeview.config.ConfigCache;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the ad code with Robolectric's clock (its System.currentTimeMillis calls are instrumented),
 * set to NOW, so that the two-day and 45-second rules can be stepped through without waiting.
 */
@Config(instrumentedPackages = {"com.ads.nativeview"})
public abstract class AdTestCase extends AppTestCase {
    static final long NOW = 1780000000000L;

    @Before
    public void setClock() {
        // JUnit runs a superclass's @Before methods first, so the static caches are already
        // cleared when the clock is set.
        SystemClock.setCurrentTimeMillis(NOW);
    }

    /** Stores serverData as fetched just now, so that home's own fetch sends nothing. */
    static void storeFreshConfig(String serverData) {
        ConfigCache cache = ConfigCache.getInstance(RuntimeEnvironment.getApplication());
        cache.setServerData(serverData);
        cache.setLastRequestTime(NOW);
        // persist writes the cache out, so a ConfigCache rebuilt after clearStaticCaches still
        // sees this data and time.
        cache.persist(RuntimeEnvironment.getApplication());
    }

    /**
     * Starts home and clicks through to the period log while the ads are still loading (the
     * controllers' visible() would run the main looper).
     */
    static ActivityController<PeriodLogActivity> openPeriodLogFromHome(MainActivity[] home) {
        // home is an out parameter: the one-slot array hands back the home activity alongside the
        // returned controller.
        home[0] = Robolectric.buildActivity(MainActivity.class).create().start().resume().get();
        home[0].findViewById(R.id.period_log_layout).performClick();
        // Robolectric does not start the next activity by itself; its intent is taken from the
        // shadow and built by hand.
        Intent next = Shadows.shadowOf(home[0]).getNextStartedActivity();
        return Robolectric.buildActivity(PeriodLogActivity.class, next).create().start().resume();
    }

    /** Every text shown in the tree of view, joined with "|". */
    static String texts(View view) {
        // A TextView adds its text even when hidden. Only groups are checked for visibility, and a
        // group that is not visible contributes nothing.
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // Only the message is kept; the level and any throwable are dropped.
            messages.add(item.msg);
        }
        return messages;
    }
}
