package mobi.evmeria.getbaby;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/**
 * Robolectric keeps the app's classes, and so their static caches, from one test to the next,
 * while each test gets a new application, database and preferences: the caches are cleared first.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    private static final String[][] STATIC_CACHES = {
            {"mobi.evmeria.getbaby.helper.CycleUtils", "cachedSetting"},
            {"mobi.evmeria.getbaby.helper.ResourceCache", "resources"},
            {"mobi.evmeria.getbaby.ads.AdManager", "instance"},
            {"com.ads.nativeview.config.ConfigCache", "instance"},
            {"com.zenlenix.utils.MoreAppUtils", "instance"},
            {"com.zenlenix.utils.GoogleAnalyticsUtils", "tracker"},
            {"com.zenlenix.utils.ProgressDialogUtil", "dialog"},
            {"com.google.android.gms.analytics.GoogleAnalytics", "instance"},
            {"org.greenrobot.eventbus.EventBus", "defaultInstance"},
    };

    @Before
    public void clearStaticCaches() throws Exception {
        for (String[] cache : STATIC_CACHES) {
            Field field = Class.forName(cache[0]).getDeclaredField(cache[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
    }
}
