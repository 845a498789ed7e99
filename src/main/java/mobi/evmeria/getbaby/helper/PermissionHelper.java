/*
 * Lazy singleton that checks and requests the external-storage write permission and, after a
 * denial, offers a dialog that opens the app's system settings page. A false return from
 * requestStoragePermission means a request was started; its outcome reaches the activity's
 * onRequestPermissionsResult with request code 1.
 */
package mobi.evmeria.getbaby.helper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import mobi.evmeria.getbaby.R;

public class PermissionHelper {
    private static PermissionHelper instance;

    private PermissionHelper(){}

    /**
     * Created on first use, without synchronization; the instance keeps no state.
     */
    public static PermissionHelper getInstance(){
        if(instance == null){
            instance = new PermissionHelper();
        }
        return instance;
    }

    /**
     * Returns true at once when already granted; otherwise starts the system request with request
     * code 1 and returns false.
     */
    public boolean requestStoragePermission(Activity activity){
        return requestPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, 1);
    }

    /**
     * Checks only and never shows a prompt.
     */
    public boolean hasStoragePermission(Activity activity){
        return (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Returns false whenever a request was started, not when the user denied it; the user's answer
     * arrives later through the activity callback.
     */
    private boolean requestPermission(Activity activity, String permission, int requestCode){
        boolean ret = true;
        if(ContextCompat.checkSelfPermission(activity,
                permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{permission},
                    requestCode);
            ret = false;
        }
        return ret;
    }

    /**
     * The positive button opens this package's application details screen, where the user can
     * grant the permission by hand; cancel only closes the dialog.
     */
    public void showPermissionDeniedDialog(final Context context){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getString(R.string.permission_deny_tip));
        builder.setPositiveButton(R.string.setting, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // A "package:" URI built from this app's package name selects which app's
                    // details screen opens.
                    Uri packageURI = Uri.parse("package:" + context.getPackageName());
                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }
}
