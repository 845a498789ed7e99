/*
 * Finds backup files in the app's backup directory and builds a BackupFile entry for each readable
 * one, sorted newest first. listBackups filters the directory listing by file suffix and takes
 * title, size and path from the file itself. It then calls readBackupInfo to get version and time
 * from the first serialized object in the file. readBackupInfo reads that object as a String only,
 * passes it through FileUtils.unscramble and parses it as JSON; any failure is reported to
 * Analytics and the file is left out of the list.
 */
package mobi.evmeria.getbaby.helper;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import mobi.evmeria.getbaby.obj.BackupFile;

import org.json.JSONObject;

public class BackupFileReader {
    /**
     * Used to locate the backup directory and to report failures to Analytics.
     */
    private Context context;

    public BackupFileReader(Context context) {
        this.context = context;
    }

    /**
     * Returns an empty list, never null, when the directory cannot be listed or holds no matching
     * files.
     */
    public ArrayList<BackupFile> listBackups(final boolean auto) {
        ArrayList<BackupFile> backupFiles = new ArrayList<>();
        File dir = new File(FileUtils.getBackupDir(context));
        String[] fileList = dir.list(new FilenameFilter() {

            @Override
            public boolean accept(File dir, String filename) {
                // With auto false, the suffix ".baby" also matches names ending in ".auto.baby",
                // so the manual listing includes automatic backups too.
                return filename.endsWith(auto ? ".auto.baby" : ".baby");
            }
        });
        if (fileList == null || fileList.length == 0) {
            return backupFiles;
        }
        for (int i = 0; i < fileList.length; i++) {
            BackupFile backupFile = new BackupFile();
            File file = new File(FileUtils.getBackupDir(context), fileList[i]);
            backupFile.setTitle(file.getName());
            backupFile.setSize(file.length());
            backupFile.setPath(file.getAbsolutePath());
            if (readBackupInfo(backupFile, file)) {
                // The entry is dropped if the file is empty, or if the metadata lacks backup_time
                // or backup_version, because optInt and optLong default those to 0.
                if (backupFile.getSize() == 0 || backupFile.getTime() == 0 || backupFile.getVersion() == 0) {
                    continue;
                }
                backupFiles.add(backupFile);
            }
        }

        if(backupFiles.size() > 0 ) {
            Collections.sort(backupFiles, new Comparator<BackupFile>() {
                @Override
                public int compare(BackupFile lhs, BackupFile rhs) {
                    return compareTime(lhs, rhs);
                }

                public int compareTime(BackupFile b1, BackupFile b2) {
                    // The arguments are swapped so that larger times sort first: times 200 and 100
                    // come out in the order 200, 100.
                    return Long.valueOf(b2.getTime()).compareTo(Long.valueOf(b1.getTime()));
                }
            });
        }
        return backupFiles;
    }

    private boolean readBackupInfo(BackupFile backupFile, File file) {
        boolean result = false;
        FileInputStream fileInputStream = null;
        ObjectInputStream objectInputStream = null;
        try {
            try {
                fileInputStream = new FileInputStream(file);
                objectInputStream = new ObjectInputStream(fileInputStream) {
                    @Override
                    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                        // Only java.lang.String may be deserialized; any other class name throws
                        // InvalidClassException, which reaches the outer catch and makes the
                        // method return false.
                        if (!String.class.getName().equals(desc.getName())) {
                            throw new InvalidClassException(desc.getName(), "Unexpected class in backup file");
                        }
                        return super.resolveClass(desc);
                    }

                    @Override
                    protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
                        // Dynamic proxy descriptors are always rejected, with the same false
                        // result.
                        throw new InvalidClassException("Unexpected proxy class in backup file");
                    }
                };
                // Only the first object is read: the metadata JSON that BackupWriter writes ahead
                // of the settings and notes.
                String data = FileUtils.unscramble(objectInputStream.readObject().toString());
                JSONObject jsonObject = new JSONObject(data);
                int version = jsonObject.optInt("backup_version", 0);
                long time = jsonObject.optLong("backup_time", 0);
                backupFile.setVersion(version);
                backupFile.setTime(time);
                // The result becomes true only after parsing succeeds; the finally block closes
                // both streams either way.
                result = true;
            } finally {
                if (objectInputStream != null) {
                    objectInputStream.close();
                }
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
            }
        } catch (Exception e) {
            // Throwables are tracked and not rethrown, so one unreadable file is skipped and
            // listBackups goes on with the rest.
            Analytics.trackException(context, "BackupFilesUtils/readBackupInfo/exception", e, false);
            e.printStackTrace();
        } catch (Error e) {
            Analytics.trackException(context, "BackupFilesUtils/readBackupInfo/error", e, false);
            e.printStackTrace();
        }
        return result;
    }
}
