/*
 * Checks how the stored ad config decides which ad appears. A server order stored as fresh is
 * returned verbatim by ConfigCache and drives what the period log shows. Any server data without a
 * non-empty cardAdOrder array yields the default order.
 */
package mobi.evmeria.getbaby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.ads.nativeview.config.ConfigCache;
import com.bumptech.glide.request.Request;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

public class AdOrderTest extends AdTestCase {
    private static final String DEFAULT_ORDER = "[\"aah\",\"aeh\",\"fnh\",\"fnl\",\"aal\",\"ael\"]";

    @Test
    public void theStoredServerOrderPicksTheAdThatTheScreensShow() throws Exception {
        storeFreshConfig("{\"cardAdOrder\":[\"fnh\",\"aah\"]}");
        // Cleared after storing, so ConfigCache is built anew and has to read the order back from
        // what persist wrote, not from the instance that was set.
        clearStaticCaches();
        assertEquals("[\"fnh\",\"aah\"]", ConfigCache.getInstance(RuntimeEnvironment.getApplication()).getCardAdOrder());

        ViewGroup adLayout = openPeriodLogFromHome(new MainActivity[1]).get().findViewById(R.id.ad_layout);
        // Runs the work that ad loading posted to the main looper before the views are inspected.
        ShadowLooper.idleMainLooper();

        assertEquals("Stand-in ad FACEBOOK_PLACEMENT_ID|Placeholder native ad for placement FACEBOOK_PLACEMENT_ID|"
                + "Open FACEBOOK_PLACEMENT_ID|", texts(adLayout));
        assertTrue(adLayout.findViewById(R.id.native_cover).getTag() instanceof Request);
        assertNull(adLayout.findViewById(R.id.native_icon).getTag());
        assertEquals(1, ((ViewGroup) adLayout.findViewById(R.id.native_ad_choice_layout)).getChildCount());
    }

    @Test
    public void cardAdOrderFallsBackToTheDefaultOrder() {
        ConfigCache cache = ConfigCache.getInstance(RuntimeEnvironment.getApplication());
        // Each entry lacks an order in a different way: absent, empty, not JSON, no key, a string
        // instead of an array, or an empty array.
        String[] noOrder = {null, "", "not json", "{\"other\":1}", "{\"cardAdOrder\":\"aah\"}", "{\"cardAdOrder\":[]}"};
        for (String serverData : noOrder) {
            cache.setServerData(serverData);
            // The server data is the assertion message, so a failure names the case that broke.
            assertEquals(serverData, DEFAULT_ORDER, cache.getCardAdOrder());
        }
        cache.setServerData("{\"cardAdOrder\":[\"ael\"],\"other\":1}");
        // Extra keys next to a valid order do not matter; the array comes back as stored.
        assertEquals("[\"ael\"]", cache.getCardAdOrder());
    }
}
