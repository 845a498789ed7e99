/*
 * Shows a date picker dialog for entering a period start, then saves the date as a new
 * BloodRecord. The fields hold the last date the listener accepted and start at today. The
 * listener compares each new picker value with them to turn the spinners' wrap-arounds into real
 * month and year carries, and to clamp future dates to today. On confirm the picked day at
 * midnight is checked by PeriodCalculator, then saved, reminders are rescheduled, and the callback
 * runs.
 */
package mobi.evmeria.getbaby.helper;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;

import com.zenlenix.utils.DatePickerUtils;

import java.util.Calendar;

import mobi.evmeria.getbaby.R;
import mobi.evmeria.getbaby.adapter.PeriodCalculator;
import mobi.evmeria.getbaby.listener.Callback;
import mobi.evmeria.getbaby.obj.BloodRecord;

public class PeriodDialog {
    /**
     * Month is 0-based as in Calendar: 0 is January, 11 is December.
     */
    private int year, month, dayOfMonth;

    public PeriodDialog(){
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
    }

    public void showPeriodDialog(final Context context, final PeriodCalculator periodCalculator, final Callback callback){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final View customView = LayoutInflater.from(context).inflate(R.layout.date_picker, null);
        builder.setView(customView);
        builder.setTitle(context.getString(R.string.period_start));
        final DatePicker datePicker = (DatePicker) customView.findViewById(R.id.date_pick);
        // From Honeycomb on, the calendar view is hidden so only the spinners show, which is what
        // the wrap handling below relies on; the divider is tinted with the action bar color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            datePicker.setCalendarViewShown(false);
            DatePickerUtils.setDivider(context, datePicker, context.getResources().getDrawable(R.color.actionbar_backg_color));
        }
        datePicker.init(year, month, dayOfMonth, new DatePicker.OnDateChangedListener(){
            @Override
            public void onDateChanged(DatePicker view, int year, int month, int day) {
                try {
                    // maxDayOfOldMonth is the length of the last accepted month: for an accepted
                    // date in April it is 30.
                    long time = toMillis(PeriodDialog.this.year, PeriodDialog.this.month, PeriodDialog.this.dayOfMonth);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(time);
                    int maxDayOfOldMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

                    // Day wrapped around within the same month: move to the previous/next month instead
                    if(dayOfMonth == 1 && day == maxDayOfOldMonth && PeriodDialog.this.month == month) {
                        // Accepted 1 January, day spun back to 31 in January: jump to 31 December
                        // of the same year. Since the field month is still 0, a callback for that
                        // December date would match the month-wrap branch below and move it to the
                        // previous year.
                        if(PeriodDialog.this.month == 0){
                            dayOfMonth = daysInMonth(PeriodDialog.this.year, 11);
                            datePicker.updateDate(PeriodDialog.this.year, 11, daysInMonth(PeriodDialog.this.year, 11));
                        } else {
                            // Accepted 1 March, picker shows 31 March: move to the last day of
                            // February, 28 or 29 by daysInMonth.
                            dayOfMonth = daysInMonth(PeriodDialog.this.year, PeriodDialog.this.month - 1);
                            datePicker.updateDate(PeriodDialog.this.year, PeriodDialog.this.month - 1, daysInMonth(PeriodDialog.this.year, PeriodDialog.this.month - 1));
                        }
                    } else if(dayOfMonth == maxDayOfOldMonth && day == 1 && PeriodDialog.this.month == month) {
                        // Day spun forward from the month's last day to 1: go to the first of the
                        // next month, or to 1 January of the same year from December, which the
                        // month-wrap branch then carries forward a year.
                        if(PeriodDialog.this.month == 11){
                            datePicker.updateDate(PeriodDialog.this.year, 0, 1);
                            dayOfMonth = 1;
                        } else {
                            datePicker.updateDate(PeriodDialog.this.year, PeriodDialog.this.month + 1, 1);
                            dayOfMonth = 1;
                        }
                    // Month wrapped around within the same year: carry over into the previous/next year
                    } else if (PeriodDialog.this.month == 0 && month == 11 && PeriodDialog.this.year == year) {
                        // Month spun back from January to December without the year changing:
                        // subtract a year and keep the picked month and day.
                        datePicker.updateDate(PeriodDialog.this.year -1, month, day);
                    } else if(PeriodDialog.this.month == 11 && month == 0 && PeriodDialog.this.year == year) {
                        datePicker.updateDate(PeriodDialog.this.year +1, month, day);
                    } else if(toMillis(year, month, day) > System.currentTimeMillis()) {
                        // Dates in the future are not allowed
                        Calendar curCalendar = Calendar.getInstance();
                        // toMillis gives local midnight, so today itself passes the future check
                        // and only later days are reset here.
                        curCalendar.setTimeInMillis(System.currentTimeMillis());
                        datePicker.updateDate(curCalendar.get(Calendar.YEAR), curCalendar.get(Calendar.MONTH), curCalendar.get(Calendar.DAY_OF_MONTH));
                    } else {
                        // The field updates only in this branch; the adjusting branches leave them
                        // to the callback triggered by their updateDate.
                        PeriodDialog.this.year = year;
                        PeriodDialog.this.month = month;
                        PeriodDialog.this.dayOfMonth = day;
                    }
                } catch (Exception e){
                    e.printStackTrace();
                    Analytics.trackException(context, "DialogUtils/addPeriodDialog", e, true);
                }
            }
        });

        builder.setPositiveButton(R.string.set, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Calendar calendar = Calendar.getInstance();
                // calendar.set keeps the current time of day from getInstance, so the time fields
                // are zeroed to store the start as local midnight.
                calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                // If PeriodCalculator rejects the date, nothing is saved and the dialog just
                // closes.
                if(periodCalculator.isValidPeriodStart(calendar.getTimeInMillis(),true)) {
                    BloodRecord br = new BloodRecord();
                    br.setStartDate(calendar.getTimeInMillis());
                    // The setting is saved after the record is added, and reminders are
                    // rescheduled and the callback run only after that save.
                    CycleUtils.getSetting(context).getPeriods().add(br);
                    DbUtils.getInstance().updateUserSetting(context, CycleUtils.getSetting(context));
                    ReminderScheduler.getInstance().scheduleAll(context);
                    callback.execute();
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    /**
     * month is 0-based. February (1) gains a day in Gregorian leap years: divisible by 4 and not
     * by 100, or divisible by 400, so a year divisible by 100 but not 400 keeps 28.
     */
    private int daysInMonth(int year, int month) {
        int daysInMonth[] = {31,28,31,30,31,30,31,31,30,31,30,31};
        if(month == 1 && ((year % 4 == 0 && year % 100 != 0) || (year % 400 == 0))) {
            return daysInMonth[month]+1;
        } else {
            return daysInMonth[month];
        }
    }

    private long toMillis(int year, int month, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes every field, so the result is midnight of that local date and comparisons
        // with the accepted date ignore the time of day.
        calendar.clear();
        calendar.set(year, month, dayOfMonth);
        return calendar.getTimeInMillis();
    }
}
