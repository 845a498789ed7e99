/*
 * Loads one native ad by walking a configured list of network keys and falling back to the next
 * key whenever a network is disabled, has no id, fails to load or fails to render. setup stores
 * the host view, config and holder and starts the walk. Each load method releases earlier ad
 * objects and sends a request; on success a show method fills the holder's views and adds the
 * holder's container to the host. The success callbacks, and the express and Facebook failure
 * callbacks, act only while adType still names their network.
 */
package com.ads.nativeview;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ads.nativeview.api.NativeAdInfo;
import com.ads.nativeview.api.NativeAdViewHolder;
import com.bumptech.glide.Glide;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

class NetworkAdLoader {

    /**
     * Values for adType. A network's main and backup keys share one value, so only a change of
     * network makes an earlier attempt's callbacks stale.
     */
    private final int TYPE_EXPRESS = 0;
    private final int TYPE_FAN = 1;
    private final int TYPE_ADMOB = 2;

    /**
     * Shared by every instance, so Mobile Ads initialization runs once per process. It stays false
     * after a throwing attempt, so the next load tries again.
     */
    private static boolean initialized = false;

    /**
     * The empty host view inflated by NativeAdManager; the holder's container is added to it when
     * an ad is shown.
     */
    private ViewGroup container;
    private NativeAdViewHolder viewBinder;
    private NativeAdInfo adConfig;

    private JSONArray adOrder = new JSONArray();
    /**
     * Position of the next key to try. It only grows, so each key is tried at most once per
     * loader.
     */
    private int queueIndex;
    /**
     * Network of the attempt in progress. It is set before the load method runs, so callbacks
     * registered there compare against the new value.
     */
    private int adType;

    private NativeExpressAdView expressAdView;

    private NativeAd fanAd;

    private NativeAppInstallAd installAd;
    private NativeContentAd contentAd;

    public void setup(Context context, ViewGroup container, NativeAdInfo adConfig, NativeAdViewHolder holder){

        this.container = container;
        this.adConfig = adConfig;
        this.viewBinder = holder;

        try {
            // The order is a JSON array of string keys read from getAdOrder(), e.g. ["fnh","aah"]
            // tries fnh first, then aah.
            adOrder = new JSONArray(adConfig.getAdOrder());
        } catch (JSONException e) {
            // On a parse error adOrder keeps its empty initial array, so loadNext finds no entries
            // and no ad is requested.
            e.printStackTrace();
        }

        loadNext(context);

    }

    // tries the next network from the configured order
    private void loadNext(final Context context){

        // Stays empty if the entry cannot be read as a string, which routes it to the final else
        // branch and on to the next entry.
        String currentType = "";

        if(queueIndex<adOrder.length()){
            try {
                currentType = adOrder.getString(queueIndex);
            } catch (JSONException e) {
                e.printStackTrace();
            }finally {
                // Advancing in finally means an unreadable entry is still used up, so the
                // recursion cannot loop on it.
                queueIndex++;
            }

            // Example: with order ["fnh","aah"] and isFacebookEnabled() false, "fnh" moves
            // queueIndex to 1 and loadFanAd calls straight back here. "aah" then moves it to 2 and
            // starts AdMob. If that also fails, 2 equals the length and the walk stops with
            // nothing shown.
            if(currentType.equals("aeh")){
                adType = TYPE_EXPRESS;
                loadExpressAd(context,adConfig.getAdmobExpressId());
            }else if(currentType.equals("ael")){
                adType = TYPE_EXPRESS;
                loadExpressAd(context,adConfig.getAdmobExpressBackupId());
            }else if(currentType.equals("fnh")){
                adType = TYPE_FAN;
                loadFanAd(context,adConfig.getFacebookPlacementId());
            }else if(currentType.equals("fnl")){
                adType = TYPE_FAN;
                loadFanAd(context,adConfig.getFacebookBackupPlacementId());
            }else if(currentType.equals("aah")){
                adType = TYPE_ADMOB;
                loadAdmobAd(context,adConfig.getAdmobNativeId());
            }else if(currentType.equals("aal")){
                adType = TYPE_ADMOB;
                loadAdmobAd(context,adConfig.getAdmobNativeBackupId());
            }else {
                // An unknown or empty key recurses to the next entry. The recursion depth is
                // bounded by the number of entries.
                loadNext(context);
            }

            // For a skipped key this log runs only after the rest of the walk has already been
            // tried.
            Logger.d(""+currentType);

        }

    }

    /**
     * Only the express view takes pause and resume here; ads from the other networks are not
     * touched.
     */
    public void resume(){
        try {
            if(expressAdView!=null){
                expressAdView.resume();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void pause(){

        try {
            if(expressAdView!=null){
                expressAdView.pause();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Empties the host and holder views, then releases whatever ad objects this loader still
     * holds.
     */
    public void destroy(){
        clearViews();
        destroyAds();
    }

    /**
     * Runs at the start of each load so the previous attempt's objects are released before new
     * ones are made. installAd and contentAd are also set to null.
     */
    private void destroyAds(){
        try {
            if(expressAdView!=null){
                expressAdView.destroy();
            }

            if(fanAd!=null){
                fanAd.d();
            }

            if(installAd!=null){
                installAd.destroy();
                installAd = null;
            }
            if(contentAd!=null){
                contentAd.destroy();
                contentAd = null;
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Android allows one parent per view, and addView throws for a child that still has one. Every
     * parent that the holder's container or the express view may still sit in is therefore emptied
     * before they are added again.
     */
    private void clearViews(){
        container.removeAllViews();
        // If NativeAdManager.showIn has already put this host on screen, this also empties that
        // screen container.
        if(container.getParent() instanceof ViewGroup)
            ((ViewGroup)container.getParent()).removeAllViews();
        if(viewBinder.getExpressLayout()!=null)
            viewBinder.getExpressLayout().removeAllViews();

        if(expressAdView!=null && expressAdView.getParent() instanceof ViewGroup)
            ((ViewGroup) expressAdView.getParent()).removeAllViews();

    }

    private static void initMobileAds(Context context){
        if(!initialized){
            try {
                MobileAds.initialize(context.getApplicationContext());
                initialized = true;
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    private void loadExpressAd(final Context context, String adId){

        // Each network is gated by its own config flag, here isAdmobExpressEnabled(). An empty id
        // or a false flag skips straight to the next entry.
        if(context==null || TextUtils.isEmpty(adId) || !adConfig.isAdmobExpressEnabled()){
            loadNext(context);
            return;
        }

        initMobileAds(context);

        destroyAds();

        try {
            expressAdView = new NativeExpressAdView(context.getApplicationContext());
            expressAdView.setAdUnitId(adId);
            expressAdView.setAdSize(adConfig.getAdSize());

            // Both callbacks act only while adType is still TYPE_EXPRESS, so a result arriving
            // after the walk has moved to another network is dropped.
            expressAdView.setAdListener(new AdListener(){
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    Logger.d("express ad load failed = "+errorCode);
                    if(adType==TYPE_EXPRESS)
                        loadNext(context);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    Logger.d("express ad loaded");
                    if(adType==TYPE_EXPRESS)
                        showExpressAd(context);
                }
            });

            AdRequest.Builder adBuilder = new AdRequest.Builder();
            expressAdView.loadAd(adBuilder.build());

        }catch (Exception e){
            e.printStackTrace();
            loadNext(context);
        }catch (Error e){
            e.printStackTrace();
            loadNext(context);
        }
    }

    private void showExpressAd(Context context){
        // A missing context or express view counts as a failure and continues the walk.
        if(context==null || expressAdView==null){
            loadNext(context);
            return;
        }

        // The container and the holder's express layout are emptied so only this ad is present.
        clearViews();

        try {
            // The express view goes into the holder's express layout and the media container is
            // hidden; the native paths below do the reverse.
            viewBinder.getMediaContainer().setVisibility(View.GONE);
            viewBinder.getExpressLayout().setVisibility(View.VISIBLE);
            viewBinder.getExpressLayout().addView(expressAdView);

            container.addView(viewBinder.getContainer());
            // onAdShown runs only after the ad is attached. An exception before it tries the next
            // key instead.
            viewBinder.onAdShown();

            Logger.d("show admob express ad");
        }catch (Exception e){
            e.printStackTrace();
            loadNext(context);
        }
    }

    private void loadFanAd(final Context context, String placementId){

        // This network is gated by isFacebookEnabled().
        if(context==null || TextUtils.isEmpty(placementId) || !adConfig.isFacebookEnabled()){
            loadNext(context);
            return;
        }

        destroyAds();

        try {
            fanAd = new NativeAd(context.getApplicationContext(), placementId);
            // Load and error callbacks check adType as in the express path; click and impression
            // events are not used.
            fanAd.setAdListener(new com.facebook.ads.AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    Logger.d("load fan native error : "+adError.b());
                    if(adType==TYPE_FAN)
                        loadNext(context);
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    Logger.d("load fan native ad");
                    if(adType==TYPE_FAN)
                        showFanAd(context,fanAd);
                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });
            fanAd.c();
        }catch (Exception e){
            e.printStackTrace();
            loadNext(context);
        }catch (Error e){
            e.printStackTrace();
            loadNext(context);
        }
    }

    private void showFanAd(Context context, NativeAd ad){

        if(context==null || ad==null){
            loadNext(context);
            return;
        }

        clearViews();

        try {

            //show ads in self custom layout

            if(!TextUtils.isEmpty(ad.i())){
                // Each text is set only when the ad supplies one, so an empty field keeps whatever
                // the holder's view already showed.
                viewBinder.getTitleView().setText(ad.i());
            }
            if(!TextUtils.isEmpty(ad.k())){
                viewBinder.getBodyView().setText(ad.k());
            }
            if(!TextUtils.isEmpty(ad.l())){
                viewBinder.getCallToActionView().setText(ad.l());
            }

            // The icon is fetched only when the config asks for one, while the cover image is
            // fetched whenever the ad has a URL for it. Glide fills both views asynchronously.
            if(adConfig.hasIcon() && !TextUtils.isEmpty(ad.g().a())){
                Glide.with(context.getApplicationContext()).load(ad.g().a()).centerCrop().into(viewBinder.getIconView());
            }

            if(!TextUtils.isEmpty(ad.f().a())){
                Glide.with(context.getApplicationContext()).load(ad.f().a()).centerCrop().into(viewBinder.getCoverImage());
            }

            AdChoicesView adChoicesView = new AdChoicesView(context, ad, true);
            viewBinder.getAdChoicesContainer().addView(adChoicesView);

            viewBinder.getMediaContainer().setVisibility(View.VISIBLE);
            viewBinder.getExpressLayout().setVisibility(View.GONE);

            // All five holder views become click targets, with the media container as the
            // registered root view.
            List<View> clickableViews = new ArrayList<>();
            clickableViews.add(viewBinder.getTitleView());
            clickableViews.add(viewBinder.getBodyView());
            clickableViews.add(viewBinder.getCallToActionView());
            clickableViews.add(viewBinder.getIconView());
            clickableViews.add(viewBinder.getCoverImage());
            ad.registerViewForInteraction(viewBinder.getMediaContainer(),clickableViews);

            container.addView(viewBinder.getContainer());
            viewBinder.onAdShown();

            Logger.d("show fan native ad = "+ad.i());
        }catch (Exception e){
            e.printStackTrace();
            loadNext(context);
        }

    }

    private void loadAdmobAd(final Context context,String adId){

        // The AdMob path is gated by isAdmobNativeEnabled().
        if(context==null || TextUtils.isEmpty(adId) || !adConfig.isAdmobNativeEnabled()){
            loadNext(context);
            return;
        }

        initMobileAds(context);

        destroyAds();

        try {
            AdLoader.Builder adLoaderBuilder = new AdLoader.Builder(context.getApplicationContext(),adId);

            // Whichever format arrives is stored in its field first, so destroyAds can release it
            // even when showing is skipped because adType changed.
            adLoaderBuilder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                @Override
                public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
                    installAd = nativeAppInstallAd;
                    if(adType==TYPE_ADMOB)
                        showAdmobNativeAd(context,nativeAppInstallAd);
                }
            });

            adLoaderBuilder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                @Override
                public void onContentAdLoaded(NativeContentAd nativeContentAd) {
                    contentAd = nativeContentAd;
                    if(adType==TYPE_ADMOB)
                        showAdmobNativeAd(context,nativeContentAd);
                }
            });

            // Any load failure continues the walk; the remaining events are not used.
            adLoaderBuilder.withAdListener(new AdListener(){
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    loadNext(context);
                }

                @Override
                public void onAdLoaded() {
                }

                @Override
                public void onAdOpened() {
                }

                @Override
                public void onAdLeftApplication() {
                }

                @Override
                public void onAdClosed() {
                }
            });

            // Asking for no URLs makes the image assets arrive as drawables, which the show path
            // reads with getDrawable. Only one image is requested, matching the images.get(0)
            // read.
            NativeAdOptions.Builder adOptionsBuilder = new NativeAdOptions.Builder();
            adOptionsBuilder.setRequestMultipleImages(false);
            adOptionsBuilder.setReturnUrlsForImageAssets(false);
            adOptionsBuilder.setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT);
            adOptionsBuilder.setImageOrientation(NativeAdOptions.ORIENTATION_PORTRAIT);
            adLoaderBuilder.withNativeAdOptions(adOptionsBuilder.build());

            AdRequest.Builder adBuilder = new AdRequest.Builder();

            AdLoader adLoader = adLoaderBuilder.build();
            adLoader.loadAd(adBuilder.build());

        }catch (Exception e){
            e.printStackTrace();
            loadNext(context);
        }catch (Error e){
            e.printStackTrace();
            loadNext(context);
        }
    }

    private void showAdmobNativeAd(Context context,com.google.android.gms.ads.formats.NativeAd ad){

        // A missing context or ad counts as a failure and continues the walk.
        if(context==null || ad==null){
            loadNext(context);
            return;
        }

        clearViews();

        try {
            // App-install and content ads bind the same holder views through different wrapper
            // views. Any other NativeAd subtype is treated as a failure.
            if(ad instanceof NativeAppInstallAd){

                NativeAppInstallAdView installAdView = new NativeAppInstallAdView(context.getApplicationContext());

                installAdView.setHeadlineView(viewBinder.getTitleView());
                installAdView.setBodyView(viewBinder.getBodyView());
                installAdView.setCallToActionView(viewBinder.getCallToActionView());
                // The holder's icon view receives the app icon and its cover image receives the
                // large image.
                installAdView.setIconView(viewBinder.getIconView());
                installAdView.setImageView(viewBinder.getCoverImage());

                NativeAppInstallAd appInstallAd = (NativeAppInstallAd) ad;

                ((TextView)installAdView.getHeadlineView()).setText(appInstallAd.getHeadline());
                ((TextView)installAdView.getBodyView()).setText(appInstallAd.getBody());
                ((TextView)installAdView.getCallToActionView()).setText(appInstallAd.getCallToAction());

                com.google.android.gms.ads.formats.NativeAd.Image icon = appInstallAd.getIcon();
                // The icon is set whenever present. Below, hasIcon() gates the large image
                // instead, the reverse of the Facebook path.
                if(icon!=null){
                    ((ImageView)installAdView.getIconView()).setImageDrawable(icon.getDrawable());
                }

                if(adConfig.hasIcon()){
                    com.google.android.gms.ads.formats.NativeAd.Image image = null;
                    List<com.google.android.gms.ads.formats.NativeAd.Image> images = appInstallAd.getImages();
                    // Only the first image is used; a null or empty list leaves the cover view as
                    // it was.
                    if(images!=null && !images.isEmpty()){
                        image = images.get(0);
                    }
                    if(image!=null){
                        ((ImageView)installAdView.getImageView()).setImageDrawable(image.getDrawable());
                    }
                }

                // The ad is attached to the wrapper only after its asset views are assigned and
                // filled.
                installAdView.setNativeAd(ad);

                viewBinder.getMediaContainer().setVisibility(View.VISIBLE);
                viewBinder.getExpressLayout().setVisibility(View.GONE);

                container.addView(viewBinder.getContainer());
                viewBinder.onAdShown();

            }else if(ad instanceof NativeContentAd){

                NativeContentAdView contentAdView = new NativeContentAdView(context.getApplicationContext());

                contentAdView.setHeadlineView(viewBinder.getTitleView());
                contentAdView.setBodyView(viewBinder.getBodyView());
                contentAdView.setCallToActionView(viewBinder.getCallToActionView());
                // The holder's icon view receives the logo and its cover image receives the large
                // image.
                contentAdView.setLogoView(viewBinder.getIconView());
                contentAdView.setImageView(viewBinder.getCoverImage());

                NativeContentAd contentAd = (NativeContentAd) ad;

                ((TextView)contentAdView.getHeadlineView()).setText(contentAd.getHeadline());
                ((TextView)contentAdView.getBodyView()).setText(contentAd.getBody());
                ((TextView)contentAdView.getCallToActionView()).setText(contentAd.getCallToAction());

                com.google.android.gms.ads.formats.NativeAd.Image logo = contentAd.getLogo();
                // The logo is set whenever present, and hasIcon() again gates only the large
                // image.
                if(logo!=null){
                    ((ImageView)contentAdView.getLogoView()).setImageDrawable(logo.getDrawable());
                }

                if(adConfig.hasIcon()){
                    com.google.android.gms.ads.formats.NativeAd.Image image = null;
                    List<com.google.android.gms.ads.formats.NativeAd.Image> images = contentAd.getImages();
                    if(images!=null && !images.isEmpty()){
                        image = images.get(0);
                    }
                    if(image!=null){
                        ((ImageView)contentAdView.getImageView()).setImageDrawable(image.getDrawable());
                    }
                }

                // As in the install branch, the ad is attached after the asset views are assigned
                // and filled.
                contentAdView.setNativeAd(ad);

                viewBinder.getMediaContainer().setVisibility(View.VISIBLE);
                viewBinder.getExpressLayout().setVisibility(View.GONE);

                container.addView(viewBinder.getContainer());
                viewBinder.onAdShown();

            }else {
                loadNext(context);
            }
        }catch (Exception e){
            // Any exception while binding counts as a failure and tries the next key.
            e.printStackTrace();
            loadNext(context);
        }

    }

}
