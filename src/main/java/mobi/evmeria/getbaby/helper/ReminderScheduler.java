/*
 * Schedules one-shot alarms for the period and ovulation reminders plus an hourly repeating alarm.
 * All of these are broadcasts with the ReminderUtil action and an id extra. scheduleAll cancels
 * the two reminder alarms, re-arms the repeating alarm with request code 0 and records its start
 * time in GlobalPrefs. It then computes each open reminder's trigger time from PeriodCalculator.
 * scheduleAlarm sets only alarms due within one interval of that recorded start, so
 * scheduleRepeating must run before the reminder alarms are computed for the window to be current.
 */
package mobi.evmeria.getbaby.helper;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

import mobi.evmeria.getbaby.adapter.PeriodCalculator;
import mobi.evmeria.getbaby.obj.Reminder;
import mobi.evmeria.getbaby.obj.ReminderUtil;

public class ReminderScheduler {

    private static ReminderScheduler instance;

    private ReminderScheduler() {
    }

    /**
     * This is a lazily created singleton that holds no state of its own.
     */
    public synchronized static ReminderScheduler getInstance() {
        if (instance == null) {
            instance = new ReminderScheduler();
        }
        return instance;
    }

    public void scheduleAll(Context context) {
        cancelAlarm(context, ReminderUtil.getPeriodRequestCode());
        cancelAlarm(context, ReminderUtil.getOvulationRequestCode());

        scheduleRepeating(context);

        Reminder periodReminder = CycleUtils.getSetting(context).getPeriodReminder();
        // A reminder is scheduled only when it is switched on and at least one period is recorded;
        // otherwise no alarm is set for it.
        if (periodReminder.isOpen() && CycleUtils.getSetting(context).getPeriods().size() != 0) {

            PeriodCalculator calculator = new PeriodCalculator(context);
            Calendar calendar = Calendar.getInstance();
            // The trigger is the predicted time moved back aheadDays whole days, with its time of
            // day then replaced by the reminder's hour and minute. For example, aheadDays 2 with
            // hour 9 and minute 30 fires two days before the predicted day at 09:30.
            calendar.setTimeInMillis(
                    calculator.getNextPeriod() - periodReminder.getAheadDays()
                            * CycleUtils.getDayMillis()
            );
            calendar.set(Calendar.HOUR_OF_DAY, periodReminder.getHour());
            calendar.set(Calendar.MINUTE, periodReminder.getMinute());
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            scheduleAlarm(context, calendar.getTimeInMillis(), periodReminder.getId());
        }

        Reminder ovulationReminder = CycleUtils.getSetting(context).getOvulationReminder();
        if (ovulationReminder.isOpen() && CycleUtils.getSetting(context).getPeriods().size() != 0) {
            PeriodCalculator calculator = new PeriodCalculator(context);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(
                    calculator.getNextOvulation()
                            - ovulationReminder.getAheadDays() * CycleUtils.getDayMillis()
            );
            calendar.set(Calendar.HOUR_OF_DAY, ovulationReminder.getHour());
            calendar.set(Calendar.MINUTE, ovulationReminder.getMinute());
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            scheduleAlarm(context, calendar.getTimeInMillis(), ovulationReminder.getId());
        }
    }

    private void scheduleAlarm(Context context, long triggerAt, int id) {
        // Times already past are skipped.
        if (triggerAt <= System.currentTimeMillis()) {
            return;
        }

        // Only alarms due before the next repeating check are set here.
        if (triggerAt > GlobalPrefs.getCycleReminderStartTime(context) + getIntervalMillis()) {
            return;
        }

        // The reminder id serves as both the request code and the extra, so each reminder owns one
        // PendingIntent, and FLAG_UPDATE_CURRENT replaces its extras.
        Intent intent = new Intent();
        intent.setAction(ReminderUtil.getActionName());
        intent.putExtra("id", id);

        PendingIntent pending = PendingIntent.getBroadcast(
                context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT
        );

        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        manager.set(AlarmManager.RTC_WAKEUP, triggerAt, pending);
    }

    /**
     * PendingIntent matching ignores extras, so this cancels any alarm set with this request code
     * and the same action.
     */
    private void cancelAlarm(Context context, int requestCode) {
        Intent intent = new Intent();
        intent.setAction(ReminderUtil.getActionName());
        intent.putExtra("id", requestCode);

        PendingIntent pending = PendingIntent.getBroadcast(
                context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT
        );
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        manager.cancel(pending);
    }

    private void scheduleRepeating(Context context) {
        Intent intent = new Intent();
        intent.setAction(ReminderUtil.getActionName());
        intent.putExtra("id", 0);
        PendingIntent pending = PendingIntent.getBroadcast(
                context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT
        );

        // The start time stored below is what scheduleAlarm measures its window from; the first
        // repeat fires one interval after it.
        long triggerAt = System.currentTimeMillis();
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        manager.setRepeating(AlarmManager.RTC_WAKEUP,
                triggerAt + getIntervalMillis(), getIntervalMillis(), pending);

        GlobalPrefs.setCycleReminderStartTime(context, triggerAt);
    }

    private long getIntervalMillis() {
        return AlarmManager.INTERVAL_HOUR;
    }
}
