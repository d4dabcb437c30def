/*
 * Connects Google Mobile Ads to the shared channel pipeline. Init starts MobileAds and reports
 * success from its completion callback, and each request builds a fresh AdMobLoader whose answer
 * loadThrough forwards.
 */
package com.ixtavio.overseas.ad.third.api.pro

import android.content.Context
import com.google.android.gms.ads.MobileAds
import com.ixtavio.ad.overseas.base.utils.ContextHelper
import com.ixtavio.overseas.ad.api.pro.context.ChannelReqContext
import com.ixtavio.overseas.ad.biz.strategy.proto.Channel
import com.ixtavio.overseas.ad.strategy.api.response.ChannelAppInfoData
import com.ixtavio.overseas.ad.third.api.ThirdAdParams
import com.ixtavio.overseas.ad.third.interapi.ChannelAppInfoCache
import com.ixtavio.overseas.ad.third.interapi.loader.AdMobLoader

/**
 * Google Mobile Ads: init starts the SDK; loads go through AdMobLoader.
 */
object AdMobChannelLoader : ThirdBaseChannelLoader(Channel.GOOGLE.value) {

    override fun getTag(): String = "AdMobChannelLoader"

    override fun channelInit(
        initType: ChannelAppInfoCache.InitPhase,
        channelAppInfo: ChannelAppInfoData?,
        channelReqContext: ChannelReqContext?,
        callback: ChannelInitCallback
    ) {
        // Success is reported whatever the initialization status says; a null app context throws a
        // NullPointerException, which initOnce turns into a ChannelException.
        MobileAds.initialize(ContextHelper.getAppContext()!!) { callback.onInitSuccess() }
    }

    override fun doRequest(
        context: Context,
        channelReqContext: ChannelReqContext,
        requestParams: ThirdAdParams,
        adRequestCallback: AdRequestCallback
    ) {
        // A new AdMobLoader is made for each request, bound to the caller's context.
        loadThrough(AdMobLoader(context), context, channelReqContext, requestParams, adRequestCallback)
    }
}
