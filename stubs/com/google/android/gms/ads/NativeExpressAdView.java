// Stand-in for Google Mobile Ads' NativeExpressAdView (no served Maven package); written from this
// app's callers. No network: a load shows a placeholder TextView naming the ad unit id; pause and
// resume are written to android.util.Log.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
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
        // onAdFailedToLoad is never called here, unlike the real view, whose network load can
        // fail.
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

    /** Logs "resume" and the ad unit id. */
    public void resume() {
        Log.d("NativeExpressAdView", "resume " + adUnitId);
    }

    /** Logs "pause" and the ad unit id. */
    public void pause() {
        Log.d("NativeExpressAdView", "pause " + adUnitId);
    }

    /** Drops the placeholder; a load still pending is not reported. */
    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}
