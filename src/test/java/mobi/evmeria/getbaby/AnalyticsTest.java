/*
 * Reads the hits that analytics logs under the Tracker tag and checks their order and contents.
 * The first test expects screen views for the entry screen and home, two non-fatal exceptions from
 * reading a broken backup, and the calendar click event. The second expects the fatal report and
 * hand-off made by CrashHandler.
 */
package mobi.evmeria.getbaby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import mobi.evmeria.getbaby.helper.FileUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class AnalyticsTest extends AdTestCase {
    private static final String HIT = "hit tid=UA-00000000-0 screen=";

    @Test
    public void screenViewsEventsAndExceptionsReachTheTrackerUnderOneId() throws Exception {
        // Empty server data stored as fresh keeps home from fetching the ad config while the hits
        // are counted.
        storeFreshConfig("");
        // A file the backup reader cannot parse, so reading backup info produces the two exception
        // hits.
        try (FileOutputStream out = new FileOutputStream(
                new File(FileUtils.getBackupDir(RuntimeEnvironment.getApplication()), "broken.baby"))) {
            out.write("not a backup".getBytes());
        }

        SafeActivity entry = Robolectric.buildActivity(SafeActivity.class).setup().get();
        MainActivity home = Robolectric.buildActivity(MainActivity.class,
                Shadows.shadowOf(entry).getNextStartedActivity()).setup().get();
        home.findViewById(R.id.calendar_layout).performClick();

        List<String> hits = logs("Tracker");
        // Each hit carries the name of the screen that was current when it was sent; every hit
        // after this one is expected under home's name.
        assertEquals(HIT + "登陆页面 {hitType=screenview}", hits.get(0));
        assertEquals(HIT + "首页 {hitType=screenview}", hits.get(1));
        assertEquals(HIT + "首页 {hitType=exception, description=BackupFilesUtils/readBackupInfo/exception, "
                + "fatal=false}", hits.get(2));
        // Only the start is fixed, because the description continues with the exception's own
        // text.
        assertTrue(hits.get(3), hits.get(3).startsWith(HIT + "首页 {hitType=exception, "
                + "description=BackupFilesUtils/readBackupInfo/exception_java.io.StreamCorruptedException"));
        assertEquals(HIT + "首页 {hitType=event, category=首页, action=点击日历按钮, label=}", hits.get(4));
        assertEquals(5, hits.size());
    }

    @Test
    public void theCrashHandlerReportsAnUncaughtExceptionAsFatalAndHandsItOn() throws Exception {
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        final Throwable[] handedOn = new Throwable[1];
        // Set before the entry screen builds its CrashHandler, so this lambda becomes the earlier
        // handler that it chains to.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn[0] = e);
        try {
            Robolectric.buildActivity(SafeActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
            IllegalStateException crash = new IllegalStateException("boom");
            Thread worker = new Thread(() -> {
                throw crash;
            }, "worker");
            worker.start();
            // The uncaught exception is dispatched on the worker itself before it ends, so once
            // join returns the handlers have run. The timeout keeps a stuck thread from hanging
            // the test.
            worker.join(10000);

            assertSame(crash, handedOn[0]);
            List<String> hits = logs("Tracker");
            assertEquals(HIT + "登陆页面 {hitType=exception, description=UncaughtException/worker, fatal=true}",
                    hits.get(1));
            assertTrue(hits.get(2), hits.get(2).startsWith(HIT + "登陆页面 {hitType=exception, "
                    + "description=UncaughtException/worker_java.lang.IllegalStateException: boom"));
            assertEquals(3, hits.size());
        } finally {
            // Restores the JVM-wide default, so later tests do not report through this test's
            // handler.
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }
}
