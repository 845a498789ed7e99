package com.zenlenix.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileUtils {
    private static FileUtils instance;

    private FileUtils() {
    }

    public static FileUtils getInstance() {
        if (instance == null) {
            instance = new FileUtils();
        }
        return instance;
    }

    //get folder path
    public String getStorageDirectory(Context context, String folderName) {
        // Prefers folderName at the root of shared external storage. It falls back to the app's
        // own external files folder when that fails or is not writable. Returns "" if storage is
        // not mounted or both attempts fail.
        String dirPath = "";
        boolean bFlag = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);

        if (bFlag) {
            File file1 = new File(Environment.getExternalStorageDirectory(), folderName);
            if (file1.exists()) {
                dirPath = file1.getAbsolutePath();
            } else {
                if (file1.mkdirs()) {
                    dirPath = file1.getAbsolutePath();
                }
            }
            if (dirPath.equals("") || !file1.canWrite()) {
                dirPath = "";
                File file2 = new File(context.getExternalFilesDir(null), folderName);
                if (file2.exists()) {
                    dirPath = file2.getAbsolutePath();
                } else {
                    if (file2.mkdirs()) {
                        dirPath = file2.getAbsolutePath();
                    } else {
                        // Reported as a screen view, and only once a tracking id has been stored.
                        GoogleAnalyticsUtils.sendScreenView(context, "Utils/FileUtils/exception");
                    }
                }
            }
        }

        return dirPath;
    }
}
