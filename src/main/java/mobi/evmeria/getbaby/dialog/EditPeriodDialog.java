/*
 * Builds an alert dialog whose view holds a date picker for the start date and minus and plus
 * buttons for the length. Where the platform allows, the start is bounded so it stays 21 days from
 * the neighbouring periods. The length starts from the stored value or an estimate. Set replaces
 * the record in the stored setting, saves it, reschedules reminders and runs the callback; Cancel
 * only closes the dialog.
 */
package mobi.evmeria.getbaby.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.zenlenix.utils.DatePickerUtils;

import java.util.Calendar;

import mobi.evmeria.getbaby.R;
import mobi.evmeria.getbaby.adapter.PeriodCalculator;
import mobi.evmeria.getbaby.helper.CycleUtils;
import mobi.evmeria.getbaby.helper.DbUtils;
import mobi.evmeria.getbaby.helper.ReminderScheduler;
import mobi.evmeria.getbaby.listener.Callback;
import mobi.evmeria.getbaby.obj.BloodRecord;

/**
 * Edits one period's start date and its length of 1 to 7 days, for the entry at position in the
 * settings' period list.
 */
public class EditPeriodDialog {
    /**
     * Kept as a field so the anonymous click listeners can change it. It is reset on every show.
     */
    private int selectedDays;

    /**
     * The listeners capture position and use it again on Set, so the period list must not change
     * while the dialog is open, or a different record is removed.
     */
    public void show(final Context context, final PeriodCalculator calculator, final int position, final Callback callback) {
        selectedDays = 0;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.period_start));

        View dialogContent = LayoutInflater.from(context).inflate(R.layout.period_edit, null);
        builder.setView(dialogContent);

        // The inflated layout must contain date_pick, reduce, add and value; otherwise the casts
        // or the later calls fail.
        final DatePicker datePicker = (DatePicker) dialogContent.findViewById(R.id.date_pick);
        FloatingActionButton reduce = (FloatingActionButton) dialogContent.findViewById(R.id.reduce);
        FloatingActionButton add = (FloatingActionButton) dialogContent.findViewById(R.id.add);
        final TextView valueView = (TextView) dialogContent.findViewById(R.id.value);
        DatePickerUtils.setDivider(context, datePicker, context.getResources().getDrawable(R.color.actionbar_backg_color));

        // position must be a valid index into getPeriods(), otherwise get throws before the dialog
        // is built.
        final BloodRecord bloodRecord = CycleUtils.getSetting(context).getPeriods().get(position);
        // Used only to split the stored start into year, month and day, in the default time zone,
        // for the picker's init.
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(bloodRecord.getStartDate());
        // Left empty because the chosen date is read from the picker only when Set is pressed.
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {

            }
        });

        // setMinDate and setMaxDate need Honeycomb. Older devices get an unbounded picker.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // With a single period there is no neighbour to bound against.
            if (CycleUtils.getSetting(context).getPeriods().size() != 1) {
                // Any exception from the list lookups or the setters is printed, and the picker
                // keeps whatever bounds were already set.
                try {
                    // keep at least 21 days between neighbouring periods
                    if (position == 0) { // first
                        // Index position + 1 bounds from below, so the list runs newest first. The
                        // start must fall at least 21 days after the older neighbour: a neighbour
                        // starting on day 0 allows day 21 at the earliest.
                        long minDate = CycleUtils.getSetting(context).getPeriods().get(position + 1).getStartDate() + (21L * CycleUtils.getDayMillis());
                        datePicker.setMinDate(minDate);
                    } else if (position == CycleUtils.getSetting(context).getPeriods().size() - 1) { // last
                        // The last entry is bounded only from above, at least 21 days before the
                        // newer neighbour at position - 1.
                        long maxDate = CycleUtils.getSetting(context).getPeriods().get(position - 1).getStartDate() - (21L * CycleUtils.getDayMillis());
                        datePicker.setMaxDate(maxDate);
                    } else {
                        // A middle entry gets both bounds. With the older neighbour starting on
                        // day 0 and the newer on day 60, the start may fall from day 21 to day 39.
                        long minDate = CycleUtils.getSetting(context).getPeriods().get(position + 1).getStartDate() + (21L * CycleUtils.getDayMillis());
                        datePicker.setMinDate(minDate);

                        long maxDate = CycleUtils.getSetting(context).getPeriods().get(position - 1).getStartDate() - (21L * CycleUtils.getDayMillis());
                        datePicker.setMaxDate(maxDate);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        selectedDays = bloodRecord.getBloodDays();
        // A length of 0 means the length was never set. It is estimated from the start date, and
        // if the estimate falls outside 1 to 7 the calculator's period length is used instead.
        if (selectedDays == 0) {
            // The +1 counts the start day itself, so a period starting today gets a length of 1
            // rather than 0.
            selectedDays = CycleUtils.daysBetween(CycleUtils.getTodayStartMillis(), bloodRecord.getStartDate()) + 1;
            if (selectedDays > 7 || selectedDays < 1) {
                selectedDays = calculator.getPeriodLength();
            }
        }

        // The same text format is used by both buttons, so the label always shows the current
        // count followed by the lower-cased days string.
        valueView.setText(selectedDays + " " + context.getString(R.string.days).toLowerCase());

        reduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Together with the check in add, this keeps the length within 1 to 7 days.
                if (selectedDays > 1) {
                    selectedDays--;
                }

                valueView.setText(selectedDays + " " + context.getString(R.string.days).toLowerCase());
            }
        });

        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At 7 a tap leaves the count unchanged and only redraws the label.
                if (selectedDays < 7) {
                    selectedDays++;
                }

                valueView.setText(selectedDays + " " + context.getString(R.string.days).toLowerCase());
            }
        });

        builder.setPositiveButton(R.string.set, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The old entry is dropped first. Its replacement is appended to the period
                // history rather than reinserted at position.
                CycleUtils.getSetting(context).getPeriods().remove(position);
                // A fresh Calendar in the default zone. The calls below overwrite the date and
                // every time field, so nothing from the current moment survives.
                final Calendar chosenDate = Calendar.getInstance();
                // Only year, month and day are taken from the picker, and the time is zeroed so
                // start dates compare as whole local days.
                chosenDate.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                chosenDate.set(Calendar.HOUR_OF_DAY,0);
                chosenDate.set(Calendar.MINUTE,0);
                chosenDate.set(Calendar.SECOND,0);
                chosenDate.set(Calendar.MILLISECOND,0);

                // A new record is built instead of reusing the one read at open; that object has
                // already been removed from the list.
                BloodRecord bloodRecord = new BloodRecord();
                bloodRecord.setStartDate(chosenDate.getTimeInMillis());
                bloodRecord.setBloodDays(selectedDays);
                CycleUtils.getSetting(context).getPeriods().add(bloodRecord);

                // Saved before rescheduling and before the callback, so the reminders and the
                // caller both see the updated setting.
                DbUtils.getInstance().updateUserSetting(context, CycleUtils.getSetting(context));
                ReminderScheduler.getInstance().scheduleAll(context);

                callback.execute();

                dialog.dismiss();
            }
        });

        // A null listener means Cancel just closes, and the list and the stored setting stay as
        // they were.
        builder.setNegativeButton(R.string.cancel, null);

        // Nothing is returned, so the caller hears back only through callback, and only when Set
        // is pressed.
        builder.show();

    }

}
