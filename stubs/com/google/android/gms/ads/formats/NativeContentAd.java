// Stand-in for Google Mobile Ads' formats.NativeContentAd (no served Maven package); written from
// this app's callers. The stand-in AdLoader never delivers one; texts only, no logo or images.
package com.google.android.gms.ads.formats;

public class NativeContentAd extends NativeAd {
    public NativeContentAd(CharSequence headline, CharSequence body, CharSequence callToAction) {
        super(headline, body, callToAction);
    }

    /** Always null: the stand-in has no logo. */
    public NativeAd.Image getLogo() {
        return null;
    }

    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }
}
