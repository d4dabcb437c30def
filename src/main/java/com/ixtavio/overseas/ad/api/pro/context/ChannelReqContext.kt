package com.ixtavio.overseas.ad.api.pro.context

import com.ixtavio.overseas.ad.entry.nv.api.params.ReqNativeAdParams
import com.ixtavio.overseas.ad.strategy.api.response.ChannelPosInfoData
import com.ixtavio.overseas.ad.strategy.api.response.PosIdInfoData
import java.util.concurrent.ConcurrentHashMap

/**
 * One request of a posId to one channel, as the channel loader runs it.
 *
 * @param reqTag the key of this request's stage records in [record]
 * @param ext extra values of the request, for example "preloadWhenInitStg"
 */
class ChannelReqContext @JvmOverloads constructor(
    val posIdInfoData: PosIdInfoData,
    val channelInfo: ChannelPosInfoData,
    val requestAdParams: ReqNativeAdParams,
    val reqTag: String,
    val ext: Map<String, Any?> = emptyMap(),
    val startTime: Long = System.currentTimeMillis()
) {
    /**
     * The stage records (BaseChannelLoaderPro.LoaderRecord) of the channel loaders, by request tag.
     */
    val record: MutableMap<String, List<*>> = ConcurrentHashMap()

    /**
     * The mediation adapter that served the ad, when the channel reports one.
     */
    var mediationAdapterRecord: String? = null

    /**
     * Shows only the posId of PosIdInfoData, and leaves out the params, ext and record.
     */
    override fun toString(): String {
        return "ChannelReqContext(reqTag=$reqTag, channelInfo=$channelInfo, posId=${posIdInfoData.adPosId})"
    }
}
