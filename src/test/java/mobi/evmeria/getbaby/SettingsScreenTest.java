/*
 * Runs the settings jobs as a user would: home's setting_layout opens SettingActivity, rows are
 * read and clicked through the list adapter, choices are made in the dialogs they open, and each
 * started intent is followed by building the next activity from it. The static helpers keep every
 * test on the same path, and install and cacheMoreAppData are shared with SettingsRulesTest. Data
 * is seeded through storePeriod, the more-app cache or granted permissions before the screens are
 * opened, and results such as saved user fields, row subtitles and home's next period are read
 * back afterwards.
 */
package mobi.evmeria.getbaby;

import static org.junit.Assert.*;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.*;

import org.junit.Test;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import mobi.evmeria.getbaby.helper.CycleUtils;
import mobi.evmeria.getbaby.helper.DbUtils;
import mobi.evmeria.getbaby.obj.BloodRecord;
import mobi.evmeria.getbaby.setting.*;

/** The settings jobs as a user runs them, from the home screen's setting_layout. */
public class SettingsScreenTest extends AppTestCase {
    /**
     * List positions of the rows; position 4, export records, has no constant because no test
     * clicks it.
     */
    private static final int PERIOD = 0, CYCLE = 1, BACKUP = 2, REMINDERS = 3, FEEDBACK = 5, RATE = 6,
            LANGUAGE = 7, DATE_FORMAT = 8, PRIVACY = 9, VERSION = 10;

    private static SettingActivity openSettings() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.setting_layout).performClick();
        // Home finishes itself when settings opens.
        assertTrue(home.isFinishing());
        // The activity is built from the intent home started, so it sees the same extras.
        return Robolectric.buildActivity(SettingActivity.class, next(home)).setup().get();
    }

    /**
     * Pops the next started intent; each call consumes one, so calls also drain intents a test
     * does not care about.
     */
    private static Intent next(Activity activity) {
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }

    private static void assertStarted(Activity activity, Class<?> screen) {
        assertEquals(screen.getName(), next(activity).getComponent().getClassName());
    }

    private static TextView row(SettingActivity settings, int position, int id) {
        ListView list = settings.findViewById(R.id.listview);
        // Builds a fresh row view through the adapter, so it shows the current data even if the
        // list on screen is stale.
        return list.getAdapter().getView(position, null, list).findViewById(id);
    }

    private static void clickRow(SettingActivity settings, int position) {
        ListView list = settings.findViewById(R.id.listview);
        list.performItemClick(list.getAdapter().getView(position, null, list), position,
                list.getAdapter().getItemId(position));
        // Idling runs work the click posts, such as showing a dialog.
        ShadowLooper.idleMainLooper();
    }

    private static AlertDialog pickIn(int position) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // A null view is passed because the dialog's listener goes by position.
        dialog.getListView().performItemClick(null, position, position);
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    private static void clickUp(Activity activity) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The up arrow is the toolbar's ImageButton child, found by type since it is looked up
        // without an id.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no up arrow");
    }

    static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Registers the package with the shadow package manager, so code that looks for the store
        // or the mail app finds it.
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    static void cacheMoreAppData(String json) {
        // Seeds the more-app JSON into the "baselib" preferences, where MoreAppUtils reads its
        // cached list.
        RuntimeEnvironment.getApplication().getSharedPreferences("baselib", 0).edit()
                .putString("moreapp_data", json).commit();
    }

    private static AlertDialog rateDialog() {
        // Home may show other dialogs too, so the rate dialog is picked out by the start of its
        // message; null means it did not show.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(android.R.id.message);
            if (message != null && message.getText().toString().startsWith("If you enjoy")) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    @Test
    public void listShowsElevenRowsWithValuesAndOpensTheirScreens() {
        // A cached version_code of 2 for the app's own label makes the Version row show its red
        // dot.
        cacheMoreAppData("[{\"label\":\"get_baby\",\"package\":\"x.y\",\"version_code\":2}]");
        SettingActivity settings = openSettings();
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < ((ListView) settings.findViewById(R.id.listview)).getCount(); i++) {
            titles.append(row(settings, i, R.id.title).getText()).append(';');
        }
        assertEquals("Period length;Cycle length;Backup & restore;Reminders;Export records;Feedback;Rate us;"
                + "Language;Date format;Privacy policy;Version;", titles.toString());
        // With nothing stored, the rows show the default lengths of 4 and 28 days.
        assertEquals("4 days", row(settings, PERIOD, R.id.sub_title).getText().toString());
        assertEquals("28 days", row(settings, CYCLE, R.id.sub_title).getText().toString());
        assertEquals(Locale.getDefault().getDisplayLanguage(), row(settings, LANGUAGE, R.id.sub_title).getText().toString());
        assertEquals(android.text.format.DateFormat.getDateFormat(settings).format(new Date()),
                row(settings, DATE_FORMAT, R.id.sub_title).getText().toString());
        assertEquals("1.0", row(settings, VERSION, R.id.sub_title).getText().toString());
        // Index 2 of the compound drawables is the one at the end of the title, where the dot
        // sits.
        assertNotNull("red dot", row(settings, VERSION, R.id.title).getCompoundDrawables()[2]);

        clickRow(settings, CYCLE);
        // The cycle row opens its editor with model 1; the period row below uses model 0.
        assertEquals(1, next(settings).getIntExtra("model", -1));
        clickRow(settings, REMINDERS);
        assertStarted(settings, RemindersActivity.class);
        clickRow(settings, PRIVACY);
        assertStarted(settings, PrivacyPolicyActivity.class);

        // The period length editor: fixed, one day more, saved with up; the row then shows it.
        clickRow(settings, PERIOD);
        // The period row starts its editor for a result, so settings can refresh the row when it
        // returns.
        ShadowActivity.IntentForResult request = Shadows.shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(PeriodLengthActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(0, request.intent.getIntExtra("model", -1));
        PeriodLengthActivity editor = Robolectric.buildActivity(PeriodLengthActivity.class, request.intent).setup().get();
        // Fixing the length and adding one day takes the default 4 to 5.
        editor.findViewById(R.id.fix_layout).performClick();
        editor.findViewById(R.id.add).performClick();
        clickUp(editor);
        // Robolectric does not route results between separately built activities, so the editor's
        // result code is handed to settings by hand.
        Shadows.shadowOf(settings).receiveResult(request.intent, Shadows.shadowOf(editor).getResultCode(), null);
        assertEquals("5 days", row(settings, PERIOD, R.id.sub_title).getText().toString());
    }

    @Test
    public void languagePickSavesItAndRestartsHomeInThatLocale() {
        // A period that began 10 days ago with length 4 gives home a next period to show, 18 days
        // ahead with the default 28-day cycle.
        long start = CycleUtils.getTodayStartMillis() - 10 * CycleUtils.getDayMillis();
        storePeriod(start, 4);
        SettingActivity settings = openSettings();
        clickRow(settings, LANGUAGE);
        // Picking index 0 closes the dialog but starts nothing and leaves settings open.
        assertFalse(pickIn(0).isShowing());
        assertNull(next(settings));
        assertFalse(settings.isFinishing());

        clickRow(settings, LANGUAGE);
        // Index 2 is stored on the current user, settings finishes, and home is started again.
        assertFalse(pickIn(2).isShowing());
        assertEquals(2, DbUtils.getInstance().getCurrentUser(settings).getLanguageIndex());
        assertTrue(settings.isFinishing());
        Intent home = next(settings);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        assertEquals(Locale.FRENCH, main.getResources().getConfiguration().locale);
        String shown = text(main, R.id.next_period);
        // The next period is start plus the 28-day default cycle, shown the way the French locale
        // writes it, day first.
        String expected = new SimpleDateFormat("dd/MM/yyyy", Locale.FRENCH).format(new Date(start + 28 * CycleUtils.getDayMillis()));
        assertTrue(shown, shown.startsWith(expected + " ("));
    }

    @Test
    public void dateFormatPickShowsTodayInItAndHomeLogAndCalendarFollow() {
        long start = CycleUtils.getTodayStartMillis() - 10 * CycleUtils.getDayMillis();
        storePeriod(start, 5);
        SettingActivity settings = openSettings();
        clickRow(settings, DATE_FORMAT);
        // The date format dialog lists all ten samples, each one today in that format.
        ListView samples = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(10, samples.getAdapter().getCount());
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
        assertEquals(today, samples.getAdapter().getItem(4));
        // The choice is stored on the user and shown at once in the row's subtitle, without
        // leaving settings.
        assertFalse(pickIn(4).isShowing());
        assertEquals(4, DbUtils.getInstance().getCurrentUser(settings).getDateFormat());
        assertEquals(today, row(settings, DATE_FORMAT, R.id.sub_title).getText().toString());
        assertFalse(settings.isFinishing());

        // Back from settings starts home again, which then uses the new format.
        settings.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        MainActivity home = Robolectric.buildActivity(MainActivity.class, next(settings)).setup().get();
        long day = CycleUtils.getDayMillis();
        String nextPeriod = text(home, R.id.next_period);
        // Home's next period uses the month-day form of index 4.
        assertTrue(nextPeriod, nextPeriod.startsWith(format("MM-dd", start + 28 * day) + " ("));

        home.findViewById(R.id.period_log_layout).performClick();
        PeriodLogActivity log = Robolectric.buildActivity(PeriodLogActivity.class, next(home)).setup().get();
        ListView records = log.findViewById(R.id.listview);
        // A 5-day period runs from start to start plus 4 days, the last day being start plus the
        // length minus one.
        assertEquals(format("yyyy-MM-dd", start) + " - " + format("yyyy-MM-dd", start + 4 * day),
                ((TextView) records.getAdapter().getView(0, null, records).findViewById(R.id.title)).getText().toString());

        home.findViewById(R.id.calendar_layout).performClick();
        CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class, next(home)).setup().get();
        // The calendar title uses the year-month form of the same index.
        assertEquals(format("yyyy-MM", System.currentTimeMillis()),
                text(calendar, R.id.toolbar_title));
    }

    @Test
    public void feedbackOpensAnEmailToTheServiceAddress() {
        SettingActivity settings = openSettings();
        clickRow(settings, FEEDBACK);
        Intent mail = next(settings);
        // The mail carries a fixed subject and a body built from the OS release, the device model
        // and the app version.
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"service@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Get Baby Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("OS: Android " + android.os.Build.VERSION.RELEASE + "\nModel: " + android.os.Build.MODEL
                + "\nVersion: 1.0\n", mail.getStringExtra(Intent.EXTRA_TEXT));
        // With no mail app installed the intent names no package, so the system chooses.
        assertNull(mail.getPackage());

        install("com.google.android.gm");
        clickRow(settings, FEEDBACK);
        // Once the mail package is installed, the intent is bound to it.
        assertEquals("com.google.android.gm", next(settings).getPackage());
    }

    @Test
    public void rateUsAndVersionOpenTheStoreAndHomeAsksOnItsFifthAndTenthStart() {
        // The cached entry for the app's own label sends the Version and Rate rows to package x.y
        // rather than this app's package.
        cacheMoreAppData("[{\"label\":\"Get_Baby\",\"package\":\"x.y\",\"version_code\":1}]");
        SettingActivity settings = openSettings();
        clickRow(settings, VERSION);
        // No store app yet, so the Version row opens the web page.
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=x.y"), next(settings).getData());
        install("com.android.vending");
        clickRow(settings, RATE);
        Intent store = next(settings);
        assertEquals(Uri.parse("market://details?id=x.y"), store.getData());
        assertEquals("com.android.vending", store.getPackage());

        // openSettings was the first start of home.
        for (int start = 2; start <= 10; start++) {
            ShadowDialog.reset();
            MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
            AlertDialog dialog = rateDialog();
            assertEquals("start " + start, start == 5 || start == 10, dialog != null);
            if (start == 5) {
                // Declining on start 5 does not stop the asking, since start 10 shows the dialog
                // again.
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            } else if (start == 10) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                ShadowLooper.idleMainLooper();
                // Home's rate dialog links to this app's own package, unlike the Rate row, which
                // follows the cached redirect.
                assertEquals(Uri.parse("market://details?id=mobi.evmeria.getbaby"), next(home).getData());
            }
        }
    }

    @Test
    public void privacyPolicyShowsUpArrowLoadsThePageAndUpClosesIt() {
        SettingActivity settings = openSettings();
        clickRow(settings, PRIVACY);
        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class, next(settings)).setup().get();
        // The policy screen shows the up arrow in its action bar.
        assertTrue((policy.getSupportActionBar().getDisplayOptions() & android.support.v7.app.ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // The page is loaded into the screen's WebView on setup, with no further action.
        assertEquals("http://policy-site.example/privacy.html",
                Shadows.shadowOf((WebView) policy.findViewById(R.id.webView)).getLastLoadedUrl());
        clickUp(policy);
        assertTrue(policy.isFinishing());
    }

    @Test
    public void backAndUpReturnHomeAndBackupAsksForStorage() {
        SettingActivity settings = openSettings();
        // Back is consumed: settings starts home and finishes.
        assertTrue(settings.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertStarted(settings, MainActivity.class);
        assertTrue(settings.isFinishing());
        // Built without an intent, since only the up arrow's behaviour is under test.
        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        clickUp(settings);
        assertStarted(settings, MainActivity.class);
        assertTrue(settings.isFinishing());

        // Refused: the permission dialog's button opens this app's details settings.
        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        clickRow(settings, BACKUP);
        // Without the storage permission, the backup row asks for write access to external
        // storage.
        ShadowActivity.PermissionsRequest request = Shadows.shadowOf(settings).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        // Drains whatever the click started, so the checks below see only intents that come from
        // the permission result.
        next(settings);
        settings.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog denied = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(denied.isShowing());
        denied.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent details = next(settings);
        // The denied dialog's button opens this app's page in the system settings, and settings
        // stays open.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals(Uri.parse("package:mobi.evmeria.getbaby"), details.getData());
        assertFalse(settings.isFinishing());

        // Granted in the request: backup and restore opens.
        settings.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Once the permission is granted, backup and restore opens and settings finishes.
        assertStarted(settings, BackupAndRestoreActivity.class);
        assertTrue(settings.isFinishing());

        // Already granted: it opens at once.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        clickRow(settings, BACKUP);
        assertStarted(settings, BackupAndRestoreActivity.class);
        assertTrue(settings.isFinishing());
    }

    /**
     * A fixed English locale keeps the expected strings apart from the default locale, which other
     * tests change.
     */
    private static String format(String pattern, long time) {
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(new Date(time));
    }
}
