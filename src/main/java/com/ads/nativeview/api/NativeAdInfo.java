package com.ads.nativeview.api;

import com.google.android.gms.ads.AdSize;

/**
 * The settings a loader reads: the order of the ad networks, each network's switch and unit ids,
 * and the express ad size.
 */
public interface NativeAdInfo {
    String getAdOrder();

    boolean hasIcon();

    boolean isFacebookEnabled();

    String getAdmobExpressId();

    String getAdmobExpressBackupId();

    AdSize getAdSize();

    boolean isAdmobExpressEnabled();

    String getFacebookBackupPlacementId();

    String getAdmobNativeBackupId();

    String getAdmobNativeId();

    String getFacebookPlacementId();

    boolean isAdmobNativeEnabled();
}
