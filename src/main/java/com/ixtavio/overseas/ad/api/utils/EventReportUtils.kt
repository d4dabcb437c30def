/*
 * Builds flat string maps of report events and sends each one through EventReportDelegate with the
 * app context. Every map starts from getCmnEventMap. The ad events then go through adEventMap,
 * while the failure and exception events fill their fields by hand. The event reporters other than
 * reportShow wrap their map building in report, so a throw while building or sending is caught and
 * logged instead of reaching the caller. reportShow passes its work to the package-level
 * reportShow function.
 */
package com.ixtavio.overseas.ad.api.utils

import com.ixtavio.ad.overseas.base.delegate.EventReportDelegate
import com.ixtavio.ad.overseas.base.utils.CmnLogUtils
import com.ixtavio.ad.overseas.base.utils.CmnUtils
import com.ixtavio.overseas.ad.api.IBaseAd
import com.ixtavio.overseas.ad.api.IMultipleAd
import com.ixtavio.overseas.ad.api.pro.response.ResponseErr
import com.ixtavio.overseas.ad.api.pro.response.ResultInfo
import com.ixtavio.overseas.ad.cmn.base.AppManager
import com.ixtavio.overseas.ad.cmn.base.ErrorResult
import com.ixtavio.overseas.ad.cmn.base.delegate.AdStrategyDelegate
import com.ixtavio.overseas.ad.entry.nv.api.params.ReqNativeAdParams
import com.ixtavio.overseas.ad.strategy.api.response.ChannelPosInfoData
import com.ixtavio.overseas.ad.strategy.api.response.PosIdInfoData

/**
 * The SDK's report events of channel loads and of the ads they give, as maps for
 * EventReportDelegate. A failure while reporting is only logged.
 */
object EventReportUtils {
    private const val TAG = "OVERSEAS_AD:REPORT:EventReportUtils"

    /**
     * The fields every event carries.
     */
    @JvmStatic
    fun getCmnEventMap(): MutableMap<String, String?> = mutableMapOf(
        "appId" to AppManager.getInstance().appId,
        "sdkVersion" to CmnUtils.getSdkVerName()
    )

    /**
     * Adds the request's and the strategy's ids, the stage timings and, when an ad was given, the
     * ad's id, price and description.
     */
    @JvmStatic
    fun addFields(
        map: MutableMap<String, String?>,
        posID: String?,
        requestAdParams: ReqNativeAdParams,
        posIdInfoData: PosIdInfoData?,
        timeStat: Map<String, Long>,
        multipleAd: Pair<IMultipleAd, String>?
    ) {
        map["adPos"] = posID
        map["reqId"] = requestAdParams.reqId
        map["mediaReqId"] = requestAdParams.mediaReqId
        // This is null when the request type or its value is null, which the map allows.
        map["reqType"] = requestAdParams.adRequestType?.value?.toString()
        // Missing strategy data writes empty strings and sttype "0", so these three keys are
        // always present.
        map["stgId"] = posIdInfoData?.strategyId ?: ""
        map["expIds"] = posIdInfoData?.expIds ?: ""
        map["sttype"] = (posIdInfoData?.sttype ?: 0).toString()
        // Timings are copied under their own keys, so a timing that shares a name with an earlier
        // field replaces that field's value.
        timeStat.forEach { (key, value) -> map[key] = value.toString() }
        // With no ad, the adId, price and adInfo keys are left out rather than set to empty.
        multipleAd?.let { (ad, adInfo) ->
            map["adId"] = ad.adId
            map["price"] = ad.ecpm.toString()
            map["adInfo"] = adInfo
        }
    }

    /**
     * The "mix_fr_show" event of one channel's load (ReportShow.kt), from the channel pipeline's
     * names: record is the mediation adapter, extInfoInShow the request stage.
     */
    @JvmStatic
    fun reportShow(
        posId: String?,
        requestAdParams: ReqNativeAdParams,
        posIdInfoData: PosIdInfoData?,
        channelInfo: ChannelPosInfoData,
        timeStat: Map<String, Long>,
        showData: Pair<IMultipleAd?, String?>?,
        resultInfo: ResultInfo,
        record: String?,
        extInfoInShow: String?
    ) {
        // Only the ad decides whether a pair is passed. A null description becomes "", so the
        // pair's second value is never null.
        val ad = showData?.first
        // The call is fully qualified so that it reaches the package-level function; an
        // unqualified call would resolve to this member and recurse. The argument order differs
        // from this method's.
        com.ixtavio.overseas.ad.api.utils.reportShow(
            resultInfo, requestAdParams, channelInfo, record, posIdInfoData, extInfoInShow, posId, timeStat,
            ad?.let { Pair(it, showData.second ?: "") }
        )
    }

    /**
     * "mix_fr_ept": an unexpected exception while loading.
     */
    @JvmStatic
    fun reportException(requestAdParams: ReqNativeAdParams, posId: String?, from: ResponseErr.ExpFrom, t: Throwable) = report {
        val map = getCmnEventMap()
        map["dataType"] = "mix_fr_ept"
        map["source"] = from.value.toString()
        map["adPos"] = posId
        map["chainId"] = requestAdParams.chainId
        map["reqId"] = requestAdParams.reqId
        // Every exception is reported under the generic ERROR_OTHER code. The throwable's toString
        // (its class name and message) goes in errMsg.
        map["errCode"] = ResponseErr.Show.Common.L2.ERROR_OTHER.value.toString()
        map["errMsg"] = t.toString()
        // sttype is taken from the strategy delegate by posId here, while the other events read it
        // from PosIdInfoData.
        map["sttype"] = AdStrategyDelegate.getStType(posId).toString()
        map
    }

    /**
     * "mix_fr_ept": a channel SDK could not be initialised.
     */
    @JvmStatic
    fun reportThirdSdkInitError(sdkName: String, errCode: String, errMsg: String) = report {
        // No position or request fields are added: this event carries only the common fields plus
        // the SDK name as its source.
        val map = getCmnEventMap()
        map["dataType"] = "mix_fr_ept"
        map["source"] = sdkName
        map["errCode"] = errCode
        map["errMsg"] = errMsg
        map
    }

    /**
     * "mix_fr_show" of a channel load that failed.
     */
    @JvmStatic
    fun reportShowError(errorResult: ErrorResult) = report {
        // The strategy data is looked up by the error's posId. A null result leaves stgId empty
        // and sttype "0".
        val posIdInfoData = AdStrategyDelegate.getPosIdInfoData(errorResult.posId)
        val map = getCmnEventMap()
        map["dataType"] = "mix_fr_show"
        // "0" marks a failed load, against "1" in reportShowSuccess.
        map["reqRet"] = "0"
        map["errCode"] = errorResult.errCode.toString()
        map["extMsg"] = errorResult.errMsg
        map["adPos"] = errorResult.posId
        // The placement id is written under both mdPos and placementId, as adEventMap does.
        map["mdPos"] = errorResult.placementId
        map["placementId"] = errorResult.placementId
        map["adSource"] = AdStrategyDelegate.getAdSource(errorResult.channel)
        map["chainId"] = errorResult.chainId
        map["reqId"] = errorResult.reqId
        map["mediaReqId"] = errorResult.mediaReqId
        map["costTime"] = errorResult.costTime.toString()
        map["reqType"] = errorResult.adRequestType?.value?.toString()
        map["stgId"] = posIdInfoData?.strategyId ?: ""
        map["sttype"] = (posIdInfoData?.sttype ?: 0).toString()
        map
    }

    /**
     * "mix_fr_show" of a channel load that gave an ad.
     */
    @JvmStatic
    fun reportShowSuccess(ad: IMultipleAd) = report {
        val map = adEventMap("mix_fr_show", ad)
        map["reqRet"] = "1"
        map["costTime"] = ad.costTime.toString()
        map
    }

    /**
     * "mix_fr_expose": the ad was shown (reqRet "1"), or could not be (reqRet "0" and the
     * ResponseErr.Expose code).
     */
    @JvmStatic
    @JvmOverloads
    fun recordAdExpEvent(
        ad: IMultipleAd,
        reqRet: String = "1",
        errCode: Int = ResponseErr.Expose.EXPOSE_SUCCESS.value
    ) = report {
        val map = adEventMap("mix_fr_expose", ad)
        map["reqRet"] = reqRet
        map["errCode"] = errCode.toString()
        map
    }

    /**
     * "mix_fr_click".
     */
    @JvmStatic
    fun reportClick(ad: IMultipleAd) = report {
        // A click adds nothing to the shared ad fields.
        adEventMap("mix_fr_click", ad)
    }

    /**
     * "mix_fr_close".
     */
    @JvmStatic
    fun reportClose(ad: IBaseAd) = report {
        // This takes an IBaseAd, so unless the ad is also an IMultipleAd, the price, pos type and
        // other multiple-ad fields are absent.
        val map = adEventMap("mix_fr_close", ad)
        map["reqRet"] = "1"
        map
    }

    /**
     * "mix_fr_play": how far a video ad has played, with the IAdEntity TRACK_TYPE_* code of the
     * point reached (e.g. "101", the start).
     */
    @JvmStatic
    fun reportPlay(ad: IMultipleAd, trackType: String, playedTime: String) = report {
        val map = adEventMap("mix_fr_play", ad)
        map["trackType"] = trackType
        map["playedLength"] = playedTime
        map
    }

    /**
     * Starts from the common fields and adds the ad's placement, request and strategy fields, with
     * the strategy data looked up by the ad's posId. Only an IMultipleAd also gets its media
     * request id, price, pos type and style, request type and mediaTransparency.
     */
    private fun adEventMap(dataType: String, ad: IBaseAd): MutableMap<String, String?> {
        val posIdInfoData = AdStrategyDelegate.getPosIdInfoData(ad.posId)
        val map = getCmnEventMap()
        map["dataType"] = dataType
        map["adPos"] = ad.posId
        map["mdPos"] = ad.placementId
        map["placementId"] = ad.placementId
        map["adId"] = ad.adId
        map["adSource"] = ad.adSource
        map["chainId"] = ad.chainId
        map["reqId"] = ad.reqId
        map["stgId"] = posIdInfoData?.strategyId ?: ""
        map["expIds"] = posIdInfoData?.expIds ?: ""
        map["sttype"] = (posIdInfoData?.sttype ?: 0).toString()
        if (ad is IMultipleAd) {
            map["mediaReqId"] = ad.mediaReqId
            map["price"] = ad.ecpm.toString()
            map["posType"] = ad.posType.toString()
            map["posStyle"] = ad.posStyle.toString()
            map["reqType"] = ad.adRequestType?.value?.toString()
            map["mediaTransparency"] = ad.mediaTransparency
        }
        return map
    }

    /**
     * Builds the event and hands it to EventReportDelegate.
     */
    private inline fun report(build: () -> Map<String, String?>) {
        // report is inline, so build runs in the caller's frame and any exception it throws lands
        // in this catch.
        try {
            val map = build()
            // Logging is deferred through delayAsyncLog, and the message string is built only when
            // ad logging is on.
            AdLogUtils.delayAsyncLog {
                if (AdLogUtils.isAdLogOpen()) {
                    AdLogUtils.d(TAG, "report ${map["dataType"]} map=$map")
                }
            }
            EventReportDelegate.onEvent(AppManager.getInstance().context, map)
        } catch (e: Exception) {
            // A failure while building or sending is only warned, with an empty message, and the
            // event is dropped.
            CmnLogUtils.w(TAG, "", e)
        }
    }
}
