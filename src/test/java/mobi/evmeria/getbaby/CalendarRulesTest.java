/*
 * Checks calendar rules that sit below the screens: WeekdayCalculator against GregorianCalendar
 * across six centuries, the month cell list that DbUtils.getMonthCells builds from stored notes
 * and one period, and the result insertNote reports when a write fails. The month test stores
 * notes just inside and just outside the March 2024 bounds. It then asks for the month around a
 * mid-month time and checks every cell's day, midnight date, status and note. The insert and time
 * helpers build notes and local timestamps for these checks.
 */
package mobi.evmeria.getbaby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import mobi.evmeria.getbaby.adapter.PeriodCalculator;
import mobi.evmeria.getbaby.helper.CycleUtils;
import mobi.evmeria.getbaby.helper.DbUtils;
import mobi.evmeria.getbaby.helper.WeekdayCalculator;
import mobi.evmeria.getbaby.obj.BloodRecord;
import mobi.evmeria.getbaby.obj.Cell;
import mobi.evmeria.getbaby.obj.Note;

public class CalendarRulesTest extends AppTestCase {

    /**
     * Expected values run from 0 for Sunday to 6 for Saturday, because DAY_OF_WEEK counts from
     * Calendar.SUNDAY; getWeekday takes a 1-based month, hence month - 1. For example, 2024-03-01
     * is a Friday: 6 - 1 = 5.
     */
    @Test
    public void weekdayOfTheFirstMatchesTheGregorianCalendar() {
        // The range covers 1800, 1900, 2100, 2200 and 2300, which are not leap years, and 2000 and
        // 2400, which are, so the century rules of the Gregorian calendar are exercised.
        for (int year = 1800; year <= 2400; year++) {
            for (int month = 1; month <= 12; month++) {
                int expected = new GregorianCalendar(year, month - 1, 1).get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
                assertEquals(year + "-" + month, expected, WeekdayCalculator.getWeekday(year, month));
            }
        }
    }

    @Test
    public void monthCellsHoldOneNotePerDayOfTheHalfOpenMonth() {
        Context context = RuntimeEnvironment.getApplication();
        // A period that starts on 5 March gives cell 5 the status 1 asserted at the end; it is
        // added to the settings object that getMonthCells receives.
        BloodRecord record = new BloodRecord();
        record.setStartDate(time(2024, Calendar.MARCH, 5, 0, 0));
        CycleUtils.getSetting(context).getPeriods().add(record);
        // Inserted first, so either would take its day's cell if the range let it in.
        insert(context, time(2024, Calendar.FEBRUARY, 29, 23, 59) + 59999, "end of February");
        insert(context, time(2024, Calendar.APRIL, 1, 0, 0), "start of April");
        insert(context, time(2024, Calendar.MARCH, 1, 0, 0), "first");
        insert(context, time(2024, Calendar.MARCH, 10, 9, 0), "morning");
        insert(context, time(2024, Calendar.MARCH, 10, 18, 0), "evening");
        // 23:59 plus 59,999 ms is 23:59:59.999, the last millisecond of March, which must still
        // land in cell 31.
        insert(context, time(2024, Calendar.MARCH, 31, 23, 59) + 59999, "last");

        PeriodCalculator calculator = new PeriodCalculator(context);
        // The reference time of 17 March at 15:30 is mid-month and not at midnight, so the method
        // must find the month's bounds itself.
        ArrayList<Cell> cells = DbUtils.getInstance().getMonthCells(context, CycleUtils.getSetting(context), calculator,
                time(2024, Calendar.MARCH, 17, 15, 30));
        // One cell per day of March, with no blank cells before the first.
        assertEquals(31, cells.size());
        StringBuilder notes = new StringBuilder();
        for (int d = 1; d <= 31; d++) {
            Cell cell = cells.get(d - 1);
            assertEquals(d, cell.getDayOfMonth());
            assertEquals(time(2024, Calendar.MARCH, d, 0, 0), cell.getDate());
            assertEquals(calculator.getDayStatus(cell.getDate()), cell.getStatus());
            // A note id of 0 is read as a cell with no stored note, so the string lists only days
            // that got one; the second note on the 10th must not replace "morning".
            if (cell.getNote().getId() != 0) notes.append(d).append(':').append(cell.getNote().getNote()).append(' ');
        }
        assertEquals("1:first 10:morning 31:last ", notes.toString());
        // Index 4 is 5 March, the stored period start.
        assertEquals(1, cells.get(4).getStatus());
    }

    @Test
    public void insertNoteReportsANoteThatCouldNotBeStored() {
        Context context = RuntimeEnvironment.getApplication();
        // Deleting the database file and making a directory at its path means the note cannot be
        // stored, so insertNote is expected to return false rather than throw.
        File db = context.getDatabasePath("get_baby_db");
        db.delete();
        assertTrue(db.mkdirs());
        Note note = new Note();
        note.setNote("lost");
        assertFalse(DbUtils.getInstance().insertNote(context, note));
    }

    /**
     * The result of insertNote is ignored here; the month test checks the effect through the cells
     * instead.
     */
    private static void insert(Context context, long time, String text) {
        Note note = new Note();
        note.setNoteTime(time);
        note.setNote(text);
        DbUtils.getInstance().insertNote(context, note);
    }

    /**
     * month is a 0-based Calendar constant; clear() zeroes seconds and milliseconds so the result
     * compares exactly with cell dates in local time.
     */
    private static long time(int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, day, hour, minute);
        return c.getTimeInMillis();
    }
}
