package com.ixtavio.overseas.ad.api;

/**
 * An ad as the media holds it: its listener, its state and the ids it is reported under.
 */
public interface IBaseAd {

    void registerAdListener(IAdListener adListener);

    void unregisterAdListener();

    boolean isAdValid();

    boolean isDestroyed();

    void destroy();

    String getAdId();

    String getPosId();

    String getPlacementId();

    /**
     * The number of the channel that served the ad, the same number the show error codes are built
     * from.
     */
    int getChannel();

    String getAdSource();

    String getReqId();

    String getChainId();
}
