// Stand-in for Google Mobile Ads' AdSize (no served Maven package); written from this app's callers.
package com.google.android.gms.ads;

/** A width and height in density-independent pixels. */
public final class AdSize {
    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
