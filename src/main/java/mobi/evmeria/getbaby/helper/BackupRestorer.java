/*
 * Restores the app's settings and notes from a backup stream, given either a content Uri or a
 * file. The public entry points open the stream and hand it to restoreInBackground, which shows a
 * progress dialog and runs doRestore on a new thread. The worker reports back through the handler,
 * which closes the dialog and, on success, finishes the current activity and starts SafeActivity.
 * doRestore reads the backup as a series of serialized strings, unscrambles each into JSON, and
 * rewrites the user_setting and note_info tables inside one transaction. The handler uses the
 * no-argument Handler constructor, so it binds to the looper of the thread that builds this
 * object, and that thread must have one.
 */
package mobi.evmeria.getbaby.helper;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.zenlenix.utils.ProgressDialogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

import mobi.evmeria.getbaby.R;
import mobi.evmeria.getbaby.SafeActivity;
import mobi.evmeria.getbaby.db.DbHelper;
import mobi.evmeria.getbaby.obj.Note;
import mobi.evmeria.getbaby.obj.Settings;

import org.json.JSONArray;
import org.json.JSONObject;

public class BackupRestorer {

    /**
     * Values carried in arg1 of a WHAT_RESULT message; the handler acts only on RESULT_OK and
     * treats any other value as a failure.
     */
    private final int RESULT_OK = 100;
    private final int RESULT_ERROR = 200;

    /**
     * Values carried in arg2: ARG_SHOW_FAILURE lets the handler toast a failed restore, while
     * ARG_NO_UPDATE keeps a failure silent.
     */
    private final int ARG_NO_UPDATE = 3;

    private final int ARG_SHOW_FAILURE = 4;

    private Activity activity;
    /**
     * The activity supplies the content resolver, strings, database context and UI, and it is
     * finished after a successful restore.
     */
    public BackupRestorer(Activity activity) {
        this.activity = activity;
    }

    /**
     * Restores with failures shown to the user; if the Uri cannot be opened, the error is only
     * tracked and logged, and no progress dialog appears.
     */
    public void restoreFromUri(Uri uri) {
        try {
            restoreInBackground(activity.getContentResolver().openInputStream(uri), false);
        } catch (Exception e) {
            Analytics.trackException(activity, "RestoreUtils/restoreByUri/exception", e, true);
            e.printStackTrace();
        } catch (Error e) {
            Analytics.trackException(activity, "RestoreUtils/restoreByUri/error", e, true);
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when the file is missing or has zero length. noUpdate is passed through to
     * doRestore and also decides whether a failed restore is toasted.
     */
    public void restoreFromFile(File file, boolean noUpdate) {
        if (file.exists() && file.length() > 0) {
            try {
                restoreInBackground(new FileInputStream(file), noUpdate);
            } catch (Exception e) {
                Analytics.trackException(activity, "RestoreUtils/restoreByFile/exception", e, true);
                e.printStackTrace();
            } catch (Error e) {
                Analytics.trackException(activity, "RestoreUtils/restoreByFile/error", e, true);
                e.printStackTrace();
            }
        }
    }

    /**
     * Message codes for the handler: WHAT_RESULT carries the outcome and WHAT_DISMISS closes the
     * progress dialog.
     */
    private final int WHAT_RESULT = 0;
    private final int WHAT_DISMISS = 1;

    /**
     * Shows a non-cancelable progress dialog on the calling thread, then restores on a new thread
     * so stream and database work stays off it. The worker posts the result message before the
     * dismiss message, so the handler receives them in that order.
     */
    private void restoreInBackground(final InputStream inputStream, final boolean noUpdate) {
        ProgressDialogUtil.showProgress(activity,
                activity.getString(R.string.restore).toLowerCase() + "...", false);
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    boolean result = false;
                    try {
                        result = doRestore(inputStream, noUpdate);
                        Message msg = Message.obtain();
                        msg.what = WHAT_RESULT;
                        msg.arg1 = result ? RESULT_OK : RESULT_ERROR;
                        msg.arg2 = noUpdate ? ARG_NO_UPDATE : ARG_SHOW_FAILURE;
                        handler.sendMessage(msg);
                    } finally {
                        handler.sendEmptyMessage(WHAT_DISMISS);
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    }
                } catch (Exception e) {
                    // Reached when something in the worker throws outside doRestore, such as
                    // closing the stream; another dismiss is sent so the dialog does not stay on
                    // screen.
                    Analytics.trackException(activity, "RestoreUtils/restoreThread/error", e, true);
                    handler.sendEmptyMessage(WHAT_DISMISS);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_RESULT:
                    // On success the activity is finished and SafeActivity is started, so the app
                    // reopens on the restored data; the toast still uses the finishing activity as
                    // its context.
                    if (msg.arg1 == RESULT_OK) {
                        activity.finish();
                        Toast.makeText(activity, R.string.restore_successful, Toast.LENGTH_LONG)
                                .show();
                        Intent intent = new Intent(activity, SafeActivity.class);
                        activity.startActivity(intent);
                    } else if (msg.arg2 == ARG_SHOW_FAILURE) {
                        Toast.makeText(activity, R.string.restore_failed, Toast.LENGTH_LONG).show();
                    }
                    break;
                case WHAT_DISMISS:
                    ProgressDialogUtil.dismissProgress(activity);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Returns true only when the header is valid, the settings array is non-empty, and every
     * record was written and committed. The stream must hold, in order, a header string, a
     * settings array string and note_data_nums note array strings, each passed through
     * FileUtils.unscramble before JSON parsing. Any exception or error is caught, tracked and
     * turned into false, so callers see only the boolean.
     */
    private boolean doRestore(InputStream inputStream, boolean noUpdate) {
        boolean result = false;
        ObjectInputStream input = null;
        DbHelper dbHelper = null;
        SQLiteDatabase database = null;
        try {
            int backupVersion = 0;
            try {
                // Deserialization accepts only java.lang.String; any other class, or a proxy
                // class, makes readObject throw InvalidClassException, which ends the restore with
                // false.
                input = new ObjectInputStream(inputStream) {
                    @Override
                    protected Class<?> resolveClass(ObjectStreamClass desc)
                            throws IOException, ClassNotFoundException {
                        if (!String.class.getName().equals(desc.getName())) {
                            throw new InvalidClassException(desc.getName(),
                                    "Unexpected class in backup");
                        }
                        return super.resolveClass(desc);
                    }

                    @Override
                    protected Class<?> resolveProxyClass(String[] interfaces)
                            throws IOException, ClassNotFoundException {
                        throw new InvalidClassException("Unexpected proxy class in backup");
                    }
                };
                // The header gives the backup version, its creation time and how many note chunks
                // follow; a missing key reads as 0.
                String head = FileUtils.unscramble(input.readObject().toString());
                JSONObject headObject = new JSONObject(head);
                backupVersion = headObject.optInt("backup_version", 0);
                long backupTime = headObject.optLong("backup_time", 0);
                int nums = headObject.optInt("note_data_nums", 0);

                // A header lacking either version or time leaves the database untouched and the
                // result false. For example, a header holding only backup_version 2 has
                // backup_time 0, so nothing past the header is read.
                if (backupVersion != 0 && backupTime != 0) {
                    dbHelper = new DbHelper(activity);
                    database = dbHelper.getWritableDatabase();
                    database.beginTransaction();

                    // Settings come second in the stream and are read only after the transaction
                    // has begun, so all the writes below can be rolled back together.
                    String userSettings = input.readObject().toString();
                    userSettings = FileUtils.unscramble(userSettings);
                    JSONArray userSettingArray = new JSONArray(userSettings);
                    // Without committing, the transaction is rolled back when it ends.
                    if (userSettingArray.length() != 0) {
                        // Existing rows are replaced only when the backup has at least one
                        // setting; an empty array leaves both tables as they were.
                        database.delete("user_setting", null, null);
                        for (int i = 0; i < userSettingArray.length(); i++) {
                            Settings setting = new Settings();
                            setting.fromJson(userSettingArray.getJSONObject(i));

                            ContentValues contentValues = new ContentValues();
                            contentValues.clear();
                            // Settings keep their backed-up _id, whereas the note rows below are
                            // inserted without one.
                            contentValues.put("_id", setting.getId());
                            contentValues.put("setting", setting.toJsonString());

                            database.insert("user_setting", null, contentValues);
                        }

                        database.delete("note_info", null, null);
                        // Reads exactly nums more strings: with nums 3, three arrays are read and
                        // every note in each is inserted. A stream holding fewer chunks throws,
                        // and the whole restore rolls back.
                        for (int n = 0; n < nums; n++) {
                            String notes = input.readObject().toString();
                            notes = FileUtils.unscramble(notes);
                            JSONArray noteArray = new JSONArray(notes);
                            // With noUpdate set, a backup whose single note chunk is empty returns
                            // false before commit, so the deletes above roll back and the current
                            // notes survive.
                            if (noUpdate) {
                                if (nums == 1 && noteArray.length() == 0) {
                                    return false;
                                }
                            }
                            for (int i = 0; i < noteArray.length(); i++) {
                                Note note = new Note();
                                note.fromJson(noteArray.getJSONObject(i));

                                ContentValues contentValues = new ContentValues();
                                contentValues.clear();
                                contentValues.put("note", note.getNote());
                                contentValues.put("note_time", note.getNoteTime());
                                contentValues.put("other", note.getOther());

                                database.insert("note_info", null, contentValues);
                            }
                        }
                        // Marks the transaction for commit; the endTransaction call in the finally
                        // block then writes it.
                        database.setTransactionSuccessful();
                        result = true;
                    }
                }
            } finally {
                // Ending the transaction before closing the database is what commits or rolls back
                // the writes; the streams are closed last.
                if (database != null) {
                    database.endTransaction();
                    database.close();
                }
                if (dbHelper != null) {
                    dbHelper.close();
                }
                if (input != null) {
                    input.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            }

            // Resetting the cached setting's id to 0 makes CycleUtils.getSetting reload the user
            // from the database on its next call; the restored backup version is then stored.
            if (result) {
                CycleUtils.getSetting(activity).setId(0);
                GlobalPrefs.setBackupVersion(activity, backupVersion);
            }
        } catch (Exception e) {
            result = false;
            Analytics.trackException(activity, "RestoreUtils/restore/exception", e, true);
            e.printStackTrace();
        } catch (Error e) {
            result = false;
            Analytics.trackException(activity, "RestoreUtils/restore/error", e, true);
            e.printStackTrace();
        }
        return result;
    }
}
