/*
 * Drives CalendarActivity through Robolectric the way a user would: opening it from MainActivity,
 * changing months, tapping and long-pressing day cells, editing notes in NoteActivity and reading
 * what each cell draws. Each test stores notes or periods first, opens the calendar, then acts
 * through helpers that idle the main looper so posted work finishes before the assertions. Day
 * cells are found by view id, which equals the day of month, and each carries its Cell as the tag.
 * The day and month helpers compute local midnights relative to today's month, so the assertions
 * hold on any run date.
 */
package mobi.evmeria.getbaby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import mobi.evmeria.getbaby.adapter.PeriodCalculator;
import mobi.evmeria.getbaby.helper.CycleUtils;
import mobi.evmeria.getbaby.helper.DbUtils;
import mobi.evmeria.getbaby.helper.GlobalPrefs;
import mobi.evmeria.getbaby.helper.IconCache;
import mobi.evmeria.getbaby.obj.BloodRecord;
import mobi.evmeria.getbaby.obj.Cell;
import mobi.evmeria.getbaby.obj.Note;
import mobi.evmeria.getbaby.obj.Settings;
import mobi.evmeria.getbaby.setting.NoteActivity;
import mobi.evmeria.getbaby.view.CalendarCellView;

/** The calendar as a user opens it from the home screen. Month offsets count from today's month. */
public class CalendarTest extends AppTestCase {
    /**
     * Set by openCalendar; every view helper reads from it, so openCalendar must run before them.
     */
    private CalendarActivity cal;

    @Test
    public void monthGridShowsTodaysMonthWithStatusesNotesAndToday() {
        Settings setting = CycleUtils.getSetting(RuntimeEnvironment.getApplication());
        setting.setDateFormat(4);
        setting.setFirstDayOfWeek(1);
        storePeriod(day(-1, 5), 5);
        int today = Calendar.getInstance().get(Calendar.DATE);
        // One minute after today's midnight, so the note must be matched to the cell by its day,
        // not by its exact time.
        saveNote(day(0, today) + 60000, "today's note");
        openCalendar();

        // With date format 4 the title is expected in year-dash-month form.
        assertEquals(new SimpleDateFormat("yyyy-MM").format(new Date()), title());
        // First day of week 1 shifts the blanks: a first that falls on Sunday (0) gives (0 + 6) %
        // 7 = 6 blanks, and a first that falls on Monday gives 0.
        assertEquals((weekdayOfFirst(0) + 6) % 7, blanks());
        PeriodCalculator calculator = new PeriodCalculator(cal);
        // Indexed by cell status, this gives the text that drawn expects after the day number in
        // draw order; for example, status 1 draws the period icon and then a filled circle, while
        // statuses 0 and 6 draw nothing more.
        String[] marks = {"", " period fill", " stroke", " ovulation boy", " boy", " girl", "", " fill", " stroke"};
        for (int d = 1; d <= days(0); d++) {
            Cell cell = cell(d);
            assertEquals(d, cell.getDayOfMonth());
            assertEquals(day(0, d), cell.getDate());
            assertEquals(calculator.getDayStatus(cell.getDate()), cell.getStatus());
            // Only today's cell also draws the note icon, last, because only today has a saved
            // note.
            assertEquals(d + marks[cell.getStatus()] + (d == today ? " note" : ""), drawn(view(d)));
            assertEquals(d == today, view(d).isToday());
        }
        // Opening the calendar selects today and shows its note; the legend stays hidden because
        // that day has a note.
        assertEquals(today, selected());
        assertEquals("today's note", text(cal, R.id.note));
        assertFalse(shown(R.id.legend_layout));
    }

    @Test
    public void gridStartsAfterBlanksForTheFirstDayOfWeek() {
        openCalendar();
        ViewGroup grid = cal.findViewById(R.id.calendar_layout);
        for (int month = 1; month <= 28; month++) {
            // Over 28 months this cycles the first day of week through 0 to 6 four times.
            int first = month % 7;
            // Changed before the click, so the month built by the next click uses it.
            CycleUtils.getSetting(cal).setFirstDayOfWeek(first);
            click(R.id.next_layout);
            // For example, a first on Wednesday (3) with the week starting on Friday (5) gives (3
            // - 5 + 7) % 7 = 5 blanks.
            int blanks = (weekdayOfFirst(month) - first + 7) % 7;
            assertEquals(blanks, blanks());
            // The row count is the ceiling of (blanks + days) / 7; 5 blanks and 31 days give 36,
            // which needs 6 rows.
            assertEquals((blanks + days(month) + 6) / 7, grid.getChildCount());
        }
    }

    @Test
    public void monthChangesByButtonsSwipeAndDateDialog() {
        openCalendar();
        int today = Calendar.getInstance().get(Calendar.DATE);
        click(R.id.previous_layout);
        assertEquals(monthTitle(-1), title());
        // Moving to another month selects the 1st; returning to today's month selects today again.
        assertEquals(1, selected());
        click(R.id.next_layout);
        assertEquals(monthTitle(0), title());
        assertEquals(today, selected());

        View grid = cal.findViewById(R.id.calendar_layout);
        // A leftward drag of 99 pixels leaves the month alone, while one of 100 pixels moves
        // forward.
        swipe(grid, 200, 101);
        assertEquals(monthTitle(0), title());
        swipe(grid, 200, 100);
        assertEquals(monthTitle(1), title());
        assertEquals(1, selected());
        // A rightward drag that starts on a day cell still goes back a month, so cells do not
        // swallow the gesture.
        swipe(view(15), 40, 140);
        assertEquals(monthTitle(0), title());

        click(R.id.toolbar_title);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((DatePicker) dialog.findViewById(R.id.date_pick)).updateDate(2020, 1, 20);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("2020/02", title());
        assertEquals(29, cell(29).getDayOfMonth());
        assertEquals(1, selected());
        // Add note is offered because 1 February 2020 is in the past and has no note.
        assertTrue(shown(R.id.add_note));
    }

    @Test
    public void tappingADayShowsItsNoteOrTheLegend() {
        // One hour after midnight on the 10th of last month.
        saveNote(day(-1, 10) + 3600000, "ten");
        openCalendar();
        click(R.id.previous_layout);
        view(10).performClick();
        assertEquals(10, selected());
        assertEquals("ten", text(cal, R.id.note));
        assertTrue(shown(R.id.note_layout));
        // A day with a note shows the note panel and hides the legend and the add button; a day
        // without one does the reverse.
        assertFalse(shown(R.id.legend_layout) || shown(R.id.add_note));
        view(11).performClick();
        assertEquals(11, selected());
        assertTrue(shown(R.id.legend_layout) && shown(R.id.add_note));
        assertFalse(shown(R.id.note_layout));

        click(R.id.next_layout);
        // Two steps forward from last month lands on next month, whose days are in the future, so
        // the legend shows but the add button does not.
        click(R.id.next_layout);
        view(5).performClick();
        assertTrue(shown(R.id.legend_layout));
        assertFalse(shown(R.id.add_note));
        click(R.id.legend_layout);
        Intent legend = shadowOf(cal).getNextStartedActivity();
        assertEquals(LegendActivity.class.getName(), legend.getComponent().getClassName());
        // The started intent is used to build LegendActivity and check its action bar title.
        LegendActivity screen = Robolectric.buildActivity(LegendActivity.class, legend).setup().get();
        assertEquals(cal.getString(R.string.legend), screen.getSupportActionBar().getTitle());
    }

    @Test
    public void notesAreAddedEditedAndDeletedFromTheCalendar() {
        openCalendar();
        click(R.id.previous_layout);
        view(10).performClick();
        click(R.id.add_note);
        // The padded text is expected to be stored trimmed, as "first".
        NoteActivity editor = editNote("", "  first  ");
        editor.findViewById(1).performClick();
        back(editor);
        List<Note> notes = notes();
        assertEquals(1, notes.size());
        assertEquals("first", notes.get(0).getNote());
        // The stored time is the selected cell's midnight.
        assertEquals(day(-1, 10), notes.get(0).getNoteTime());
        assertEquals("first", text(cal, R.id.note));
        assertEquals("first", cell(10).getNote().getNote());

        // Popup item 0 reopens the editor, which shows the current text.
        noteMenu(0);
        editor = editNote("first", "second");
        for (int i = 0; i < ((ViewGroup) editor.findViewById(R.id.toolbar)).getChildCount(); i++) {
            View child = ((ViewGroup) editor.findViewById(R.id.toolbar)).getChildAt(i);
            // Every ImageButton in the editor's toolbar is clicked; the stored id must stay the
            // same, so editing updates the note rather than adding one.
            if (child instanceof ImageButton) child.performClick();
        }
        back(editor);
        assertEquals(notes.get(0).getId(), notes().get(0).getId());
        assertEquals("second", notes().get(0).getNote());
        assertEquals("second", text(cal, R.id.note));

        noteMenu(0);
        editor = editNote("second", " ");
        // Blank text followed by Back removes the note, and the legend and add button return.
        editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        back(editor);
        assertTrue(notes().isEmpty());
        assertTrue(shown(R.id.legend_layout) && shown(R.id.add_note));

        saveNote(day(-1, 12), "twelve");
        click(R.id.next_layout);
        // A note written straight to DbUtils shows only after the month is rebuilt, hence the step
        // forward and back.
        click(R.id.previous_layout);
        view(12).performClick();
        noteMenu(1);
        // The negative answer keeps the note; the positive one deletes it and sets the cell's note
        // id to 0.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, notes().size());
        noteMenu(1);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(notes().isEmpty());
        assertEquals(0, cell(12).getNote().getId());

        click(R.id.next_layout);
        click(R.id.next_layout);
        view(3).performClick();
        click(R.id.add_note);
        // The 3rd of next month is in the future, so adding a note shows a toast and starts no
        // activity.
        assertEquals(cal.getString(R.string.future_date_tip), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(cal).getNextStartedActivity());
    }

    @Test
    public void longPressMarksPeriodStartAndEndAndReschedulesReminders() {
        openCalendar();
        click(R.id.previous_layout);
        // The reminder time is zeroed so that the later check above 0 shows the period change set
        // it again.
        GlobalPrefs.setCycleReminderStartTime(cal, 0);
        pick(longPress(3, "Add note", "Period start"), "Period start");
        // Each entry is start time / stored day count; a freshly marked start has 0 days.
        assertEquals(Arrays.asList(day(-1, 3) + "/0"), periods());
        assertEquals(1, cell(3).getStatus());
        assertTrue(GlobalPrefs.getCycleReminderStartTime(cal) > 0);

        pick(longPress(5, "Add note", "Period end"), "Period end");
        // Ending on the 5th after a start on the 3rd stores 3, counting both ends.
        assertEquals(Arrays.asList(day(-1, 3) + "/3"), periods());
        assertEquals(Arrays.asList(7, 7, 6), Arrays.asList(cell(4).getStatus(), cell(5).getStatus(), cell(6).getStatus()));

        GlobalPrefs.setCycleReminderStartTime(cal, 0);
        pick(longPress(3, "Add note", "Delete period start", "Period end"), "Delete period start");
        assertTrue(periods().isEmpty());
        assertEquals(0, cell(3).getStatus());
        assertTrue(GlobalPrefs.getCycleReminderStartTime(cal) > 0);

        click(R.id.next_layout);
        click(R.id.next_layout);
        // A long press on a future day shows a toast, and the latest dialog stays the one from
        // before.
        Dialog menu = ShadowDialog.getLatestDialog();
        view(2).performLongClick();
        assertEquals(cal.getString(R.string.future_date_tip), ShadowToast.getTextOfLatestToast());
        assertTrue(menu == ShadowDialog.getLatestDialog());
    }

    @Test
    public void longPressMenuListsWhatTheDayAllows() {
        storePeriod(day(-1, 3), 4);
        for (int d : new int[]{3, 5, 16, 28}) saveNote(day(-1, d), "note " + d);
        openCalendar();
        click(R.id.previous_layout);
        // Day 6 offers Period end, day 15 only Add note, and day 28 Period start, as the stored
        // period places them.
        longPress(6, "Add note", "Period end");
        longPress(15, "Add note");
        pick(longPress(16, "Add note", "Delete note"), "Delete note");
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(3, notes().size());
        pick(longPress(5, "Add note", "Delete note", "Period end"), "Period end");
        assertEquals(Arrays.asList(day(-1, 3) + "/3"), periods());
        pick(longPress(3, "Add note", "Delete note", "Delete period start", "Period end"), "Period end");
        // Ending on the start day itself stores a count of 1.
        assertEquals(Arrays.asList(day(-1, 3) + "/1"), periods());
        pick(longPress(3, "Add note", "Delete note", "Delete period start", "Period end"), "Delete note");
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, cell(3).getNote().getId());
        pick(longPress(28, "Add note", "Delete note", "Period start"), "Period start");
        // The newer period is listed first.
        assertEquals(Arrays.asList(day(-1, 28) + "/0", day(-1, 3) + "/1"), periods());
        pick(longPress(28, "Add note", "Delete note", "Delete period start", "Period end"), "Add note");
        // Add note on a day with a note opens the editor with that note's text.
        editNote("note 28", "");
    }

    private void openCalendar() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A dialog that MainActivity shows on start is dismissed before the calendar tile is
        // tapped.
        if (ShadowDialog.getLatestDialog() != null) answer(DialogInterface.BUTTON_NEGATIVE);
        home.findViewById(R.id.calendar_layout).performClick();
        cal = Robolectric.buildActivity(CalendarActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    private NoteActivity editNote(String shownText, String typed) {
        // Takes the intent the calendar started for a result; its Cell extra must match the
        // selected day.
        Intent intent = shadowOf(cal).peekNextStartedActivityForResult().intent;
        NoteActivity editor = Robolectric.buildActivity(NoteActivity.class, intent).setup().get();
        assertEquals(cell(selected()).getDate(), ((Cell) intent.getSerializableExtra("cell")).getDate());
        assertEquals(shownText, text(editor, R.id.note));
        ((TextView) editor.findViewById(R.id.note)).setText(typed);
        return editor;
    }

    /** Hands the finished editor's result back to the calendar. */
    private void back(NoteActivity editor) {
        assertTrue(editor.isFinishing());
        // The result is passed with no data, so any note the calendar shows afterwards comes from
        // its own refresh.
        shadowOf(cal).receiveResult(shadowOf(cal).getNextStartedActivity(), shadowOf(editor).getResultCode(), null);
    }

    private void noteMenu(int item) {
        click(R.id.note_layout);
        ShadowWindowManagerImpl windows = Shadow.extract(cal.getSystemService(android.content.Context.WINDOW_SERVICE));
        // The popup is a separate window; the most recently added one is taken and descended
        // through first children until its ListView.
        ViewGroup popup = (ViewGroup) windows.getViews().get(windows.getViews().size() - 1);
        while (!(popup instanceof ListView)) popup = (ViewGroup) popup.getChildAt(0);
        ((ListView) popup).performItemClick(null, item, item);
        ShadowLooper.idleMainLooper();
    }

    private AlertDialog longPress(int day, String... items) {
        view(day).performLongClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        List<String> shown = new ArrayList<>();
        // The menu items must match exactly and in order; the day number is the failure message.
        for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++) shown.add(menu.getListView().getAdapter().getItem(i).toString());
        assertEquals(day + "", Arrays.asList(items), shown);
        return menu;
    }

    private void pick(AlertDialog menu, String item) {
        for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++) {
            // An item with no matching text is never clicked.
            if (menu.getListView().getAdapter().getItem(i).equals(item)) menu.getListView().performItemClick(null, i, i);
        }
        ShadowLooper.idleMainLooper();
    }

    private void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    private void swipe(View view, float fromX, float toX) {
        long t = android.os.SystemClock.uptimeMillis();
        // Down, move and up events come 20 ms apart at y = 10, with the move halfway between the
        // two ends.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 10, 0));
        ShadowLooper.idleMainLooper();
    }

    /** The day number and the marks a cell draws after it (not the selection circle before it). */
    private String drawn(CalendarCellView view) {
        final StringBuilder out = new StringBuilder();
        final int[] icons = {R.drawable.icon_small_period, R.drawable.icon_small_ovulation, R.drawable.icon_small_boy,
                R.drawable.icon_small_girl, R.drawable.icon_small_note};
        final String[] names = {"period", "ovulation", "boy", "girl", "note"};
        // A recording Canvas captures text, circles and bitmaps in the order the view draws them.
        view.draw(new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                out.append(text);
            }

            @Override
            public void drawCircle(float x, float y, float radius, Paint paint) {
                if (out.length() > 0) out.append(paint.getStyle() == Paint.Style.FILL ? " fill" : " stroke");
            }

            @Override
            public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
                // Icons are compared by reference, so this relies on IconCache returning the same
                // Bitmap the view drew.
                for (int i = 0; i < icons.length; i++) if (IconCache.getIcon(cal, icons[i]) == bitmap) out.append(' ').append(names[i]);
            }
        });
        return out.toString();
    }

    private void click(int id) {
        cal.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private CalendarCellView view(int day) {
        // Day views use their day of month as the view id.
        return (CalendarCellView) cal.findViewById(day);
    }

    private Cell cell(int day) {
        return (Cell) view(day).getTag();
    }

    private int selected() {
        for (int d = 1; d <= 31; d++) {
            // The null check covers days past the end of shorter months; 0 means no day is chosen.
            if (view(d) != null && view(d).isChosen()) return d;
        }
        return 0;
    }

    private int blanks() {
        ViewGroup grid = cal.findViewById(R.id.calendar_layout);
        // Blank cells carry no tag; the count walks rows of 7 until the first tagged cell.
        int blanks = 0;
        while (((ViewGroup) grid.getChildAt(blanks / 7)).getChildAt(blanks % 7).getTag() == null) blanks++;
        return blanks;
    }

    private boolean shown(int id) {
        return cal.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private String title() {
        return text(cal, R.id.toolbar_title);
    }

    private List<Note> notes() {
        // Used here as the list of all stored notes.
        return DbUtils.getInstance().queryNotes(RuntimeEnvironment.getApplication(), "", "");
    }

    private List<String> periods() {
        List<String> out = new ArrayList<>();
        // Each period is written as start time and day count, to compare with strings built from
        // day().
        for (BloodRecord r : DbUtils.getInstance().getCurrentUser(cal).getSortedPeriods()) out.add(r.getStartDate() + "/" + r.getBloodDays());
        return out;
    }

    private static void saveNote(long time, String text) {
        Note note = new Note();
        note.setNoteTime(time);
        note.setNote(text);
        DbUtils.getInstance().insertNote(RuntimeEnvironment.getApplication(), note);
    }

    /** Local midnight of the given day in the month that lies monthOffset months from today's. */
    private static long day(int monthOffset, int day) {
        Calendar c = month(monthOffset);
        // Setting DATE on the month's first day gives that day's midnight.
        c.set(Calendar.DATE, day);
        return c.getTimeInMillis();
    }

    private static Calendar month(int monthOffset) {
        Calendar c = Calendar.getInstance();
        // Starting from the 1st before adding months means a date like the 31st never gets
        // clamped.
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), 1, 0, 0, 0);
        // set leaves the milliseconds from the current time, so they are zeroed to match cell
        // midnights.
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.MONTH, monthOffset);
        return c;
    }

    private static int days(int monthOffset) {
        return month(monthOffset).getActualMaximum(Calendar.DATE);
    }

    private static int weekdayOfFirst(int monthOffset) {
        // 0 for Sunday through 6 for Saturday.
        return month(monthOffset).get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
    }

    private static String monthTitle(int monthOffset) {
        // The title form the calendar shows in tests that leave the date format setting unchanged.
        return new SimpleDateFormat("yyyy/MM").format(month(monthOffset).getTime());
    }
}
