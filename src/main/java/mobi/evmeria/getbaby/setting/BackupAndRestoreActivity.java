/*
 * Shows two settings rows, backup and restore, and runs each flow. Backup first asks for a
 * destination: storage or email. startBackup then shows a progress dialog and runs BackupWriter on
 * a new thread. The resulting path comes back through the main-thread handler, which dismisses the
 * dialog and either shows the path or builds a send intent with the file attached. Restore checks
 * for existing backups and opens BackupFilesActivity only when at least one exists. Ads follow the
 * resume/pause cycle and EventBus refresh events, and the home and back keys return to
 * SettingActivity.
 */
package mobi.evmeria.getbaby.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.zenlenix.utils.PackageUtils;
import com.zenlenix.utils.ProgressDialogUtil;

import java.io.File;
import java.util.ArrayList;

import mobi.evmeria.getbaby.ParentActivity;
import mobi.evmeria.getbaby.R;
import mobi.evmeria.getbaby.SettingActivity;
import mobi.evmeria.getbaby.adapter.SettingAdapter;
import mobi.evmeria.getbaby.ads.AdManager;
import mobi.evmeria.getbaby.helper.Analytics;
import mobi.evmeria.getbaby.helper.BackupFileReader;
import mobi.evmeria.getbaby.helper.BackupWriter;
import mobi.evmeria.getbaby.model.IntHolder;
import mobi.evmeria.getbaby.obj.BackupFile;
import mobi.evmeria.getbaby.obj.Notice;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BackupAndRestoreActivity extends ParentActivity {

    /**
     * Rows backing the list. The click handler switches on each row's string-resource id, so the
     * order here only decides the display order.
     */
    private ArrayList<Notice> items;
    private ListView listView;
    private LinearLayout adLayout;
    /**
     * Both modes are private final int fields set from constants, which makes them compile-time
     * constants that handleMessage can use as switch case labels. The chosen mode travels in
     * Message.arg1 from startBackup to the handler.
     */
    private final int backupToSdMode = 0;
    private final int backupToEmailMode = 1;
    private final int defaultMode = backupToSdMode;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting);
        Analytics.trackScreen(this,"备份恢复页面");
        // This registration is paired with unregister in onDestroy, so onEventUpdateAd receives
        // ad-refresh events for the activity's whole lifetime.
        EventBus.getDefault().register(this);

        Toolbar toolbar= (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.backup_and_restore);
        toolbar.setTitleTextColor(getResources().getColor(R.color.toolbar_title_color));
        setSupportActionBar(toolbar);


        adLayout = (LinearLayout) findViewById(R.id.ad_layout);
        listView = (ListView) findViewById(R.id.listview);
        // Each Notice pairs a string resource id with an empty second value, and that id is what
        // setupItemClicks dispatches on.
        items = new ArrayList<Notice>();
        Notice backup = new Notice(R.string.backup, "");
        items.add(backup);
        Notice restore = new Notice(R.string.restore, "");
        items.add(restore);
        SettingAdapter settingAdapter = new SettingAdapter(this, items);
        listView.setAdapter(settingAdapter);
        setupItemClicks();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each time the screen comes to the front, ads are resumed, a native ad load is requested,
        // and the current ad is placed in adLayout. onPause pauses them again.
        AdManager.getInstance(this).resume();
        AdManager.getInstance(this).loadNativeAd();
        updateAd();
    }

    @Override
    public void onPause() {
        super.onPause();
        AdManager.getInstance(this).pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void updateAd() {
        if (adLayout != null) AdManager.getInstance(this).showIn(adLayout);
    }

    private void setupItemClicks() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Dispatch uses the row's resource id rather than its position, so reordering
                // items does not change which handler runs.
                switch (items.get(position).getId()) {
                    case R.string.backup:
                        Analytics.trackEvent(BackupAndRestoreActivity.this,"备份恢复页面","备份","");
                        AlertDialog.Builder builder = new AlertDialog.Builder(BackupAndRestoreActivity.this);
                        builder.setTitle(R.string.backup_to);

                        // The dialog item index becomes the mode. Index 0 is storage
                        // (backupToSdMode) and index 1 is email (backupToEmailMode), so this array
                        // order must match the two case labels below.
                        builder.setItems(new String[]{getString(R.string.backup_to_sd),getString(R.string.backup_to_email)}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which){
                                    case 0:
                                        Analytics.trackEvent(BackupAndRestoreActivity.this,"备份恢复页面","备份","备份到SD卡");
                                        startBackup(backupToSdMode);
                                        break;
                                    case 1:
                                        Analytics.trackEvent(BackupAndRestoreActivity.this,"备份恢复页面","备份","备份到Email");
                                        startBackup(backupToEmailMode);
                                        break;
                                }
                                dialog.dismiss();
                            }
                        });
                        builder.show();
                        break;
                    case R.string.restore:
                        Analytics.trackEvent(BackupAndRestoreActivity.this,"备份恢复页面","恢复","");
                        BackupFileReader backupFileReader = new BackupFileReader(BackupAndRestoreActivity.this);
                        // Backups are listed here only to decide whether the restore screen is
                        // worth opening. With zero files the user gets a toast and stays on this
                        // screen.
                        ArrayList<BackupFile> backups = backupFileReader.listBackups(false);
                        if (backups.size() == 0) {
                            Toast.makeText(BackupAndRestoreActivity.this, R.string.no_backup_data, Toast.LENGTH_SHORT).show();
                            break;
                        }
                        Intent restore = new Intent(BackupAndRestoreActivity.this, BackupFilesActivity.class);
                        startActivity(restore);
                        // This screen finishes so the restore list replaces it.
                        // BackupFilesActivity starts it again explicitly when the user goes back.
                        finish();
                        break;
                }
            }
        });
    }

    /**
     * The handler is created as a field while the activity is constructed on the main thread, so
     * its messages are handled there. That lets it dismiss the progress dialog, show toasts and
     * call startActivity, which the worker thread must not do.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // what 0 is the only message sent, posted by startBackup's worker with the mode in
                // arg1 and the backup path in obj.
                case 0:
                    ProgressDialogUtil.dismissProgress(BackupAndRestoreActivity.this);
                    String backupFilePath = (String) msg.obj;
                    // An empty path is taken as a failed backup; any other string is treated as
                    // the path of the written file.
                    if (backupFilePath.equals("")) {
                        Analytics.trackEvent(BackupAndRestoreActivity.this,"备份恢复页面","备份失败","");
                        Toast.makeText(BackupAndRestoreActivity.this, getString(R.string.backup_fail), Toast.LENGTH_LONG).show();
                    } else {
                        switch (msg.arg1){
                            case backupToSdMode:
                                Toast.makeText(BackupAndRestoreActivity.this, getString(R.string.backup_successful) + "\n" + backupFilePath, Toast.LENGTH_LONG).show();
                                break;
                            case backupToEmailMode:
                                // Example: a user who chose email arrives with arg1 1. The path is
                                // attached as EXTRA_STREAM through a file Uri and sent with
                                // ACTION_SEND, without a chooser. Any exception, such as no app
                                // handling the intent, is logged and reported to Analytics instead
                                // of crashing the screen.
                                try {
                                    Intent intent = new Intent(Intent.ACTION_SEND);
                                    intent.setType("application/octet-stream");// 邮件格式
                                    intent.putExtra(Intent.EXTRA_SUBJECT,getString(R.string.backup_email_subject));
                                    intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.backup_email_msg, getString(R.string.app_name)));
                                    intent.putExtra(Intent.EXTRA_STREAM,Uri.fromFile(new File(backupFilePath)));
                                    // When PackageUtils reports that mail app installed, the
                                    // intent is pinned to its package so that app opens directly;
                                    // otherwise the system picks the handler.
                                    if (PackageUtils.getInstance().isGmailInstalled(BackupAndRestoreActivity.this)) {
                                        intent.setPackage("com.google.android.gm");
                                    }
                                    startActivity(intent);
                                }catch (Exception ex){
                                    ex.printStackTrace();
                                    Analytics.trackException(BackupAndRestoreActivity.this, "sendEmail", ex, false);
                                }
                                break;
                        }
                    }
                    break;
            }
        }
    };

    /**
     * The progress dialog is shown before the thread starts and dismissed only in handleMessage,
     * so every backup attempt, successful or not, has to post its message back.
     */
    private void startBackup(final int mode) {
        ProgressDialogUtil.showProgress(BackupAndRestoreActivity.this, getString(R.string.backup).toLowerCase() + "...", false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                BackupWriter backupWriter = new BackupWriter();
                // The write blocks until the backup is finished, which is why it runs off the main
                // thread. Its returned path is forwarded unchanged, and an empty path signals
                // failure to the handler.
                String path = backupWriter.backup(BackupAndRestoreActivity.this, false);

                Message msg = Message.obtain();
                msg.what = 0;
                msg.arg1 = mode;
                msg.obj = path;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * The toolbar home button and the back key both go through goToSettings, and every menu
     * selection is reported as handled by returning true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                goToSettings();
                break;
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goToSettings();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Starts SettingActivity explicitly and finishes this screen instead of relying on the back
     * stack, so the settings screen is what the user sees next.
     */
    private void goToSettings() {
        Intent back = new Intent(this, SettingActivity.class);
        startActivity(back);
        finish();
    }


    /**
     * Delivered on the main thread. Only an IntHolder whose value is 2 refreshes the ad, and only
     * after onCreate has found adLayout.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventUpdateAd(IntHolder intHolder){
        if (adLayout != null) {
            if (intHolder.value == 2) updateAd();
        }
    }
}
