/*
 * Shows the legend screen under a toolbar titled with the legend string, with an ad area below.
 * Each time the screen resumes, the ad manager is resumed, asked to load a native ad and shown in
 * the ad area; it is paused when the screen pauses. Between onCreate and onDestroy the activity is
 * registered on the default EventBus, so an IntHolder event carrying 2 can redraw the ad while the
 * screen is open.
 */
package mobi.evmeria.getbaby;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.LinearLayout;

import mobi.evmeria.getbaby.ads.AdManager;
import mobi.evmeria.getbaby.helper.Analytics;
import mobi.evmeria.getbaby.model.IntHolder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LegendActivity extends ParentActivity {

    private LinearLayout adLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.legend);
        Analytics.trackScreen(this, "图例页面");
        // Must stay paired with the unregister in onDestroy; EventBus rejects registering the same
        // subscriber twice.
        EventBus.getDefault().register(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.legend);
        toolbar.setTitleTextColor(getResources().getColor(R.color.toolbar_title_color));
        setSupportActionBar(toolbar);

        adLayout = (LinearLayout) findViewById(R.id.ad_layout);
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
        // adLayout is null when the layout has no ad_layout view, and then nothing is shown.
        if (adLayout != null) {
            AdManager.getInstance(this).showIn(adLayout);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventUpdateAd(IntHolder holder) {
        if (adLayout != null && holder.value == 2) {
            refreshAd();
        }
    }
}
