/*
 * Builds one "mix_fr_show" event for a shown ad and sends it through EventReportDelegate,
 * following the same pattern as reportRes. It records the phone-state permission, the result
 * codes, the network engine type, the chain id and the placement, source, mediation and style of
 * the channel that was shown. EventReportUtils.addFields then adds the shared fields. The map is
 * logged lazily when ad logging is open, and any Exception is logged as a warning rather than
 * rethrown.
 */
package com.ixtavio.overseas.ad.api.utils

import com.ixtavio.ad.net.api.OvAdNetTool
import com.ixtavio.ad.overseas.base.delegate.EventReportDelegate
import com.ixtavio.ad.overseas.base.utils.CmnLogUtils
import com.ixtavio.cmn.an.syssvc.pkg.PkgMgrTool
import com.ixtavio.overseas.ad.api.IMultipleAd
import com.ixtavio.overseas.ad.api.pro.response.ResultInfo
import com.ixtavio.overseas.ad.biz.strategy.proto.Channel
import com.ixtavio.overseas.ad.cmn.base.AppManager
import com.ixtavio.overseas.ad.cmn.base.delegate.AdStrategyDelegate
import com.ixtavio.overseas.ad.entry.nv.api.params.ReqNativeAdParams
import com.ixtavio.overseas.ad.strategy.api.response.ChannelPosInfoData
import com.ixtavio.overseas.ad.strategy.api.response.PosIdInfoData

fun reportShow(
    resultInfo: ResultInfo,
    requestAdParams: ReqNativeAdParams,
    channel: ChannelPosInfoData,
    mediation: String?,
    posIdInfoData: PosIdInfoData?,
    reqStg: String?,
    posID: String?,
    timeStat: Map<String, Long>,
    multipleAd: Pair<IMultipleAd, String>?
) {
    try {
        val map = EventReportUtils.getCmnEventMap()
        map["dataType"] = "mix_fr_show"
        // This is "1" when checkCallingOrSelfPermission reports that READ_PHONE_STATE is granted,
        // otherwise "0".
        map["phoneState"] = if (PkgMgrTool.checkCallingOrSelfPermission(AppManager.getInstance().context, "android.permission.READ_PHONE_STATE")) "1" else "0"
        map["errCode2"] = resultInfo.code.toString()
        map["errCode3"] = resultInfo.rawCode.toString()
        map["netEngine"] = OvAdNetTool.getNetImplType().value.toString()
        // chainId and lastChainId both get the same value, just as mdPos and placementId below
        // both get the channel's placementId.
        map["chainId"] = requestAdParams.chainId
        map["lastChainId"] = requestAdParams.chainId
        map["mdPos"] = channel.placementId
        map["placementId"] = channel.placementId
        map["adSource"] = AdStrategyDelegate.getAdSource(channel.channel)
        // Kotlin's toString on a null String? yields the text "null", so a missing mediation is
        // reported as "null", not as "".
        map["mediation"] = mediation.toString()
        map["posType"] = channel.posType.toString()
        // For ADSERVER, posStyle joins the styles of every entry with this placementId, without
        // removing duplicates, so two entries with style 3 give "3|3" and a null list gives "".
        // Any other channel reports its own posStyle.
        when (channel.channel) {
            Channel.ADSERVER.value -> map["posStyle"] =
                posIdInfoData?.channelPosInfoDataList?.filter { it.placementId == channel.placementId }?.map { it.posStyle }?.joinToString("|")
                    ?: ""
            else -> map["posStyle"] = channel.posStyle.toString()
        }
        // This value is stored as given and may be null.
        map["reqStg"] = reqStg
        // multipleAd is passed on unchanged here, unlike in reportRes, which swaps in
        // ReportInfoDelegate.getAdInfo.
        EventReportUtils.addFields(map, posID, requestAdParams, posIdInfoData, timeStat, multipleAd)
        AdLogUtils.delayAsyncLog {
            if (AdLogUtils.isAdLogOpen()) {
                AdLogUtils.d("OVERSEAS_AD:REPORT:EventReportUtils", "reportShow OVERSEAS_AD:REPORT_AD_SHOW map=$map")
            }
        }
        EventReportDelegate.onEvent(AppManager.getInstance().context, map)
    } catch (e: Exception) {
        CmnLogUtils.w("OVERSEAS_AD:REPORT:EventReportUtils", "", e)
    }
}
