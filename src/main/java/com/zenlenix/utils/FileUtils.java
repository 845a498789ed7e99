/*
 * Finds or creates a named folder and returns its absolute path. It prefers a folder at the root
 * of shared external storage and falls back to the app's own external files directory when that
 * folder cannot be made or written. The result is "" when storage is not mounted or neither
 * location works. The singleton holds no state.
 */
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
        String dirPath = "";
        boolean isMounted = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);

        // When external storage is not mounted, neither location is tried and "" is returned.
        if (isMounted) {
            File sharedDir = new File(Environment.getExternalStorageDirectory(), folderName);
            if (sharedDir.exists()) {
                dirPath = sharedDir.getAbsolutePath();
            } else {
                if (sharedDir.mkdirs()) {
                    dirPath = sharedDir.getAbsolutePath();
                }
            }
            // The path is cleared before the fallback, so a shared folder that exists but is not
            // writable is never returned.
            if (dirPath.equals("") || !sharedDir.canWrite()) {
                dirPath = "";
                File appDir = new File(context.getExternalFilesDir(null), folderName);
                if (appDir.exists()) {
                    dirPath = appDir.getAbsolutePath();
                } else {
                    if (appDir.mkdirs()) {
                        dirPath = appDir.getAbsolutePath();
                    } else {
                        // Only a failure of the fallback is reported, and it is sent as a
                        // screen-view hit under this name.
                        GoogleAnalyticsUtils.sendScreenView(context, "Utils/FileUtils/exception");
                    }
                }
            }
        }

        return dirPath;
    }
}
