// Stand-in for Google Mobile Ads' AdRequest (no served Maven package); written from this app's callers.
package com.google.android.gms.ads;

/** An empty request: the stand-in ads need no targeting. */
public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
