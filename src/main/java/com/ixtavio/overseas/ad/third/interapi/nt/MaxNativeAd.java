/*
 * Adapts an AppLovin MAX MaxAd to NativeAdBase, reading its text fields from the ad's native
 * content. It keeps the MaxNativeAdLoader that produced the ad so that destroy can hand the ad
 * back to it. Text getters fall back to an empty string when reading throws, and always log their
 * result. The icon URL, translation and video flag have fixed values here.
 */
package com.ixtavio.overseas.ad.third.interapi.nt;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.ixtavio.overseas.ad.api.utils.AdLogUtils;
import com.ixtavio.overseas.ad.biz.strategy.proto.Channel;
import com.ixtavio.overseas.ad.third.interapi.NativeAdBase;

import java.lang.ref.WeakReference;

public class MaxNativeAd extends NativeAdBase{
    private static final String TAG = "MaxNativeAd";


    /**
     * The loader is held weakly, so this wrapper does not keep it alive. Once the loader is
     * collected, getLoader returns null and destroy skips loader.destroy.
     */
    private final WeakReference<MaxNativeAdLoader> loaderRef;
    private final MaxAd maxAd;

    public MaxNativeAd(MaxNativeAdLoader loader, MaxAd maxAd, int posType, int posStyle) {
        super(posType, posStyle);
        this.loaderRef =  new WeakReference<>(loader);
        this.maxAd = maxAd;
    }

    public MaxNativeAdLoader getLoader(){
        return loaderRef != null ? loaderRef.get() : null;
    }

    @Override
    public String getAdId() {
        return getReqId();
    }

    @Override
    public String getAdSource() {
        return "applovin";
    }

    @Override
    public boolean isAdValid(){
        // Valid only when the ad and its native content exist and the native content has not
        // expired.
        return maxAd != null && maxAd.getNativeAd() != null && !maxAd.getNativeAd().isExpired();
    }

    @Override
    public String getAdCallToAction(){
        String str;
        try {
            // A missing native ad throws a NullPointerException here, which is caught, so the
            // getter returns an empty string rather than failing.
            str = maxAd.getNativeAd().getCallToAction();
        }catch (Exception e){
            AdLogUtils.w(TAG, "", e);
            str = "";
        }
        AdLogUtils.d(TAG,"getAdCallToAction = " +  str);
        return str;
    }

    @Override
    public String getAdvertiser(){
        String str;
        try {
            str = maxAd.getNativeAd().getAdvertiser();
        }catch (Exception e){
            AdLogUtils.w(TAG, "", e);
            str = "";
        }
        AdLogUtils.d(TAG,"getAdvertiser = " +  str);
        return str;
    }

    @Override
    public String getBody(){
        String str;
        try {
            str = maxAd.getNativeAd().getBody();
        }catch (Exception e){
            AdLogUtils.w(TAG, "", e);
            str = "";
        }
        AdLogUtils.d(TAG,"getBody = " +  str);
        return str;
    }

    @Override
    public String getHeadline(){
        String str;
        try {
            // The MAX title field serves as the headline.
            str = maxAd.getNativeAd().getTitle();
        }catch (Exception e){
            AdLogUtils.w(TAG, "", e);
            str = "";
        }
        AdLogUtils.d(TAG,"getHeadline = " +  str);
        return str;
    }

    @Override
    public String getIconUrl(){
        // Always null, so callers get no icon URL from this wrapper.
        return null;
    }

    @Override
    public String getAdTranslation(){
        return null;
    }

    @Override
    public boolean isVideo(){
        // Always false, whatever the ad's content.
        return false;
    }

    @Override
    public Object getRawData() {
        return maxAd;
    }

    @Override
    public void destroy() {
        try {
            MaxNativeAdLoader loader = getLoader();
            if(loader != null){
                // The ad is destroyed through its loader. Because super.destroy sits in the same
                // try block, an exception from loader.destroy skips the base cleanup.
                loader.destroy(maxAd);
            }
            super.destroy();
        }catch (Exception e){
            AdLogUtils.w(TAG, "", e);
        }
        AdLogUtils.d(TAG, "destroy...");
    }

    @Override
    public int getChannel() {
        return Channel.APPLOVIN.value;
    }
}
