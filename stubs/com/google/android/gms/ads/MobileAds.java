// Stand-in for Google Mobile Ads' MobileAds (no served Maven package); written from this app's callers.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    private MobileAds() {
    }

    /** Nothing to set up: the stand-in ads are made locally. */
    public static void initialize(Context context) {
    }
}
