/*
 * Drives the app's native ad cards under Robolectric and checks what lands in each screen's
 * ad_layout, using the joined texts of the card as its fingerprint. Screens are opened from the
 * home activity with helpers inherited from AdTestCase, and an ad fill only arrives once the main
 * looper is idled. The shadow clock is advanced to test the refresh interval, and activity
 * lifecycle calls are cycled to show that pause, resume and destroy reach the loaders, as seen in
 * the log. A NativeAdManager subclass with fixed answers and a hand-built card holder test the
 * ad-order rules directly, without any activity.
 */
package mobi.evmeria.getbaby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ads.nativeview.NativeAdManager;
import com.ads.nativeview.api.NativeAdViewHolder;
import com.google.android.gms.ads.AdSize;
import com.zenlenix.utils.AppUtils;

import mobi.evmeria.getbaby.ads.AdManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;

public class ScreenAdsTest extends AdTestCase {
    /**
     * The joined texts a card shows once filled from the native unit, in the exact form texts()
     * returns, with a bar after each text.
     */
    private static final String ADMOB_AD = "Stand-in ad ADMOB_NATIVE_UNIT_ID|Placeholder app-install ad for unit "
            + "ADMOB_NATIVE_UNIT_ID|Install ADMOB_NATIVE_UNIT_ID|";
    /**
     * Application context for the tests that build managers and cards directly rather than through
     * an activity.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void homeLoadsTheBannerThatScreensShowAndASecondAdSwapsInAfter45Seconds() {
        // With an empty config the card is filled from the native unit, as the asserted texts show
        // below.
        storeFreshConfig("");
        ActivityController<PeriodLogActivity> log = openPeriodLogFromHome(new MainActivity[1]);
        ViewGroup adLayout = log.get().findViewById(R.id.ad_layout);
        // The fill comes through the main looper, so right after the screen opens the layout is
        // still empty.
        assertEquals(0, adLayout.getChildCount());

        ShadowLooper.idleMainLooper();
        View banner = adLayout.getChildAt(0);
        assertEquals(ADMOB_AD, texts(adLayout));
        // 44 seconds is short of the 45-second refresh, so a pause and resume must keep the very
        // same card view.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(44));
        log.pause().resume();
        assertSame(banner, adLayout.getChildAt(0));

        // Two more seconds makes 46 since the first load, past 45, so this resume swaps in a new
        // card with the same texts.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        log.pause().resume();
        assertEquals(1, adLayout.getChildCount());
        assertNotSame(banner, adLayout.getChildAt(0));
        assertEquals(ADMOB_AD, texts(adLayout));
        // The replaced card has had its children removed, so it no longer holds the old ad's
        // views.
        assertEquals(0, ((ViewGroup) banner).getChildCount());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void calendarShowsItsAdAgainWhenTheUserComesBackFromTheLegend() throws Exception {
        // Zeroes the static screenHeight cached in AppUtils, so a value left by an earlier test
        // does not carry into this xhdpi run.
        Field height = AppUtils.class.getDeclaredField("screenHeight");
        height.setAccessible(true);
        height.setInt(null, 0);
        storeFreshConfig("");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.calendar_layout).performClick();
        ActivityController<CalendarActivity> cal = Robolectric.buildActivity(CalendarActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        ViewGroup adLayout = cal.get().findViewById(R.id.ad_layout);
        ShadowLooper.idleMainLooper();
        assertEquals(ADMOB_AD, texts(adLayout));

        // Leaving for the legend and stopping the calendar takes the ad out of the calendar's
        // layout, as the check below shows.
        cal.get().findViewById(R.id.legend_layout).performClick();
        cal.pause().stop();
        ActivityController<LegendActivity> legend = Robolectric.buildActivity(LegendActivity.class,
                shadowOf(cal.get()).getNextStartedActivity()).setup();
        assertEquals(0, adLayout.getChildCount());
        legend.pause();
        // Replays Android's order on return: the legend pauses, the calendar restarts and resumes,
        // and only then does the legend stop; the resume alone must put the ad back.
        cal.restart().start().resume();
        legend.stop().destroy();
        assertEquals(ADMOB_AD, texts(adLayout));
    }

    @Test
    public void pauseResumeAndDestroyReachTheLoaders() {
        // An ad order of just "aeh" makes the card load the express unit, as the text prefix below
        // confirms.
        storeFreshConfig("{\"cardAdOrder\":[\"aeh\"]}");
        MainActivity[] home = new MainActivity[1];
        ActivityController<PeriodLogActivity> log = openPeriodLogFromHome(home);
        ViewGroup adLayout = log.get().findViewById(R.id.ad_layout);
        ShadowLooper.idleMainLooper();
        assertTrue(texts(adLayout).startsWith("Stand-in express ad ADMOB_EXPRESS_UNIT_ID ("));
        ViewGroup express = (ViewGroup) ((ViewGroup) adLayout.findViewById(R.id.admob_express_layout)).getChildAt(0);

        // Clearing the log leaves only the output of the lifecycle calls that follow.
        ShadowLog.clear();
        log.pause().resume();
        // Both pause lines come before both resume lines, so the express view is paused and
        // resumed in the same order as the activity.
        assertEquals("[pause ADMOB_EXPRESS_UNIT_ID, pause ADMOB_EXPRESS_UNIT_ID, resume ADMOB_EXPRESS_UNIT_ID, "
                + "resume ADMOB_EXPRESS_UNIT_ID]", logs("NativeExpressAdView").toString());

        // Back on the home screen tears the ads down: both the screen's ad layout and the express
        // view's own children end up empty.
        home[0].onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(0, adLayout.getChildCount());
        assertEquals(0, express.getChildCount());
    }

    @Test
    public void loaderSkipsUnknownKeysTurnedOffNetworksAndEmptyIds() {
        // The expected texts name the native backup id, so the loader passes over the keys ahead
        // of it instead of stopping at the first one that cannot load.
        TestAds ads = new TestAds("[\"zz\",\"aeh\",\"fnh\",\"aal\",\"fnl\"]");
        ads.loadPrimary(app, new Holder(app));
        ShadowLooper.idleMainLooper();
        LinearLayout container = new LinearLayout(app);
        // showIn only works after the looper has delivered the fill.
        ads.showIn(container);
        assertEquals("Stand-in ad ADMOB_BACKUP|Placeholder app-install ad for unit ADMOB_BACKUP|Install ADMOB_BACKUP|",
                texts(container));
    }

    @Test
    public void showInShowsNothingBeforeAFillAndMovesTheFilledView() {
        AdManager ads = AdManager.getInstance(app);
        LinearLayout first = new LinearLayout(app);
        LinearLayout second = new LinearLayout(app);
        ads.loadBannerAd();
        // Before the looper runs there is no fill, so showIn adds nothing and does not fail.
        ads.showIn(first);
        assertEquals(0, first.getChildCount());

        ShadowLooper.idleMainLooper();
        ads.showIn(first);
        View banner = first.getChildAt(0);
        // A view can have only one parent, so showing in a second layout moves the card out of the
        // first.
        ads.showIn(second);
        assertEquals(0, first.getChildCount());
        assertSame(banner, second.getChildAt(0));
        assertEquals(ADMOB_AD, texts(second));
    }

    /** Express ads turned off, an empty Facebook placement id, the other ids set. */
    private static class TestAds extends NativeAdManager {
        /**
         * The raw JSON array returned as the ad order.
         */
        private final String order;

        TestAds(String order) {
            this.order = order;
        }

        @Override
        public void loadPrimary(Context context, NativeAdViewHolder holder) {
            super.loadPrimary(context, holder);
        }

        public String getAdOrder() { return order; }
        public boolean hasIcon() { return false; }
        public boolean isFacebookEnabled() { return true; }
        public String getAdmobExpressId() { return "EXPRESS"; }
        public String getAdmobExpressBackupId() { return "EXPRESS_BACKUP"; }
        public AdSize getAdSize() { return new AdSize(320, 80); }
        public boolean isAdmobExpressEnabled() { return false; }
        public String getFacebookBackupPlacementId() { return "FAN_BACKUP"; }
        public String getAdmobNativeBackupId() { return "ADMOB_BACKUP"; }
        public String getAdmobNativeId() { return "ADMOB"; }
        public String getFacebookPlacementId() { return ""; }
        public boolean isAdmobNativeEnabled() { return true; }
    }

    /** The app's native_ad_small card, looked up as AdManager's holder does. */
    private static class Holder implements NativeAdViewHolder {
        /**
         * Inflated without a parent, so showIn can attach it to any layout.
         */
        private final ViewGroup card;

        Holder(Context context) {
            card = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.native_ad_small, null);
        }

        public ViewGroup getContainer() { return card; }
        public ViewGroup getMediaContainer() { return card.findViewById(R.id.native_layout); }
        public ImageView getIconView() { return card.findViewById(R.id.native_icon); }
        public ImageView getCoverImage() { return card.findViewById(R.id.native_cover); }
        public TextView getTitleView() { return card.findViewById(R.id.native_title); }
        public TextView getBodyView() { return card.findViewById(R.id.native_describe); }
        public TextView getCallToActionView() { return card.findViewById(R.id.native_button); }
        public ViewGroup getAdChoicesContainer() { return card.findViewById(R.id.native_ad_choice_layout); }
        public ViewGroup getExpressLayout() { return card.findViewById(R.id.admob_express_layout); }
        public void onAdShown() { }
    }
}
