package com.ixtavio.overseas.ad.api;

import com.ixtavio.overseas.ad.strategy.api.response.AdObtainType;

/**
 * An ad from any channel (the SDK's own ad server or an outside SDK), with what the SDK reports
 * and ranks it by.
 */
public interface IMultipleAd extends IBaseAd {

    String getAdReqId();

    void setReqId(String reqId);

    String getMediaReqId();

    void setMediaReqId(String mediaReqId);

    String getCustomReqId();

    String getRankId();

    String getTraceId();

    void setTraceId(String traceId);

    AdRequestType getAdRequestType();

    void setAdRequestType(AdRequestType adRequestType);

    int getAdType();

    int getCreative();

    int getPosType();

    int getPosStyle();

    int getEcpm();

    long getCostTime();

    int getObtainType();

    /**
     * Takes the enum, while getObtainType gives back its int form.
     */
    void setObtainType(AdObtainType obtainType);

    String getMediaTransparency();

    void setMediaTransparency(String transparency);

    int getStoreType();

    /**
     * The channel's own ad object, typed Object so that one interface covers every channel.
     */
    Object getRawData();

    boolean isAdEffective();

    boolean isVideo();

    boolean isEarnedReward();

    void setAsDestroyed();
}
