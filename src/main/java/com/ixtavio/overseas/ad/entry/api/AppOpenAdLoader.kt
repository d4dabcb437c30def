package com.ixtavio.overseas.ad.entry.api

import android.content.Context
import com.ixtavio.overseas.ad.api.IAppOpenAd
import com.ixtavio.overseas.ad.api.IAppOpenAdListener
import com.ixtavio.overseas.ad.entry.nv.api.params.ReqNativeAdParams
import com.ixtavio.overseas.ad.entry.nv.interapi.AdRequestDispatcher

/**
 * Loads an app-open ad for a posId; with AdRequestType.REQUEST_ONLY_USE_CACHE only from the ad
 * pool. The listener is called on the main thread.
 */
class AppOpenAdLoader(context: Context?, private val posId: String?, private val listener: IAppOpenAdListener) {

    fun loadAd(params: ReqNativeAdParams?) {
        // IAppOpenAd decides which ranked ad this request takes. Loaded ads of other types go to
        // the pool through the rank delegate, not to this listener.
        AdRequestDispatcher.loadAd(posId, params, IAppOpenAd::class.java, listener::onAppOpenAdLoaded, listener::onError)
    }
}
