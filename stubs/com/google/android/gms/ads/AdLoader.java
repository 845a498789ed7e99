// Stand-in for Google Mobile Ads' AdLoader (no served Maven package); written from this app's callers.
// No network: a load delivers a placeholder NativeAppInstallAd naming the ad unit id.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import android.content.Context;

import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

public final class AdLoader {
    private final String adUnitId;
    private final NativeAppInstallAd.OnAppInstallAdLoadedListener appInstallListener;
    private final AdListener adListener;

    private AdLoader(Builder builder) {
        this.adUnitId = builder.adUnitId;
        this.appInstallListener = builder.appInstallListener;
        this.adListener = builder.adListener;
    }

    /**
     * Answers on the main looper: the app-install listener gets a placeholder ad with texts and no
     * images. Without an app-install listener the ad listener hears onAdFailedToLoad(3) (no fill).
     */
    public void loadAd(AdRequest request) {
        // This loader always delivers once an app-install listener is set, unlike the real loader,
        // whose request can fail.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (appInstallListener != null) {
                    appInstallListener.onAppInstallAdLoaded(new NativeAppInstallAd(
                            "Stand-in ad " + adUnitId,
                            "Placeholder app-install ad for unit " + adUnitId,
                            "Install " + adUnitId));
                } else if (adListener != null) {
                    adListener.onAdFailedToLoad(3);
                }
            }
        });
    }

    public static final class Builder {
        private final String adUnitId;
        private NativeAppInstallAd.OnAppInstallAdLoadedListener appInstallListener;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forAppInstallAd(NativeAppInstallAd.OnAppInstallAdLoadedListener listener) {
            this.appInstallListener = listener;
            return this;
        }

        /** Kept for the caller; the stand-in never delivers content ads. */
        public Builder forContentAd(NativeContentAd.OnContentAdLoadedListener listener) {
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.adListener = listener;
            return this;
        }

        /**
         * The options are dropped, unlike the real builder, which applies them to the loaded ads.
         */
        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
