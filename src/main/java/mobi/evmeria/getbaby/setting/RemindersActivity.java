/*
 * Lists the period and ovulation reminders with their times and open state, and opens
 * ReminderEditActivity for the tapped one. Rows are rebuilt from the user setting on every resume,
 * so changes made in the editor show when the user comes back. Each pause writes the setting
 * through DbUtils and asks ReminderScheduler to schedule all reminders. Ads are resumed, loaded
 * and shown on resume, and refreshed again by EventBus events.
 */
package mobi.evmeria.getbaby.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zenlenix.utils.DateFormatUtils;

import java.util.ArrayList;

import mobi.evmeria.getbaby.ParentActivity;
import mobi.evmeria.getbaby.R;
import mobi.evmeria.getbaby.adapter.SettingAdapter;
import mobi.evmeria.getbaby.ads.AdManager;
import mobi.evmeria.getbaby.helper.Analytics;
import mobi.evmeria.getbaby.helper.CycleUtils;
import mobi.evmeria.getbaby.helper.DbUtils;
import mobi.evmeria.getbaby.helper.ReminderScheduler;
import mobi.evmeria.getbaby.model.IntHolder;
import mobi.evmeria.getbaby.obj.Notice;
import mobi.evmeria.getbaby.obj.Reminder;
import mobi.evmeria.getbaby.obj.ReminderUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RemindersActivity extends ParentActivity {

    private LinearLayout adLayout;

    private ListView listView;

    private ArrayList<Notice> items;
    private SettingAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting);
        Analytics.trackScreen(this, "提醒页面");
        EventBus.getDefault().register(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.reminders);
        toolbar.setTitleTextColor(getResources().getColor(R.color.toolbar_title_color));
        setSupportActionBar(toolbar);

        adLayout = (LinearLayout) findViewById(R.id.ad_layout);

        listView = (ListView) findViewById(R.id.listview);

        // Only the listener is set here; loadItems runs in onResume instead.
        setItemClickListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        AdManager.getInstance(this).resume();
        AdManager.getInstance(this).loadNativeAd();
        refreshAd();
        // Rebuilt after returning from ReminderEditActivity, so the edited time and open flag
        // appear.
        loadItems();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Runs on every pause, including when the editor opens. It writes the current setting
        // first, then schedules all reminders, and only then pauses the ads.
        DbUtils.getInstance().updateUserSetting(this, CycleUtils.getSetting(this));
        ReminderScheduler.getInstance().scheduleAll(this);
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

        Reminder periodReminder = CycleUtils.getSetting(this).getPeriodReminder();
        // Each row carries the label resource, the formatted time and the reminder's open flag.
        Notice periodNotice = new Notice(R.string.period_reminder, DateFormatUtils.getInstance().formatTime(this, locale, periodReminder.getHour(), periodReminder.getMinute()), periodReminder.isOpen());
        items.add(periodNotice);

        Reminder ovulationReminder = CycleUtils.getSetting(this).getOvulationReminder();
        Notice ovulationNotice = new Notice(R.string.ovulation_reminder, DateFormatUtils.getInstance().formatTime(this, locale, ovulationReminder.getHour(), ovulationReminder.getMinute()), ovulationReminder.isOpen());
        items.add(ovulationNotice);

        adapter = new SettingAdapter(this, items);
        listView.setAdapter(adapter);
    }


    private void setItemClickListener() {

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Notice notice = items.get(position);
                // Both rows open ReminderEditActivity with the matching request code in the "id"
                // extra, which the editor uses to choose the reminder.
                switch (notice.getId()) {
                    case R.string.period_reminder:
                        Analytics.trackEvent(RemindersActivity.this, "提醒页面", "经期提醒", null);
                        Intent intent = new Intent(RemindersActivity.this, ReminderEditActivity.class);
                        intent.putExtra("id", ReminderUtil.getPeriodRequestCode());
                        startActivity(intent);
                        break;
                    case R.string.ovulation_reminder:
                        Analytics.trackEvent(RemindersActivity.this, "提醒页面", "排卵日提醒", null);
                        intent = new Intent(RemindersActivity.this, ReminderEditActivity.class);
                        intent.putExtra("id", ReminderUtil.getOvulationRequestCode());
                        startActivity(intent);
                        break;
                }
            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        // Every menu item is reported as handled, but only home does anything.
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventUpdateAd(IntHolder holder) {
        // Only events carrying 2 trigger an ad refresh; other IntHolder values are ignored.
        if (adLayout != null && holder.value == 2) {
            refreshAd();
        }
    }
}
