/*
 * Drives the backup screens as a user would and checks files, toasts, started screens and database
 * contents. A backup is an object stream of scrambled strings: a header with version, time and
 * note chunk count, then the settings, then the note chunks. writeBackup builds these directly,
 * and readObjects and notesIn read them back. Work the app starts on new threads is awaited by
 * settle, which alternates idling the main looper with joining those threads until neither has
 * anything left.
 */
package mobi.evmeria.getbaby;

import static org.junit.Assert.*;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlenix.utils.ProgressDialogUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.*;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.*;

import mobi.evmeria.getbaby.helper.*;
import mobi.evmeria.getbaby.obj.*;
import mobi.evmeria.getbaby.service.AutoBackupService;
import mobi.evmeria.getbaby.setting.BackupAndRestoreActivity;
import mobi.evmeria.getbaby.setting.BackupFilesActivity;

/** Backup, restore and export as a user runs them, and the rules they rest on. */
public class BackupRestoreTest extends AppTestCase {
    /**
     * One day in milliseconds, used for file times and note spacing; daylight-saving shifts are
     * ignored.
     */
    private static final long DAY = 24L * 3600 * 1000;
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Mounted storage and the write permission let backups reach the backup folder;
        // autoBackupNeedsTheStoragePermissionAndNotes denies the permission again.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // a fresh ad config, so home sends no request to the config server
        app.getSharedPreferences("config_sp", 0).edit()
                .putString("config", "{\"last_request_time\":" + System.currentTimeMillis() + "}").commit();
    }

    @Test
    public void backupToSdWritesAScrambledFileAndToastsItsPath() throws Exception {
        // Both a period and a note are stored, so the backup has settings to find and one note
        // chunk to check.
        storePeriod(day(2020, 9, 13), 0);
        addNote(day(2020, 9, 14), "cramps", "o1");
        // Item 0 of the backup choice writes to storage; item 1 sends the file by e-mail.
        chooseBackup(0);

        File[] files = backupDir().listFiles();
        assertEquals(1, files.length);
        // A manual backup ends in .baby but never in .auto.baby, the ending reserved for automatic
        // ones.
        assertTrue(files[0].getName().endsWith(".baby") && !files[0].getName().endsWith(".auto.baby"));
        assertEquals(text(R.string.backup_successful) + "\n" + files[0], ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        List<String> raw = readObjects(files[0]);
        // No stored string starts like JSON, which shows that every object was scrambled before it
        // was written.
        for (String object : raw) assertFalse(object.startsWith("{") || object.startsWith("["));
        JSONObject header = new JSONObject(FileUtils.unscramble(raw.get(0)));
        assertEquals(1, header.getInt("backup_version"));
        // One note gives one chunk; note_data_nums counts chunks, not notes.
        assertEquals(1, header.getInt("note_data_nums"));
        assertTrue(FileUtils.unscramble(raw.get(1)).contains(String.valueOf(day(2020, 9, 13))));
        assertEquals(Arrays.asList("cramps"), notesIn(files[0]));
        // After the backup, both the database file and its temp copy must be readable and writable
        // by owner and group only.
        for (File copied : new File[]{app.getDatabasePath("get_baby_db"), new File(FileUtils.getTempDbDir(app), "temp_db")}) {
            assertEquals("rw-rw----", PosixFilePermissions.toString(Files.getPosixFilePermissions(copied.toPath())));
        }
    }

    @Test
    public void backupByEmailSendsTheFileWithSubjectAndMessage() throws Exception {
        addNote(day(2020, 9, 14), "cramps", "");
        // chooseBackup returns the backup screen, whose shadow holds the send intent.
        Intent send = Shadows.shadowOf(chooseBackup(1)).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(text(R.string.backup_email_subject), send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(app.getString(R.string.backup_email_msg, text(R.string.app_name)), send.getStringExtra(Intent.EXTRA_TEXT));
        // The attachment is a file URI whose path must be the single backup in the folder.
        File attached = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals(backupDir().listFiles()[0], attached);
        assertEquals(Arrays.asList("cramps"), notesIn(attached));
    }

    @Test
    public void backupFailureToastsBackupFail() throws Exception {
        File dir = backupDir();
        // A plain file where the backup folder belongs makes the write fail.
        assertTrue(dir.delete());
        Files.write(dir.toPath(), "a file where the folder was".getBytes());
        chooseBackup(0);
        assertToast(R.string.backup_fail);
    }

    @Test
    public void restoreFromTheListReplacesSettingsAndNotes() throws Exception {
        storePeriod(day(2020, 9, 13), 0);
        addNote(day(2020, 9, 14), "kept", "");
        // This backup holds the note kept and one period. The period and note added after it must
        // disappear on restore.
        File file = new File(new BackupWriter().backup(app, false));
        storePeriod(day(2020, 10, 12), 0);
        addNote(day(2020, 10, 13), "dropped", "");

        BackupFilesActivity list = openBackupList();
        ListView rows = list.findViewById(R.id.listview);
        assertEquals(1, rows.getCount());
        assertEquals(file.getName(), rowText(rows, 0, R.id.title));
        // The subtitle is the file size as the platform formats it.
        assertEquals(Formatter.formatFileSize(app, file.length()), rowText(rows, 0, R.id.sub_title));
        choosePopupItem(rows, 0, 0);
        // The confirm click goes through settle, so everything the restore starts has finished
        // before the checks.
        settle(() -> button(AlertDialog.BUTTON_POSITIVE));

        assertToast(R.string.restore_successful);
        assertTrue(list.isFinishing());
        // After a restore, the list finishes and the app starts again from the entry screen.
        assertEquals(SafeActivity.class.getName(), started(list));
        assertEquals(Arrays.asList("kept"), notesInDb());
        assertEquals(1, CycleUtils.getSetting(app).getPeriods().size());
    }

    @Test
    public void restoreWithNoBackupToastsAndOpensNoList() {
        // Row 1 of the backup screen opens the backup list; row 0 opens the backup choice.
        BackupAndRestoreActivity screen = Robolectric.buildActivity(BackupAndRestoreActivity.class).setup().get();
        ((ListView) screen.findViewById(R.id.listview)).performItemClick(null, 1, 1);
        assertToast(R.string.no_backup_data);
        assertNull(Shadows.shadowOf(screen).getNextStartedActivity());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void deleteFromTheListOnlyAfterConfirming() throws Exception {
        // The header times set the order: b at 2000 is listed above a at 1000, so row 1 is the
        // older file.
        File newer = writeBackup("b.baby", 2000, notes("b"));
        File older = writeBackup("a.baby", 1000, notes("a"));
        ListView rows = openBackupList().findViewById(R.id.listview);
        assertEquals("b.baby", rowText(rows, 0, R.id.title));

        choosePopupItem(rows, 1, 1);
        // Cancelling must keep the file; only the second delete, which is confirmed, removes it.
        settle(() -> button(AlertDialog.BUTTON_NEGATIVE));
        assertTrue(older.exists());
        choosePopupItem(rows, 1, 1);
        settle(() -> button(AlertDialog.BUTTON_POSITIVE));
        assertFalse(older.exists());
        assertTrue(newer.exists());
        // The adapter drops the deleted row at once.
        assertEquals(1, rows.getAdapter().getCount());
    }

    @Test
    public void aDamagedBackupToastsRestoreFailedAndKeepsTheData() throws Exception {
        addNote(day(2020, 9, 14), "mine", "");
        File good = new File(new BackupWriter().backup(app, false));
        byte[] bytes = Files.readAllBytes(good.toPath());
        // The last 20 bytes are cut off, so the object stream ends early and reading it fails.
        Files.write(new File(backupDir(), "cut.baby").toPath(), Arrays.copyOf(bytes, bytes.length - 20));
        // The intact backup is removed, so the damaged copy is the only row.
        assertTrue(good.delete());

        BackupFilesActivity list = openBackupList();
        choosePopupItem(list.findViewById(R.id.listview), 0, 0);
        settle(() -> button(AlertDialog.BUTTON_POSITIVE));
        assertToast(R.string.restore_failed);
        assertFalse(list.isFinishing());
        // A failed restore leaves the notes as they were.
        assertEquals(Arrays.asList("mine"), notesInDb());
    }

    @Test
    public void openingABackupFileAsksThenRestoresOrGoesHome() throws Exception {
        addNote(day(2020, 9, 14), "old", "");
        File file = writeBackup("x.baby", 1000, notes("from file"));
        // Opening a backup file from outside starts the entry screen with ACTION_VIEW; it asks
        // first, and the positive button restores.
        SafeActivity safe = Robolectric.buildActivity(SafeActivity.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(file))).setup().get();
        settle(() -> button(AlertDialog.BUTTON_POSITIVE));
        assertEquals(Arrays.asList("from file"), notesInDb());
        assertToast(R.string.restore_successful);
        assertEquals(SafeActivity.class.getName(), started(safe));

        Uri content = Uri.parse("content://mail.attachments/1");
        // A content URI served by the shadow resolver from the bytes of y.baby, so restore must
        // read through the resolver and not a file path.
        Shadows.shadowOf(app.getContentResolver()).registerInputStream(content,
                new FileInputStream(writeBackup("y.baby", 2000, notes("from mail"))));
        Robolectric.buildActivity(SafeActivity.class, new Intent(Intent.ACTION_VIEW, content)).setup();
        settle(() -> button(AlertDialog.BUTTON_POSITIVE));
        assertEquals(Arrays.asList("from mail"), notesInDb());

        safe = Robolectric.buildActivity(SafeActivity.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(file))).setup().get();
        // Declining goes to home instead and leaves the notes from the last restore in place.
        settle(() -> button(AlertDialog.BUTTON_NEGATIVE));
        assertEquals(MainActivity.class.getName(), started(safe));
        assertTrue(safe.isFinishing());
        assertEquals(Arrays.asList("from mail"), notesInDb());
    }

    @Test
    public void leavingHomeBacksUpAutomaticallyAndKeepsThree() throws Exception {
        storePeriod(day(2020, 9, 13), 0);
        addNote(day(2020, 9, 14), "n", "");
        long now = System.currentTimeMillis();
        // Three automatic backups, one to three days old, plus an older manual one. After the new
        // automatic backup, only the three newest automatic ones may remain, and the manual one is
        // untouched.
        File oldest = writeBackup("1.auto.baby", now - 3 * DAY, notes("1"));
        writeBackup("2.auto.baby", now - 2 * DAY, notes("2"));
        writeBackup("3.auto.baby", now - DAY, notes("3"));
        File manual = writeBackup("0.baby", now - 9 * DAY, notes("0"));

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Back on home finishes it and starts AutoBackupService; the test then builds the service
        // from the started intent.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertTrue(home.isFinishing());
        Intent start = Shadows.shadowOf(app).getNextStartedService();
        assertEquals(AutoBackupService.class.getName(), start.getComponent().getClassName());
        AutoBackupService[] service = new AutoBackupService[1];
        // Building the service runs onCreate, and settle waits for any thread it starts before the
        // folder is checked.
        settle(() -> service[0] = Robolectric.buildService(AutoBackupService.class, start).create().get());

        List<BackupFile> autos = new BackupFileReader(app).listBackups(true);
        assertEquals(3, autos.size());
        assertFalse(oldest.exists());
        assertTrue(manual.exists());
        // The service must stop itself once it is done.
        assertTrue(Shadows.shadowOf(service[0]).isStoppedBySelf());
    }

    @Test
    public void homeRestoresTheNewestBackupIntoAnEmptyDatabase() throws Exception {
        writeBackup("new.baby", 2000, notes("newest"));
        writeBackup("old.baby", 1000, notes("older"));
        MainActivity[] home = new MainActivity[1];
        // Home on an empty database looks for backups; settle lets the restore of the newest one
        // finish.
        settle(() -> home[0] = Robolectric.buildActivity(MainActivity.class).setup().get());

        assertEquals(Arrays.asList("newest"), notesInDb());
        // The period comes from writeBackup's settings, so the settings were restored too.
        assertEquals(day(2020, 9, 13), CycleUtils.getSetting(app).getPeriods().get(0).getStartDate());
        assertToast(R.string.restore_successful);
        assertTrue(home[0].isFinishing());
        assertEquals(SafeActivity.class.getName(), started(home[0]));
    }

    @Test
    public void exportWritesPeriodsAndNotesNewestFirstAndSendsTheFile() throws Exception {
        CycleUtils.getSetting(app).setDateFormat(4);
        storePeriod(day(2020, 9, 13), 0);
        storePeriod(day(2020, 10, 13), 0);
        storePeriod(day(2020, 8, 17), 0);
        addNote(day(2020, 1, 1), "first", "");
        // Ten hours into a day still exports under that day's date alone.
        addNote(day(2020, 9, 13) + 10 * 3600 * 1000, "second", "");
        Intent send = Shadows.shadowOf(export()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals(text(R.string.app_name), send.getStringExtra(Intent.EXTRA_SUBJECT));
        // Only the first stream is checked; it is a file URI.
        Uri file = send.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0);
        // Periods are listed newest first. Each runs from its start to the next newer start, with
        // the days between them as its length. The newest has no end yet, so it is shown with a
        // slash and a question mark.
        assertEquals("---------------------period---------------------\n"
                + "2020-10-13 - / (? days)\n"
                + "2020-09-13 - 2020-10-13 (30 days)\n"
                + "2020-08-17 - 2020-09-13 (27 days)\n\n"
                + "---------------------note---------------------\n"
                + "2020-09-13\nsecond\n\n"
                + "2020-01-01\nfirst\n\n\n", new String(Files.readAllBytes(new File(file.getPath()).toPath())));
    }

    @Test
    public void exportFailureClosesTheProgressAndSendsNothing() throws Exception {
        // The record folder is replaced by a file, so writing the export fails.
        File dir = new File(FileUtils.getRecordDir(app));
        assertTrue(dir.delete());
        Files.write(dir.toPath(), "a file where the folder was".getBytes());
        SettingActivity settings = export();
        // The progress dialog must be closed even when the export fails.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(Shadows.shadowOf(settings).getNextStartedActivity());
    }

    @Test
    public void aProgressCancelledOnAClosedScreenIsNotShownAgainOnTheNext() {
        ActivityController<SettingActivity> first = Robolectric.buildActivity(SettingActivity.class).setup();
        // The dialog shown for the first screen is cancelled and that screen destroyed.
        // ProgressDialogUtil holds its dialog in a static field, and that must not bring the old
        // dialog back for the next screen.
        ProgressDialogUtil.showProgress(first.get(), "one", true);
        ShadowDialog.getLatestDialog().cancel();
        first.pause().stop().destroy();
        BackupAndRestoreActivity second = Robolectric.buildActivity(BackupAndRestoreActivity.class).setup().get();
        ProgressDialogUtil.showProgress(second, "two", false);
        // The dialog's context wraps the second screen, so it was built anew rather than reused.
        assertSame(second, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aRoundTripKeepsMoreThan200NotesAndAllPeriods() throws Exception {
        // 401 notes on consecutive days, every even one with an other text, so the backup needs
        // several note chunks.
        for (int i = 0; i < 401; i++) addNote(day(2019, 1, 1) + i * DAY, "note " + i, i % 2 == 0 ? "o" + i : "");
        storePeriod(day(2020, 8, 17), 0);
        storePeriod(day(2020, 9, 13), 0);
        storePeriod(day(2020, 10, 13), 0);
        CycleUtils.getSetting(app).setCycleLength(31);
        DbUtils.getInstance().updateUserSetting(app, CycleUtils.getSetting(app));
        List<String> before = notesInDb();
        File file = new File(new BackupWriter().backup(app, false));
        // note_data_nums counts chunks: 401 notes are written as 3.
        assertEquals(3, new JSONObject(FileUtils.unscramble(readObjects(file).get(0))).getInt("note_data_nums"));

        // Notes and periods are wiped and the cycle length reset, so only the restore can bring
        // them back.
        for (Note note : DbUtils.getInstance().queryNotes(app, "", "")) DbUtils.getInstance().deleteNoteById(app, note.getId());
        CycleUtils.getSetting(app).getPeriods().clear();
        CycleUtils.getSetting(app).setCycleLength(28);
        DbUtils.getInstance().updateUserSetting(app, CycleUtils.getSetting(app));
        restore(file);

        assertEquals(401, before.size());
        assertEquals(before, notesInDb());
        // The newest note lies 400 days after the first.
        assertEquals(day(2019, 1, 1) + 400 * DAY, DbUtils.getInstance().queryNotes(app, "", "order by note_time desc").get(0).getNoteTime());
        Settings restored = CycleUtils.getSetting(app);
        assertEquals(31, restored.getCycleLength());
        assertEquals(3, restored.getPeriods().size());
        // getSortedPeriods puts the newest period first.
        assertEquals(day(2020, 10, 13), restored.getSortedPeriods().get(0).getStartDate());
    }

    @Test
    public void theScrambleIsItsOwnInverse() {
        for (String s : new String[]{"", "a", "{\"note\":\"x\"}", "[{\"note\":\"über 日本\"}]x"}) {
            // Applying unscramble twice must give back the input, including non-ASCII text.
            assertEquals(s, FileUtils.unscramble(FileUtils.unscramble(s)));
            // A single character may map to itself, so only longer strings must change.
            if (s.length() > 1) assertNotEquals(s, FileUtils.unscramble(s));
        }
    }

    @Test
    public void listBackupsKeepsReadableBackupsNewestFirst() throws Exception {
        writeBackup("a.baby", 300, notes());
        writeBackup("b.auto.baby", 500, notes());
        writeBackup("c.auto.baby", 100, notes());
        writeBackup("d.txt", 900, notes());
        writeBackup("notime.baby", 0, notes());
        Files.write(new File(backupDir(), "junk.baby").toPath(), "not a backup".getBytes());
        assertTrue(new File(backupDir(), "empty.baby").createNewFile());

        // Only .baby files with a readable header and a non-zero time are listed, newest first.
        // d.txt, notime, junk and empty are all skipped.
        assertEquals(Arrays.asList("b.auto.baby", "a.baby", "c.auto.baby"), titles(new BackupFileReader(app).listBackups(false)));
        // true limits the list to .auto.baby files.
        assertEquals(Arrays.asList("b.auto.baby", "c.auto.baby"), titles(new BackupFileReader(app).listBackups(true)));
    }

    @Test
    public void restoreRejectsBadHeadersAndNonStringObjectsLeavingTheDatabase() throws Exception {
        storePeriod(day(2020, 9, 13), 0);
        addNote(day(2020, 9, 14), "mine", "");
        // A snapshot of the stored settings to compare against after each rejected restore.
        String settingsBefore = DbUtils.getInstance().getCurrentUser(app).toJsonString();
        // a StringBuilder reads back as the same text, so only the class check keeps it out
        for (File file : new File[]{writeBackup("notime.baby", 0, notes("x")),
                writeBackup("builder.baby", 1000, new StringBuilder(FileUtils.unscramble(notes("x"))))}) {
            // Reset so that each file's own toast is checked, not the previous one.
            ShadowToast.reset();
            Activity screen = restore(file);
            assertEquals(file.getName(), text(R.string.restore_failed), ShadowToast.getTextOfLatestToast());
            assertFalse(screen.isFinishing());
            assertEquals(Arrays.asList("mine"), notesInDb());
            CycleUtils.getSetting(app).setId(0);
            assertEquals(settingsBefore, CycleUtils.getSetting(app).toJsonString());
        }
    }

    @Test
    public void autoBackupNeedsTheStoragePermissionAndNotes() {
        // Without the storage permission, leaving home starts no backup service.
        Shadows.shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertNull(Shadows.shadowOf(app).getNextStartedService());

        // Started directly with no notes stored, the service writes no file and stops itself.
        AutoBackupService service = Robolectric.buildService(AutoBackupService.class).create().get();
        assertTrue(Shadows.shadowOf(service).isStoppedBySelf());
        assertEquals(0, backupDir().listFiles().length);
    }

    /** Runs the action, then idles the main looper and joins the app's new Threads until all is done. */
    private static void settle(Runnable action) {
        // Threads alive before the action are marked as known, so only the ones it starts get
        // joined.
        Set<Thread> known = new HashSet<>(threads());
        action.run();
        while (true) {
            ShadowLooper.idleMainLooper();
            boolean joined = false;
            for (Thread thread : threads()) {
                // Only threads with default names are waited for. known.add is false for a thread
                // already seen, so each one is joined once.
                if (thread.getName().startsWith("Thread-") && known.add(thread)) {
                    joined = true;
                    try {
                        thread.join(20000);
                    } catch (InterruptedException e) {
                        throw new AssertionError(e);
                    }
                }
            }
            // Loops until a pass joins nothing and the looper is idle, because a joined thread may
            // post more work and idling may start new threads.
            if (!joined && Shadows.shadowOf(Looper.getMainLooper()).isIdle()) return;
        }
    }

    private static List<Thread> threads() {
        // enumerate fills at most the array length, so the 16 spare slots absorb threads started
        // between the count and the call.
        Thread[] all = new Thread[Thread.activeCount() + 16];
        // enumerate covers the current thread's group and its subgroups, and the list is cut to
        // the number of threads it filled in.
        return Arrays.asList(all).subList(0, Thread.currentThread().getThreadGroup().enumerate(all));
    }

    private BackupAndRestoreActivity chooseBackup(int target) {
        BackupAndRestoreActivity screen = Robolectric.buildActivity(BackupAndRestoreActivity.class).setup().get();
        ((ListView) screen.findViewById(R.id.listview)).performItemClick(null, 0, 0);
        // The choice dialog is the latest one. Its item click goes through settle, so the backup
        // or send has finished when this returns.
        settle(() -> latestDialog().getListView().performItemClick(null, target, target));
        return screen;
    }

    private SettingActivity export() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ListView rows = settings.findViewById(R.id.listview);
        // The export row is found by its title, so the order of the settings rows does not matter;
        // if no row has that title, the search runs past the last child and fails.
        int row = 0;
        while (!rowText(rows, row, R.id.title).equals(text(R.string.export_record))) row++;
        final int exportRow = row;
        settle(() -> rows.performItemClick(rows.getChildAt(exportRow), exportRow, exportRow));
        return settings;
    }

    private BackupFilesActivity openBackupList() {
        BackupAndRestoreActivity screen = Robolectric.buildActivity(BackupAndRestoreActivity.class).setup().get();
        ((ListView) screen.findViewById(R.id.listview)).performItemClick(null, 1, 1);
        Intent next = Shadows.shadowOf(screen).getNextStartedActivity();
        // The list screen is built from the intent that the backup screen started.
        return Robolectric.buildActivity(BackupFilesActivity.class, next).setup().get();
    }

    private Activity restore(File file) {
        BackupFilesActivity screen = Robolectric.buildActivity(BackupFilesActivity.class).setup().get();
        // Calls the restorer directly on a fresh list screen, skipping the row, popup and confirm
        // dialog.
        settle(() -> new BackupRestorer(screen).restoreFromFile(file, false));
        return screen;
    }

    /** Taps a row, then an item of its popup: 0 restore, 1 delete. */
    private void choosePopupItem(ListView rows, int row, int item) {
        // The popup that the row click opens is the latest popup window, and its content is a
        // ListView.
        rows.performItemClick(rows.getChildAt(row), row, row);
        ((ListView) Shadows.shadowOf(app).getLatestPopupWindow().getContentView()).performItemClick(null, item, item);
    }

    private static AlertDialog latestDialog() { return (AlertDialog) ShadowDialog.getLatestDialog(); }

    private static void button(int which) { latestDialog().getButton(which).performClick(); }

    private void assertToast(int id) { assertEquals(app.getString(id), ShadowToast.getTextOfLatestToast()); }

    private static String started(Activity activity) {
        return Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private static String rowText(ListView rows, int row, int id) {
        return ((TextView) rows.getChildAt(row).findViewById(id)).getText().toString();
    }

    private String text(int id) { return app.getString(id); }

    private File backupDir() { return new File(FileUtils.getBackupDir(app)); }

    /**
     * Midnight in the default zone: clear zeroes the time fields, and the 1-based month is shifted
     * to Calendar's 0-based one.
     */
    private static long day(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day);
        return calendar.getTimeInMillis();
    }

    private void addNote(long time, String text, String other) {
        Note note = new Note();
        note.setNoteTime(time);
        note.setNote(text);
        note.setOther(other);
        DbUtils.getInstance().insertNote(app, note);
    }

    /** Each note's text and other, oldest first. */
    private List<String> notesInDb() {
        List<String> texts = new ArrayList<>();
        // Sorted by note_time, with each entry joining note and other, so the other field is
        // compared too.
        for (Note note : DbUtils.getInstance().queryNotes(app, "", "order by note_time")) texts.add(note.getNote() + note.getOther());
        return texts;
    }

    private static List<String> titles(List<BackupFile> files) {
        List<String> titles = new ArrayList<>();
        files.forEach(file -> titles.add(file.getTitle()));
        return titles;
    }

    private static String notes(String... texts) throws Exception {
        JSONArray notes = new JSONArray();
        // Every note gets note_time 1000; only the text varies.
        for (String text : texts) notes.put(new JSONObject().put("note_time", 1000).put("note", text));
        return notes.toString();
    }

    /** A backup as the app writes one: header, settings with a period on 2020-09-13, one note chunk. */
    private File writeBackup(String name, long time, Object chunk) throws Exception {
        Settings settings = new Settings();
        settings.setId(1);
        BloodRecord record = new BloodRecord();
        record.setStartDate(day(2020, 9, 13));
        settings.getPeriods().add(record);
        File file = new File(backupDir(), name);
        // The same three-object layout the app writes. A time of 0 gives a header that listing and
        // restore both reject.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(FileUtils.unscramble(new JSONObject().put("backup_version", 1).put("backup_time", time)
                    .put("note_data_nums", 1).toString()));
            out.writeObject(FileUtils.unscramble(new JSONArray().put(settings.toJson()).toString()));
            // A chunk that is not a String is written as it is, which lets a test store an object
            // of another class.
            out.writeObject(chunk instanceof String ? FileUtils.unscramble((String) chunk) : chunk);
        }
        return file;
    }

    private static List<String> readObjects(File file) throws Exception {
        List<String> objects = new ArrayList<>();
        // readObject signals the end of the stream with EOFException, which ends the loop and
        // returns what was read.
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            while (true) objects.add((String) in.readObject());
        } catch (EOFException end) {
            return objects;
        }
    }

    private static List<String> notesIn(File file) throws Exception {
        List<String> texts = new ArrayList<>();
        // The first two objects are the header and the settings; note chunks follow.
        for (String chunk : readObjects(file).subList(2, readObjects(file).size())) {
            JSONArray notes = new JSONArray(FileUtils.unscramble(chunk));
            for (int i = 0; i < notes.length(); i++) texts.add(notes.getJSONObject(i).getString("note"));
        }
        return texts;
    }
}
