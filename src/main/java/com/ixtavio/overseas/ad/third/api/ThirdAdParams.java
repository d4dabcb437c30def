/*
 * Carries one channel load's ids, request type, test settings and icon-ad layout options from
 * buildRequest to the channel loaders. The constructor is private, so a Builder is the only way to
 * create one; build copies each Builder field into the new object. The fields stay mutable after
 * build.
 */
package com.ixtavio.overseas.ad.third.api;

import com.ixtavio.overseas.ad.api.AdRequestType;

import java.util.List;

/**
 * Request parameters for one third-party channel load. The fields are public because the loaders
 * read them directly; a Builder copies an existing instance so a request can be varied per channel.
 */
public final class ThirdAdParams {
    /**
     * buildRequest fills this with the strategy's adPosId when there is one, else with the
     * caller's posId.
     */
    public String posId;
    public String reqId;
    public String mediaReqId;
    public String chainId;
    /**
     * This field and bidPayload have no Builder setter: they arrive only through the copying
     * Builder or by writing the public field after build.
     */
    public String bidRankId;
    public String bidPayload;
    public AdRequestType adRequestType;
    /**
     * Shared by reference, not copied: a change to the caller's list shows in every params built
     * from it.
     */
    public List<String> testDeviceList;
    /**
     * isTestMode, isUseTemplate and the icon-ad fields below also lack setters, so a plain Builder
     * leaves them false, 0 or null.
     */
    public boolean isTestMode;
    public boolean isUseTemplate;
    public int adContainerWidth;
    public int iconAdsTempLayoutRes;
    public int iconAdsLoadCount;
    public int adChoicesPlacement;
    public IconAdsDisplayParam iconAdsDisplayParam;

    /**
     * Copies every Builder field one to one; later Builder changes do not reach this object.
     */
    private ThirdAdParams(Builder builder) {
        posId = builder.posId;
        reqId = builder.reqId;
        mediaReqId = builder.mediaReqId;
        chainId = builder.chainId;
        bidRankId = builder.bidRankId;
        bidPayload = builder.bidPayload;
        adRequestType = builder.adRequestType;
        testDeviceList = builder.testDeviceList;
        isTestMode = builder.isTestMode;
        isUseTemplate = builder.isUseTemplate;
        adContainerWidth = builder.adContainerWidth;
        iconAdsTempLayoutRes = builder.iconAdsTempLayoutRes;
        iconAdsLoadCount = builder.iconAdsLoadCount;
        adChoicesPlacement = builder.adChoicesPlacement;
        iconAdsDisplayParam = builder.iconAdsDisplayParam;
    }

    /**
     * Prints only the ids, request type, test devices, template flag and width; the bid data and
     * icon-ad options are left out.
     */
    @Override
    public String toString() {
        return "ThirdAdParams{posId=" + posId + ", reqId=" + reqId + ", mediaReqId=" + mediaReqId
                + ", chainId=" + chainId + ", adRequestType=" + adRequestType
                + ", testDeviceList=" + testDeviceList + ", isUseTemplate=" + isUseTemplate
                + ", adContainerWidth=" + adContainerWidth + "}";
    }

    public static final class Builder {
        private String posId;
        private String reqId;
        private String mediaReqId;
        private String chainId;
        private String bidRankId;
        private String bidPayload;
        private AdRequestType adRequestType;
        private List<String> testDeviceList;
        private boolean isTestMode;
        private boolean isUseTemplate;
        private int adContainerWidth;
        private int iconAdsTempLayoutRes;
        private int iconAdsLoadCount;
        private int adChoicesPlacement;
        private IconAdsDisplayParam iconAdsDisplayParam;

        /**
         * Starts with every field at its Java default: null strings, false flags, zero ints.
         */
        public Builder() {
        }

        /**
         * Starts from a copy of every field of params.
         */
        public Builder(ThirdAdParams params) {
            posId = params.posId;
            reqId = params.reqId;
            mediaReqId = params.mediaReqId;
            chainId = params.chainId;
            bidRankId = params.bidRankId;
            bidPayload = params.bidPayload;
            adRequestType = params.adRequestType;
            testDeviceList = params.testDeviceList;
            isTestMode = params.isTestMode;
            isUseTemplate = params.isUseTemplate;
            adContainerWidth = params.adContainerWidth;
            iconAdsTempLayoutRes = params.iconAdsTempLayoutRes;
            iconAdsLoadCount = params.iconAdsLoadCount;
            adChoicesPlacement = params.adChoicesPlacement;
            iconAdsDisplayParam = params.iconAdsDisplayParam;
        }

        /**
         * Every setter returns this Builder so the calls chain, as buildRequest does.
         */
        public Builder setPosId(String posId) {
            this.posId = posId;
            return this;
        }

        public Builder setReqId(String reqId) {
            this.reqId = reqId;
            return this;
        }

        public Builder setMediaReqId(String mediaReqId) {
            this.mediaReqId = mediaReqId;
            return this;
        }

        public Builder setChainId(String chainId) {
            this.chainId = chainId;
            return this;
        }

        public Builder setAdRequestType(AdRequestType adRequestType) {
            this.adRequestType = adRequestType;
            return this;
        }

        public Builder setTestDeviceList(List<String> testDeviceList) {
            this.testDeviceList = testDeviceList;
            return this;
        }

        public Builder setAdContainerWidth(int adContainerWidth) {
            this.adContainerWidth = adContainerWidth;
            return this;
        }

        /**
         * Each call makes a new ThirdAdParams, so one Builder can build several variants.
         */
        public ThirdAdParams build() {
            return new ThirdAdParams(this);
        }
    }
}
