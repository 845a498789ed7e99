/*
 * Holds the layout id that NativeAdManager inflates as each loader's empty host view.
 */
package com.ads.nativeview;

public final class AdResources {

    public static final class Layout{

        /****NATIVE EMPTY****/
        public static final int native_ad_empty = 0x7f030031;
    }

}
