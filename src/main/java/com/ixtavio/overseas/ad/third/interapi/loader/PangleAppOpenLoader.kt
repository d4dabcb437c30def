/*
 * Loads a Pangle app-open ad for a position and reports the outcome to the shared reporting
 * helpers and to the caller's IMultipleAdListener. loadAd first checks the position's style, then
 * starts PAGAppOpenAd.loadAd on an IO coroutine. The SDK listener wraps a loaded ad in
 * PangleAppOpenAd or turns a failure into an ErrorResult. The start time taken before the
 * coroutine launches is the one reportLoadSuccess and reportLoadError use for the cost time.
 */
package com.ixtavio.overseas.ad.third.interapi.loader

import android.content.Context
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenAd
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenAdLoadListener
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenRequest
import com.ixtavio.overseas.ad.api.IIconAdsListener
import com.ixtavio.overseas.ad.api.IMultipleAdListener
import com.ixtavio.overseas.ad.api.utils.OvAdStyleUtil
import com.ixtavio.overseas.ad.api.utils.OverseasAdLoaderLogger
import com.ixtavio.overseas.ad.cmn.base.ErrorResult
import com.ixtavio.overseas.ad.strategy.api.response.ChannelPosInfoData
import com.ixtavio.overseas.ad.third.api.ThirdAdParams
import com.ixtavio.overseas.ad.third.interapi.appopen.PangleAppOpenAd
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * @Description AppOpen ad loader
 **/
class PangleAppOpenLoader(appContext: Context) : BaseThirdAdLoader(appContext) {

    /**
     * Returned by the logTag override below, so the inherited report methods log under this tag.
     */
    private val loggerTag = "PgLoader"

    override fun loadAds(
        thirdAdParams: ThirdAdParams, channelPosInfoData: ChannelPosInfoData,
        iconAdsListener: IIconAdsListener,
    ) {
        // Icon ads are not loaded by this loader.
    }

    override val logTag: String
        get() = loggerTag

    /**
     * Only positions that OvAdStyleUtil classifies as app-open are loaded. For any other position,
     * the method returns without ever calling the listener.
     */
    override fun loadAd(
        context: Context, thirdAdParams: ThirdAdParams,
        channelPosInfoData: ChannelPosInfoData, multipleAdListener: IMultipleAdListener,
    ) {
        val curTime = System.currentTimeMillis()
        val isAppOpenAd = OvAdStyleUtil.isAppOpenAd(channelPosInfoData)
        if (isAppOpenAd) {
            // A new scope is created on each call. The request starts off the calling thread, and
            // this method returns before the load finishes.
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    val appOpenRequest = PAGAppOpenRequest()
                    // A null placementId is passed to the SDK as an empty string.
                    PAGAppOpenAd.loadAd(channelPosInfoData.placementId ?: "", appOpenRequest, object : PAGAppOpenAdLoadListener {

                        override fun onAdLoaded(pagAppOpenAd: PAGAppOpenAd) {
                            OverseasAdLoaderLogger.i(logTag, "PAGAppOpenAdLoadListener onAdLoaded " + pagAppOpenAd.toString() + "  pangle price：" + pagAppOpenAd.getExtraInfo("price"))
                            // The wrapper receives the SDK ad and this load listener object,
                            // because inside the anonymous object this refers to the listener, not
                            // the loader.
                            val innerAppOpenAd = PangleAppOpenAd(
                                pagAppOpenAd, this
                            )
                            // Reporting runs before the listener is notified, so the ad already
                            // carries its ids, cost time and eCPM when onSuccess receives it.
                            reportLoadSuccess(curTime, thirdAdParams, channelPosInfoData, innerAppOpenAd)
                            multipleAdListener.onSuccess(innerAppOpenAd)
                        }

                        override fun onError(code: Int, message: String) {
                            // The SDK's Int code is widened to Long, and its message is prefixed
                            // so the source of the failure is visible.
                            val errorResult = ErrorResult(code.toLong(), "PANGLE openAd failed to load:  $message")
                            reportLoadError(curTime, thirdAdParams, channelPosInfoData, errorResult)
                            multipleAdListener.onError(errorResult)
                            OverseasAdLoaderLogger.e(
                                logTag, "pangle openAd onAdFailedToLoad:  adPosId >> : " + thirdAdParams.posId
                                        + " \n"
                                        + "posType and posStyle  " + OvAdStyleUtil.getPosTypeAndStyleName(channelPosInfoData)
                                        + "\n"
                                        + "thirdParam:  " + thirdAdParams
                                        + " \n"
                                        + "errCode>>:  " + code + "  errMsg>>:  " + message
                                        + " \n"
                                        + "ErrorResult: " + errorResult
                            )
                        }
                    })
                } catch (e: Exception) {
                    // A thrown exception is logged and passed to the listener's onError.
                    OverseasAdLoaderLogger.w(logTag, "pangle load ad  Error!!!!... " + appendDebugInfo(thirdAdParams, channelPosInfoData))
                    // Unlike the SDK onError path, this path skips reportLoadError, so the
                    // ErrorResult reaches the listener without request ids or cost time attached.
                    multipleAdListener.onError(ErrorResult(120101, "PANGLE openAd failed to load:  $e"))
                }

            }
        }
    }

    /**
     * Builds the diagnostic text for the catch branch: the position id, the type and style names,
     * and the full params and channel data.
     */
    fun appendDebugInfo(thirdAdParams: ThirdAdParams, channelPosInfoData: ChannelPosInfoData): String {
        return "\n posId:" + thirdAdParams.posId +
            " \n posStyle and posStyle:" + OvAdStyleUtil.getPosTypeAndStyleName(channelPosInfoData) +
            " \n" + thirdAdParams +
            "\n" + channelPosInfoData
    }


}
