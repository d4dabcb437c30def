package com.ixtavio.acs.base.ad.api;

/**
 * Material preloading at SDK start. The own ads' material is fetched with each ad
 * (MixChannelLoaderPro.loadAdResource), so there is no list to pull ahead of a request.
 */
public final class AdResourcePreLoader {

    private AdResourcePreLoader() {
    }

    /**
     * Returns at once; nothing is fetched or cached.
     */
    public static void pullMaterialList() {
    }
}
