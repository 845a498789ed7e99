// Stand-in for Facebook Audience Network's NativeAd (no served Maven package); written from this
// app's callers, keeping the short member letters they call. No network: a load reports placeholder
// texts and image URLs naming the placement id; the URLs' scheme (standin:) has no loader in Glide,
// so an image request fails at once, off the network.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class NativeAd implements Ad {
    private final String placementId;
    private AdListener listener;
    private boolean loaded;
    private boolean destroyed;
    private View registeredView;
    private final List<View> clickableViews = new ArrayList<View>();

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Loads: answers the listener's onAdLoaded on the main looper unless destroyed first. */
    public void c() {
        // onError is never called here, unlike the real ad, whose network load can fail.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                loaded = true;
                if (listener != null) {
                    listener.onAdLoaded(NativeAd.this);
                }
            }
        });
    }

    /** Destroys: forgets the listener and registered views. */
    public void d() {
        destroyed = true;
        loaded = false;
        listener = null;
        registeredView = null;
        clickableViews.clear();
    }

    /** Title text; null before load. */
    public String i() {
        return loaded ? "Stand-in ad " + placementId : null;
    }

    /** Body text; null before load. */
    public String k() {
        return loaded ? "Placeholder native ad for placement " + placementId : null;
    }

    /** Call-to-action text; null before load. */
    public String l() {
        return loaded ? "Open " + placementId : null;
    }

    /** Cover image. */
    public Image f() {
        return new Image("standin://fan/" + placementId + "/cover");
    }

    /** Icon image. */
    public Image g() {
        return new Image("standin://fan/" + placementId + "/icon");
    }

    /** Remembers the ad view and its click targets. */
    public void registerViewForInteraction(View view, List<View> clickable) {
        // Only stored: no click or impression is ever reported, unlike the real ad, which tracks
        // them on the registered views.
        registeredView = view;
        clickableViews.clear();
        if (clickable != null) {
            clickableViews.addAll(clickable);
        }
    }

    /** An image asset; a() is its URL. */
    public static class Image {
        private final String url;

        public Image(String url) {
            this.url = url;
        }

        public String a() {
            return url;
        }
    }
}
