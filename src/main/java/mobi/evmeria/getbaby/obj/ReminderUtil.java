/*
 * Supplies fixed request codes and an action name for reminders, and fills in a default message
 * for a reminder whose text is blank.
 */
package mobi.evmeria.getbaby.obj;

import android.content.Context;

import mobi.evmeria.getbaby.R;

public class ReminderUtil {

    private static int getBaseId(){
        return 1000000;
    }

    /**
     * Codes are offsets from 1000000, so the period code is 1000001 and the ovulation code
     * 1000002.
     */
    public static int getPeriodRequestCode() {
        return getBaseId() + 1;
    }//预计下次大姨妈开始的提醒

    public static int getOvulationRequestCode() {
        return getBaseId() + 2;
    }//排卵提醒

    public static String getActionName() {
        return "mobi.evmeria.getbaby.reminder_action";
    }

    /**
     * A blank, whitespace-only or literal null message is replaced by a string resource chosen by
     * the reminder id. Other ids keep the blank text. The result is written back into the reminder
     * as well as returned.
     */
    public static String resolveMessage(Context context, Reminder reminder) {
        String msg = reminder.getMsg();
        if (msg.trim().equals("") || msg.trim().equalsIgnoreCase("null")) {
            if (reminder.getId() == getOvulationRequestCode()) {
                msg = context.getString(R.string.ovulation_reminder_tip);

            } else if (reminder.getId() == getPeriodRequestCode()) {
                msg = context.getString(R.string.period_reminder_tip);

            }
        }

        reminder.setMsg(msg);
        return msg;
    }


}
