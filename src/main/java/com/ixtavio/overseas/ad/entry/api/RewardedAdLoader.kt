package com.ixtavio.overseas.ad.entry.api

import android.content.Context
import com.ixtavio.overseas.ad.api.IRewardedAd
import com.ixtavio.overseas.ad.api.IRewardedAdListener
import com.ixtavio.overseas.ad.entry.nv.api.params.ReqNativeAdParams
import com.ixtavio.overseas.ad.entry.nv.interapi.AdRequestDispatcher

/**
 * Loads a rewarded ad for a posId; the listener is called on the main thread.
 */
class RewardedAdLoader(context: Context?, private val posId: String?, private val listener: IRewardedAdListener) {

    fun loadAd(params: ReqNativeAdParams?) {
        // IRewardedAd decides which ranked ad this request takes. Loaded ads of other types go to
        // the pool, not to this listener.
        AdRequestDispatcher.loadAd(posId, params, IRewardedAd::class.java, listener::onRewardedAdLoaded, listener::onError)
    }
}
