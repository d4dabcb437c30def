package com.ixtavio.overseas.ad.third.api

/**
 * When an AdMob app-open ad was last shown, in epoch milliseconds (0 before any show).
 */
object AdMobAppOpenAdStatus {
    /**
     * Volatile so a show time written on one thread is seen by readers on others.
     */
    @Volatile
    private var appOpenAdShowTime: Long = 0L

    /**
     * time is in epoch milliseconds, as System.currentTimeMillis gives.
     */
    fun setAppOpenAdShowTime(time: Long) {
        appOpenAdShowTime = time
    }
}
