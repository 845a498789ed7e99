/*
 * Decides whether a package is installed by asking PackageManager for its info: a successful
 * lookup means installed and any exception means not. Gmail and Play Store checks are fixed-name
 * wrappers. The singleton holds no state.
 */
package com.zenlenix.utils;

import android.content.Context;

public class PackageUtils {
    private static PackageUtils instance;

    private PackageUtils() {
    }

    public static PackageUtils getInstance() {
        if (instance == null) {
            instance = new PackageUtils();
        }
        return instance;
    }

    public boolean isGmailInstalled(Context context) {
        return isPackageInstalled(context, "com.google.android.gm");
    }

    public boolean isPlayStoreInstalled(Context context) {
        return isPackageInstalled(context, "com.android.vending");
    }

    /**
     * Every exception counts as not installed, including the one a null context causes.
     */
    public boolean isPackageInstalled(Context context, String packageName) {
        boolean installed = false;
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            installed = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return installed;
    }
}
