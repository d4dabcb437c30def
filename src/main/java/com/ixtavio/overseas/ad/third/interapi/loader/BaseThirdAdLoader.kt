/*
 * Shared reporting helpers for third-party ad loaders, which subclasses call from their SDK
 * callbacks to log a load result, exposure or click and pass it to EventReportUtils. Before
 * reporting, the load-result methods copy request data from ThirdAdParams and ChannelPosInfoData
 * and a measured cost time onto the ErrorResult or AdBase, so the reported object carries them.
 * When a required argument is null, each method logs an error and returns without reporting. All
 * log lines use logTag, which subclasses may override.
 */
package com.ixtavio.overseas.ad.third.interapi.loader

import android.content.Context
import com.ixtavio.overseas.ad.api.IIconAdsListener
import com.ixtavio.overseas.ad.api.utils.AdLogUtils
import com.ixtavio.overseas.ad.api.utils.EventReportUtils
import com.ixtavio.overseas.ad.api.utils.OverseasAdLoaderLogger
import com.ixtavio.overseas.ad.cmn.base.ErrorResult
import com.ixtavio.overseas.ad.strategy.api.response.ChannelPosInfoData
import com.ixtavio.overseas.ad.third.api.ThirdAdParams
import com.ixtavio.overseas.ad.third.interapi.AdBase
import com.ixtavio.overseas.ad.third.interapi.AdLoaderBase

/**
 * @Description ThirdAd Load base
 **/
abstract class BaseThirdAdLoader(context: Context) : AdLoaderBase(context) {

    /**
     * Open so a subclass can supply its own tag. Every log call in this class reads it through
     * dynamic dispatch, so an override also changes the tag of these shared reports.
     */
    open val logTag: String = "BaseThirdAdLoader"

    /**
     * Logs the ad's identifiers and records an exposure event for it. A null ad is only logged as
     * an error, and nothing is recorded.
     */
    fun reportAdExposure(innerBaseAd: AdBase?) {
        if (innerBaseAd == null) {
            AdLogUtils.e(logTag, "onThirdAdExposed param err!! ")
            return
        }
        OverseasAdLoaderLogger.i(logTag, "onThirdAdExposed ====> \n" +
            " posId:" + innerBaseAd.posId + "\n" +
            " reqId:" + innerBaseAd.adReqId + "\n" +
            " mediaReqId:" + innerBaseAd.mediaReqId + "\n" +
            " chainId:" + innerBaseAd.chainId + "\n" +
            " ")
        EventReportUtils.recordAdExpEvent(innerBaseAd)
    }

    /**
     * Click counterpart of reportAdExposure: it has the same null check and log fields, but the ad
     * goes to EventReportUtils.reportClick instead.
     */
    fun reportAdClick(innerBaseAd: AdBase?) {
        if (innerBaseAd == null) {
            AdLogUtils.e(logTag, "onThirdAdClicked param err!! ")
            return
        }
        OverseasAdLoaderLogger.i(logTag, "onThirdAdClicked ====> \n" +
            " posId:" + innerBaseAd.posId + "\n" +
            " reqId:" + innerBaseAd.adReqId + "\n" +
            " mediaReqId:" + innerBaseAd.mediaReqId + "\n" +
            " chainId:" + innerBaseAd.chainId + "\n" +
            " ")
        EventReportUtils.reportClick(innerBaseAd)
    }

    /**
     * Fills the error with where the failed request came from and how long it took, then reports
     * it. thirdAdParams, channelPosInfoData and errorResult are required; startTime may be null.
     */
    fun reportLoadError(
        startTime: Long?, thirdAdParams: ThirdAdParams?,
        channelPosInfoData: ChannelPosInfoData?, errorResult: ErrorResult?
    ) {
        // If any required argument is missing, whatever fields are available are logged for
        // diagnosis and nothing is reported.
        if (thirdAdParams == null || errorResult == null || channelPosInfoData == null) {
            AdLogUtils.e(logTag, "onThirdAdLoadErr param err!! " +
                " \n posId:" + thirdAdParams?.posId +
                "\n reqId:" + thirdAdParams?.reqId +
                "\n mediaReqId:" + thirdAdParams?.mediaReqId +
                "\n chainId:" + thirdAdParams?.chainId +
                "\n adRequestType:" + thirdAdParams?.adRequestType +
                "\n channelPosInfoData:" + channelPosInfoData +
                "\n errorResult:" + errorResult
            )
            return
        }
        // Elapsed milliseconds since the request started: a startTime of 1000 with a current time
        // of 1250 gives 250. A null startTime counts as 0, so costTime is then the whole current
        // epoch time.
        val costTime = System.currentTimeMillis() - (startTime ?: 0L)
        // Null ids are replaced by empty strings, so every setter receives a non-null value.
        errorResult.apply {
            setPlacementId(channelPosInfoData.placementId ?: "")
            setChannel(channelPosInfoData.channel)
            setPosId(thirdAdParams.posId ?: "")
            setChainId(thirdAdParams.chainId ?: "")
            setMediaReqId(thirdAdParams.mediaReqId ?: "")
            setReqId(thirdAdParams.reqId ?: "")
            setCostTime(costTime)
            setAdRequestType(thirdAdParams.adRequestType)
            setChannelPosInfoData(channelPosInfoData)
        }
        OverseasAdLoaderLogger.i(logTag, "onThirdAdLoadErr ====> \n" +
            " posId:" + thirdAdParams.posId + "\n" +
            " reqId:" + thirdAdParams.reqId + "\n" +
            " mediaReqId:" + thirdAdParams.mediaReqId + "\n" +
            " chainId:" + thirdAdParams.chainId + "\n" +
            " adRequestType:" + thirdAdParams.adRequestType + "\n" +
            " err:" + errorResult
        )
        // The filled error is passed on through reportShowError.
        EventReportUtils.reportShowError(errorResult)

    }

    /**
     * Success counterpart of reportLoadError. It stamps request data, the cost time, the time the
     * ad was obtained and the channel's eCPM onto the ad before reporting it. Its null rules match
     * the error path, with innerBaseAd required in place of errorResult.
     */
    fun reportLoadSuccess(
        startTime: Long?, thirdAdParams: ThirdAdParams?,
        channelPosInfoData: ChannelPosInfoData?, innerBaseAd: AdBase?
    ) {
        if (thirdAdParams == null || innerBaseAd == null || channelPosInfoData == null) {
            OverseasAdLoaderLogger.e(
                logTag, "onThirdAdLoadSuccess param err!! " +
                    "\n posId:" + thirdAdParams?.posId +
                    "\n reqId:" + thirdAdParams?.reqId +
                    "\n mediaReqId:" + thirdAdParams?.mediaReqId +
                    "\n chainId:" + thirdAdParams?.chainId +
                    "\n adRequestType:" + thirdAdParams?.adRequestType +
                    "\n thirdAdParams:" + thirdAdParams +
                    "\n channelPosInfoData:" + channelPosInfoData +
                    "\n innerBaseAd:" + innerBaseAd
            )
            return
        }
        // One timestamp serves as both the end of the cost time and the obtain time, so the two
        // values stay consistent.
        val curTime = System.currentTimeMillis()
        val costTime = curTime - (startTime ?: 0L)
        innerBaseAd.apply {
            setCostTime(costTime)
            setPlacementId(channelPosInfoData.placementId ?: "")
            setPosId(thirdAdParams.posId ?: "")
            // Unlike the error path, which calls setChainId, the chain id here goes through
            // setChainIdIfEmpty.
            setChainIdIfEmpty(thirdAdParams.chainId ?: "")
            setMediaReqId(thirdAdParams.mediaReqId ?: "")
            setReqId(thirdAdParams.reqId ?: "")
            // The rank id comes from bidRankId and defaults to an empty string.
            setRankId(thirdAdParams.bidRankId ?: "")
            setAdRequestType(thirdAdParams.adRequestType)
            setObtainAdTime(curTime)
            setEcpm(channelPosInfoData.thirdPosEcpm)
        }

        OverseasAdLoaderLogger.i(logTag, "onThirdAdLoadSuccess ====> \n" +
            " posId:" + thirdAdParams.posId + "\n" +
            " reqId:" + thirdAdParams.reqId + "\n" +
            " mediaReqId:" + thirdAdParams.mediaReqId + "\n" +
            " chainId:" + thirdAdParams.chainId + "\n" +
            " adRequestType:" + thirdAdParams.adRequestType + "\n" +
            " innerBaseAd:" + innerBaseAd
        )
        EventReportUtils.reportShowSuccess(innerBaseAd)

    }

    /**
     * The default only logs the position id and loads nothing. Loaders that serve icon ads have to
     * override it.
     */
    override fun loadAds(
        thirdAdParams: ThirdAdParams,
        channelPosInfoData: ChannelPosInfoData,
        iconAdsListener: IIconAdsListener
    ) {
        AdLogUtils.i(logTag, "loadAds ===> posId:${thirdAdParams.posId}")
    }


}
