/*
 * Builds a feedback e-mail and starts it. The body lists the OS release, device model and app
 * version under localized labels. The subject is the app name plus a localized feedback word, and
 * email is the single recipient. One mail package is preferred when PackageUtils reports it
 * installed; otherwise the system offers every app that accepts message/rfc822.
 */
package com.zenlenix.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.zenlenix.AppResources;

/**
 * Opens an e-mail to the service address with the device's OS, model and app version in the body.
 */
public class FeedbackUtils {

    public void sendFeedback(Context context, String appName, String email) {
        // Stays empty when the package lookup fails, so the body still has a version line, just
        // with no value after the colon.
        String versionName = "";
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        String body = context.getString(AppResources.string.OS) + ": Android " + Build.VERSION.RELEASE + "\n"
                + context.getString(AppResources.string.model) + ": " + Build.MODEL + "\n"
                + context.getString(AppResources.string.version) + ": " + versionName + "\n";

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        intent.putExtra(Intent.EXTRA_SUBJECT, appName + " " + context.getString(AppResources.string.feedback));
        intent.putExtra(Intent.EXTRA_TEXT, body);
        // NEW_TASK lets a context that is not an Activity start the mail screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (PackageUtils.getInstance().isGmailInstalled(context)) {
            intent.setPackage("com.google.android.gm");
        }
        try {
            // When no app can take the intent, the start throws; the exception is printed and the
            // call simply returns.
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
