/*
 * Connects AppLovin to the channel pipeline. Init builds the SDK instance from the channel's app
 * id and settings and waits for its init callback. Each request wraps a new AppLovinLoader around
 * the instance looked up by context.
 */
package com.ixtavio.overseas.ad.third.api.pro

import android.content.Context
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkSettings
import com.ixtavio.ad.overseas.base.utils.ContextHelper
import com.ixtavio.overseas.ad.api.pro.context.ChannelReqContext
import com.ixtavio.overseas.ad.biz.strategy.proto.Channel
import com.ixtavio.overseas.ad.strategy.api.response.ChannelAppInfoData
import com.ixtavio.overseas.ad.third.api.ThirdAdParams
import com.ixtavio.overseas.ad.third.interapi.ChannelAppInfoCache
import com.ixtavio.overseas.ad.third.interapi.loader.AppLovinLoader

/**
 * AppLovin MAX: init starts the SDK with the channel's app id as SDK key; loads go through
 * AppLovinLoader.
 */
object AppLovinChannelLoader : ThirdBaseChannelLoader(Channel.APPLOVIN.value) {

    override fun getTag(): String = "AppLovinChannelLoader"

    override fun channelInit(
        initType: ChannelAppInfoCache.InitPhase,
        channelAppInfo: ChannelAppInfoData?,
        channelReqContext: ChannelReqContext?,
        callback: ChannelInitCallback
    ) {
        val context = ContextHelper.getAppContext()!!
        // Throws ChannelException when neither the argument nor the strategy has app info for this
        // channel; initOnce passes it on unchanged.
        val sdkKey = getChannelAppInfo(channelAppInfo).appId
        // Success is reported only once the SDK's init callback runs.
        AppLovinSdk.getInstance(sdkKey, AppLovinSdkSettings(context), context)
            .initializeSdk { callback.onInitSuccess() }
    }

    override fun doRequest(
        context: Context,
        channelReqContext: ChannelReqContext,
        requestParams: ThirdAdParams,
        adRequestCallback: AdRequestCallback
    ) {
        // This lookup uses the context only, with no SDK key.
        loadThrough(AppLovinLoader(context, AppLovinSdk.getInstance(context)), context, channelReqContext, requestParams, adRequestCallback)
    }
}
