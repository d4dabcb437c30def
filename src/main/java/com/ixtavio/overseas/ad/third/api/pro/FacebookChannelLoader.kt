/*
 * Connects Facebook Audience Network to the channel pipeline. Init starts the SDK only when it is
 * not yet initialised, and each request uses a new FacebookLoader through loadThrough.
 */
package com.ixtavio.overseas.ad.third.api.pro

import android.content.Context
import com.facebook.ads.AudienceNetworkAds
import com.ixtavio.ad.overseas.base.utils.ContextHelper
import com.ixtavio.overseas.ad.api.pro.context.ChannelReqContext
import com.ixtavio.overseas.ad.biz.strategy.proto.Channel
import com.ixtavio.overseas.ad.strategy.api.response.ChannelAppInfoData
import com.ixtavio.overseas.ad.third.api.ThirdAdParams
import com.ixtavio.overseas.ad.third.interapi.ChannelAppInfoCache
import com.ixtavio.overseas.ad.third.interapi.loader.FacebookLoader

/**
 * Facebook Audience Network: init starts the SDK; loads go through FacebookLoader.
 */
object FacebookChannelLoader : ThirdBaseChannelLoader(Channel.FACEBOOK.value) {

    override fun getTag(): String = "FacebookChannelLoader"

    override fun channelInit(
        initType: ChannelAppInfoCache.InitPhase,
        channelAppInfo: ChannelAppInfoData?,
        channelReqContext: ChannelReqContext?,
        callback: ChannelInitCallback
    ) {
        val context = ContextHelper.getAppContext()!!
        // Skips initialize when the SDK already reports itself initialised.
        if (!AudienceNetworkAds.isInitialized(context)) {
            AudienceNetworkAds.initialize(context)
        }
        // Success is reported right after initialize returns, without waiting for the SDK to
        // finish; the future is then already complete, so awaitAnswer returns at once.
        callback.onInitSuccess()
    }

    override fun doRequest(
        context: Context,
        channelReqContext: ChannelReqContext,
        requestParams: ThirdAdParams,
        adRequestCallback: AdRequestCallback
    ) {
        loadThrough(FacebookLoader(context), context, channelReqContext, requestParams, adRequestCallback)
    }
}
