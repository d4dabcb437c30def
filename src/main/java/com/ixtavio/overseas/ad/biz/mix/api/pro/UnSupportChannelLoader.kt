/*
 * Gives a channel number a pipeline that cannot produce an ad: initChannel throws a
 * ChannelException naming the channel, the middle stages only return Unit, and getReportShowData
 * returns null.
 */
package com.ixtavio.overseas.ad.biz.mix.api.pro

import com.ixtavio.overseas.ad.api.IMultipleAd
import com.ixtavio.overseas.ad.api.pro.BaseChannelLoaderPro
import com.ixtavio.overseas.ad.api.pro.context.ChannelReqContext
import com.ixtavio.overseas.ad.api.pro.exception.ChannelException
import com.ixtavio.overseas.ad.api.pro.response.ResponseErr

/**
 * The loader of a channel this SDK has no loader for: every request fails at init.
 */
class UnSupportChannelLoader(channel: Int) : BaseChannelLoaderPro<Unit, Unit, Unit>(channel) {

    override fun getTag(): String = "UnSupportChannelLoader"

    override fun initChannel(channelReqContext: ChannelReqContext) {
        throw ChannelException(ResponseErr.Show.Common.L2.ERROR_OTHER, "unsupported channel:$channel")
    }

    /**
     * Stages typed on Unit, so there is no request, response or ad to handle.
     */
    override fun buildRequest(channelReqContext: ChannelReqContext) = Unit
    override fun requestAd(channelReqContext: ChannelReqContext, request: Unit) = Unit
    override fun parseData(channelReqContext: ChannelReqContext, response: Unit) = Unit
    override fun filterAd(channelReqContext: ChannelReqContext, ad: Unit) = Unit
    override fun fillInfoIntoAd(channelReqContext: ChannelReqContext, request: Unit, ad: Unit) = Unit
    override fun dataPersistence(channelReqContext: ChannelReqContext, response: Unit, ad: Unit) = Unit
    override fun loadAdResource(channelReqContext: ChannelReqContext, ad: Unit) = Unit
    /**
     * Throws the same error, since no IMultipleAd can come from Unit, should the pipeline ever get
     * this far.
     */
    override fun transformAd(channelReqContext: ChannelReqContext, ad: Unit): IMultipleAd =
        throw ChannelException(ResponseErr.Show.Common.L2.ERROR_OTHER, "unsupported channel:$channel")
    override fun getReportShowData(channelReqContext: ChannelReqContext, ad: Unit?): Pair<IMultipleAd?, String?>? = null
}
