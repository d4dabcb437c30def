package com.ixtavio.overseas.ad.strategy.api.response;

/**
 * Where an ad handed to the media came from: a network request or the ad pool.
 */
public enum AdObtainType {
    AD_OBTAIN_TYPE_NET(1),
    /**
     * The dispatcher sets this on every ad that a cache-only request takes from the pool.
     */
    AD_OBTAIN_TYPE_CACHE(2);

    public final int value;

    AdObtainType(int value) {
        this.value = value;
    }
}
