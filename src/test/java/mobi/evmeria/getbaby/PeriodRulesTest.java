package mobi.evmeria.getbaby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import mobi.evmeria.getbaby.adapter.PeriodCalculator;
import mobi.evmeria.getbaby.helper.CycleUtils;
import mobi.evmeria.getbaby.obj.Reminder;
import mobi.evmeria.getbaby.obj.Settings;

public class PeriodRulesTest extends PeriodTestCase {

    private PeriodCalculator calculator(int... startAndDays) {
        store(startAndDays);
        return new PeriodCalculator(app);
    }

    private static void assertStatus(PeriodCalculator calculator, int code, int... days) {
        for (int day : days) {
            assertEquals("day " + day, code, calculator.getDayStatus(day(day)));
        }
    }

    @Test
    public void dayStatusGivesEachCode() {
        assertStatus(calculator(), 0, 0);
        // Starts -10 (3 days) and -40 (length unset, so the average 3); the cycle is 30 days.
        PeriodCalculator calculator = calculator(-10, 3, -40, 0);
        assertStatus(calculator, 0, -41, -60);
        assertStatus(calculator, 1, -40, -10);
        assertStatus(calculator, 7, -39, -38, -9, -8);
        // Between the two: ovulation 14 days before the next start, girl 4 days before, boy 3 after.
        assertStatus(calculator, 3, -24);
        assertStatus(calculator, 5, -28, -25);
        assertStatus(calculator, 4, -23, -21);
        assertStatus(calculator, 6, -37, -29, -20, -11);
        // After the newest start the same days repeat each 30-day cycle.
        assertStatus(calculator, 2, 20, 50);
        assertStatus(calculator, 8, 21, 22, 52);
        assertStatus(calculator, 3, 6, 36);
        assertStatus(calculator, 5, 2, 5);
        assertStatus(calculator, 4, 7, 9);
        assertStatus(calculator, 6, -7, 1, 10, 19, 23);
    }

    private static void assertValid(PeriodCalculator calculator, boolean valid, int... days) {
        for (int day : days) {
            assertEquals("day " + day, valid, calculator.isValidPeriodStart(day(day), false));
        }
    }

    @Test
    public void periodStartMustBePastAndAtLeast21DaysFromEachStoredStart() {
        assertValid(calculator(), true, 0);
        PeriodCalculator calculator = calculator(-21, 4, -70, 4);
        // After the newest, between the two, before the earliest; then too close to one of them.
        assertValid(calculator, true, 0, -42, -49, -91);
        assertValid(calculator, false, -1, -21, -41, -50, -70, -90);
        assertFalse(calculator.isValidPeriodStart(day(1), true));
        assertEquals(app.getString(R.string.future_date_tip), ShadowToast.getTextOfLatestToast());
        assertFalse(calculator.isValidPeriodStart(day(-1), true));
        assertEquals(app.getString(R.string.period_short_tip), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void averagesSkipLongGapsAndUnsetLengthsUseThreeAndRound() {
        PeriodCalculator calculator = calculator();
        assertEquals(28, calculator.getCycleLength());
        assertEquals(4, calculator.getPeriodLength());
        // Gaps 27, 29, 90 (skipped), 30, 60 (a fourth, not used): (27 + 29 + 30) / 3 = 28.67.
        // Lengths 0 and 8 are skipped, then 4, 5, 5 (1 is a fourth, not used): 4.67.
        calculator = calculator(0, 0, -27, 8, -56, 4, -146, 5, -176, 5, -236, 1);
        assertEquals(29, calculator.getCycleLength());
        assertEquals(5, calculator.getPeriodLength());

        Settings setting = CycleUtils.getSetting(app);
        setting.setCycleLengthMode(1);
        setting.setCycleLength(35);
        setting.setPeriodLengthMode(1);
        setting.setPeriodLength(6);
        assertEquals(35, calculator.getCycleLength());
        assertEquals(6, calculator.getPeriodLength());
    }

    @Test
    public void nextPeriodAndOvulationRollOnByWholeCyclesFromToday() {
        assertEquals(0, calculator().getNextPeriod());
        assertEquals(0, calculator().getNextOvulation());
        PeriodCalculator calculator = calculator(-30, 5);
        assertEquals(day(26), calculator.getNextPeriod());
        assertEquals(day(12), calculator.getNextOvulation());
        calculator = calculator(-28, 5);
        assertEquals(day(0), calculator.getNextPeriod());
        assertEquals(day(14), calculator.getNextOvulation());
        calculator = calculator(-14, 5);
        assertEquals(day(14), calculator.getNextPeriod());
        assertEquals(day(0), calculator.getNextOvulation());
    }

    @Test
    public void daysBetweenRoundsHalfDaysAwayFromZero() {
        long hour = CycleUtils.getDayMillis() / 24;
        assertEquals(3, CycleUtils.daysBetween(72 * hour, 0));
        assertEquals(2, CycleUtils.daysBetween(36 * hour, 0));
        assertEquals(-2, CycleUtils.daysBetween(0, 36 * hour));
        assertEquals(1, CycleUtils.daysBetween(35 * hour, 0));
        assertEquals(1, CycleUtils.daysBetween(12 * hour, 0));
        assertEquals(0, CycleUtils.daysBetween(11 * hour, 0));
        assertEquals(-1, CycleUtils.daysBetween(0, 12 * hour));
    }

    @Test
    public void settingsJsonRoundTripDropsUnsetStartsAndKeepsReminders() {
        Settings setting = store(-3, 3, 0, 0);
        setting.getPeriods().get(1).setStartDate(0);
        setting.setCycleLength(33);
        setting.setCycleLengthMode(1);
        setting.setPeriodLength(6);
        setting.setPeriodLengthMode(1);
        setting.setDateFormat(4);
        Reminder reminder = setting.getOvulationReminder();
        reminder.setHour(21);
        reminder.setOpen(false);
        reminder.setAheadDays(3);
        reminder.setMsg("soon");

        Settings copy = new Settings();
        copy.fromJson(setting.toJson());
        assertEquals(setting.getId(), copy.getId());
        assertEquals(1, copy.getPeriods().size());
        assertEquals(day(-3), copy.getPeriods().get(0).getStartDate());
        assertEquals(setting.toJsonString(), copy.toJsonString());
    }
}
