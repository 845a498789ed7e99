/*
 * Edits one reminder, period or ovulation, chosen by the request code in the "id" intent extra.
 * onCreate picks the matching Reminder from the user setting, marks it open and builds a list of
 * rows: time, message and days in advance. Tapping a row opens a dialog that writes straight into
 * that Reminder, updates the row's text and redraws the list. This screen never writes to the
 * database; Save and home only close it. RemindersActivity writes the setting and reschedules
 * reminders in its own onPause.
 */
package mobi.evmeria.getbaby.setting;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TimePicker;

import com.zenlenix.utils.DateFormatUtils;
import com.zenlenix.utils.DatePickerUtils;

import java.util.ArrayList;

import mobi.evmeria.getbaby.ParentActivity;
import mobi.evmeria.getbaby.R;
import mobi.evmeria.getbaby.adapter.SettingAdapter;
import mobi.evmeria.getbaby.ads.AdManager;
import mobi.evmeria.getbaby.helper.Analytics;
import mobi.evmeria.getbaby.helper.CycleUtils;
import mobi.evmeria.getbaby.model.IntHolder;
import mobi.evmeria.getbaby.obj.Notice;
import mobi.evmeria.getbaby.obj.Reminder;
import mobi.evmeria.getbaby.obj.ReminderUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ReminderEditActivity extends ParentActivity {

    /**
     * Item id of the Save action added in onCreateOptionsMenu.
     */
    private final int saveMenuId = 1;

    /**
     * Request code from the "id" extra. It selects which reminder is edited, the title, and which
     * advance-days row is added.
     */
    private int reminderId;
    /**
     * The Reminder taken from the user setting. Every dialog writes into this object directly.
     */
    private Reminder reminderConfig;

    private LinearLayout adLayout;

    private ListView listView;

    private ArrayList<Notice> items;
    private SettingAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting);
        Analytics.trackScreen(this, "提醒编辑页面");
        EventBus.getDefault().register(this);

        reminderId = getIntent().getIntExtra("id", 0);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Only the period and ovulation request codes are handled. For any other id,
        // reminderConfig stays null, so the setOpen call below needs one of these two codes.
        if (reminderId == ReminderUtil.getPeriodRequestCode()) {
            toolbar.setTitle(R.string.period_reminder);
            reminderConfig = CycleUtils.getSetting(this).getPeriodReminder();
        } else if (reminderId == ReminderUtil.getOvulationRequestCode()) {
            toolbar.setTitle(R.string.ovulation_reminder);
            reminderConfig = CycleUtils.getSetting(this).getOvulationReminder();
        }
        toolbar.setTitleTextColor(getResources().getColor(R.color.toolbar_title_color));
        setSupportActionBar(toolbar);

        // Opening the editor turns the reminder on.
        reminderConfig.setOpen(true);

        adLayout = (LinearLayout) findViewById(R.id.ad_layout);

        listView = (ListView) findViewById(R.id.listview);

        loadItems();
        setItemClickListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        AdManager.getInstance(this).resume();
        AdManager.getInstance(this).loadNativeAd();
        refreshAd();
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

    private void refreshAd() {
        if (adLayout != null)
            AdManager.getInstance(this).showIn(adLayout);
    }

    private void loadItems() {
        items = new ArrayList<>();

        // Rows are added in a fixed order: time, message, then one advance-days row whose label
        // depends on the reminder type. Each Notice is keyed by its label string resource, which
        // the click handler switches on.
        Notice time = new Notice(R.string.notification_time, DateFormatUtils.getInstance().formatTime(this, locale, reminderConfig.getHour(), reminderConfig.getMinute()));
        items.add(time);

        // Shows the message as ReminderUtil.resolveMessage renders it. The edit dialog instead
        // starts from the raw getMsg value.
        Notice text = new Notice(R.string.notification_text, ReminderUtil.resolveMessage(this, reminderConfig));
        items.add(text);

        if (reminderId == ReminderUtil.getPeriodRequestCode()) {
            Notice periodRemind = new Notice(R.string.how_many_days_remind_yourself_period, formatAdvanceDays());
            items.add(periodRemind);
        } else if (reminderId == ReminderUtil.getOvulationRequestCode()) {
            Notice ovulationRemind = new Notice(R.string.how_many_days_remind_yourself_ovulation, formatAdvanceDays());
            items.add(ovulationRemind);
        }

        adapter = new SettingAdapter(this, items);
        listView.setAdapter(adapter);
    }


    private void setItemClickListener() {

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, final long id) {
                // Each dialog's confirm path updates reminderConfig, then the clicked Notice's
                // text, then calls notifyDataSetChanged so the row redraws with the new value.
                final Notice notice = items.get(position);
                switch (notice.getId()) {
                    case R.string.notification_text:
                        Analytics.trackEvent(ReminderEditActivity.this, "提醒编辑页面", "通知内容", "");
                        AlertDialog.Builder eventDialog = new AlertDialog.Builder(ReminderEditActivity.this);
                        eventDialog.setTitle(getString(R.string.notification_text));
                        View editView = LayoutInflater.from(ReminderEditActivity.this).inflate(R.layout.edit_text_name, null);
                        final AppCompatEditText text = (AppCompatEditText) editView.findViewById(R.id.edit_text);
                        // The edit box starts from the stored message, not the rendered text. OK
                        // stores whatever was typed, including an empty string.
                        text.setText(reminderConfig.getMsg());
                        text.setMinLines(2);
                        eventDialog.setView(editView);
                        eventDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                reminderConfig.setMsg(text.getText().toString());
                                notice.setText(ReminderUtil.resolveMessage(ReminderEditActivity.this, reminderConfig));
                                adapter.notifyDataSetChanged();
                            }
                        });
                        eventDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        eventDialog.show();
                        break;
                    case R.string.notification_time:
                        Analytics.trackEvent(ReminderEditActivity.this, "提醒编辑页面", "通知时间", "");
                        AlertDialog.Builder timerDialog = new AlertDialog.Builder(ReminderEditActivity.this);
                        timerDialog.setTitle(R.string.set_time);
                        final TimePicker timePicker = new TimePicker(ReminderEditActivity.this);
                        DatePickerUtils.setDivider(ReminderEditActivity.this, timePicker, getResources().getDrawable(R.color.actionbar_backg_color));
                        // The picker opens at the stored time in 24-hour view. Set copies its hour
                        // (0 to 23) and minute back, e.g. 18:30 stores hour 18 and minute 30.
                        timePicker.setIs24HourView(true);
                        timePicker.setCurrentHour(reminderConfig.getHour());
                        timePicker.setCurrentMinute(reminderConfig.getMinute());
                        timerDialog.setView(timePicker);
                        timerDialog.setPositiveButton(R.string.set, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                reminderConfig.setHour(timePicker.getCurrentHour());
                                reminderConfig.setMinute(timePicker.getCurrentMinute());
                                notice.setText(DateFormatUtils.getInstance().formatTime(ReminderEditActivity.this, ParentActivity.locale, reminderConfig.getHour(), reminderConfig.getMinute()));
                                adapter.notifyDataSetChanged();
                            }
                        });
                        // A null listener still lets Cancel close the dialog with no change.
                        timerDialog.setNegativeButton(R.string.cancel, null);
                        timerDialog.show();
                        break;
                    case R.string.how_many_days_remind_yourself_period:
                    case R.string.how_many_days_remind_yourself_ovulation:
                        Analytics.trackEvent(ReminderEditActivity.this, "提醒编辑页面", "提前多少天", "");
                        String day = getString(R.string.days).toLowerCase();
                        // The choices are 1, 2 and 3 days, so position p means p + 1 days ahead.
                        final String[] array = new String[]{"1 " + getString(R.string.day).toLowerCase(), "2 " + day, "3 " + day};
                        AlertDialog.Builder remindDialog = new AlertDialog.Builder(ReminderEditActivity.this);
                        // The title defaults to the clicked row's label resource. The checks below
                        // replace it only when the row id equals one of the request codes.
                        remindDialog.setTitle(notice.getId());
                        if (id == ReminderUtil.getPeriodRequestCode()) {
                            remindDialog.setTitle(getString(R.string.how_many_days_remind_yourself_period));
                        } else if (id == ReminderUtil.getOvulationRequestCode()) {
                            remindDialog.setTitle(getString(R.string.how_many_days_remind_yourself_ovulation));
                        }
                        // The preselected position is aheadDays - 1, e.g. 2 days checks the second
                        // choice. Picking the entry that is already checked changes nothing, and
                        // any pick closes the dialog.
                        remindDialog.setSingleChoiceItems(array, reminderConfig.getAheadDays() - 1, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which != reminderConfig.getAheadDays() - 1) {
                                    reminderConfig.setAheadDays(which + 1);
                                    notice.setText(formatAdvanceDays());
                                    adapter.notifyDataSetChanged();
                                }
                                dialog.dismiss();
                            }
                        });
                        remindDialog.show();
                        break;
                }
            }
        });
    }

    /**
     * The singular day resource is used only for exactly 1; 2 and 3 use the plural days resource.
     */
    private String formatAdvanceDays() {
        if (reminderConfig.getAheadDays() == 1)
            return reminderConfig.getAheadDays() + " " + getString(R.string.day).toLowerCase();
        return reminderConfig.getAheadDays() + " " + getString(R.string.days).toLowerCase();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The save item is from onCreateOptionsMenu. It and home both just close the screen and
            // consume the event.
            case saveMenuId:
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Always shown as a check icon; onOptionsItemSelected treats it like home.
        MenuItem item = menu.add(Menu.NONE, saveMenuId, Menu.NONE, R.string.save);
        item.setIcon(R.drawable.ic_check_white_24dp);
        MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventUpdateAd(IntHolder holder) {
        // Only events carrying 2 trigger an ad refresh.
        if (adLayout != null && holder.value == 2) {
            refreshAd();
        }
    }
}
