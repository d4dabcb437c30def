/*
 * Connects myTarget to the channel pipeline. Init calls initSdk and reports success straight
 * after, and each request hands the load to a new MyTargetAdLoader through loadThrough.
 */
package com.ixtavio.overseas.ad.third.api.pro

import android.content.Context
import com.my.target.common.MyTargetManager
import com.ixtavio.ad.overseas.base.utils.ContextHelper
import com.ixtavio.overseas.ad.api.pro.context.ChannelReqContext
import com.ixtavio.overseas.ad.biz.strategy.proto.Channel
import com.ixtavio.overseas.ad.strategy.api.response.ChannelAppInfoData
import com.ixtavio.overseas.ad.third.api.ThirdAdParams
import com.ixtavio.overseas.ad.third.interapi.ChannelAppInfoCache
import com.ixtavio.overseas.ad.third.interapi.loader.MyTargetAdLoader

/**
 * myTarget: init starts the SDK; loads go through MyTargetAdLoader.
 */
object MyTargetChannelLoader : ThirdBaseChannelLoader(Channel.MYTARGET.value) {

    override fun getTag(): String = "MyTargetChannelLoader"

    override fun channelInit(
        initType: ChannelAppInfoCache.InitPhase,
        channelAppInfo: ChannelAppInfoData?,
        channelReqContext: ChannelReqContext?,
        callback: ChannelInitCallback
    ) {
        MyTargetManager.initSdk(ContextHelper.getAppContext()!!)
        // Reported synchronously, so the base's wait ends at once; a null app context instead
        // throws before here, and initOnce wraps it as a ChannelException with ERROR_OTHER.
        callback.onInitSuccess()
    }

    override fun doRequest(
        context: Context,
        channelReqContext: ChannelReqContext,
        requestParams: ThirdAdParams,
        adRequestCallback: AdRequestCallback
    ) {
        // The loader's ad or error reaches the pipeline through loadThrough.
        loadThrough(MyTargetAdLoader(context), context, channelReqContext, requestParams, adRequestCallback)
    }
}
