// Stand-in for Google Mobile Ads' formats.NativeAd (no served Maven package); written from this
// app's callers.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

import java.util.Collections;
import java.util.List;

/** Common base of the native ad kinds the loader can deliver: texts only, no images. */
public abstract class NativeAd {
    private final CharSequence headline;
    private final CharSequence body;
    private final CharSequence callToAction;

    protected NativeAd(CharSequence headline, CharSequence body, CharSequence callToAction) {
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

    /** Always empty: the stand-in has no images. */
    public List<NativeAd.Image> getImages() {
        return Collections.emptyList();
    }

    /** Releases the ad; the stand-ins hold nothing that needs freeing. */
    public void destroy() {
    }

    /** An ad image asset. The stand-in ads have none. */
    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
