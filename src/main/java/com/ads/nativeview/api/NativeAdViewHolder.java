/*
 * Declares accessors for the container, media, icon, cover image, title, body, call-to-action,
 * AdChoices and express views of one ad slot, plus an onAdShown callback.
 */
package com.ads.nativeview.api;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public interface NativeAdViewHolder {

    ViewGroup getContainer();
    ViewGroup getMediaContainer();
    ImageView getIconView();
    ImageView getCoverImage();
    TextView getTitleView();
    TextView getBodyView();
    TextView getCallToActionView();
    ViewGroup getAdChoicesContainer();
    ViewGroup getExpressLayout();

    void onAdShown();
}
