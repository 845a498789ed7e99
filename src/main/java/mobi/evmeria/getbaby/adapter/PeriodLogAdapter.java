/*
 * Renders one row per period record with its date range, its length in days, the gap to the
 * previous row's start as the cycle length, and a progress bar set to that length. Records with
 * bloodDays 0 take the length from the shared PeriodCalculator, and dates use ParentActivity's
 * locale with the stored date format.
 */
package mobi.evmeria.getbaby.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import mobi.evmeria.getbaby.ParentActivity;
import mobi.evmeria.getbaby.R;
import com.zenlenix.utils.DateFormatUtils;
import mobi.evmeria.getbaby.helper.CycleUtils;
import mobi.evmeria.getbaby.obj.BloodRecord;

public class PeriodLogAdapter extends BaseAdapter {
    private ArrayList<BloodRecord> records;
    private Context context;
    private PeriodCalculator calculator;

    /**
     * Keeps the caller's list and calculator, and rows read both when they are bound.
     */
    public PeriodLogAdapter(Context context, ArrayList<BloodRecord> bloodRecords, PeriodCalculator periodCalculator) {
        this.context = context;
        records = bloodRecords;
        this.calculator = periodCalculator;
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        PeriodLogHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.period_log_item, null);
            holder = new PeriodLogHolder();

            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.periodLength = (TextView) convertView.findViewById(R.id.period_length);
            holder.cycleLength = (TextView) convertView.findViewById(R.id.cycle_length);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progress_bar);
            holder.actionIcon = (ImageView) convertView.findViewById(R.id.action);
            convertView.setTag(holder);
        } else {
            holder = (PeriodLogHolder) convertView.getTag();
        }


        BloodRecord record = records.get(i);
        int cycleLength = 0;
        // Row 0 has no previous row, so its cycle text stays empty; otherwise the gap is
        // daysBetween the previous row's start and this one's, and a gap of 0 also shows as empty.
        if (i != 0) {
            cycleLength = CycleUtils.daysBetween(records.get(i - 1).getStartDate(), record.getStartDate());
        }
        holder.cycleLength.setText(cycleLength == 0 ? "" : cycleLength + " " + context.getString(R.string.days).toLowerCase());
        int periodLength = 0;
        if (record.getBloodDays() == 0) {
            periodLength = calculator.getPeriodLength();
        } else {
            periodLength = record.getBloodDays();
        }
        // A first-row record with no bloodDays shows only its start followed by " - /"; every
        // other row shows its start through start plus length minus one day, so a length of 5 ends
        // four days after the start.
        if (record.getBloodDays() == 0 && i == 0) {
            holder.title.setText(DateFormatUtils.getInstance().formatDate(context, ParentActivity.locale, record.getStartDate(), CycleUtils.getSetting(context).getDateFormat())
                    + " - /");
        } else {
            holder.title.setText(DateFormatUtils.getInstance().formatDate(context, ParentActivity.locale, record.getStartDate(), CycleUtils.getSetting(context).getDateFormat())
                    + " - " + DateFormatUtils.getInstance().formatDate(context, ParentActivity.locale, record.getStartDate() + (periodLength - 1) * CycleUtils.getDayMillis(), CycleUtils.getSetting(context).getDateFormat()));
        }
        holder.periodLength.setText(periodLength + " " + context.getString(R.string.days).toLowerCase());


        //Progress value
        holder.progressBar.setProgress(periodLength);
        return convertView;
    }

    class PeriodLogHolder {
        private TextView title, periodLength, cycleLength;
        private ProgressBar progressBar;
        private ImageView actionIcon;
    }
}
