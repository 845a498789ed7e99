/*
 * Lists the recorded periods and shows the average period and cycle lengths above them, with a
 * floating button to add a period and a native ad area. reloadPeriods is the central refresh: it
 * builds a fresh PeriodCalculator, reads the period list from the settings, binds a new adapter
 * and updates the summary. It runs on every resume and from every dialog callback. Tapping a row
 * opens a popup to edit or delete that entry, and deletion saves the settings and reschedules
 * reminders. The EventBus subscription lives from onCreate to onDestroy and redraws the ad on an
 * IntHolder carrying 2.
 */
package mobi.evmeria.getbaby;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import mobi.evmeria.getbaby.adapter.PeriodLogAdapter;
import mobi.evmeria.getbaby.ads.AdManager;
import mobi.evmeria.getbaby.dialog.EditPeriodDialog;
import mobi.evmeria.getbaby.helper.Analytics;
import mobi.evmeria.getbaby.helper.CycleUtils;
import mobi.evmeria.getbaby.helper.DbUtils;
import mobi.evmeria.getbaby.helper.PeriodDialog;
import mobi.evmeria.getbaby.helper.ReminderScheduler;
import mobi.evmeria.getbaby.listener.Callback;
import mobi.evmeria.getbaby.adapter.PeriodCalculator;
import mobi.evmeria.getbaby.model.IntHolder;
import mobi.evmeria.getbaby.obj.BloodRecord;
import mobi.evmeria.getbaby.setting.PeriodLengthActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PeriodLogActivity extends ParentActivity implements View.OnClickListener {

    /**
     * Sent as the model extra to PeriodLengthActivity: 0 when the period-length row is tapped, 1
     * when the cycle-length row is tapped.
     */
    private final int periodMode = 0;
    private final int cycleMode = 1;
    private TextView periodLengthView;
    private TextView cycleLengthView;
    private ListView listView;

    private PeriodCalculator calculator;
    /**
     * The list the adapter shows; confirmDelete removes from it by the tapped row's position, so
     * it must stay the list bound to the current adapter.
     */
    private ArrayList<BloodRecord> periods;
    private PeriodLogAdapter periodAdapter;

    private LinearLayout dataLayout;
    private LinearLayout adLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.period_log);
        Analytics.trackScreen(this, "日志页面");
        EventBus.getDefault().register(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.period_log);
        toolbar.setTitleTextColor(getResources().getColor(R.color.toolbar_title_color));
        setSupportActionBar(toolbar);

        adLayout = (LinearLayout) findViewById(R.id.ad_layout);

        RelativeLayout periodLayout = (RelativeLayout) findViewById(R.id.period_length_layout);
        periodLayout.setOnClickListener(this);
        RelativeLayout cycleLayout = (RelativeLayout) findViewById(R.id.cycle_length_layout);
        cycleLayout.setOnClickListener(this);
        periodLengthView = (TextView) findViewById(R.id.period_length);
        cycleLengthView = (TextView) findViewById(R.id.cycle_length);

        FloatingActionButton addPeriod = (FloatingActionButton) findViewById(R.id.add_period);
        addPeriod.setOnClickListener(this);

        listView = (ListView) findViewById(R.id.listview);
        dataLayout = (LinearLayout) findViewById(R.id.data_layout);

        // Item clicks are wired once here, while reloadPeriods swaps the adapter and calculator,
        // so the listeners read the fields at click time rather than holding their own copies.
        setupItemClicks();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The ad manager is resumed before the ad is loaded and shown, and the list is reloaded
        // last so edits made on other screens appear on return.
        AdManager.getInstance(this).resume();
        AdManager.getInstance(this).loadNativeAd();
        refreshAd();
        reloadPeriods();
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
        if (adLayout != null) {
            AdManager.getInstance(this).showIn(adLayout);
        }
    }

    private void reloadPeriods() {
        calculator = new PeriodCalculator(this);
        // updateSummary calls size() on this list, so it must not be null.
        periods = CycleUtils.getSetting(this).getPeriods();
        periodAdapter = new PeriodLogAdapter(this, periods, calculator);
        listView.setAdapter(periodAdapter);
        updateSummary();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.add_period:
                Analytics.trackEvent(this, "日志页面", "点击添加经期按钮", "");
                PeriodDialog periodDialog = new PeriodDialog();
                // The current calculator is handed over, and the callback reloads the list so the
                // new period appears.
                periodDialog.showPeriodDialog(this, calculator, new Callback() {
                    @Override
                    public void execute() {
                        reloadPeriods();
                    }
                });
                break;
            case R.id.period_length_layout: {
                Analytics.trackEvent(this, "日志页面", "点击经期长度", "");
                Intent intent = new Intent(this, PeriodLengthActivity.class);
                intent.putExtra("model", periodMode);
                startActivity(intent);
                break;
            }
            case R.id.cycle_length_layout: {
                Analytics.trackEvent(this, "日志页面", "点击周期长度", "");
                Intent intent = new Intent(this, PeriodLengthActivity.class);
                intent.putExtra("model", cycleMode);
                startActivity(intent);
                break;
            }
        }
    }

    private void setupItemClicks() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The popup is anchored to the row's action view; item ids 0 and 1 select edit and
                // delete.
                PopupMenu popupMenu = new PopupMenu(PeriodLogActivity.this, view.findViewById(R.id.action));
                popupMenu.getMenu().add(Menu.NONE, 0, 0, getString(R.string.edit));
                popupMenu.getMenu().add(Menu.NONE, 1, 0, getString(R.string.delete));
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case 0:
                                Analytics.trackEvent(PeriodLogActivity.this, "日志页面", "编辑经期长度", "");
                                EditPeriodDialog periodDialog = new EditPeriodDialog();
                                // The tapped row position is passed to the dialog, and the
                                // callback reloads the list afterwards.
                                periodDialog.show(PeriodLogActivity.this, calculator, position, new Callback() {
                                    @Override
                                    public void execute() {
                                        reloadPeriods();
                                    }
                                });
                                break;
                            case 1:
                                Analytics.trackEvent(PeriodLogActivity.this, "日志页面", "删除经期长度", "");
                                confirmDelete(position);
                                break;
                        }
                        // Returns true for any item, marking the click handled.
                        return true;
                    }
                });
                popupMenu.show();
            }
        });
    }

    /**
     * Asks for confirmation, then deletes the entry at the captured position. The bound check
     * drops a stale position: with three periods, position 3 fails 3 <= 2 and nothing changes.
     */
    private void confirmDelete(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.confirm_delete);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (position <= periods.size() - 1) {
                    periods.remove(position);
                    periodAdapter.notifyDataSetChanged();

                    // Saves the object CycleUtils.getSetting returns and reschedules reminders, so
                    // stored data and reminders follow the shortened list.
                    DbUtils.getInstance().updateUserSetting(PeriodLogActivity.this, CycleUtils.getSetting(PeriodLogActivity.this));
                    ReminderScheduler.getInstance().scheduleAll(PeriodLogActivity.this);

                    updateSummary();

                    // reloadPeriods rebuilds the calculator and adapter from the stored settings,
                    // so the averages and rows shown come from what was saved.
                    reloadPeriods();
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    private void updateSummary() {
        // An empty list hides the summary block, but the lengths are still written; a period
        // length of 5 shows as 5 followed by the lowercased days string.
        if (periods.size() == 0) {
            dataLayout.setVisibility(View.GONE);
        } else {
            dataLayout.setVisibility(View.VISIBLE);
        }

        periodLengthView.setText(calculator.getPeriodLength() + " " + getString(R.string.days).toLowerCase());
        cycleLengthView.setText(calculator.getCycleLength() + " " + getString(R.string.days).toLowerCase());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        // Returns true for every item, home or not, so no item reaches the default handling.
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventUpdateAd(IntHolder holder) {
        if (adLayout != null && holder.value == 2) {
            refreshAd();
        }
    }
}
