/*
 * Service that writes one backup in the background, then trims old backups before stopping itself.
 * onCreate stops at once when DbUtils reports no record. Otherwise a worker thread runs
 * BackupWriter.backup and hands the returned path to backupHandler, which was created with the
 * looper of the thread that constructed the service. The handler lists backups and, when more than
 * three exist, deletes the last listed file. It then calls stopSelf for that message whether or
 * not anything was deleted.
 */
package mobi.evmeria.getbaby.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import java.io.File;
import java.util.ArrayList;

import mobi.evmeria.getbaby.helper.BackupFileReader;
import mobi.evmeria.getbaby.helper.BackupWriter;
import mobi.evmeria.getbaby.helper.DbUtils;
import mobi.evmeria.getbaby.obj.BackupFile;

public class AutoBackupService extends Service {
    /**
     * Message 0 carries the path from BackupWriter. A null, empty or literal null path skips the
     * trimming step.
     */
    private Handler backupHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    String backupPath = (String) msg.obj;
                    if (backupPath != null && !backupPath.equals("") && !backupPath.equalsIgnoreCase("null")) {
                        ArrayList<BackupFile> backupFiles = new BackupFileReader(AutoBackupService.this).listBackups(true);
                        // keep at most three backups: drop the last listed one
                        if (backupFiles.size() > 3) {
                            // Only one file is removed per run, so with five listed backups four
                            // remain. Which file is last depends on the order listBackups returns.
                            BackupFile lastBackupFile = backupFiles.get(backupFiles.size() - 1);
                            File oldFile = new File(lastBackupFile.getPath());
                            if (oldFile.exists()) {
                                boolean deleted = oldFile.delete();
                                if (deleted) {
                                    backupFiles.remove(backupFiles.size() - 1);
                                }
                            }

                        }
                    }
                    // Reached for each message 0, including when nothing was deleted, so the
                    // service ends after every backup attempt.
                    stopSelf();
                    break;
            }
        }
    };
    
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // When hasRecord is false, the service stops without writing a backup or starting the
        // thread.
        boolean hasRecord = DbUtils.getInstance().hasRecord(this);
        if (!hasRecord) {
            stopSelf();
        } else {
            // The backup runs off the main thread, and only its result goes back through the
            // handler, so the file deletion and stopSelf happen on the handler's thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String backupPath = new BackupWriter().backup(AutoBackupService.this, true);
                    Message msg = Message.obtain();
                    msg.what = 0;
                    msg.obj = backupPath;
                    backupHandler.sendMessage(msg);

                }
            }).start();


        }
    }
}
