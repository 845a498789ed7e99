/*
 * Binds a list of Notice objects to setting_item rows, each with an optional tinted icon, a title,
 * an optional subtitle and an optional switch. A Notice's id serves as the row id, as the string
 * resource for the title, and as the key the switch's click handler matches against the ovulation
 * and period reminder strings. Tapping a switch flips the Notice's checked flag, redraws the list
 * from the model, and copies the new state into the reminder settings returned by
 * CycleUtils.getSetting.
 */
package mobi.evmeria.getbaby.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import mobi.evmeria.getbaby.R;
import mobi.evmeria.getbaby.helper.CycleUtils;
import mobi.evmeria.getbaby.obj.Notice;

public class SettingAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Notice> items;
    /**
     * Resolved once in the constructor, so binding a row's icon tint needs no resource lookup.
     */
    private int highlightColor;

    public SettingAdapter(Context context, ArrayList<Notice> items) {
        this.context = context;
        this.items = items;
        highlightColor = context.getResources().getColor(R.color.actionbar_backg_color);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The Notice id is returned as is, so a row is identified by the same string resource id
        // that labels it.
        return items.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A fresh view stores its child views in a ViewHolder tag, and a recycled view gets them
        // back from that tag. Every child is reset below on each call, because a recycled view
        // still shows the previous row's state.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.setting_item, null);

            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.subTitle = (TextView) convertView.findViewById(R.id.sub_title);
            holder.checkbox = (SwitchCompat) convertView.findViewById(R.id.checkbox);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Notice notice = items.get(position);
        if (notice.isShown()) {
            holder.checkbox.setVisibility(View.VISIBLE);
        } else {
            holder.checkbox.setVisibility(View.GONE);
        }

        holder.checkbox.setChecked(notice.isChecked());
        // A new listener is attached on each bind so that it captures this position's Notice and
        // not the one a recycled view last showed.
        holder.checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checked state is flipped first, then the list is redrawn from the model.
                notice.setChecked(!notice.isChecked());

                notifyDataSetChanged();

                // Only the two reminder notices write through to the settings; any other id
                // changes only the in-memory flag.
                switch (notice.getId()) {
                    case R.string.ovulation_reminder:
                        CycleUtils.getSetting(context).getOvulationReminder().setOpen(notice.isChecked());
                        break;
                    case R.string.period_reminder:
                        CycleUtils.getSetting(context).getPeriodReminder().setOpen(notice.isChecked());
                        break;
                }
            }
        });

        holder.title.setText(notice.getId());
        // The red dot appears only when a notice has sound and is not repeating. Both other
        // branches clear the drawable and its padding, which a recycled row may still carry.
        if (notice.isSound()) {
            if (notice.isRepeating()) {
                holder.title.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                holder.title.setCompoundDrawablePadding(0);
            } else {
                holder.title.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_red_dot, 0);
                holder.title.setCompoundDrawablePadding(4);
            }
        } else {
            holder.title.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            holder.title.setCompoundDrawablePadding(0);
        }

        // An empty text collapses the subtitle with GONE, and any other text makes it visible
        // again.
        if (notice.getText().equals("")) {
            holder.subTitle.setVisibility(View.GONE);
        } else {
            holder.subTitle.setVisibility(View.VISIBLE);
        }
        holder.subTitle.setText(notice.getText());

        // An icon of 0 means no icon. Any other value is used as a drawable resource id and tinted
        // with highlightColor.
        if (notice.getIcon() == 0) {
            holder.icon.setVisibility(View.GONE);
        } else {
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setImageResource(notice.getIcon());
            holder.icon.setColorFilter(highlightColor, PorterDuff.Mode.SRC_ATOP);
        }

        return convertView;
    }

    class ViewHolder {
        ImageView icon;
        TextView title;
        TextView subTitle;
        SwitchCompat checkbox;
    }

}
