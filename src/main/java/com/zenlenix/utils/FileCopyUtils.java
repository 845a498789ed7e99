/*
 * Copies one file to another path and reports success as a boolean; it never throws. It makes sure
 * the destination exists, runs chmod 660 on both paths, then streams the bytes in 8192-byte
 * chunks. Each stage catches its own failures, prints them and passes them to
 * GoogleAnalyticsUtils.sendException, which sends nothing until a tracking id has been set. A
 * failure in the first two stages does not stop the copy.
 */
package com.zenlenix.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class FileCopyUtils {
    public boolean copyFile(Context context, String oldPath, String newPath) {
        InputStream inStream = null;
        FileOutputStream fs = null;
        // Becomes true only after the read loop finishes without an exception, so a copy cut short
        // by an I/O error returns false.
        boolean isSuccess = false;
        try {
            //create the new file if not existed
            try {
                // Creating the destination first gives chmod a file to act on. If its parent
                // directory does not exist, creation throws, the error is reported, and the later
                // FileOutputStream fails as well.
                File newFile = new File(newPath);
                if (!newFile.exists()) {
                    newFile.createNewFile();
                }
            } catch (Exception e) {
                GoogleAnalyticsUtils.sendException(context, "CopyFileUtils/copyFile/exception", e, false);
                e.printStackTrace();
            } catch (Error e) {
                GoogleAnalyticsUtils.sendException(context, "CopyFileUtils/copyFile/error", e, false);
                e.printStackTrace();
            }

            //chmod permission
            try {
                // Each chmod is waited for before the next step: owner and group may read and write,
                // others nothing. A failure is reported and copying still goes ahead.
                Runtime.getRuntime().exec(new String[]{"chmod", "660", newPath}).waitFor();
                Runtime.getRuntime().exec(new String[]{"chmod", "660", oldPath}).waitFor();
            } catch (Exception e) {
                GoogleAnalyticsUtils.sendException(context, "CopyFileUtils/copyFile/exception1", e, false);
                e.printStackTrace();
            } catch (Error e) {
                GoogleAnalyticsUtils.sendException(context, "CopyFileUtils/copyFile/error1", e, false);
                e.printStackTrace();
            }

            File oldFile = new File(oldPath);
            int byteread;
            // When the source is missing the method returns false, but the empty destination
            // created above is left in place.
            if (oldFile.exists()) { //file exists
                inStream = new FileInputStream(oldPath); //read old file
                // Opening without append truncates an existing destination, so the result is an
                // exact copy rather than an extension of it.
                fs = new FileOutputStream(newPath);
                byte[] buffer = new byte[8192];
                // read returns -1 at end of file, which ends the loop; each pass writes only the
                // bytes actually read.
                while ((byteread = inStream.read(buffer)) > 0) {
                    fs.write(buffer, 0, byteread);
                }
                isSuccess = true;
            }
        } catch (Exception e) {
            GoogleAnalyticsUtils.sendException(context, "CopyFileUtils/copyFile/exception2", e, false);
            e.printStackTrace();
        } catch (Error e) {
            GoogleAnalyticsUtils.sendException(context, "CopyFileUtils/copyFile/error2", e, false);
            e.printStackTrace();
        } finally {
            // The streams are closed whatever the outcome, and close failures are reported without
            // changing the returned value.
            try {
                if (inStream != null)
                    inStream.close();
                if (fs != null)
                    fs.close();
            } catch (Exception e) {
                GoogleAnalyticsUtils.sendException(context, "CopyFileUtils/copyFile/exception2", e, false);
                e.printStackTrace();
            } catch (Error e) {
                GoogleAnalyticsUtils.sendException(context, "CopyFileUtils/copyFile/error2", e, false);
                e.printStackTrace();
            }
        }
        return isSuccess;
    }
}
