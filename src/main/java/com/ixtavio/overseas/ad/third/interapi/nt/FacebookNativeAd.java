/*
 * Adapts a Facebook Audience Network NativeAd to NativeAdBase, so callers can read its text
 * fields, icon, creative type and validity through the common interface. Every SDK call is wrapped
 * in try/catch, and an exception is logged and replaced by a default: an empty string, the request
 * id, null or false. Most getters also log the value they return. destroy releases the SDK ad's
 * view binding and the ad itself before the base class cleans up.
 */
package com.ixtavio.overseas.ad.third.interapi.nt;

import com.facebook.ads.NativeAd;
import com.ixtavio.overseas.ad.api.utils.AdLogUtils;
import com.ixtavio.overseas.ad.biz.strategy.proto.Channel;
import com.ixtavio.overseas.ad.third.interapi.NativeAdBase;

public class FacebookNativeAd extends NativeAdBase {

    private static final String TAG = "FbNativeAd";

    private final NativeAd nativeAd;

    public FacebookNativeAd(NativeAd nativeAd, int posType, int posStyle) {
        super(posType, posStyle);
        this.nativeAd = nativeAd;
    }

    @Override
    public String getAdId() {
        String id = null;
        try {
            // Joins the request id and the Facebook ad id with an underscore, so that, for
            // example, request "r7" and ad "991" give "r7_991". If the SDK call throws, only the
            // request id is returned.
            id = getReqId() + "_" + nativeAd.getId();
        } catch (Exception e) {
            AdLogUtils.e(TAG, e);
            id = getReqId();
        }
        AdLogUtils.d(TAG,"getAdId=" +  (id != null? id : "null"));
        return id;
    }

    @Override
    public String getAdSource() {
        return "facebook";
    }

    @Override
    public String getAdvertiser() {
        // The empty string is the result only when the SDK throws; if the SDK returns null, null
        // is returned and logged as "null". The same holds for the text getters below.
        String advertiser = "";
        try {
            advertiser = nativeAd.getAdvertiserName();
        } catch (Exception e) {
            AdLogUtils.e(TAG, e);
        }
        AdLogUtils.d(TAG,"getAdVertiser=" + (advertiser != null? advertiser : "null"));
        return advertiser;
    }

    @Override
    public String getAdCallToAction() {
        String callToAction = "";
        try {
            callToAction = nativeAd.getAdCallToAction();
        } catch (Exception e) {
            AdLogUtils.e(TAG, e);
        }
        AdLogUtils.d(TAG,"getAdCallToAction=" + (callToAction != null? callToAction : "null"));
        return callToAction;
    }

    @Override
    public String getHeadline() {
        String headline = "";
        try {
            headline = nativeAd.getAdHeadline();
        } catch (Exception e) {
            AdLogUtils.e(TAG, e);
        }
        AdLogUtils.d(TAG,"getHeadline=" + (headline != null? headline : "null"));
        return headline;
    }

    @Override
    public String getBody() {
        String body = "";
        try {
            body = nativeAd.getAdBodyText();
        } catch (Exception e) {
            AdLogUtils.e(TAG, e);
        }
        AdLogUtils.d(TAG,"getBody=" + (body != null? body : "null"));
        return body;
    }

    @Override
    public String getIconUrl() {
        String url = null;
        // Both the ad and its icon are checked before reading the URL, so a missing icon yields
        // null without a log line.
        if (nativeAd != null && nativeAd.getAdIcon() != null) {
            try {
                url = nativeAd.getAdIcon().getUrl();
            } catch (Exception e) {
                AdLogUtils.e(TAG, e);
            }
        }
        return url;
    }

    @Override
    public String getAdTranslation() {
        String adTranslation = "";
        try {
            adTranslation = nativeAd.getAdTranslation();
        } catch (Exception e) {
            AdLogUtils.e(TAG, e);
        }
        AdLogUtils.d(TAG,"getAdTranslation=" + (adTranslation != null? adTranslation : "null"));
        return adTranslation;
    }

    @Override
    public boolean isVideo(){
        boolean isVideoAd = false;
        try {
            // An ad counts as video only when its creative type is exactly VIDEO, and any other
            // type or an exception gives false.
            if(nativeAd.getAdCreativeType() == NativeAd.AdCreativeType.VIDEO){
                isVideoAd = true;
            }
        }catch (Exception e){
            AdLogUtils.e(TAG, e);
        }
        AdLogUtils.d(TAG, "isVideoAd="+isVideoAd);
        return isVideoAd;
    }

    @Override
    public Object getRawData() {
        // Returns the SDK object itself for callers that need to bind views through the Facebook
        // API directly.
        return nativeAd;
    }

    /**
     * 广告是否有效
     */
    @Override
    public boolean isAdValid(){
        boolean result = false;
        try{
            // An exception while checking counts as invalid, because result starts as false.
            result = !nativeAd.isAdInvalidated();
        }catch (Exception e){
            AdLogUtils.e(TAG, e);
        }
        return result;
    }

    @Override
    public void destroy() {
        try {
            // The view is unregistered before the ad is destroyed. If either call throws, the
            // exception is logged and super.destroy still runs.
            nativeAd.unregisterView();
            nativeAd.destroy();
        } catch (Exception e) {
            AdLogUtils.e(TAG, e);
        }
        super.destroy();
        AdLogUtils.d(TAG,"destroy");
    }

    @Override
    public int getChannel() {
        return Channel.FACEBOOK.value;
    }
}
