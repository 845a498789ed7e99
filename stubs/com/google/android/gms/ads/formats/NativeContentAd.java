// Stand-in for Google Mobile Ads' formats.NativeContentAd (no served Maven package); written from
// this app's callers. The stand-in AdLoader never delivers one; texts only, no logo or images.
package com.google.android.gms.ads.formats;

import java.util.Collections;
import java.util.List;

public class NativeContentAd extends NativeAd {
    private final CharSequence headline;
    private final CharSequence body;
    private final CharSequence callToAction;

    public NativeContentAd(CharSequence headline, CharSequence body, CharSequence callToAction) {
        this.headline = headline;
        this.body = body;
        this.callToAction = callToAction;
    }

    public CharSequence getHeadline() {
        return headline;
    }

    public CharSequence getBody() {
        return body;
    }

    public CharSequence getCallToAction() {
        return callToAction;
    }

    /** Always null: the stand-in has no logo. */
    public NativeAd.Image getLogo() {
        return null;
    }

    /** Always empty: the stand-in has no images. */
    public List<NativeAd.Image> getImages() {
        return Collections.emptyList();
    }

    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }
}
