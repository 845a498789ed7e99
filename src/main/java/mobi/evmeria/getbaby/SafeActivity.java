/*
 * Entry screen that installs the crash handler. It then either offers to restore a backup from the
 * data URI of a VIEW intent, or forwards straight to MainActivity and closes itself.
 */
package mobi.evmeria.getbaby;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import java.io.File;

import mobi.evmeria.getbaby.helper.Analytics;
import mobi.evmeria.getbaby.helper.BackupRestorer;

public class SafeActivity extends ParentActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        com.zenlenix.utils.AppUtils.installCrashHandler(this);
        setContentView(R.layout.safe);
        Analytics.trackScreen(this, "登陆页面");

        Uri uri = getIntent().getData();
        // Both a non-null data URI and the VIEW action are required; any other launch goes
        // directly to the home screen.
        if (uri != null && Intent.ACTION_VIEW.equals(getIntent().getAction())) {
            restoreFromUri(uri);
        } else {
            goToMain();
        }
    }

    private void goToMain() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    private void restoreFromUri(final Uri uri) {
        Analytics.trackEvent(this, "登陆页面", "恢复Uri文件", "");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.restore_tip);
        builder.setPositiveButton(R.string.restore, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // A URI whose string starts with file is read as a path and passed to
                // restoreFromFile with false, unlike the true MainActivity passes; any other URI
                // goes to restoreFromUri.
                if (uri.toString().startsWith("file")) {
                    BackupRestorer backupRestorer = new BackupRestorer(SafeActivity.this);
                    backupRestorer.restoreFromFile(new File(uri.getPath()), false);
                } else {
                    BackupRestorer backupRestorer = new BackupRestorer(SafeActivity.this);
                    backupRestorer.restoreFromUri(uri);
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Declining still opens the home screen and closes this one.
                goToMain();
            }
        });
        builder.show();
    }
}
