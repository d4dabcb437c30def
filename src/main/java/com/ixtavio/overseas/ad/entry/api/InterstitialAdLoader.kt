package com.ixtavio.overseas.ad.entry.api

import android.content.Context
import com.ixtavio.overseas.ad.api.IInterstitialAd
import com.ixtavio.overseas.ad.api.IInterstitialAdListener
import com.ixtavio.overseas.ad.entry.nv.api.params.ReqNativeAdParams
import com.ixtavio.overseas.ad.entry.nv.interapi.AdRequestDispatcher

/**
 * Loads an interstitial ad for a posId; the listener is called on the main thread.
 */
class InterstitialAdLoader(context: Context?, private val posId: String?, private val listener: IInterstitialAdListener) {

    fun loadAd(params: ReqNativeAdParams?) {
        // IInterstitialAd decides which ranked ad this request takes. Loaded ads of other types go
        // to the pool, not to this listener.
        AdRequestDispatcher.loadAd(posId, params, IInterstitialAd::class.java, listener::onInterstitialAdLoaded, listener::onError)
    }
}
