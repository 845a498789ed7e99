package com.ads.nativeview.api;

import com.google.android.gms.ads.AdSize;

/**
 * Getters for a native ad's text, image and icon assets and its state.
 */
public interface NativeAdInfo {
    String getHeadline();

    boolean hasIcon();

    boolean isClickable();

    String getBody();

    String getCallToAction();

    AdSize getAdSize();

    boolean isVideo();

    String getIconUrl();

    String getPrice();

    String getImageUrl();

    String getAdvertiser();

    boolean isExpired();
}
