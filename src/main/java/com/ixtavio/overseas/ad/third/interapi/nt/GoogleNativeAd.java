/*
 * Adapts a Google Mobile Ads NativeAd to NativeAdBase, exposing its text fields, icon URI and
 * video flag through the common interface. The text getters fall back to an empty string and log
 * the exception when the SDK throws. Validity is based on time alone: the ad counts as valid for
 * one hour after obtainAdTime.
 */
package com.ixtavio.overseas.ad.third.interapi.nt;

import com.google.android.gms.ads.nativead.NativeAd;
import com.ixtavio.overseas.ad.api.utils.AdLogUtils;
import com.ixtavio.overseas.ad.biz.strategy.proto.Channel;
import com.ixtavio.overseas.ad.third.interapi.NativeAdBase;

public class GoogleNativeAd extends NativeAdBase {

    private static final String TAG = "GlNativeAd";

    private final NativeAd nativeAd;

    public GoogleNativeAd(NativeAd nativeAd, int posType, int posStyle) {
        super(posType, posStyle);
        this.nativeAd = nativeAd;
    }

    @Override
    public String getAdId() {
        // Uses the request id alone as the ad id, with no SDK-side id appended.
        return getReqId();
    }

    @Override
    public String getAdSource() {
        return "google";
    }

    @Override
    public String getAdvertiser() {
        String advertiser = "";
        try {
            advertiser = nativeAd.getAdvertiser();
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
            callToAction = nativeAd.getCallToAction();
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
            headline = nativeAd.getHeadline();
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
            body = nativeAd.getBody();
        } catch (Exception e) {
            AdLogUtils.e(TAG, e);
        }
        AdLogUtils.d(TAG,"getBody=" + (body != null? body : "null"));
        return body;
    }

    @Override
    public String getIconUrl() {
        String url = null;
        // Each link of the icon chain is checked for null first, so a missing icon or URI returns
        // null.
        if (nativeAd != null && nativeAd.getIcon() != null && nativeAd.getIcon().getUri() != null) {
            try {
                url = nativeAd.getIcon().getUri().toString();
            } catch (Exception e) {
                AdLogUtils.e(TAG, e);
            }
        }
        return url;
    }

    @Override
    public String getAdTranslation() {
        // The Google ad has no translation text, so this always returns null.
        return null;
    }

    @Override
    public boolean isVideo(){
        // Video detection depends on media content being present and reporting video content, and
        // no exception handling wraps this call.
        return nativeAd.getMediaContent() != null && nativeAd.getMediaContent().hasVideoContent();
    }

    @Override
    public Object getRawData() {
        return nativeAd;
    }

    /**
     * 广告是否有效
     */
    @Override
    public boolean isAdValid(){
        // 3600000 ms is one hour: an ad obtained at time t is valid at t plus 59 minutes and
        // invalid from t plus 60 minutes. obtainAdTime is inherited from NativeAdBase.
        return System.currentTimeMillis() - obtainAdTime < 3600000L;
    }

    @Override
    public void destroy() {
        try {
            // An exception from the SDK destroy is logged and does not stop super.destroy.
            nativeAd.destroy();
        } catch (Exception e) {
            AdLogUtils.e(TAG, e);
        }
        super.destroy();
        AdLogUtils.d(TAG,"destroy");
    }

    @Override
    public void setReqId(String reqId) {
        super.setReqId(reqId);
    }

    @Override
    public int getChannel() {
        return Channel.GOOGLE.value;
    }
}
