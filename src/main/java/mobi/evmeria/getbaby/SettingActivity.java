/*
 * Builds the settings screen as a list of Notice rows and routes taps on them to sub-screens,
 * pickers, the store page, feedback or the record export. loadSettingItems reads the current
 * values into settingItems and hands that list to a SettingAdapter: period and cycle length from
 * PeriodCalculator, language and date format from the stored setting, and the app version. The
 * click handler reads back from the same list by position. Picker edits are written to the setting
 * through DbUtils and patched into their row in place, while PeriodLengthActivity edits come back
 * through onActivityResult and rebuild the whole list. Leaving by back or toolbar home starts
 * MainActivity and finishes this screen, and ads are driven from the lifecycle and an EventBus
 * event.
 */
package mobi.evmeria.getbaby;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;

import com.zenlenix.utils.DateFormatUtils;
import com.zenlenix.utils.FeedbackUtils;
import com.zenlenix.utils.MarketUtils;
import com.zenlenix.utils.MoreAppUtils;
import mobi.evmeria.getbaby.adapter.PeriodCalculator;
import mobi.evmeria.getbaby.adapter.SettingAdapter;
import mobi.evmeria.getbaby.ads.AdManager;
import mobi.evmeria.getbaby.model.IntHolder;
import mobi.evmeria.getbaby.helper.Analytics;
import mobi.evmeria.getbaby.helper.CycleUtils;
import mobi.evmeria.getbaby.helper.DbUtils;
import mobi.evmeria.getbaby.helper.LocaleUtils;
import mobi.evmeria.getbaby.helper.PermissionHelper;
import mobi.evmeria.getbaby.helper.RecordExporter;
import mobi.evmeria.getbaby.obj.Notice;
import mobi.evmeria.getbaby.setting.BackupAndRestoreActivity;
import mobi.evmeria.getbaby.setting.PeriodLengthActivity;
import mobi.evmeria.getbaby.setting.PrivacyPolicyActivity;
import mobi.evmeria.getbaby.setting.RemindersActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingActivity extends ParentActivity {
    /**
     * Shared by both length editors, and onActivityResult matches only this value, so either
     * editor returning RESULT_OK triggers a full reload; being a constant, it can serve as a
     * switch case label.
     */
    private final int requestCode = 0;
    private ListView listView;
    private LinearLayout adLayout;
    /**
     * Row models in display order; the click listener indexes this list with the ListView
     * position, so it must stay the same list the current adapter was built from.
     */
    private ArrayList<Notice> settingItems;
    private SettingAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting);
        Analytics.trackScreen(this, "设置页面");

        // Paired with unregister in onDestroy, so onEventUpdateAd receives events for the whole
        // life of the activity, including while it is paused.
        EventBus.getDefault().register(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.setting);
        toolbar.setTitleTextColor(getResources().getColor(R.color.toolbar_title_color));
        setSupportActionBar(toolbar);

        adLayout = (LinearLayout) findViewById(R.id.ad_layout);
        listView = (ListView) findViewById(R.id.listview);
        // Rows are loaded before the listener is installed; the listener reads settingItems at
        // click time, so a later reload is picked up without attaching it again.
        loadSettingItems();
        setupItemClicks();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the foreground resumes the shared ad manager, requests a native ad and
        // attaches the banner to adLayout again.
        AdManager.getInstance(this).resume();
        AdManager.getInstance(this).loadNativeAd();
        showBanner();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the resume call in onResume.
        AdManager.getInstance(this).pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void showBanner() {
        // findViewById yields null when the layout has no ad_layout view, and then the banner is
        // skipped instead of failing.
        if (adLayout != null) {
            AdManager.getInstance(this).showIn(adLayout);
        }
    }

    /**
     * Rebuilds every row and installs a new adapter, so it can run again after a length edit; each
     * row's second argument is the value text shown with its title, empty for rows that only open
     * something.
     */
    public void loadSettingItems() {
        // A new calculator reads the sorted period records when it is built, so the lengths
        // include edits saved since the last load.
        PeriodCalculator calculator = new PeriodCalculator(this);
        // Length rows show the number, a space and the lowercased days string, so a period length
        // of 5 reads as 5 followed by that word.
        settingItems = new ArrayList<Notice>();
        //Period length
        Notice periodLength = new Notice(R.string.period_length, calculator.getPeriodLength() + " " + getString(R.string.days).toLowerCase());
        periodLength.setIcon(R.drawable.icon_period);
        settingItems.add(periodLength);

        //Cycle length
        Notice cycleLength = new Notice(R.string.cycle_length, calculator.getCycleLength() + " " + getString(R.string.days).toLowerCase());
        cycleLength.setIcon(R.drawable.ic_update_black_24dp);
        settingItems.add(cycleLength);

        //Backup & Restore
        Notice backupRestore = new Notice(R.string.backup_and_restore, "");
        backupRestore.setIcon(R.drawable.ic_import_export_black_24dp);
        settingItems.add(backupRestore);

        //Reminders
        Notice reminders = new Notice(R.string.reminders, "");
        reminders.setIcon(R.drawable.ic_add_alert_black_24dp);
        settingItems.add(reminders);

        //Export records
        Notice exportRecord = new Notice(R.string.export_record, "");
        exportRecord.setIcon(R.drawable.ic_backup_black_24dp);
        settingItems.add(exportRecord);

        //Feedback
        Notice feedback = new Notice(R.string.feedback, "");
        feedback.setIcon(R.drawable.ic_feedback_black_24dp);
        settingItems.add(feedback);

        //Rate us
        Notice rate = new Notice(R.string.rate_us, "");
        rate.setIcon(R.drawable.ic_thumb_up_black_24dp);
        settingItems.add(rate);

        //Language
        String languageName = locale.getDisplayLanguage();
        // Index 0 shows the current locale's display language; any other index reads the same name
        // array the language picker offers, so the row text matches the picker's checked entry.
        if (CycleUtils.getSetting(this).getLanguageIndex() != 0) {
            languageName = LocaleUtils.getLanguageNames(this)[CycleUtils.getSetting(this).getLanguageIndex()];
        }
        Notice languages = new Notice(R.string.language, languageName);
        languages.setIcon(R.drawable.ic_language_black_24dp);
        settingItems.add(languages);

        //日期格式
        String dateFormat = DateFormatUtils.getInstance().formatDate(this, locale, System.currentTimeMillis(), CycleUtils.getSetting(this).getDateFormat());
        // The value shown is today's date rendered in the stored format index, so the row displays
        // a sample date instead of a pattern.
        Notice dateFormatNotice = new Notice(R.string.date_format, dateFormat);
        dateFormatNotice.setIcon(R.drawable.ic_schedule_black_24dp);
        settingItems.add(dateFormatNotice);

        //Privacy policy
        Notice privacyPolicy = new Notice(R.string.privacy_policy, "");
        privacyPolicy.setIcon(R.drawable.ic_remove_red_eye_black_24dp);
        settingItems.add(privacyPolicy);

        //Version
        try {
            // getPackageInfo can throw; the catch below then leaves out only the version row, and
            // the adapter is still built from the rest of the list.
            String versionName = getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
            Notice version = new Notice(R.string.version, "" + versionName);
            version.setIcon(R.drawable.ic_info_outline_black_24dp);
            // The version row sets its sound flag and sets repeating to the opposite of
            // hasNewerVersion for the "get_baby" key, and SettingAdapter receives these flags with
            // the row.
            version.setSound(true);
            boolean hasNewVersion = MoreAppUtils.getInstance().hasNewerVersion(this, "get_baby");
            version.setRepeating(!hasNewVersion);
            settingItems.add(version);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A new adapter replaces any earlier one, so a reload shows fresh values without notifying
        // the old adapter.
        adapter = new SettingAdapter(this, settingItems);
        listView.setAdapter(adapter);
    }

    /**
     * List item click listeners
     */
    public void setupItemClicks() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes settingItems directly, which holds because the adapter was
                // built from this same list.
                final Notice item = settingItems.get(position);
                // Rows are matched by the string resource id they were built with, not by
                // position, so reordering rows in loadSettingItems needs no change here; an id
                // with no case does nothing.
                switch (item.getId()) {
                    case R.string.version:
                        Analytics.trackEvent(SettingActivity.this, "设置页面", "点击版本号", "");
                        // Version and rate-us both open the store for the package that
                        // MoreAppUtils resolves for "get_baby".
                        MarketUtils.getInstance().goMarket(SettingActivity.this, MoreAppUtils.getInstance().getRedirectPackage(SettingActivity.this, "get_baby"));
                        break;

                    case R.string.privacy_policy:
                        Intent intent = new Intent(SettingActivity.this, PrivacyPolicyActivity.class);
                        startActivity(intent);
                        break;

                    case R.string.language:
                        Analytics.trackScreen(SettingActivity.this, "设置页面/点击切换语言");
                        AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
                        builder.setTitle(getString(R.string.language));
                        // The checked entry is the stored language index, which is also the index
                        // into the name array that loadSettingItems reads.
                        builder.setSingleChoiceItems(LocaleUtils.getLanguageNames(SettingActivity.this), CycleUtils.getSetting(SettingActivity.this).getLanguageIndex(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Picking the entry that is already selected only dismisses the
                                // dialog; a new choice is stored on the in-memory setting,
                                // persisted through DbUtils and shown on the row, and then
                                // returnToMain starts MainActivity and finishes this screen.
                                if (which != CycleUtils.getSetting(SettingActivity.this).getLanguageIndex()) {
                                    CycleUtils.getSetting(SettingActivity.this).setLanguageIndex(which);
                                    DbUtils.getInstance().updateUserSetting(SettingActivity.this, CycleUtils.getSetting(SettingActivity.this));
                                    item.setText(LocaleUtils.getLanguageNames(SettingActivity.this)[which]);
                                    adapter.notifyDataSetChanged();
                                    returnToMain();
                                }
                                dialog.dismiss();
                            }
                        });
                        builder.show();
                        break;

                    case R.string.feedback:
                        Analytics.trackEvent(SettingActivity.this, "设置页面", "点击反馈", "");
                        (new FeedbackUtils()).sendFeedback(SettingActivity.this, getString(R.string.app_name), CycleUtils.getServiceEmail());
                        break;

                    case R.string.rate_us:
                        Analytics.trackEvent(SettingActivity.this, "设置页面", "点击评价我们", "");
                        MarketUtils.getInstance().goMarket(SettingActivity.this, MoreAppUtils.getInstance().getRedirectPackage(SettingActivity.this, "get_baby"));
                        break;

                    case R.string.reminders:
                        Analytics.trackEvent(SettingActivity.this, "设置页面", "点击通知", "");
                        Intent remindersIntent = new Intent(SettingActivity.this, RemindersActivity.class);
                        startActivity(remindersIntent);
                        break;

                    case R.string.export_record:
                        // Export builds a RecordExporter with the activity's current locale and
                        // runs it straight from the click; nothing on this screen changes
                        // afterwards.
                        RecordExporter exporter = new RecordExporter(SettingActivity.this, locale);
                        exporter.exportData();
                        break;

                    case R.string.cycle_length:
                        Intent adjustCycleLength = new Intent(SettingActivity.this, PeriodLengthActivity.class);
                        // The "model" extra selects which length PeriodLengthActivity edits: 1
                        // here for cycle length, 0 below for period length, and both use the same
                        // requestCode.
                        adjustCycleLength.putExtra("model", 1);
                        startActivityForResult(adjustCycleLength, requestCode);
                        break;

                    case R.string.period_length:
                        Intent adjustPeriodLength = new Intent(SettingActivity.this, PeriodLengthActivity.class);
                        adjustPeriodLength.putExtra("model", 0);
                        startActivityForResult(adjustPeriodLength, requestCode);
                        break;

                    case R.string.backup_and_restore:
                        // When this call returns false nothing opens here;
                        // onRequestPermissionsResult opens the screen once request code 1 comes
                        // back granted.
                        if (PermissionHelper.getInstance().requestStoragePermission(SettingActivity.this)) {
                            openBackupAndRestore();
                        }
                        break;

                    case R.string.date_format:

                        Analytics.trackEvent(SettingActivity.this, "设置页面", "点击日期格式", "");

                        AlertDialog.Builder dateFormatBuilder = new AlertDialog.Builder(SettingActivity.this);
                        dateFormatBuilder.setTitle(R.string.select_date_format_title);
                        // Choices are today's date in each format from getDateSamples, and the
                        // stored format value doubles as the checked index, so format values must
                        // match positions in that sample array.
                        dateFormatBuilder.setSingleChoiceItems(DateFormatUtils.getInstance().getDateSamples(SettingActivity.this, locale),
                                CycleUtils.getSetting(SettingActivity.this).getDateFormat(), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Dismissing first closes the dialog even when the same
                                        // format is picked; only a different choice is persisted,
                                        // and its row text is recomputed in place without
                                        // reloading the list.
                                        dialog.dismiss();
                                        if (which != CycleUtils.getSetting(SettingActivity.this).getDateFormat()) {
                                            CycleUtils.getSetting(SettingActivity.this).setDateFormat(which);
                                            DbUtils.getInstance().updateUserSetting(SettingActivity.this, CycleUtils.getSetting(SettingActivity.this));
                                            item.setText(DateFormatUtils.getInstance().formatDate(SettingActivity.this, locale, System.currentTimeMillis(), CycleUtils.getSetting(SettingActivity.this).getDateFormat()));
                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                                });
                        dateFormatBuilder.show();
                        break;

                }
            }
        });
    }

    private void openBackupAndRestore() {
        Analytics.trackEvent(SettingActivity.this, "设置页面", "点击备份和恢复", "");
        Intent intent = new Intent(SettingActivity.this, BackupAndRestoreActivity.class);
        startActivity(intent);
        // Finishing after the start takes settings off the back stack, so leaving backup and
        // restore does not return here.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                // Toolbar home takes the same path as the back key.
                returnToMain();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed so that the default finish is replaced by returnToMain, which starts
        // MainActivity instead of only closing this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            returnToMain();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Starts MainActivity with a plain intent and finishes; used for back, home and after a
     * language change.
     */
    private void returnToMain() {
        Intent intent = new Intent(SettingActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onActivityResult(int code, int resultCode, Intent data) {
        super.onActivityResult(code, resultCode, data);
        switch (code) {
            case requestCode:
                // Only RESULT_OK acts; a cancelled length editor leaves the list as it is, while
                // OK rebuilds every row from the stored values.
                if (resultCode == RESULT_OK) {
                    loadSettingItems();
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Request code 1 is handled as the storage request behind backup and restore; only the
            // first result is checked, and an empty array, as on a cancelled request, counts as
            // denied and shows the denial dialog.
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openBackupAndRestore();
                } else {
                    PermissionHelper.getInstance().showPermissionDeniedDialog(this);
                }
                // Returning here keeps code 1 from also reaching the superclass.
                return;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * MAIN delivery is needed because the handler touches views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventUpdateAd(IntHolder intHolder) {
        if (adLayout == null) {
            return;
        }
        // Only value 2 re-shows the banner; any other value is ignored by this screen.
        switch (intHolder.value) {
            case 2:
                showBanner();
                break;
        }
    }
}
