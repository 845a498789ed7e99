/*
 * Shows a list of backup files, one row each with its title and its size rendered by Android's
 * Formatter as a readable byte size. Rows are inflated once and reused through a ViewHolder kept
 * in the view tag.
 */
package mobi.evmeria.getbaby.adapter;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import mobi.evmeria.getbaby.R;
import mobi.evmeria.getbaby.obj.BackupFile;

public class BackupFileAdapter extends BaseAdapter {
    private ArrayList<BackupFile> items;
    private Context context;

    /**
     * Keeps the caller's list itself, so changes made to it appear after notifyDataSetChanged.
     */
    public BackupFileAdapter(Context context, ArrayList<BackupFile> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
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
        ViewHolder holder;
        // A recycled row already carries its ViewHolder in its tag, so the findViewById lookups
        // run only when a row is first inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.backup_file_item, null);
            holder = new ViewHolder();

            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.subTitle = (TextView) convertView.findViewById(R.id.sub_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        BackupFile backupFile = items.get(i);
        holder.title.setText(backupFile.getTitle());
        // getSize goes to formatFileSize, which takes a count of bytes.
        holder.subTitle.setText(Formatter.formatFileSize(context, backupFile.getSize()));
        return convertView;
    }

    class ViewHolder {
        private TextView title, subTitle;
    }
}
