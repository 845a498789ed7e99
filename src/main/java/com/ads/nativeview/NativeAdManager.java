/*
 * Manages two ad slots, each an empty inflated host view filled by its own NetworkAdLoader, which
 * receives this object as its NativeAdInfo config. loadPrimary creates the on-screen slot once,
 * and loadSecondary refills a background slot at most every 45 seconds. showIn puts the primary
 * host into a screen container. Once the shown ad is more than 45 seconds old and the secondary
 * holds an ad, showIn promotes the secondary to primary. Lifecycle calls are forwarded to both
 * loaders.
 */
package com.ads.nativeview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.ads.nativeview.api.NativeAdInfo;
import com.ads.nativeview.api.NativeAdViewHolder;

public abstract class NativeAdManager implements NativeAdInfo {

    private ViewGroup primaryView;

    private NetworkAdLoader primaryLoader;

    /**
     * Time of the first display or of the latest swap. It is zero until an ad is first shown, so
     * showIn cannot swap before anything was displayed.
     */
    private long lastSwapTime;

    private long lastSecondaryLoad;

    private NetworkAdLoader secondaryLoader;

    private boolean displayed;

    private ViewGroup secondaryView;

    public void pause(){
        if(primaryLoader!=null)
            primaryLoader.pause();
        if(secondaryLoader!=null)
            secondaryLoader.pause();
    }

    public void resume(){
        if(primaryLoader!=null)
            primaryLoader.resume();
        if(secondaryLoader!=null)
            secondaryLoader.resume();
    }

    public void destroy(){
        if(primaryLoader!=null)
            primaryLoader.destroy();
        if(secondaryLoader!=null)
            secondaryLoader.destroy();
    }

    protected void loadPrimary(Context context, NativeAdViewHolder holder){
        // Creates the loader only while the field is empty; after a swap or destroy() the field
        // stays set, so later calls do nothing.
        if(context!=null && primaryLoader==null){
            primaryLoader = new NetworkAdLoader();
            primaryView = (ViewGroup) LayoutInflater.from(context).inflate(AdResources.Layout.native_ad_empty,null);
            primaryLoader.setup(context,primaryView,this,holder);
        }
    }

    protected void loadSecondary(Context context, NativeAdViewHolder holder){
        // Example: a last load at t=10000 and a call at t=50000 gives 40000, below 45000, so
        // nothing happens. A secondary host that already holds an ad is also left alone.
        if(context!=null && System.currentTimeMillis()-lastSecondaryLoad>=45000 && (secondaryView==null || secondaryView.getChildCount()<=0)){
            lastSecondaryLoad = System.currentTimeMillis();
            if(secondaryLoader!=null)
                secondaryLoader.destroy();
            secondaryLoader = new NetworkAdLoader();
            secondaryView = (ViewGroup) LayoutInflater.from(context).inflate(AdResources.Layout.native_ad_empty,null);
            secondaryLoader.setup(context,secondaryView,this,holder);
        }
    }

    public void showIn(ViewGroup containerView){
        //检测swap secondary
        if(lastSwapTime!=0 && System.currentTimeMillis()-lastSwapTime>45000){
            if(secondaryView!=null && secondaryView.getChildCount()>0){
                if(primaryLoader!=null)
                    primaryLoader.destroy();
                primaryLoader = secondaryLoader;
                secondaryLoader =  null;

                primaryView = secondaryView;
                secondaryView = null;

                lastSwapTime = System.currentTimeMillis();
            }
        }

        // A child in the host means its loader has placed an ad there. An empty host leaves
        // containerView as it was.
        if(primaryView!=null && primaryView.getChildCount()>0){
            containerView.removeAllViews();

            if(primaryView.getParent() instanceof ViewGroup){
                ((ViewGroup)primaryView.getParent()).removeAllViews();
            }

            containerView.addView(primaryView);
            if(!displayed)
                lastSwapTime = System.currentTimeMillis();
            displayed = true;
        }
    }

}
