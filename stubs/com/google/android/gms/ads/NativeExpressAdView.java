// Stand-in for Google Mobile Ads' NativeExpressAdView (no served Maven package); written from this
// app's callers. No network: a load shows a placeholder TextView naming the ad unit id.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

public class NativeExpressAdView extends FrameLayout {
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;
    private boolean destroyed;

    public NativeExpressAdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Answers on the main looper: fills the view with a placeholder and reports onAdLoaded. */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                TextView placeholder = new TextView(getContext());
                placeholder.setText("Stand-in express ad " + adUnitId + " (" + adSize + ")");
                removeAllViews();
                addView(placeholder);
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }

    public void resume() {
    }

    public void pause() {
    }

    /** Drops the placeholder; a load still pending is not reported. */
    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}
