package mobi.evmeria.getbaby.broadcast;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.v;

import mobi.evmeria.getbaby.R;
import mobi.evmeria.getbaby.SafeActivity;
import mobi.evmeria.getbaby.helper.CycleUtils;
import mobi.evmeria.getbaby.helper.ReminderScheduler;
import mobi.evmeria.getbaby.obj.ReminderUtil;

/**
 * Handles scheduled reminder broadcasts. The "id" extra carries the request code that tells a
 * period reminder from an ovulation reminder.
 */
public class ReminderReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra reads as 0. An id that matches neither code posts nothing but still
        // reaches the reschedule below.
        int id = intent.getIntExtra("id", 0);

        if (id == ReminderUtil.getPeriodRequestCode()) {
            showReminderNotification(context, id, ReminderUtil.resolveMessage(context, CycleUtils.getSetting(context).getPeriodReminder()));
        } else if (id == ReminderUtil.getOvulationRequestCode()) {
            showReminderNotification(context, id, ReminderUtil.resolveMessage(context, CycleUtils.getSetting(context).getOvulationReminder()));
        }

        // Runs after every broadcast so the next alarms are set even when no notification was
        // shown.
        ReminderScheduler.getInstance().scheduleAll(context);
    }

    private void showReminderNotification(Context context, int id, String message) {
        // The id serves as both the request code and the notification id. Each reminder type keeps
        // its own PendingIntent, and a repeat replaces its earlier notification instead of
        // stacking.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, new Intent(context, SafeActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        v.c builder = new v.c(context);
        builder.b(true);
        builder.a(true);
        builder.a(pendingIntent);
        builder.a(R.drawable.ic_launcher);
        builder.c(context.getString(R.string.app_name));
        builder.a((CharSequence) context.getString(R.string.app_name));
        builder.b(message);
        builder.b(0xFFFFFFFF);
        NotificationManager notifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notifyMgr.notify(id, builder.a());
    }

}
