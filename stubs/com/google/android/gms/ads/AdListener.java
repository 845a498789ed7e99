// Stand-in for Google Mobile Ads' AdListener (no served Maven package); written from this app's callers.
package com.google.android.gms.ads;

/** Callbacks for an ad load; every method does nothing unless overridden. */
public class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdClosed() {
    }
}
