/*
 * Keeps at most one ProgressDialog in a static field. showProgress updates the text of a visible
 * dialog or shows one, and dismissProgress and destroyProgress hide it and clear the field so the
 * next show starts fresh. Any failure tears the dialog down and is reported through
 * GoogleAnalyticsUtils.sendException. AppUtils.destroyProgressDialog also routes here.
 */
package com.zenlenix.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;

public class ProgressDialogUtil {
    /**
     * Shared by all callers and holds the dialog, and through it its context, until dismissed or
     * destroyed.
     */
    private static ProgressDialog dialog;

    private static void showDialog(Context context, String msg, boolean isCancelable) {
        try {
            // An existing dialog is reused only for the context it was built with.
            if (dialog == null || ((ContextWrapper) dialog.getContext()).getBaseContext() != context) {
                dialog = new ProgressDialog(context);
            }
            dialog.setCancelable(isCancelable);
            // Concatenation turns a null message into the text "null" rather than failing.
            dialog.setMessage(msg + "");
            dialog.show();
        } catch (Exception e) {
            destroyProgress(context);
            GoogleAnalyticsUtils.sendException(context, "ProgressDialogUtil/getProgressDialog/exception", e, false);
            e.printStackTrace();
        } catch (Error e) {
            destroyProgress(context);
            GoogleAnalyticsUtils.sendException(context, "ProgressDialogUtil/getProgressDialog/error", e, false);
            e.printStackTrace();
        }
    }

    public static void showProgress(Context context, String msg, boolean isCancelable) {
        try {
            // While visible only the message changes; isCancelable is ignored.
            if (dialog != null && dialog.isShowing()) {
                dialog.setMessage(msg + "");
            } else {
                showDialog(context, msg, isCancelable);
            }
        } catch (Exception e) {
            destroyProgress(context);
            GoogleAnalyticsUtils.sendException(context, "ProgressDialogUtil/setMsg/exception", e, false);
            e.printStackTrace();
        } catch (Error e) {
            destroyProgress(context);
            GoogleAnalyticsUtils.sendException(context, "ProgressDialogUtil/show/error", e, false);
            e.printStackTrace();
        }
    }

    public static void dismissProgress(Context context) {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            // The field is cleared even when the dialog was already hidden, so the next
            // showProgress builds a new dialog.
            dialog = null;
        } catch (Exception e) {
            destroyProgress(context);
            GoogleAnalyticsUtils.sendException(context, "ProgressDialogUtil/dismiss/exception", e, false);
            e.printStackTrace();
        }
    }

    /**
     * Has the same body as dismissProgress but, when it fails, only reports; it is the fallback
     * that the other methods call on failure.
     */
    public static void destroyProgress(Context context) {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        } catch (Exception e) {
            GoogleAnalyticsUtils.sendException(context, "ProgressDialogUtil/destroy/exception", e, false);
            e.printStackTrace();
        }
    }
}
