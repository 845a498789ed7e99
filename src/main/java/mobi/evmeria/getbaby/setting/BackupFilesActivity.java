/*
 * Lists the backup files found by BackupFileReader and lets the user delete or restore each one.
 * onCreate shows the backup directory path, loads the files into the shared backupFiles list and
 * binds it to BackupFileAdapter. Tapping a row opens a popup menu anchored on that row's action
 * view. Either menu choice asks for confirmation in a dialog before deleting the file or handing
 * it to BackupRestorer. Home and back return explicitly to BackupAndRestoreActivity.
 */
package mobi.evmeria.getbaby.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import mobi.evmeria.getbaby.ParentActivity;
import mobi.evmeria.getbaby.R;
import mobi.evmeria.getbaby.adapter.BackupFileAdapter;
import mobi.evmeria.getbaby.ads.AdManager;
import mobi.evmeria.getbaby.helper.Analytics;
import mobi.evmeria.getbaby.helper.BackupFileReader;
import mobi.evmeria.getbaby.helper.BackupRestorer;
import mobi.evmeria.getbaby.helper.FileUtils;
import mobi.evmeria.getbaby.model.IntHolder;
import mobi.evmeria.getbaby.obj.BackupFile;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BackupFilesActivity extends ParentActivity {

    /**
     * Shared by the adapter and the click handlers, which index it by list position. A successful
     * delete removes the entry here before notifying the adapter, so positions stay in step with
     * the rows.
     */
    private ArrayList<BackupFile> backupFiles;
    private BackupFileAdapter adapter;
    private ListView listView;
    private LinearLayout adLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.backup_files);

        // Paired with unregister in onDestroy so that onEventUpdateAd receives ad-refresh events
        // while the activity exists.
        EventBus.getDefault().register(this);

        Analytics.trackScreen(this,"备份文件列表页面");

        Toolbar toolbar= (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle( R.string.restore);
        toolbar.setTitleTextColor(getResources().getColor(R.color.toolbar_title_color));
        setSupportActionBar(toolbar);

        adLayout = (LinearLayout) findViewById(R.id.ad_layout);
        listView = (ListView) findViewById(R.id.listview);
        TextView position = (TextView) findViewById(R.id.position);

        setupItemClicks();
        position.setText(FileUtils.getBackupDir(this));
        BackupFileReader backupFileReader = new BackupFileReader(this);
        // The list is read once, here; afterwards only successful deletes change it.
        backupFiles = backupFileReader.listBackups(false);
        adapter = new BackupFileAdapter(this, backupFiles);
        listView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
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
                // The popup is anchored on the action view inside the tapped row, so it appears
                // beside that row.
                PopupMenu popMenu = new PopupMenu(BackupFilesActivity.this, view.findViewById(R.id.action));
                popMenu.getMenuInflater().inflate(R.menu.menu_restore, popMenu.getMenu());
                popMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.menu_delete:
                                confirmDelete(position);
                                break;
                            case R.id.menu_restore:
                                Analytics.trackEvent(BackupFilesActivity.this,"备份文件列表页面","轻点恢复","");
                                // The position captured at tap time picks the entry, and restore
                                // works from a File built from that entry's stored path.
                                BackupFile backupFile = backupFiles.get(position);
                                confirmRestore(new File(backupFile.getPath()));
                                break;
                        }
                        return true;
                    }
                });
                popMenu.show();
            }
        });
    }

    /**
     * The file is deleted only after the user confirms with OK; Cancel just closes the dialog.
     */
    private void confirmDelete(final int position) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(BackupFilesActivity.this);
        builder.setTitle(R.string.tip);
        builder.setMessage(R.string.confirm_delete);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Analytics.trackEvent(BackupFilesActivity.this,"备份文件列表页面","长按恢复","");
                BackupFile backupFile = backupFiles.get(position);
                File file = new File(backupFile.getPath());
                // The entry is removed only when File.delete returns true; otherwise the row stays
                // and a toast reports the failure. For example, deleting row 1 of 3 removes that
                // entry and refreshes the adapter, leaving two rows.
                if (file.delete()) {
                    backupFiles.remove(position);
                    adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(BackupFilesActivity.this, R.string.delete_failed, Toast.LENGTH_LONG).show();
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    private void confirmRestore(final File file) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.tip);
        builder.setMessage(R.string.restore_tip);
        builder.setPositiveButton(R.string.restore, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog is dismissed before the restore starts, and the restore itself is
                // left entirely to BackupRestorer.
                dialog.dismiss();
                BackupRestorer restorer = new BackupRestorer(BackupFilesActivity.this);
                restorer.restoreFromFile(file, false);
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    /**
     * Home and back share goToBackupSettings, and every menu selection is reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                goToBackupSettings();
                break;
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goToBackupSettings();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reopens the backup and restore screen explicitly and finishes this one, because that screen
     * finished itself when it opened this list.
     */
    private void goToBackupSettings() {
        Intent back = new Intent(this, BackupAndRestoreActivity.class);
        startActivity(back);
        finish();
    }

    /**
     * Runs on the main thread and refreshes the ad only for value 2, and only once adLayout
     * exists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventUpdateAd(IntHolder intHolder){
        if (adLayout != null) {
            if(intHolder.value == 2) updateAd();
        }
    }
}
