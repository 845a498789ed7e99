// Stand-in for Google Mobile Ads' formats.NativeAppInstallAd (no served Maven package); written from
// this app's callers. Texts only: no icon and no images.
package com.google.android.gms.ads.formats;

import java.util.Collections;
import java.util.List;

public class NativeAppInstallAd extends NativeAd {
    private final CharSequence headline;
    private final CharSequence body;
    private final CharSequence callToAction;

    public NativeAppInstallAd(CharSequence headline, CharSequence body, CharSequence callToAction) {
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

    /** Always null: the stand-in has no icon. */
    public NativeAd.Image getIcon() {
        return null;
    }

    /** Always empty: the stand-in has no images. */
    public List<NativeAd.Image> getImages() {
        return Collections.emptyList();
    }

    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }
}
