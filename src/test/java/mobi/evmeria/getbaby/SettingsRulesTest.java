/*
 * Checks the helper rules the settings screens stand on: the ten date format indexes of
 * DateFormatUtils, the language index map of LocaleUtils, the run counting and show limit of
 * RateUsUtils, and the store links of MoreAppUtils and MarketUtils. Shared preferences are cleared
 * or seeded between phases so each phase starts from a known run count or cache. Store intents are
 * read back from the shadow application or activity after each call.
 */
package mobi.evmeria.getbaby;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.zenlenix.utils.*;

import org.junit.Test;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.util.Calendar;
import java.util.Locale;

import mobi.evmeria.getbaby.helper.LocaleUtils;

/** The rules the settings jobs rest on. */
public class SettingsRulesTest extends AppTestCase {
    /**
     * Application whose resources and started intents the tests read back.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void dateFormatUtilsFormatsEachIndexAndMarksTheDayInChinese() {
        // A fixed time set in the afternoon, so no expected value depends on the current day or on
        // midnight.
        Calendar calendar = Calendar.getInstance();
        calendar.set(2024, Calendar.MARCH, 5, 14, 30, 0);
        long time = calendar.getTimeInMillis();
        DateFormatUtils utils = DateFormatUtils.getInstance();
        // Index 0 follows the system's own date format, so its expectation comes from Android's
        // DateFormat rather than a literal.
        String system = android.text.format.DateFormat.getDateFormat(app).format(time);
        String[] dates = {system, "2024/03/05", "03/05/2024", "05/03/2024", "2024-03-05", "2024 03 05",
                "05 03 2024", "5 Mar, 2024", "Mar 5, 2024", "2024 Mar 5"};
        String[] yearMonths = {"2024/03", "2024/03", "03/2024", "03/2024", "2024-03", "2024 03", "03 2024",
                "Mar, 2024", "Mar, 2024", "2024 Mar"};
        // Month-day index 0 keeps the full system date, year included.
        String[] monthDays = {system, "03/05", "03/05", "05/03", "03-05", "03 05", "05 03", "5 Mar", "Mar 5", "Mar 5"};
        String[] samples = utils.getDateSamples(app, Locale.US);
        assertEquals(10, samples.length);
        // Sample 0 is a label, not a formatted date; samples 1 to 9 are the current time in each
        // index.
        assertEquals("Default", samples[0]);
        for (int i = 0; i < 10; i++) {
            assertEquals("date " + i, dates[i], utils.formatDate(app, Locale.US, time, i));
            assertEquals("year-month " + i, yearMonths[i], utils.formatYearMonth(app, Locale.US, time, i));
            assertEquals("month-day " + i, monthDays[i], utils.formatMonthDay(app, Locale.US, time, i));
            if (i > 0) {
                // Compared with formatDate on the current time, since the samples show today
                // rather than the fixed time.
                assertEquals("sample " + i, samples[i], utils.formatDate(app, Locale.US, System.currentTimeMillis(), i));
            }
        }

        // In both Chinese locales, indexes 7 to 9, which spell the month as a word in English,
        // instead show numbers marked with the day and month characters.
        for (Locale zh : new Locale[]{Locale.SIMPLIFIED_CHINESE, Locale.TAIWAN}) {
            assertEquals("5日 3月, 2024", utils.formatDate(app, zh, time, 7));
            assertEquals("3月 5日, 2024", utils.formatDate(app, zh, time, 8));
            assertEquals("2024 3月 5日", utils.formatDate(app, zh, time, 9));
            assertEquals("5日 3月", utils.formatMonthDay(app, zh, time, 7));
            assertEquals("3月 5日", utils.formatMonthDay(app, zh, time, 8));
            assertEquals("3月 5日", utils.formatMonthDay(app, zh, time, 9));
            assertEquals("2024 3月", utils.formatYearMonth(app, zh, time, 9));
            assertEquals(utils.formatDate(app, zh, System.currentTimeMillis(), 9), utils.getDateSamples(app, zh)[9]);
        }
    }

    @Test
    public void localeUtilsSetsTheLanguageOfEachIndex() {
        // Index 0 and index 9 both give the default locale.
        Locale[] expected = {Locale.getDefault(), Locale.ENGLISH, Locale.FRENCH, new Locale("ru"),
                Locale.SIMPLIFIED_CHINESE, Locale.TAIWAN, new Locale("es"), new Locale("ar"), new Locale("pt"),
                Locale.getDefault()};
        // Walking down ends on index 0, so the application is left in the default locale for the
        // tests that follow.
        for (int i = expected.length - 1; i >= 0; i--) {
            assertEquals("index " + i, expected[i], LocaleUtils.setLanguage(app, i));
            // setLanguage changes the application's resource configuration, not just its return
            // value.
            assertEquals("index " + i, expected[i], app.getResources().getConfiguration().locale);
        }
        // Nine names for ten indexes: index 9 has no entry of its own.
        assertArrayEquals(new String[]{"default", "English", "Français", "Русский", "简体中文", "繁体中文",
                "Español", "عربي", "português"}, LocaleUtils.getLanguageNames(app));
    }

    @Test
    public void rateUsShowsOnTheFifthAndTenthRunAtMostTwiceAndNeverAfterFiveStars() {
        // The legend screen only serves as a host activity for the dialog.
        LegendActivity activity = Robolectric.buildActivity(LegendActivity.class).setup().get();
        RateUsUtils rateUs = new RateUsUtils();
        // Each call counts one run; the dialog shows on runs 5 and 10 only, and runs 11 and 12
        // stay quiet after two shows.
        for (int run = 1; run <= 12; run++) {
            assertEquals("run " + run, run == 5 || run == 10, rateUs.showRateDialog(activity));
        }
        // Every call, shown or not, added one to the stored run count.
        assertEquals(12, RateUsUtils.getRunCount(activity));

        // Five stars on run 5 opens the store page and ends the asking.
        AppUtils.getPreferences(activity).edit().clear().commit();
        for (int run = 1; run <= 10; run++) {
            ShadowDialog.reset();
            // After five stars on run 5, run 10 no longer asks.
            assertEquals("run " + run, run == 5, rateUs.showRateDialog(activity));
            if (run == 5) {
                ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                ShadowLooper.idleMainLooper();
                assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=mobi.evmeria.getbaby"),
                        Shadows.shadowOf(activity).getNextStartedActivity().getData());
            }
        }

        // Two shows already: run 10 stays quiet.
        AppUtils.getPreferences(activity).edit().clear().putInt("run_count", 9).putInt("show_rate_us_nums", 2).commit();
        // A stored count of 9 makes this the tenth run, which would ask, but two shows already
        // used up the limit.
        assertFalse(rateUs.showRateDialog(activity));
    }

    @Test
    public void redirectPackageFollowsTheLabelAndMarketOpensStorePagesInTheStore() {
        // With no cached data, the app's own label has no newer version and the redirect falls
        // back to the app's own store page.
        MoreAppUtils moreApps = MoreAppUtils.getInstance();
        assertFalse(moreApps.hasNewerVersion(app, "get_baby"));
        String ownPage = "https://play.google.com/store/apps/details?id=mobi.evmeria.getbaby";
        assertEquals(ownPage, moreApps.getRedirectPackage(app, "get_baby"));
        // With no store app installed the page opens as a plain web intent with no package; the
        // new-task flag is needed as it starts from the application context.
        MarketUtils.getInstance().goMarket(app, ownPage);
        Intent web = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(Uri.parse(ownPage), web.getData());
        assertNull(web.getPackage());
        assertTrue((web.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Once the store package is installed, the same web page is rewritten to the market scheme
        // and bound to that package.
        SettingsScreenTest.install("com.android.vending");
        MarketUtils.getInstance().goMarket(app, ownPage);
        Intent store = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=mobi.evmeria.getbaby"), store.getData());
        assertEquals("com.android.vending", store.getPackage());
        // A link that is not a store page passes through unchanged.
        MarketUtils.getInstance().goMarket(app, "https://example.org/app");
        assertEquals(Uri.parse("https://example.org/app"), Shadows.shadowOf(app).getNextStartedActivity().getData());

        // Labels match without regard to case: "Get_Baby" answers "get_baby" and "newer" answers
        // "NEWER"; a cached version_code of 1 does not count as newer for the app's own label,
        // while 2 does for "newer".
        SettingsScreenTest.cacheMoreAppData("[{\"label\":\"other\",\"package\":\"o.p\",\"version_code\":9},"
                + "{\"label\":\"Get_Baby\",\"package\":\"x.y\",\"version_code\":1},"
                + "{\"label\":\"newer\",\"package\":\"n.p\",\"version_code\":2}]");
        assertFalse(moreApps.hasNewerVersion(app, "get_baby"));
        assertTrue(moreApps.hasNewerVersion(app, "NEWER"));
        // A null context gives false rather than a lookup.
        assertFalse(moreApps.hasNewerVersion(null, "newer"));
        assertFalse(moreApps.hasNewerVersion(app, "missing"));
        assertEquals("x.y", moreApps.getRedirectPackage(app, "get_baby"));
        // An unknown label falls back to the app's own store page.
        assertEquals(ownPage, moreApps.getRedirectPackage(app, "missing"));
    }
}
