/*
 * Writes a backup of the app database into one file as a sequence of serialized strings. backup
 * first copies the live database to a temporary file through getTempDbPath. It then writes, in
 * this order, a metadata JSON object, a JSON array of all settings, and the notes as JSON arrays
 * of up to 200 each; each string passes through FileUtils.unscramble before writeObject.
 * BackupFileReader depends on the metadata being the first object. On success the absolute path is
 * returned and the stored backup version is incremented; on any failure the result is an empty
 * string.
 */
package mobi.evmeria.getbaby.helper;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import mobi.evmeria.getbaby.obj.Note;
import mobi.evmeria.getbaby.obj.Settings;

import com.zenlenix.utils.FileCopyUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackupWriter {

    public String backup(Context context, boolean autoBackup) {
        // An empty string signals failure to the caller; it is replaced only after every write and
        // flush has succeeded.
        String path = "";
        try {
            File file = FileUtils.getBackupFile(context, autoBackup);
            try {
                // A failure here is only logged; the FileOutputStream below then tries to open the
                // file, and any error there ends in the outer catch.
                if (!file.exists()) {
                    file.createNewFile();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Analytics.trackException(context, "BackupUtils/backup-createFile/exception", e, false);
            } catch (Error e) {
                e.printStackTrace();
                Analytics.trackException(context, "BackupUtils/backup-createFile/error", e, false);
            }
            FileOutputStream fileOutputStream = null;
            ObjectOutputStream objectOutputStream = null;
            try {
                // All queries below go to this copied database path, not the live database.
                String tempDbPath = getTempDbPath(context);
                fileOutputStream = new FileOutputStream(file);
                objectOutputStream = new ObjectOutputStream(fileOutputStream);
                writeBackupInfo(context, tempDbPath, objectOutputStream);
                writeSettings(context, tempDbPath, objectOutputStream);
                writeNoteChunks(context, tempDbPath, objectOutputStream);
                objectOutputStream.flush();
                fileOutputStream.flush();
                path = file.getAbsolutePath();
            } finally {
                if (objectOutputStream != null) {
                    objectOutputStream.close();
                }
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            }
        } catch (Exception e) {
            // Reset here because path is set before the finally block runs, and a failing close
            // would otherwise leave it non-empty.
            path = "";
            Analytics.trackException(context, "BackupUtils/backup/exception", e, true);
            e.printStackTrace();
        } catch (Error e) {
            path = "";
            Analytics.trackException(context, "BackupUtils/backup/error", e, true);
            e.printStackTrace();
        }
        if (!path.equals("")) {
            // The version counter advances only after a successful backup; the metadata written
            // above holds the value from before this increment.
            GlobalPrefs.setBackupVersion(context, GlobalPrefs.getBackupVersion(context) + 1);
        }
        return path;
    }

    private void writeBackupInfo(Context context, String tempDbPath, ObjectOutputStream objectOutputStream) throws IOException, JSONException {
        JSONObject metaData = new JSONObject();
        metaData.put("backup_version", GlobalPrefs.getBackupVersion(context));
        metaData.put("backup_time", System.currentTimeMillis());
        // For the same note count, this equals the number of note arrays that writeNoteChunks
        // writes (count / 200 + 1).
        metaData.put("note_data_nums", DbUtils.getInstance().getNoteCountFromPath(context, tempDbPath) / 200 + 1);
        objectOutputStream.writeObject(FileUtils.unscramble(metaData.toString()));
    }

    private void writeSettings(Context context, String tempDbPath, ObjectOutputStream objectOutputStream) throws IOException {
        JSONArray arraySettings = new JSONArray();
        ArrayList<Settings> allSettings = DbUtils.getInstance().getAllSettings(context, tempDbPath);
        for (int i = 0; i < allSettings.size(); i++) {
            arraySettings.put(allSettings.get(i).toJson());
        }
        objectOutputStream.writeObject(FileUtils.unscramble(arraySettings.toString()));
    }

    private void writeNoteChunks(Context context, String tempDbPath, ObjectOutputStream objectOutputStream) throws IOException {
        int offset = 0;
        int limit = 200;
        // Integer division plus one: 450 notes give 3 chunks at offsets 0, 200 and 400; 400 notes
        // also give 3, the last an empty array; 0 notes give one empty array.
        int count = DbUtils.getInstance().getNoteCountFromPath(context, tempDbPath) / limit + 1;
        for (int i = 0; i < count; i++) {
            offset = i * limit;
            // The LIMIT/OFFSET clause is passed to queryNotes as text, to page through the notes.
            String sqlLimit = "LIMIT " + limit + " OFFSET " + offset;
            JSONArray arrayNotes = new JSONArray();
            ArrayList<Note> noteChunk = DbUtils.getInstance().queryNotes(context, tempDbPath, sqlLimit);
            for (int j = 0; j < noteChunk.size(); j++) {
                arrayNotes.put(noteChunk.get(j).toJson());
            }
            objectOutputStream.writeObject(FileUtils.unscramble(arrayNotes.toString()));
        }
    }

    private String getTempDbPath(Context context) {
        String tempDbPath = "";
        File temp = new File(FileUtils.getTempDbDir(context), "temp_db");
        FileCopyUtils fileCopyUtils = new FileCopyUtils();
        // Copies the database file named get_baby_db to temp_db in the temp directory.
        boolean copyResult = fileCopyUtils.copyFile(context, context.getDatabasePath("get_baby_db").getAbsolutePath(), temp.getAbsolutePath());
        // The copy is used only if copying succeeded and the copy contains the note_info table;
        // otherwise the empty path is returned and handed on to the DbUtils queries.
        if (copyResult && FileUtils.hasTable(temp.getAbsolutePath(), "note_info")) {
            tempDbPath = temp.getAbsolutePath();
        }
        return tempDbPath;
    }
}
