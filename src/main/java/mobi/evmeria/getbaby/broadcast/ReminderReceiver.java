/*
 * Handles a reminder alarm. The intent's id extra picks the period or the ovulation reminder, and
 * a notification with that reminder's resolved message is posted. ReminderScheduler then schedules
 * every reminder again.
 */
package mobi.evmeria.getbaby.broadcast;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.app.Notification;
import android.support.v4.app.NotificationCompat;

import mobi.evmeria.getbaby.R;
import mobi.evmeria.getbaby.SafeActivity;
import mobi.evmeria.getbaby.helper.CycleUtils;
import mobi.evmeria.getbaby.helper.ReminderScheduler;
import mobi.evmeria.getbaby.obj.ReminderUtil;

public class ReminderReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra yields 0. An id that matches neither request code posts nothing but
        // still reschedules.
        int id = intent.getIntExtra("id", 0);

        if (id == ReminderUtil.getPeriodRequestCode()) {
            showReminderNotification(context, id, ReminderUtil.resolveMessage(context, CycleUtils.getSetting(context).getPeriodReminder()));
        } else if (id == ReminderUtil.getOvulationRequestCode()) {
            showReminderNotification(context, id, ReminderUtil.resolveMessage(context, CycleUtils.getSetting(context).getOvulationReminder()));
        }

        // Runs after every broadcast, matched or not, so the next alarms are always set again.
        ReminderScheduler.getInstance().scheduleAll(context);
    }

    private void showReminderNotification(Context context, int id, String message) {
        // The reminder id is also the PendingIntent request code, so the two reminder types get
        // separate pending intents. FLAG_UPDATE_CURRENT reuses the existing one for the same type
        // and replaces its extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, new Intent(context, SafeActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setAutoCancel(true);
        builder.setShowWhen(true);
        builder.setContentIntent(pendingIntent);
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setTicker(context.getString(R.string.app_name));
        builder.setContentTitle(context.getString(R.string.app_name));
        builder.setContentText(message);
        builder.setDefaults(Notification.DEFAULT_ALL);
        NotificationManager notifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Because the reminder id is also the notification id, a new reminder of one type replaces
        // the notification of that type still on screen, while the other type's notification
        // stays.
        notifyMgr.notify(id, builder.build());
    }

}
