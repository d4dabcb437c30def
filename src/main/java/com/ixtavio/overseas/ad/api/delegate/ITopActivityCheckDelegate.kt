package com.ixtavio.overseas.ad.api.delegate

/**
 * Lets code outside the ad screens ask whether an ad is on top.
 */
interface ITopActivityCheckDelegate {

    /**
     * True when a full-screen ad is the activity on top.
     */
    fun topActivityIsAd(): Boolean
}
