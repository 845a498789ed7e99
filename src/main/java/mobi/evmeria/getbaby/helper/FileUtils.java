/*
 * Resolves the app's working directories and creates timestamp-named record and backup files in
 * them, preferring external storage and falling back to the app cache directory. It also checks
 * whether an SQLite file holds a named table, and provides a character scrambler. getRecordFile
 * and getBackupFile build on the directory getters and on formatTimestamp, retrying with a second
 * name pattern if file creation throws.
 */
package mobi.evmeria.getbaby.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileUtils {
    /**
     * The path comes from the storage library only while external storage is mounted. An empty
     * result, from that library or because storage is not mounted, selects a "backup" folder under
     * the cache directory, which is created if missing. The returned path may or may not end with
     * a separator, depending on which branch produced it.
     */
    public static String getBackupDir(Context context){
        String dirPath = "";
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String backupDir = File.separator + "GetBaby" + File.separator + "backup" + File.separator;
            dirPath = com.zenlenix.utils.FileUtils.getInstance().getStorageDirectory(context, backupDir);
        }

        if(dirPath.equals("")) {
            File dir = new File(context.getCacheDir().getAbsolutePath(), "/backup/");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            dirPath = dir.getAbsolutePath();
        }
        return dirPath;
    }

    /**
     * Same two-step resolution as getBackupDir, with a "db_temp" subfolder.
     */
    public static String getTempDbDir(Context context){
        String dirPath = "";
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String dir = File.separator + "GetBaby" + File.separator + "db_temp" + File.separator;
            dirPath = com.zenlenix.utils.FileUtils.getInstance().getStorageDirectory(context, dir);
        }

        if(dirPath.equals("")) {
            File dir = new File(context.getCacheDir().getAbsolutePath(), "/db_temp/");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            dirPath = dir.getAbsolutePath();
        }
        return dirPath;
    }

    /**
     * Same two-step resolution as getBackupDir, with a "record" subfolder; getRecordFile places
     * export files here.
     */
    public static String getRecordDir(Context context){
        String dirPath = "";
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String recordDir = File.separator + "GetBaby" + File.separator + "record" + File.separator;
            dirPath = com.zenlenix.utils.FileUtils.getInstance().getStorageDirectory(context, recordDir);
        }

        if(dirPath.equals("")) {
            File dir = new File(context.getCacheDir().getAbsolutePath(), "/record/");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            dirPath = dir.getAbsolutePath();
        }
        return dirPath;
    }

    /**
     * Names the file after the current second, for example "yyyy-MM-dd_HH:mm:ss.txt". If a file
     * with that name already exists, it is returned as is and nothing is created, so two calls
     * within one second get the same file.
     */
    public static File getRecordFile(Context context){
        String fileName = formatTimestamp(true) + ".txt";

        File f = new File(getRecordDir(context), fileName);
        if(!f.exists()){
            try {
                f.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                // The first create threw, so retry with hyphens in place of the colons in case the
                // storage rejects that name.
                fileName = formatTimestamp(false) + ".txt";
                f = new File(getRecordDir(context), fileName);
                if(!f.exists()){
                    try {
                        f.createNewFile();
                    } catch (Exception e1) {
                        // If the second attempt also fails it is reported as fatal, but the File
                        // is still returned and may not exist on disk; callers such as
                        // RecordExporter call createNewFile again.
                        Analytics.trackException(context,"FileUtils/getRecordFile", e1, true);
                        e1.printStackTrace();
                    }
                }
            }
        }
        return f;
    }

    /**
     * Works like getRecordFile in the backup directory. The suffix tells automatic backups
     * (".auto.baby") apart from manual ones (".baby"), and it is kept on the retry name.
     */
    public static File getBackupFile(Context context, boolean isAutoBackup){
        String fileName = formatTimestamp(true);
        fileName += isAutoBackup ? ".auto.baby" : ".baby";

        File f = new File(getBackupDir(context), fileName);
        if(!f.exists()){
            try {
                f.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                fileName = formatTimestamp(false);
                fileName += isAutoBackup ? ".auto.baby" : ".baby";
                f = new File(getBackupDir(context), fileName);
                if(!f.exists()){
                    try {
                        f.createNewFile();
                    } catch (Exception e1) {
                        Analytics.trackException(context,"FileUtils/getBackupFile2", e1, true);
                        e1.printStackTrace();
                    }
                }
            }
        }
        return f;
    }

    /**
     * Locale.US keeps ASCII digits whatever the device language. The two patterns differ only in
     * the time separator, ":" or "-", and both have one-second resolution.
     */
    private static String formatTimestamp(boolean hasColon){
        SimpleDateFormat dateFormat =  hasColon ? new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss", Locale.US)
                : new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US);
        Date date = new Date();
        date.setTime(System.currentTimeMillis());
        return dateFormat.format(date);
    }

    /**
     * Returns true only when a row count above zero is read. Any exception while opening or
     * querying is printed and gives false.
     */
    public static boolean hasTable(String dbPath, String tableName) {
        Cursor curs = null;
        SQLiteDatabase db = null;
        try {
            // openOrCreateDatabase creates an empty database file at dbPath if none exists, so
            // checking a missing path leaves a new file behind and returns false.
            db = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
            String sql = "SELECT count(*) FROM sqlite_master WHERE type='table' AND name=?;";
            curs = db.rawQuery(sql, new String[]{tableName});
            if (curs != null && curs.moveToNext()) {
                int count = curs.getInt(0);
                if (count > 0) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            // Cursor and database are closed in finally, so they are also closed on the early
            // return true.
            if (curs != null) {
                curs.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return false;
    }

    /**
     * Key characters are used cyclically, one per scrambled character; index i picks KEYS[i % 6].
     */
    private static char[] KEYS = new char[]{ 'K','E','Y','K','E','Y'};
    /**
     * 简单的解密算法：偶数位字符与密钥异或
     */
    public static String unscramble(String source) {
        char[] str = source.toCharArray();
        // Only the first str.length/2 even indices are XORed: for a 5-character input len is 2, so
        // indices 0 and 2 change and indices 1, 3 and 4 stay. Because XOR undoes itself, applying
        // unscramble twice returns the input.
        int len = str.length/2;
        for (int i = 0; i < len; i++) {
            char c = (char) (str[i * 2] ^ KEYS[i%KEYS.length]);
            str[i * 2] = c;
        }
        return new String(str);
    }
}
