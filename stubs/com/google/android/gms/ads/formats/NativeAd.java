// Stand-in for Google Mobile Ads' formats.NativeAd (no served Maven package); written from this
// app's callers.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

/** Common base of the native ad kinds the loader can deliver. */
public abstract class NativeAd {
    /** Releases the ad; the stand-ins hold nothing that needs freeing. */
    public void destroy() {
    }

    /** An ad image asset. The stand-in ads have none. */
    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
