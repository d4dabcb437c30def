package com.ixtavio.overseas.ad.entry.api

import android.content.Context
import com.ixtavio.overseas.ad.api.IMultipleAd
import com.ixtavio.overseas.ad.api.pro.response.ResponseErr
import com.ixtavio.overseas.ad.api.template.ITemplateAdListener
import com.ixtavio.overseas.ad.biz.mix.api.MixTemplateAdFactory
import com.ixtavio.overseas.ad.cmn.base.ErrorResult
import com.ixtavio.overseas.ad.entry.nv.api.params.ReqNativeAdParams
import com.ixtavio.overseas.ad.entry.nv.interapi.AdRequestDispatcher

/**
 * Loads a template ad for a posId: the loaded ad comes to the listener as the template that shows
 * it, on the main thread.
 */
class TemplateAdLoader(private val context: Context, private val posId: String?, private val listener: ITemplateAdListener) {

    fun loadAd(params: ReqNativeAdParams?) {
        // Any IMultipleAd can win here. If MixTemplateAdFactory gives no template, the media gets
        // ERROR_OTHER, and that ad does not go back to the pool.
        AdRequestDispatcher.loadAd(posId, params, IMultipleAd::class.java, { ad ->
            MixTemplateAdFactory.createTemplateAd(context, ad)?.let { listener.onTemplateAdLoaded(it) }
                ?: listener.onError(ErrorResult(ResponseErr.Show.Common.L2.ERROR_OTHER.value, "no template for ad:$ad"))
        }, listener::onError)
    }

    /**
     * Loads ads for the posId into the ad pool only; the listener is not called.
     */
    fun preLoadAd(params: ReqNativeAdParams?) {
        // Preloaded ads reach the media only through a later load with REQUEST_ONLY_USE_CACHE,
        // which polls the pool.
        AdRequestDispatcher.preLoadAd(posId, params)
    }
}
