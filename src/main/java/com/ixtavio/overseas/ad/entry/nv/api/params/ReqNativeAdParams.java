package com.ixtavio.overseas.ad.entry.nv.api.params;

import com.ixtavio.overseas.ad.api.AdRequestType;

import java.util.List;
import java.util.Map;

/**
 * One ad request of the media. The media sets what the builder offers; the loader fills in the
 * request's ids and the transparency string before the request goes out.
 */
public class ReqNativeAdParams {

    /**
     * The media page that shows the ad, sent in the transparency string.
     */
    public static class PageInfo {
        public int pageId;
        public int modelId;
        public int posId;
    }

    /**
     * The dispatcher overwrites posId, reqId, chainId and mediaTransparencyString on every load,
     * so values set here beforehand are lost.
     */
    public String posId;
    public String reqId;
    public String chainId;
    public String mediaReqId;
    /**
     * Values the media passes through to the reports.
     */
    public Map<String, String> mediaTransparency;
    public PageInfo pageInfo;
    public String mediaTransparencyString;
    public boolean isPersonalized = true;
    /**
     * REQUEST_NORMAL asks every channel of the strategy. REQUEST_ONLY_USE_CACHE only takes an ad
     * from the pool.
     */
    public AdRequestType adRequestType = AdRequestType.REQUEST_NORMAL;
    public List<String> testDeviceList;
    /**
     * Width of the container of an adaptive banner, in px; 0 when not set.
     */
    public int adContainerWidth;

    /**
     * Only Builder creates instances, and the dispatcher when the media passes no params.
     */
    private ReqNativeAdParams() {
    }

    @Override
    public String toString() {
        // The transparency values are left out.
        return "ReqNativeAdParams{posId=" + posId + ", reqId=" + reqId + ", chainId=" + chainId
                + ", mediaReqId=" + mediaReqId + ", adRequestType=" + adRequestType
                + ", isPersonalized=" + isPersonalized + ", adContainerWidth=" + adContainerWidth
                + ", testDeviceList=" + testDeviceList + '}';
    }

    public static class Builder {
        /**
         * build() returns this same object every time. Every load that gets it refills its ids in
         * place.
         */
        private final ReqNativeAdParams params = new ReqNativeAdParams();

        public Builder setTestDeviceList(List<String> testDeviceList) {
            params.testDeviceList = testDeviceList;
            return this;
        }

        public Builder setAdContainerWidth(int adContainerWidth) {
            params.adContainerWidth = adContainerWidth;
            return this;
        }

        public Builder setAdRequestType(AdRequestType adRequestType) {
            params.adRequestType = adRequestType;
            return this;
        }

        public ReqNativeAdParams build() {
            return params;
        }
    }
}
