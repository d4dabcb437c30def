/*
 * Builds one "mix_fr_res" event describing the result of a mixed ad load and hands it to
 * EventReportDelegate. The map starts from EventReportUtils' common fields and gains request,
 * result and strategy fields. It then receives the shared fields from EventReportUtils.addFields
 * and is logged lazily. Any Exception raised while building or sending is logged as a warning
 * instead of reaching the caller.
 */
package com.ixtavio.overseas.ad.api.utils

import com.ixtavio.ad.overseas.base.delegate.EventReportDelegate
import com.ixtavio.ad.overseas.base.utils.CmnLogUtils
import com.ixtavio.overseas.ad.api.IMultipleAd
import com.ixtavio.overseas.ad.api.pro.response.ResultInfo
import com.ixtavio.overseas.ad.cmn.base.AppManager
import com.ixtavio.overseas.ad.cmn.base.delegate.AdStrategyDelegate
import com.ixtavio.overseas.ad.cmn.base.delegate.ReportInfoDelegate
import com.ixtavio.overseas.ad.entry.nv.api.params.ReqNativeAdParams
import com.ixtavio.overseas.ad.strategy.api.response.PosIdInfoData

internal fun reportRes(
    requestAdParams: ReqNativeAdParams,
    adLoadResult: ResultInfo,
    taskRecordMsg: String?,
    adPoolReserveTime: Int,
    multipleAd: Pair<IMultipleAd, String>?,
    ivtInitInfo: String?,
    posIdInfoData: PosIdInfoData?,
    posID: String?,
    timeStat: Map<String, Long>
) {
    try {
        val map = EventReportUtils.getCmnEventMap()
        map["dataType"] = "mix_fr_res"
        // The personalized flag is reported as "1" or "0".
        map["personalized"] = if (requestAdParams.isPersonalized) "1" else "0"
        // Here code and rawCode go into errCode1 and errCode2; reportShow puts the same two values
        // under errCode2 and errCode3.
        map["errCode1"] = adLoadResult.code.toString()
        map["errCode2"] = adLoadResult.rawCode.toString()
        map["cacheEnableInfo"] = adLoadResult.adCacheEnableInfo.toString()
        // A null task record leaves the key out entirely, while most other optional fields fall
        // back to "".
        taskRecordMsg?.let {
            map["taskRecord"] = taskRecordMsg
        }
        map["mediaTransparency"] = requestAdParams.mediaTransparencyString ?: ""
        map["poolReserveTime"] = adPoolReserveTime.toString()
        map["adSource"] =
            multipleAd?.let { AdStrategyDelegate.getAdSource(it.first.channel) } ?: ""
        // This value is put in as given, null included, with no empty-string fallback.
        map["ivt_sdk_init_info"] = ivtInitInfo
        // posType comes from the first channel entry only. posStyle joins the distinct styles, so
        // styles 2, 2, 5 give "2|5", and a null list gives "".
        map["posType"] = posIdInfoData?.channelPosInfoDataList?.firstOrNull()?.posType?.toString() ?: ""
        map["posStyle"] = posIdInfoData?.channelPosInfoDataList?.map { it.posStyle }?.distinct()?.joinToString("|") ?: ""
        // The pair passed on keeps the ad but replaces multipleAd's String with
        // ReportInfoDelegate.getAdInfo of that ad.
        EventReportUtils.addFields(map, posID, requestAdParams, posIdInfoData, timeStat, multipleAd?.let { Pair(it.first, ReportInfoDelegate.getAdInfo(it.first)) })
        // The map is only turned into a string inside the delayed block, and only when ad logging
        // is open.
        AdLogUtils.delayAsyncLog {
            if (AdLogUtils.isAdLogOpen()) {
                AdLogUtils.d("OVERSEAS_AD:REPORT:EventReportUtils", "reportRes map=$map")
            }
        }
        EventReportDelegate.onEvent(AppManager.getInstance().context, map)
    } catch (e: Exception) {
        CmnLogUtils.w("OVERSEAS_AD:REPORT:EventReportUtils", "", e)
    }
}
