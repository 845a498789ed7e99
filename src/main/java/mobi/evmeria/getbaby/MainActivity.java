/*
 * Drives the home screen. It reads the stored cycle through a PeriodCalculator and shows today's
 * chance, the next period and next ovulation dates, and a button label that depends on whether
 * today falls inside a recorded period. onCreate wires the click targets and schedules reminders;
 * on an empty store it either restores the first listed backup or opens the new-period dialog.
 * onResume then rebuilds the calculator and redraws everything through refreshStatus. Each dialog
 * gets a callback that calls refreshStatus again, so edits show at once. The back key tears down
 * caches and ads and may start the auto-backup service.
 */
package mobi.evmeria.getbaby;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlenix.utils.AppUtils;
import com.zenlenix.utils.DateFormatUtils;
import com.zenlenix.utils.RateUsUtils;
import com.ads.nativeview.remote.AdConfigFetcher;

import java.io.File;
import java.util.ArrayList;

import mobi.evmeria.getbaby.adapter.PeriodCalculator;
import mobi.evmeria.getbaby.ads.AdManager;
import mobi.evmeria.getbaby.dialog.EditPeriodDialog;
import mobi.evmeria.getbaby.helper.Analytics;
import mobi.evmeria.getbaby.helper.BackupFileReader;
import mobi.evmeria.getbaby.helper.BackupRestorer;
import mobi.evmeria.getbaby.helper.CycleUtils;
import mobi.evmeria.getbaby.helper.DbUtils;
import mobi.evmeria.getbaby.helper.IconCache;
import mobi.evmeria.getbaby.helper.PeriodDialog;
import mobi.evmeria.getbaby.helper.PermissionHelper;
import mobi.evmeria.getbaby.helper.ReminderScheduler;
import mobi.evmeria.getbaby.helper.ResourceCache;
import mobi.evmeria.getbaby.listener.Callback;
import mobi.evmeria.getbaby.obj.BackupFile;
import mobi.evmeria.getbaby.obj.BloodRecord;
import mobi.evmeria.getbaby.service.AutoBackupService;

public class MainActivity extends ParentActivity implements View.OnClickListener {

    private TextView periodStateView;
    private TextView todayChanceView;
    private TextView nextPeriodView;
    private TextView nextOvulationView;
    /**
     * Rebuilt from stored data by every refreshStatus call; onClick reads it and relies on
     * onResume having run refreshStatus first.
     */
    private PeriodCalculator calculator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        Analytics.trackScreen(this, "首页");

        LinearLayout periodStartLayout = (LinearLayout) findViewById(R.id.period_start);
        periodStartLayout.setOnClickListener(this);
        periodStateView = (TextView) findViewById(R.id.period_state);
        todayChanceView = (TextView) findViewById(R.id.today_chance);
        nextPeriodView = (TextView) findViewById(R.id.next_period);
        nextOvulationView = (TextView) findViewById(R.id.next_ovulation);

        RelativeLayout calendarLayout = (RelativeLayout) findViewById(R.id.calendar_layout);
        calendarLayout.setOnClickListener(this);
        RelativeLayout periodLayout = (RelativeLayout) findViewById(R.id.period_log_layout);
        periodLayout.setOnClickListener(this);
        RelativeLayout settingLayout = (RelativeLayout) findViewById(R.id.setting_layout);
        settingLayout.setOnClickListener(this);

        // The rate-us helper and reminder scheduling are invoked on every creation of this screen,
        // before the backup check.
        new RateUsUtils().showRateDialog(this);
        ReminderScheduler.getInstance().scheduleAll(this);

        // The first-run period dialog opens only when no backup was restored and the settings
        // still hold no periods; when restoreLatestBackup returns true the dialog is skipped.
        if (!restoreLatestBackup()) {
            if (CycleUtils.getSetting(this).getPeriods().size() == 0) {
                // Assigned here so the dialog has a calculator before onResume creates its own.
                calculator = new PeriodCalculator(this);
                PeriodDialog periodDialog = new PeriodDialog();
                periodDialog.showPeriodDialog(this, calculator, new Callback() {
                    @Override
                    public void execute() {
                        refreshStatus();
                    }
                });
            }
        }

        AdConfigFetcher.getInstance().fetchConfig(this, "http://config.example/config/baby.php");

        AdManager.getInstance(this).loadBannerAd();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshStatus();
    }

    private void refreshStatus() {
        calculator = new PeriodCalculator(this);
        // Today's start-of-day time is the reference for the status lookup and for the day counts
        // below, so a date falling on today gives a difference of exactly 0 in describeCycleDate.
        long today = CycleUtils.getTodayStartMillis();
        int status = calculator.getDayStatus(today);
        // Status 1, 2, 7, 8 (period days) and 6 show "safe", 3 and 4 show "boy", 5 shows "girl",
        // and 0 shows "unknown".
        switch (status) {
            case 0:
                todayChanceView.setTextColor(ResourceCache.getAppResources(this).getColor(R.color.title_color));
                todayChanceView.setText(R.string.unknown);
                break;
            case 1:
            case 2:
            case 7:
            case 8:
                todayChanceView.setTextColor(ResourceCache.getAppResources(this).getColor(R.color.title_color));
                todayChanceView.setText(R.string.safe);
                break;
            case 3:
                todayChanceView.setTextColor(ResourceCache.getAppResources(this).getColor(R.color.boy_color));
                todayChanceView.setText(R.string.boy);
                break;
            case 4:
                todayChanceView.setTextColor(ResourceCache.getAppResources(this).getColor(R.color.boy_color));
                todayChanceView.setText(R.string.boy);
                break;
            case 5:
                todayChanceView.setTextColor(ResourceCache.getAppResources(this).getColor(R.color.girl_color));
                todayChanceView.setText(R.string.girl);
                break;
            case 6:
                todayChanceView.setTextColor(ResourceCache.getAppResources(this).getColor(R.color.title_color));
                todayChanceView.setText(R.string.safe);
                break;
        }

        // A date of 0 from the calculator is shown as unknown by describeCycleDate.
        nextPeriodView.setText(describeCycleDate(calculator.getNextPeriod(), today));
        nextOvulationView.setText(describeCycleDate(calculator.getNextOvulation(), today));

        // The button label follows the same branches onClick uses to pick a dialog. No period
        // record today with status 1 gives edit, and no record otherwise gives start. A record
        // with zero blood days gives end, and any other record gives edit.
        BloodRecord currentRecord = calculator.findPeriodAt(today);
        if (currentRecord == null) {
            int todayStatus = calculator.getDayStatus(CycleUtils.getTodayStartMillis());
            if (todayStatus == 1) {
                periodStateView.setText(getString(R.string.edit));
            } else {
                periodStateView.setText(getString(R.string.start));
            }
        } else {
            if (currentRecord.getBloodDays() == 0) {
                periodStateView.setText(getString(R.string.end));
            } else {
                periodStateView.setText(getString(R.string.edit));
            }
        }
    }

    /**
     * Formats a date as month and day, using the user's date format and the locale set by
     * ParentActivity, followed by a bracketed distance from today. A date of 0 yields unknown, and
     * an equal date yields the lowercased today string. Otherwise the difference is divided by
     * CycleUtils.getDayMillis() with integer truncation. A difference of three such units gives 3
     * and the plural days_left text, while exactly one unit picks the singular day_left text.
     */
    private String describeCycleDate(long dateMillis, long todayMillis) {
        StringBuilder sb = new StringBuilder();

        if (dateMillis == 0) {
            sb.append(getString(R.string.unknown));
        } else {
            sb.append(DateFormatUtils.getInstance().formatMonthDay(this, locale, dateMillis, CycleUtils.getSetting(this).getDateFormat()));
            sb.append(" (");
            if (dateMillis - todayMillis == 0) {
                sb.append(getString(R.string.today).toLowerCase());
            } else {
                // The cast comes after the division, so only the whole count is kept; a negative
                // difference produces a negative count.
                int daysLeft = (int) ((dateMillis - todayMillis) / CycleUtils.getDayMillis());
                if (daysLeft == 1) {
                    sb.append(getString(R.string.day_left, daysLeft));
                } else {
                    sb.append(getString(R.string.days_left, daysLeft));
                }
            }
            sb.append(")");
        }

        return sb.toString();
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.calendar_layout:
                Analytics.trackEvent(this, "首页", "点击日历按钮", "");
                intent = new Intent(this, CalendarActivity.class);
                startActivity(intent);
                break;
            case R.id.period_start: {
                Analytics.trackEvent(this, "首页", "点击经期开始按钮", "");
                long today = CycleUtils.getTodayStartMillis();
                // Same record and status checks as refreshStatus, so the dialog opened here
                // matches the label the button shows.
                BloodRecord record = calculator.findPeriodAt(today);
                if (record == null) {
                    int todayStatus = calculator.getDayStatus(CycleUtils.getTodayStartMillis());
                    if (todayStatus == 1) {
                        EditPeriodDialog periodDialog = new EditPeriodDialog();
                        periodDialog.show(this, calculator, 0, new Callback() {
                            @Override
                            public void execute() {
                                refreshStatus();
                            }
                        });
                    } else {
                        PeriodDialog periodDialog = new PeriodDialog();
                        periodDialog.showPeriodDialog(this, calculator, new Callback() {
                            @Override
                            public void execute() {
                                refreshStatus();
                            }
                        });
                    }
                } else {
                    EditPeriodDialog periodDialog = new EditPeriodDialog();
                    periodDialog.show(this, calculator, 0, new Callback() {
                        @Override
                        public void execute() {
                            refreshStatus();
                        }
                    });
                }
                break;
            }
            case R.id.period_log_layout:
                Analytics.trackEvent(this, "首页", "点击经期记录列表", "");
                intent = new Intent(this, PeriodLogActivity.class);
                startActivity(intent);
                break;
            case R.id.setting_layout:
                Analytics.trackEvent(this, "首页", "点击设置按钮", "");
                intent = new Intent(this, SettingActivity.class);
                startActivity(intent);
                // Finishing here means this instance is not kept on the back stack behind the
                // settings screen.
                finish();
                break;
        }
    }

    // Restores the newest backup file when no data has been stored yet
    private boolean restoreLatestBackup() {
        // Both guards must hold: the database has no record and the settings hold no periods. The
        // first entry of listBackups(false) is then restored with true as the second argument, and
        // true is returned so onCreate skips the first-run dialog. An empty backup list falls
        // through to false.
        if (!DbUtils.getInstance().hasRecord(this)) {
            if (CycleUtils.getSetting(this).getPeriods().size() == 0) {
                BackupFileReader backupFileReader = new BackupFileReader(this);
                ArrayList<BackupFile> backupFiles = backupFileReader.listBackups(false);
                if (backupFiles.size() != 0) {
                    BackupFile latestBackup = backupFiles.get(0);
                    BackupRestorer backupRestorer = new BackupRestorer(this);
                    backupRestorer.restoreFromFile(new File(latestBackup.getPath()), true);
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is fully handled here: it closes the progress dialog, clears the icon
        // cache, destroys the shared ad manager and finishes. It then starts AutoBackupService
        // only when storage permission is held. Returning true keeps the default back handling
        // from also running.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AppUtils.destroyProgressDialog(this);
            IconCache.clearCache();
            AdManager.getInstance(this).destroy();
            this.finish();
            if (PermissionHelper.getInstance().hasStoragePermission(this)) {
                Intent backupIntent = new Intent();
                backupIntent.setClass(this, AutoBackupService.class);
                startService(backupIntent);
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
