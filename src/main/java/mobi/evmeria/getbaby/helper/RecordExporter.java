/*
 * Exports period and note records as a plain-text file and opens a share intent for it. exportData
 * shows a progress dialog, writes the text on a background thread, and posts the file path, or an
 * empty string on failure, to a Handler. The Handler dismisses the dialog and, when the path is
 * not empty, starts the share. The locale passed in lower-cases every heading and formats every
 * date in the text.
 */
package mobi.evmeria.getbaby.helper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.zenlenix.utils.DateFormatUtils;
import com.zenlenix.utils.PackageUtils;
import com.zenlenix.utils.ProgressDialogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Locale;

import mobi.evmeria.getbaby.R;
import mobi.evmeria.getbaby.obj.BloodRecord;
import mobi.evmeria.getbaby.obj.Note;

public class RecordExporter {
    private Context context;
    private Handler handler;
    private Locale locale;
    /**
     * placeholderWord is replaced in separator by a localized section name, producing a heading
     * line such as "----flag----" with "flag" swapped for the note or period label.
     */
    private final String placeholderWord = "flag";
    private final String separator = "---------------------flag---------------------\n";

    public RecordExporter(Context context, Locale locale){
        this.context = context;
        this.locale = locale;
        // Handler() with no Looper binds to the thread that builds the RecordExporter, so it must
        // be constructed on a thread with a Looper, normally the UI thread, where the dialog and
        // activity calls below must run.
        handler = new Handler(){
            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                    case 0:
                        ProgressDialogUtil.dismissProgress(RecordExporter.this.context);
                        // msg.obj is always the String path set in exportData; empty means the
                        // export failed and nothing is shared.
                        if (!msg.obj.equals("")) {
                            try {
                                Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setType("*/*");
                                if(PackageUtils.getInstance().isGmailInstalled(RecordExporter.this.context)) {
                                    intent.setPackage("com.google.android.gm");
                                }
                                ArrayList<Uri> uris = new ArrayList<Uri>();
                                // One file URI is sent through the multiple-send action's
                                // EXTRA_STREAM list.
                                uris.add(Uri.fromFile(new File(msg.obj.toString())));
                                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                                intent.putExtra(Intent.EXTRA_SUBJECT, RecordExporter.this.context.getString(R.string.app_name));
                                intent.putExtra(Intent.EXTRA_TEXT,
                                        RecordExporter.this.context.getString(R.string.export_record).toLowerCase(RecordExporter.this.locale));
                                RecordExporter.this.context.startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            } catch (Error e) {
                                e.printStackTrace();
                            }
                        }

                        break;
                }
            };
        };
    }

    public void exportData(){
        ProgressDialogUtil.showProgress(context, context.getString(R.string.loading), false);
        // File work runs off the calling thread; the Handler returns the result to its own thread,
        // which dismisses the progress dialog shown here.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The file's name comes from the current second, so an export within the same
                // second reuses the same file and overwrites it.
                File f = FileUtils.getRecordFile(context);
                FileOutputStream fos = null;
                String path;
                try {
                    try {
                        if(!f.exists()){
                            f.createNewFile();
                        }
                        fos = new FileOutputStream(f);
                        // Periods are written before notes; getBytes uses the platform default
                        // charset.
                        fos.write(buildPeriodsText().getBytes());
                        fos.write(buildNotesText().getBytes());
                        path = f.getAbsolutePath();
                    } finally {
                        // A failure in flush or close reaches the outer catch and clears path, so a
                        // file whose close failed is not shared.
                        if(fos != null) {
                            fos.flush();
                            fos.close();
                        }
                    }
                } catch (Exception e) {
                    path = "";
                    Analytics.trackException(context,"ExportRecordUtils/exportData/exception", e, true);
                    e.printStackTrace();
                } catch (Error e) {
                    path = "";
                    Analytics.trackException(context,"ExportRecordUtils/exportData/error", e, true);
                    e.printStackTrace();
                }

                // On failure the empty path is sent too: the handler then only dismisses the
                // progress dialog.
                Message message = Message.obtain();
                message.what = 0;
                message.obj = path;
                handler.sendMessage(message);
            }
        }).start();

    }

    /**
     * Returns an empty string when there are no notes, so no heading is written. Otherwise each
     * note is its formatted time, its text and a blank line, newest first by the query's order
     * clause, and the section ends with one more blank line.
     */
    private String buildNotesText(){
        StringBuilder result = new StringBuilder();
        ArrayList<Note> notes = DbUtils.getInstance().queryNotes(context, "", "order by note_time desc");
        if(notes.size() != 0){
            result.append(separator.replace(placeholderWord, context.getString(R.string.note).toLowerCase(locale)));
            for(int i=0;i<notes.size();i++){
                // The date format comes from the user setting, read again for every note.
                result.append(DateFormatUtils.getInstance().formatDate(context, locale, notes.get(i).getNoteTime(), CycleUtils.getSetting(context).getDateFormat()));
                result.append("\n");
                result.append(notes.get(i).getNote());
                result.append("\n");
                result.append("\n");
            }
            result.append("\n");
        }
        return result.toString();
    }

    /**
     * Each line pairs a period's start with the start before it in the periods list, with their
     * gap in days. The first entry has no predecessor, so it shows "/" and "?" in their place.
     * Returns an empty string when the sorted period list is empty.
     */
    private String buildPeriodsText(){
        StringBuilder result = new StringBuilder();
        if(CycleUtils.getSetting(context).getSortedPeriods().size() != 0){
            result.append(separator.replace(placeholderWord, context.getString(R.string.period).toLowerCase(locale)));
            // Iteration uses getPeriods in stored order, while the emptiness check above uses
            // getSortedPeriods.
            ArrayList<BloodRecord> records = CycleUtils.getSetting(context).getPeriods();
            for(int i=0;i<records.size();i++){
                BloodRecord r = records.get(i);
                // For index 0 the line reads "<start> - / (? days)" with the localized word for
                // days.
                if(i == 0){
                    result.append(DateFormatUtils.getInstance().formatDate(context, locale, r.getStartDate(), CycleUtils.getSetting(context).getDateFormat()));
                    result.append(" - ");
                    result.append("/");
                    result.append(" (");
                    result.append("?");
                    result.append(" ");
                    result.append(context.getString(R.string.days).toLowerCase(locale));
                    result.append(")");
                } else {
                    // For index 1 and later: "<this start> - <previous start> (N days)", where N
                    // is CycleUtils.daysBetween from the previous start to this one.
                    BloodRecord previous = records.get(i-1);
                    result.append(DateFormatUtils.getInstance().formatDate(context, locale, r.getStartDate(), CycleUtils.getSetting(context).getDateFormat()));
                    result.append(" - ");
                    result.append(DateFormatUtils.getInstance().formatDate(context, locale, previous.getStartDate(), CycleUtils.getSetting(context).getDateFormat()));
                    result.append(" (");
                    result.append(CycleUtils.daysBetween(previous.getStartDate(), r.getStartDate()));
                    result.append(" ");
                    result.append(context.getString(R.string.days).toLowerCase(locale));
                    result.append(")");
                }
                result.append("\n");
            }
            result.append("\n");
        }
        return result.toString();
    }
}
