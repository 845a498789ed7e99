/*
 * Lets the user choose between the computed average and a fixed value for either the period length
 * or the cycle length, picked by the "model" intent extra. onCreate reads the stored mode and
 * value from CycleUtils.getSetting and fills the two radio rows and the day stepper. onClick then
 * changes only the fields on this screen. Nothing is saved until the Save item or the home arrow
 * calls saveAndFinish, which writes the setting through DbUtils. The ad container is refreshed on
 * resume and whenever a matching EventBus event arrives.
 */
package mobi.evmeria.getbaby.setting;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import mobi.evmeria.getbaby.ParentActivity;
import mobi.evmeria.getbaby.R;
import mobi.evmeria.getbaby.adapter.PeriodCalculator;
import mobi.evmeria.getbaby.ads.AdManager;
import mobi.evmeria.getbaby.helper.Analytics;
import mobi.evmeria.getbaby.helper.CycleUtils;
import mobi.evmeria.getbaby.helper.DbUtils;
import mobi.evmeria.getbaby.model.IntHolder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PeriodLengthActivity extends ParentActivity implements View.OnClickListener {

    /**
     * Item id of the Save action added in onCreateOptionsMenu; onOptionsItemSelected matches it
     * together with the home arrow.
     */
    private final int saveMenuId = 1;

    // 0: period length, 1: cycle length
    private int mode;

    private LinearLayout adLayout;

    private RadioButton averageRadio;
    private RadioButton fixRadio;
    private LinearLayout valueLayout;

    private TextView valueText;

    /**
     * The fixed length being edited, in days. It starts from the stored setting and is written
     * back only when the fixed option is checked at save time.
     */
    private int value;
    /**
     * Bounds kept by the add and reduce buttons: 1..7 for period length and 21..60 for cycle
     * length, both set in onCreate.
     */
    private int minValue;
    private int maxValue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.period_length);
        Analytics.trackScreen(this, "经期设置页面");

        // Undone in onDestroy; while registered, onEventUpdateAd receives ad refresh events on the
        // main thread.
        EventBus.getDefault().register(this);

        // The extra key is "model", default 0. Any other value than 0 or 1 leaves the title unset
        // and value, minValue and maxValue at 0.
        mode = getIntent().getIntExtra("model", 0);

        // Used only to fill the average row's subtitle with the computed average.
        PeriodCalculator calculator = new PeriodCalculator(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        switch (mode) {
            case 0:
                toolbar.setTitle(R.string.period_length);
                break;
            case 1:
                toolbar.setTitle(R.string.cycle_length);
                break;
        }
        toolbar.setTitleTextColor(getResources().getColor(R.color.toolbar_title_color));
        setSupportActionBar(toolbar);

        adLayout = (LinearLayout) findViewById(R.id.ad_layout);

        RelativeLayout periodAverageLayout = (RelativeLayout) findViewById(R.id.average_layout);
        TextView averageTitle = (TextView) findViewById(R.id.average_sub_title);
        averageRadio = (RadioButton) findViewById(R.id.average_radio_button);

        RelativeLayout periodFixLayout = (RelativeLayout) findViewById(R.id.fix_layout);
        TextView fixTitle = (TextView) findViewById(R.id.fix_title);
        fixRadio = (RadioButton) findViewById(R.id.fix_radio_button);

        valueLayout = (LinearLayout) findViewById(R.id.value_layout);
        FloatingActionButton buttonMinus = (FloatingActionButton) findViewById(R.id.reduce);
        FloatingActionButton buttonPlus = (FloatingActionButton) findViewById(R.id.add);
        valueText = (TextView) findViewById(R.id.value);

        periodAverageLayout.setOnClickListener(this);
        periodFixLayout.setOnClickListener(this);
        buttonPlus.setOnClickListener(this);
        buttonMinus.setOnClickListener(this);

        // Both branches take the same steps: average subtitle, radio state from the stored mode (0
        // means average), fixed-row title, stepper shown only in fixed mode, the stored fixed
        // length as start value, then the allowed range.
        switch (mode) {
            case 0:

                averageTitle.setText(calculator.getAveragePeriodLength() + " " + getString(R.string.days).toLowerCase());
                averageRadio.setChecked(CycleUtils.getSetting(this).getPeriodLengthMode() == 0);

                fixTitle.setText(getString(R.string.period_length));
                fixRadio.setChecked(!averageRadio.isChecked());

                // INVISIBLE keeps the stepper's space in the layout while it is hidden.
                valueLayout.setVisibility(fixRadio.isChecked() ? View.VISIBLE : View.INVISIBLE);
                value = CycleUtils.getSetting(this).getPeriodLength();
                valueText.setText(value + " " + getString(R.string.days).toLowerCase());

                minValue = 1;
                maxValue = 7;
                break;
            case 1:

                averageTitle.setText(calculator.getAverageCycleLength() + " " + getString(R.string.days).toLowerCase());
                averageRadio.setChecked(CycleUtils.getSetting(this).getCycleLengthMode() == 0);

                fixTitle.setText(getString(R.string.cycle_length));
                fixRadio.setChecked(!averageRadio.isChecked());

                valueLayout.setVisibility(fixRadio.isChecked() ? View.VISIBLE : View.INVISIBLE);
                value = CycleUtils.getSetting(this).getCycleLength();
                valueText.setText(value + " " + getString(R.string.days).toLowerCase());

                minValue = 21;
                maxValue = 60;
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The ad manager follows this activity's lifecycle: resumed and asked for a native ad
        // here, paused in onPause.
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

    /**
     * The null check skips showing ads when the layout has no ad container.
     */
    private void refreshAd() {
        if (adLayout != null)
            AdManager.getInstance(this).showIn(adLayout);
    }

    /**
     * Choosing average stores only mode 0 and leaves the previous fixed length unchanged. Choosing
     * fixed stores mode 1 plus the edited value. In both cases the whole setting is written
     * through DbUtils before RESULT_OK is returned and the screen closes.
     */
    private void saveAndFinish() {
        switch (mode) {
            case 0:
                if (averageRadio.isChecked()) {
                    CycleUtils.getSetting(this).setPeriodLengthMode(0);
                } else {
                    CycleUtils.getSetting(this).setPeriodLengthMode(1);
                    CycleUtils.getSetting(this).setPeriodLength(value);
                }
                DbUtils.getInstance().updateUserSetting(this, CycleUtils.getSetting(this));
                break;
            case 1:
                if (averageRadio.isChecked()) {
                    CycleUtils.getSetting(this).setCycleLengthMode(0);
                } else {
                    CycleUtils.getSetting(this).setCycleLengthMode(1);
                    CycleUtils.getSetting(this).setCycleLength(value);
                }
                DbUtils.getInstance().updateUserSetting(this, CycleUtils.getSetting(this));
                break;
        }
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.average_layout:
                Analytics.trackEvent(this, "经期设置页面", "点击平均值", "");
                // Clicking the row that is already selected does nothing. Otherwise both radios
                // flip, so exactly one stays checked, and the stepper follows the fixed radio.
                if (!averageRadio.isChecked()) {
                    averageRadio.setChecked(!averageRadio.isChecked());
                    fixRadio.setChecked(!averageRadio.isChecked());
                    valueLayout.setVisibility(fixRadio.isChecked() ? View.VISIBLE : View.INVISIBLE);
                }
                break;
            case R.id.fix_layout:
                Analytics.trackEvent(this, "经期设置页面", "点击固定值", "");
                if (!fixRadio.isChecked()) {
                    fixRadio.setChecked(!fixRadio.isChecked());
                    averageRadio.setChecked(!fixRadio.isChecked());
                    valueLayout.setVisibility(fixRadio.isChecked() ? View.VISIBLE : View.INVISIBLE);
                }
                break;
            case R.id.reduce:
                Analytics.trackEvent(this, "经期设置页面", "数值减少", "");
                // Example: in cycle mode at 21, reduce keeps 21; in period mode at 7, add keeps 7.
                // A stored value outside the range is still shown, and the buttons only move it
                // back toward the range.
                if (value > minValue)
                    value--;
                valueText.setText(value + " " + getString(R.string.days).toLowerCase());
                break;
            case R.id.add:
                Analytics.trackEvent(this, "经期设置页面", "数值增加", "");
                if (value < maxValue)
                    value++;
                valueText.setText(value + " " + getString(R.string.days).toLowerCase());
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The save item is added in onCreateOptionsMenu. The toolbar home arrow saves as well.
            // Every item is reported as handled.
            case saveMenuId:
            case android.R.id.home:
                saveAndFinish();
                break;
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Always shown as a check icon; its id is saveMenuId, which onOptionsItemSelected handles.
        MenuItem item = menu.add(Menu.NONE, saveMenuId, Menu.NONE, R.string.save);
        item.setIcon(R.drawable.ic_check_white_24dp);
        MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventUpdateAd(IntHolder holder) {
        // Only events carrying 2 trigger a refresh; other IntHolder values are ignored.
        if (adLayout != null && holder.value == 2) {
            refreshAd();
        }
    }
}
