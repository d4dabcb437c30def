package com.ixtavio.overseas.ad.biz.mix.interapi.ad

import com.ixtavio.overseas.ad.api.IAdListener
import com.ixtavio.overseas.ad.api.IRewardCallback

/**
 * Hands the shown VAST ad, its listener and its reward callback to its screen
 * (MixVastAdActivity): one slot, as one such ad shows at a time.
 */
object VastAdCallbackRegistry {
    /**
     * Only bind and unbind change these. The three fields are written one after another, not
     * together.
     */
    @Volatile
    var ad: MixVastAd? = null
        private set
    @Volatile
    var adListener: IAdListener? = null
        private set
    @Volatile
    var rewardCallback: IRewardCallback? = null
        private set

    /**
     * Replaces any earlier ad's callbacks. A screen still open for that earlier ad then reports to
     * the new ones.
     */
    @JvmStatic
    fun bind(ad: MixVastAd, adListener: IAdListener?, rewardCallback: IRewardCallback?) {
        this.ad = ad
        this.adListener = adListener
        this.rewardCallback = rewardCallback
    }

    /**
     * Only the ad that is bound unbinds, so a closing screen leaves a newer ad's callbacks alone.
     */
    @JvmStatic
    fun unbind(ad: MixVastAd?) {
        if (this.ad === ad) {
            this.ad = null
            adListener = null
            rewardCallback = null
        }
    }
}
