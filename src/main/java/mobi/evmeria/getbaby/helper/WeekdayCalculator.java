/*
 * Computes a weekday number for the first day of a given year and month, using the year modulo
 * 400, a per-month offset table and a leap-year adjustment.
 */
package mobi.evmeria.getbaby.helper;

public class WeekdayCalculator {
  public static int getWeekday(final int year, final int month) {
    return computeWeekday(year, month, 1);
  }

  /**
   * month indexes the 13-entry table directly, so values outside 0..12 throw
   * ArrayIndexOutOfBoundsException.
   */
  private static int computeWeekday(final int year, final int month, final int date) {
    final int[] canonical = new int[] { 0, 0, 3, 3, 6, 1, 4, 6, 2, 5, 0, 3, 5 };
    final int gregorianDelta = (!isLeapYear(year) || month >= 3) ? 6 : 5;
    final int leapSmallRanges = year % 400;
    final int leapLargeRanges = leapSmallRanges / 4 - leapSmallRanges / 100;
    final int canonicalDays = leapSmallRanges + leapLargeRanges + canonical[month]
        + date;
    final int weekday = (canonicalDays + gregorianDelta) % 7;
    return weekday;
  }

  private static boolean isLeapYear(final int year) {
    return (year % 4 == 0 && year % 100 != 0) || (year % 400 == 0);

  }
}
