/*
 * Exercises reminders along the path a user takes: the settings list opens the reminders list,
 * which opens the editor. Pausing a screen is what writes the reminders to the database and sets
 * the alarms. Scheduler tests set up a period and a reminder with periodReminderAt, call
 * scheduleAll, and read the alarms back from Robolectric's alarm manager keyed by the broadcast's
 * id extra, where id 0 is the hourly check. Later tests fire those alarms, then test
 * ReminderUtil.resolveMessage and the Reminder JSON form directly.
 */
package mobi.evmeria.getbaby.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import com.zenlenix.utils.DateFormatUtils;

import mobi.evmeria.getbaby.AppTestCase;
import mobi.evmeria.getbaby.ParentActivity;
import mobi.evmeria.getbaby.R;
import mobi.evmeria.getbaby.SafeActivity;
import mobi.evmeria.getbaby.SettingActivity;
import mobi.evmeria.getbaby.helper.CycleUtils;
import mobi.evmeria.getbaby.helper.DbUtils;
import mobi.evmeria.getbaby.helper.ReminderScheduler;
import mobi.evmeria.getbaby.obj.BloodRecord;
import mobi.evmeria.getbaby.obj.Reminder;
import mobi.evmeria.getbaby.obj.ReminderUtil;
import mobi.evmeria.getbaby.obj.Settings;

/**
 * The reminder jobs from the settings screen on. The app reads the wall clock itself, so alarm
 * times are set relative to the real now: due in half an hour, past, or beyond the hourly window.
 */
public class RemindersTest extends AppTestCase {
    /**
     * Request codes of the two reminders; the tests also find them as the id extra of an alarm's
     * broadcast and as the id of the posted notification.
     */
    private static final int PERIOD = ReminderUtil.getPeriodRequestCode();
    private static final int OVULATION = ReminderUtil.getOvulationRequestCode();
    private static final long MINUTE = 60 * 1000L;

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Reaches the reminders screen through the settings list: the row whose adapter item id is
     * R.string.reminders is clicked, and the intent that click starts builds RemindersActivity, so
     * the extras sent by the settings screen are part of what is tested.
     */
    private ActivityController<RemindersActivity> openReminders() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ListView list = settings.findViewById(R.id.listview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItemId(i) == R.string.reminders) {
                list.performItemClick(list.getChildAt(i), i, R.string.reminders);
            }
        }
        Intent next = Shadows.shadowOf(settings).getNextStartedActivity();
        return Robolectric.buildActivity(RemindersActivity.class, next).setup();
    }

    private static View row(Activity activity, int position) {
        ListView list = activity.findViewById(R.id.listview);
        // Posted work runs first so a changed adapter shows up; a ListView creates its child rows
        // only during layout, so without measure and layout getChildAt gives null.
        ShadowLooper.idleMainLooper();
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(position);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static boolean switchedOn(View row) {
        return ((CompoundButton) row.findViewById(R.id.checkbox)).isChecked();
    }

    private static void clickRow(Activity activity, int position) {
        ListView list = activity.findViewById(R.id.listview);
        // The adapter's own item id is passed, so a click listener that reads the id sees what a
        // real tap would give.
        list.performItemClick(row(activity, position), position, list.getAdapter().getItemId(position));
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static TimePicker findPicker(View view) {
        if (view instanceof TimePicker) return (TimePicker) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TimePicker found = findPicker(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private String time(int hour, int minute) {
        // Expected times go through the same formatter and locale as the screens, so the asserts
        // don't depend on the time format.
        return DateFormatUtils.getInstance().formatTime(app, ParentActivity.locale, hour, minute);
    }

    private Settings stored() {
        // Reads what is saved in the database, so asserts on it show whether a screen has written
        // yet.
        return DbUtils.getInstance().getCurrentUser(app);
    }

    private ShadowAlarmManager alarmManager() {
        return Shadows.shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /** The alarms held, by the "id" extra of their broadcast. */
    private Map<Integer, ScheduledAlarm> alarms() {
        // Every alarm must carry ReminderUtil's action. A missing id extra keys an alarm as -1,
        // and of two alarms with the same id the later one in the list is kept.
        Map<Integer, ScheduledAlarm> byId = new HashMap<>();
        for (ScheduledAlarm alarm : alarmManager().getScheduledAlarms()) {
            Intent sent = Shadows.shadowOf(alarm.operation).getSavedIntent();
            assertEquals(ReminderUtil.getActionName(), sent.getAction());
            byId.put(sent.getIntExtra("id", -1), alarm);
        }
        return byId;
    }

    /**
     * Logs a period so that the next predicted one starts daysAhead days after the day of `at`,
     * and sets the period reminder to the clock time of `at`. Returns `at` on the whole minute.
     */
    private long periodReminderAt(long at, int daysAhead) {
        // Example: daysAhead 2 puts the logged start 26 days before the day of at, at noon. With
        // the 28-day cycle the test takes as given, the next period starts 2 days after at, and a
        // reminder 2 days ahead of it falls on the day of at, at its clock time.
        Calendar when = Calendar.getInstance();
        when.setTimeInMillis(at);
        // Seconds and milliseconds are zeroed because the reminder holds only hour and minute, so
        // the returned value is the exact trigger time the scheduler computes.
        when.set(Calendar.SECOND, 0);
        when.set(Calendar.MILLISECOND, 0);
        Calendar start = (Calendar) when.clone();
        start.add(Calendar.DAY_OF_MONTH, daysAhead - 28);
        start.set(Calendar.HOUR_OF_DAY, 12);
        BloodRecord record = new BloodRecord();
        record.setStartDate(start.getTimeInMillis());
        record.setBloodDays(4);
        Settings setting = CycleUtils.getSetting(app);
        // Only this one record is left, so it alone decides the prediction.
        setting.getPeriods().clear();
        setting.getPeriods().add(record);
        Reminder reminder = setting.getPeriodReminder();
        reminder.setHour(when.get(Calendar.HOUR_OF_DAY));
        reminder.setMinute(when.get(Calendar.MINUTE));
        reminder.setAheadDays(daysAhead);
        // Saved so the database matches what stored() and the screens read.
        DbUtils.getInstance().updateUserSetting(app, setting);
        return when.getTimeInMillis();
    }

    @Test
    public void listShowsBothRemindersAndSavesASwitchWhenPaused() {
        ActivityController<RemindersActivity> reminders = openReminders();
        View period = row(reminders.get(), 0);
        View ovulation = row(reminders.get(), 1);
        assertEquals(app.getString(R.string.period_reminder), text(period, R.id.title));
        assertEquals(time(8, 0), text(period, R.id.sub_title));
        assertEquals(app.getString(R.string.ovulation_reminder), text(ovulation, R.id.title));
        assertEquals(time(8, 0), text(ovulation, R.id.sub_title));
        assertTrue(switchedOn(period) && switchedOn(ovulation));
        assertEquals(View.VISIBLE, ovulation.findViewById(R.id.checkbox).getVisibility());

        assertTrue(alarms().isEmpty());
        // Clicking the switch flips the row at once, but the database still says on until the
        // screen pauses.
        ovulation.findViewById(R.id.checkbox).performClick();
        assertFalse(switchedOn(row(reminders.get(), 1)));
        assertTrue(stored().getOvulationReminder().isOpen());

        // Pausing writes both reminders and schedules the hourly check under id 0, repeating every
        // 3600000 ms.
        reminders.pause();
        assertFalse(stored().getOvulationReminder().isOpen());
        assertTrue(stored().getPeriodReminder().isOpen());
        assertEquals(3600000L, alarms().get(0).getIntervalMs());
    }

    @Test
    public void editorSwitchesOnAndEditsTimeTextAndDaysShownAndSavedByTheList() {
        ActivityController<RemindersActivity> reminders = openReminders();
        // The period reminder is switched off first, to show that the editor turns it back on.
        row(reminders.get(), 0).findViewById(R.id.checkbox).performClick();
        clickRow(reminders.get(), 0);
        Intent edit = Shadows.shadowOf(reminders.get()).getNextStartedActivity();
        assertEquals(ReminderEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(PERIOD, edit.getIntExtra("id", 0));
        // Pausing the list before the editor starts saves the switch as off.
        reminders.pause();
        assertFalse(stored().getPeriodReminder().isOpen());

        ActivityController<ReminderEditActivity> editor =
                Robolectric.buildActivity(ReminderEditActivity.class, edit).setup();
        ReminderEditActivity screen = editor.get();
        assertEquals(app.getString(R.string.notification_time), text(row(screen, 0), R.id.title));
        assertEquals(time(8, 0), text(row(screen, 0), R.id.sub_title));
        assertEquals(app.getString(R.string.period_reminder_tip), text(row(screen, 1), R.id.sub_title));
        assertEquals(app.getString(R.string.how_many_days_remind_yourself_period),
                text(row(screen, 2), R.id.title));
        assertEquals("1 day", text(row(screen, 2), R.id.sub_title));

        clickRow(screen, 0);
        TimePicker picker = findPicker(latestDialog().getWindow().getDecorView());
        assertTrue(picker.is24HourView());
        picker.setCurrentHour(21);
        picker.setCurrentMinute(45);
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(time(21, 45), text(row(screen, 0), R.id.sub_title));

        clickRow(screen, 1);
        EditText typed = latestDialog().findViewById(R.id.edit_text);
        typed.setText("Buy tea");
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Buy tea", text(row(screen, 1), R.id.sub_title));
        clickRow(screen, 1);
        typed = latestDialog().findViewById(R.id.edit_text);
        assertEquals("Buy tea", typed.getText().toString());
        typed.setText("  ");
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(app.getString(R.string.period_reminder_tip), text(row(screen, 1), R.id.sub_title));

        clickRow(screen, 2);
        ListView choices = latestDialog().getListView();
        // Choice position p stands for p+1 days: position 0 is checked for 1 day, and position 2
        // gives 3 days, later saved as aheadDays 3.
        assertEquals(3, choices.getCount());
        assertEquals(0, choices.getCheckedItemPosition());
        choices.performItemClick(choices.getChildAt(2), 2, 2);
        // Picking a choice closes the dialog at once, without an OK button.
        assertFalse(latestDialog().isShowing());
        assertEquals("3 days", text(row(screen, 2), R.id.sub_title));

        // The editor finishes on the menu item with id 1. Pausing the editor before resuming the
        // list follows the order Android uses when going back.
        screen.onOptionsItemSelected(new RoboMenuItem(1));
        assertTrue(screen.isFinishing());
        editor.pause();
        reminders.resume();
        assertEquals(time(21, 45), text(row(reminders.get(), 0), R.id.sub_title));
        assertTrue(switchedOn(row(reminders.get(), 0)));
        reminders.pause();
        Reminder saved = stored().getPeriodReminder();
        assertTrue(saved.isOpen());
        assertEquals(21, saved.getHour());
        assertEquals(45, saved.getMinute());
        assertEquals(3, saved.getAheadDays());
        assertEquals(app.getString(R.string.period_reminder_tip), saved.getMsg());
    }

    @Test
    public void schedulerSetsTheHourlyCheckAndAReminderDueWithinTheHour() {
        long now = System.currentTimeMillis();
        // Due 30 minutes from now, inside the hour the next check covers, with the period
        // predicted 2 days later.
        long due = periodReminderAt(now + 30 * MINUTE, 2);

        ReminderScheduler.getInstance().scheduleAll(app);

        Map<Integer, ScheduledAlarm> alarms = alarms();
        assertEquals(2, alarms.size());
        ScheduledAlarm hourly = alarms.get(0);
        assertEquals(AlarmManager.RTC_WAKEUP, hourly.getType());
        assertEquals(60 * MINUTE, hourly.getIntervalMs());
        assertTrue(hourly.getTriggerAtMs() >= now + 60 * MINUTE);
        assertEquals(due, alarms.get(PERIOD).getTriggerAtMs());
        assertEquals(0, alarms.get(PERIOD).getIntervalMs());
    }

    @Test
    public void schedulerSkipsPastAndLaterTimesAndCancelsTurnedOffReminders() {
        long now = System.currentTimeMillis();
        ReminderScheduler scheduler = ReminderScheduler.getInstance();
        // This object is changed below without being saved; the test relies on
        // CycleUtils.getSetting giving the same object the scheduler reads.
        Settings setting = CycleUtils.getSetting(app);

        // No period logged: only the hourly check, though both reminders are on.
        scheduler.scheduleAll(app);
        assertEquals(1, alarms().size());

        // A time 30 minutes in the past is not set, even though its day matches.
        periodReminderAt(now - 30 * MINUTE, 1);
        scheduler.scheduleAll(app);
        assertNull(alarms().get(PERIOD));

        // 70 minutes out is past the next hourly check, so it is left for a later check.
        periodReminderAt(now + 70 * MINUTE, 3);
        scheduler.scheduleAll(app);
        assertNull(alarms().get(PERIOD));

        // The ovulation reminder is counted back from the predicted ovulation, 14 days before the
        // period after next.
        long due = periodReminderAt(now + 20 * MINUTE, 1);
        Reminder ovulation = setting.getOvulationReminder();
        ovulation.setHour(setting.getPeriodReminder().getHour());
        ovulation.setMinute(setting.getPeriodReminder().getMinute());
        ovulation.setAheadDays(1);
        // Example: the logged start moves from 27 to 41 days before the day of at, so the
        // predicted periods fall 13 days before and 15 days after. Ovulation, 14 days before the
        // later one, is 1 day after at, and 1 day ahead gives due.
        setting.getPeriods().get(0).setStartDate(setting.getPeriods().get(0).getStartDate()
                - 14 * CycleUtils.getDayMillis());
        scheduler.scheduleAll(app);
        assertEquals(due, alarms().get(OVULATION).getTriggerAtMs());

        ovulation.setOpen(false);
        scheduler.scheduleAll(app);
        assertNull(alarms().get(OVULATION));
        // Only the hourly check is left: the period reminder, 1 day ahead of the period 15 days
        // out, is two weeks away.
        assertEquals(1, alarms().size());
    }

    @Test
    public void alarmPostsTheReminderAndSchedulesAgainWhileTheHourlyCheckOnlySchedules() {
        periodReminderAt(System.currentTimeMillis() + 30 * MINUTE, 1);
        // Set on the in-memory setting only, so the notification text shows that the receiver
        // reads this same object.
        CycleUtils.getSetting(app).getPeriodReminder().setMsg("Pack the bag");
        ReminderScheduler.getInstance().scheduleAll(app);
        ShadowNotificationManager notifications = Shadows.shadowOf(
                (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

        ScheduledAlarm period = alarms().get(PERIOD);
        alarmManager().fireAlarm(period);
        // Idling the main looper lets the broadcast the alarm sends reach its receiver.
        ShadowLooper.idleMainLooper();

        Notification posted = notifications.getNotification(PERIOD);
        assertEquals("Get Baby", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Pack the bag", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent tap = Shadows.shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(SafeActivity.class.getName(), tap.getComponent().getClassName());
        // The receiver scheduled again, and since the reminder is still half an hour ahead, it is
        // set for the same moment.
        assertEquals(period.getTriggerAtMs(), alarms().get(PERIOD).getTriggerAtMs());

        CycleUtils.getSetting(app).getPeriodReminder().setOpen(false);
        // Firing the hourly check with the reminder off posts nothing new and cancels the period
        // alarm.
        alarmManager().fireAlarm(alarms().get(0));
        ShadowLooper.idleMainLooper();
        assertEquals(1, notifications.size());
        assertNull(alarms().get(PERIOD));
        assertEquals(1, alarms().size());
    }

    @Test
    public void resolveMessageFallsBackToTheTipOnlyForTheTwoReminders() {
        // A null message and " NULL " both give the reminder's tip, and the tip is written back
        // into the reminder. Any other text, spaces included, is returned untouched, and a
        // reminder with another id keeps even a blank message.
        Reminder period = new Reminder(PERIOD);
        period.setMsg(null);
        assertEquals(app.getString(R.string.period_reminder_tip), ReminderUtil.resolveMessage(app, period));
        assertEquals(app.getString(R.string.period_reminder_tip), period.getMsg());
        Reminder ovulation = new Reminder(OVULATION);
        ovulation.setMsg(" NULL ");
        assertEquals(app.getString(R.string.ovulation_reminder_tip), ReminderUtil.resolveMessage(app, ovulation));
        ovulation.setMsg(" mine ");
        assertEquals(" mine ", ReminderUtil.resolveMessage(app, ovulation));
        Reminder other = new Reminder(7);
        other.setMsg(" ");
        assertEquals(" ", ReminderUtil.resolveMessage(app, other));
    }

    @Test
    public void reminderJsonKeepsEveryFieldAndDefaultsMissingKeys() {
        Reminder original = new Reminder(OVULATION, 3);
        original.setHour(22);
        original.setMinute(5);
        original.setOpen(false);
        original.setMsg("hi");
        Reminder copy = new Reminder(0);
        copy.fromJson(original.toJson());
        assertEquals(original.toJson(), copy.toJson());

        Reminder sparse = new Reminder(PERIOD, 3);
        // Keys missing from the JSON take fixed defaults rather than the values the object had
        // before: hour 0, minute 0, off, 1 day ahead and an empty message.
        sparse.fromJson("{\"id\":" + PERIOD + "}");
        assertEquals(PERIOD, sparse.getId());
        assertEquals(0, sparse.getHour());
        assertEquals(0, sparse.getMinute());
        assertFalse(sparse.isOpen());
        assertEquals(1, sparse.getAheadDays());
        assertEquals("", sparse.getMsg());

        for (String bad : new String[]{null, "", "not json"}) {
            copy.fromJson(bad);
            assertEquals(original.toJson(), copy.toJson());
        }
        // A new reminder starts at hour 8, switched on and 0 days ahead, unlike the defaults for
        // missing JSON keys.
        Reminder fresh = new Reminder(PERIOD);
        assertEquals(8, fresh.getHour());
        assertTrue(fresh.isOpen());
        assertEquals(0, fresh.getAheadDays());
    }
}
