/*
 * Loads one Vungle SDK ad (banner, native, interstitial or rewarded, chosen by the position's
 * style) and passes the outcome to an IMultipleAdListener. loadByStyle creates one
 * VungleAdListenerImpl per request, and it holds the request start time, the load and play errors,
 * and the wrapped ad. Banner and rewarded requests get thin listeners that forward the SDK
 * callbacks into that shared listener. On load, the SDK object is wrapped in an AdBase subclass,
 * reported, handed to onSuccess and kept. Later impression, click and end callbacks act on that
 * kept wrapper, while failures and unsupported styles are reported and sent to onError.
 */
package com.ixtavio.overseas.ad.third.interapi.loader

import android.content.Context
import com.ixtavio.cmn.biz.ext.RegionTool
import com.ixtavio.overseas.ad.api.IMultipleAdListener
import com.ixtavio.overseas.ad.api.IRewardCallback
import com.ixtavio.overseas.ad.api.utils.AdLogUtils
import com.ixtavio.overseas.ad.api.utils.OvAdStyleUtil
import com.ixtavio.overseas.ad.api.utils.OverseasAdLoaderLogger
import com.ixtavio.overseas.ad.biz.strategy.proto.Channel
import com.ixtavio.overseas.ad.cmn.base.ErrorResult
import com.ixtavio.overseas.ad.strategy.api.response.ChannelPosInfoData
import com.ixtavio.overseas.ad.third.api.ThirdAdParams
import com.ixtavio.overseas.ad.third.interapi.AdBase
import com.ixtavio.overseas.ad.third.interapi.banner.VungleBanner
import com.ixtavio.overseas.ad.third.interapi.interstitial.InterstitialInnerAd
import com.ixtavio.overseas.ad.third.interapi.nt.NativeInnerAd
import com.ixtavio.overseas.ad.third.interapi.rewarded.RewardedInnerAd
import com.vungle.ads.BannerAdListener
import com.vungle.ads.BaseAd
import com.vungle.ads.BaseAdListener
import com.vungle.ads.InterstitialAd
import com.vungle.ads.NativeAd
import com.vungle.ads.RewardedAd
import com.vungle.ads.RewardedAdListener
import com.vungle.ads.VungleAdSize
import com.vungle.ads.VungleBannerView
import com.vungle.ads.VungleError

/**
 * Entry point for Vungle requests; appContext, not the per-call context, is the one given to the
 * SDK ad constructors.
 */
internal class VungleAdLoader(private val appContext: Context) : BaseThirdAdLoader(appContext) {

    private val TAG = "VgLoader"

    override val logTag: String = TAG
    /**
     * The JVM name is changed because the logTag property already compiles to a getLogTag()
     * getter, and the two would clash.
     */
    @JvmName("vgLogTag") fun getLogTag() = TAG

    override fun loadAd(
        context: Context,
        thirdAdParams: ThirdAdParams,
        channelPosInfoData: ChannelPosInfoData,
        multipleAdListener: IMultipleAdListener
    ) {
        // Starts empty so the catch block can still log a value if reading thirdAdParams.posId is
        // what threw.
        var posId = ""
        try {
            posId = thirdAdParams.posId
            loadByStyle(
                thirdAdParams = thirdAdParams,
                channelPosInfo = channelPosInfoData,
                context = context,
                multipleAdListener = multipleAdListener
            )
        } catch (e: Exception) {
            // Exceptions thrown while starting the load are only logged here, and
            // multipleAdListener is not told about them on this path.
            OverseasAdLoaderLogger.i(getLogTag(), " loadAd() error!!!  ====> posId:${posId} err:${e}")
        }
    }

    private fun loadByStyle(
        thirdAdParams: ThirdAdParams,
        channelPosInfo: ChannelPosInfoData,
        context: Context,
        multipleAdListener: IMultipleAdListener
    ) {
        val posId = thirdAdParams.posId
        OverseasAdLoaderLogger.i(
            getLogTag(),
            " loadAd() ====> posId:$posId \nthirdAdParams: $thirdAdParams \nchannelPosInfoData:$channelPosInfo"
        )
        // A missing placementId becomes an empty string, which is still passed to the SDK
        // constructors below.
        val placementId = channelPosInfo.placementId?:""
        // requestStartTime is captured here, before the SDK call, and every costTime and
        // describeAd cost is measured from it.
        val vungleAdListenerImpl = VungleAdListenerImpl(
            placementId,
            thirdAdParams = thirdAdParams,
            channelPosInfo = channelPosInfo,
            requestStartTime = System.currentTimeMillis(),
            multipleAdListener = multipleAdListener
        )

        when {
            OvAdStyleUtil.isBannerAd(channelPosInfo) -> {
                // The size comes from the style alone; see resolveBannerSize.
                val size = resolveBannerSize(channelPosInfo)
                val vungleBannerView = VungleBannerView(appContext, placementId, size)
                val bannerAdListener = BannerAdListenerImpl(vungleAdListenerImpl)
                vungleBannerView.adListener = bannerAdListener
                vungleBannerView.load()
                // onAdLoaded wraps a banner only when bannerView is non-null, so this reference
                // must be in place before the SDK delivers the load callback; onAdFailedToLoad
                // also uses it to finish the banner.
                vungleAdListenerImpl.setBannerView(vungleBannerView)
            }
            OvAdStyleUtil.isNativeAd(channelPosInfo) -> {
                val nativeAd = NativeAd(appContext, placementId)
                nativeAd.adListener = vungleAdListenerImpl
                nativeAd.load()
            }
            OvAdStyleUtil.isInterstitialAd(channelPosInfo) -> {
                val interstitialAd = InterstitialAd(appContext, placementId)
                interstitialAd.adListener = vungleAdListenerImpl
                interstitialAd.load()
            }
            OvAdStyleUtil.isRewardAd(channelPosInfo) -> {
                val rewardAd = RewardedAd(appContext, placementId)
                // The rewarded listener forwards the shared callbacks to vungleAdListenerImpl and
                // handles onAdRewarded and play failures itself.
                val rewardAdListenerImpl = RewardedAdListenerImpl(vungleAdListenerImpl)
                rewardAd.adListener = rewardAdListenerImpl
                rewardAd.load()
            }
            else -> {
                val channelPosInfoData: ChannelPosInfoData
                val errMsg: String
                val errCode: Int
                // No GDPR check is done here; the style is reported as unsupported.
                val gdprRegion = false
                // region is read only for the GDPR message, so on the path taken it does not reach
                // the error.
                val region = RegionTool.getRegion(context)
                if (gdprRegion) {
                    // 匹配GDPR 地区, 不进行广告请求.
                    channelPosInfoData = channelPosInfo
                    errMsg = " GDPR region can not load vungle !!!! region is $region"
                    errCode = 121203
                } else {
                    // vungle 不支持的 样式
                    channelPosInfoData = channelPosInfo
                    errMsg = " vungle does not support style!!! channelPosInfoData:$channelPosInfoData"
                    errCode = 121202
                }
                val errorResult = ErrorResult(errCode, errMsg)
                // 广告请求失败上报
                reportLoadError(System.currentTimeMillis(), thirdAdParams, channelPosInfo, errorResult)
                // The caller hears of the unsupported style right away, and no SDK object is
                // created for it.
                multipleAdListener.onError(errorResult)
                OverseasAdLoaderLogger.e(
                    getLogTag(),
                    "  loadAd() error!!! ====> posId:$posId \nposType and posStyle:${OvAdStyleUtil.getPosTypeAndStyleName(channelPosInfo)} \nerr: $errorResult"
                )
            }
        }
    }

    /**
     * 根据广告大小确定Vungle广告的大小
     */
    private fun resolveBannerSize(channelPosInfo: ChannelPosInfoData): VungleAdSize {
        // Small banners map to VungleAdSize.BANNER, and every other banner style maps to MREC.
        return if (OvAdStyleUtil.isSmallBannerAd(channelPosInfo)){
            VungleAdSize.BANNER
        }else{
            VungleAdSize.MREC
        }
    }

    /**
     * Vungle的借口回调统一使用一个listener进行接收。
     * 本类起到转接作用，将回调分开处理
     */
    inner class VungleAdListenerImpl(
        private val placementId: String,
        private val thirdAdParams: ThirdAdParams,
        private val channelPosInfo: ChannelPosInfoData,
        private val requestStartTime: Long,
        private val multipleAdListener: IMultipleAdListener
    ) : BaseAdListener {
        /**
         * Prefix inside log lines, separate from the outer TAG that is passed as the log tag.
         */
        private val logTag = "VungleAdListener "
        private var bannerView: VungleBannerView? = null
        /**
         * Kept so that RewardedAdListenerImpl can fall back to it when no play error is recorded.
         */
        private var loadError: ErrorResult? = null
        private var playError: ErrorResult? = null
        /**
         * Stays -1 until a load result arrives, so any cost computed before then is negative; with
         * requestStartTime 1000 it gives -1 - 1000 = -1001.
         */
        private var loadTime: Long = -1L
        /**
         * Set only after a successful load; the impression, click and end callbacks do nothing
         * while it is null.
         */
        private var innerAd: AdBase? = null

        fun setBannerView(view: VungleBannerView) {
            bannerView = view
        }

        fun getLoadError(): ErrorResult? {
            return loadError
        }

        fun getPlayError(): ErrorResult? {
            return playError
        }

        /**
         * Invoked when the ad is successfully loaded.
         *
         * @param baseAd A [BaseAd] object with major functionalities like
         * [BaseAd.getCreativeId], [BaseAd.getEventId] and [BaseAd.isHtmlAd].
         */
        override fun onAdLoaded(baseAd: BaseAd) {
            // Recorded first so that the reportLoadSuccess cost and the log line below use the
            // load time, not the request time.
            loadTime = System.currentTimeMillis()
            val posType = channelPosInfo.posType
            val posStyle = channelPosInfo.posStyle
            when {
                // Without the stored banner view the banner branch is skipped, and the style falls
                // through to the later checks.
                OvAdStyleUtil.isBannerAd(channelPosInfo) && bannerView != null -> {
                    val ad = VungleBanner(baseAd, bannerView!!, thirdAdParams, posType, posStyle)
                    innerAd = ad
                    notifyLoadSuccess(ad)
                }
                OvAdStyleUtil.isNativeAd(channelPosInfo) -> {
                    // The SDK passes a BaseAd, so each style checks the concrete class before
                    // wrapping it; a mismatch is reported as a load error with code 121201.
                    if (baseAd is NativeAd) {
                        val ad = NativeInnerAd(baseAd, thirdAdParams, posType, posStyle)
                        innerAd = ad
                        notifyLoadSuccess(ad)
                    } else {
                        reportLoadTypeError(baseAd)
                    }
                }
                OvAdStyleUtil.isInterstitialAd(channelPosInfo) -> {
                    if (baseAd is InterstitialAd) {
                        val ad = InterstitialInnerAd(baseAd, thirdAdParams, posType, posStyle)
                        innerAd = ad
                        notifyLoadSuccess(ad)
                    } else {
                        reportLoadTypeError(baseAd)
                    }
                }
                OvAdStyleUtil.isRewardAd(channelPosInfo) -> {
                    if (baseAd is RewardedAd) {
                        val ad = RewardedInnerAd(baseAd, thirdAdParams, posType, posStyle)
                        innerAd = ad
                        notifyLoadSuccess(ad)
                    } else {
                        reportLoadTypeError(baseAd)
                    }
                }
                else -> {
                    reportLoadTypeError(baseAd)
                }
            }
            OverseasAdLoaderLogger.d(getLogTag(), "$logTag onAdLoaded >>${describeAd(baseAd)}\novAd:$innerAd")
        }

        /**
         * Invoked when the ad is about to start.
         *
         * @param baseAd [BaseAd] param.
         */
        override fun onAdStart(baseAd: BaseAd) {
            OverseasAdLoaderLogger.d(getLogTag(), "$logTag onAdStart >>${describeAd(baseAd)}")
        }

        /**
         * Invoked when the ad is ended and the user has returned to the application.
         *
         * @param baseAd [BaseAd] param.
         */
        override fun onAdEnd(baseAd: BaseAd) {
            OverseasAdLoaderLogger.d(getLogTag(), "$logTag onAdEnd >>${describeAd(baseAd)}")
            // Nothing runs if no ad was loaded. Otherwise the close and dismiss notices go first,
            // and destroy() runs even when a listener throws, because that exception is caught and
            // logged.
            innerAd?.run {
                try {
                    adListener.onAdClose()
                    adListener.onAdDismissed()
                } catch (e: Exception) {
                    AdLogUtils.e(getLogTag(), e)
                }
                destroy()
            }
        }

        /**
         * Invoked when the ad fails to load, in that case [baseAd] and [adError]
         * params have the loading errors details.
         *
         * @param baseAd [BaseAd] param.
         * @param adError [VungleError] param.
         */
        override fun onAdFailedToLoad(baseAd: BaseAd, adError: VungleError) {
            // Set before buildErrorResult so that costTime reflects the failure time; with a start
            // of 1000 and a failure at 1400, costTime is 400.
            loadTime = System.currentTimeMillis()
            val exceptionCode = adError.code
            val errResult = buildErrorResult(exceptionCode, "exceptionCode: $exceptionCode err:${adError.localizedMessage}")
            loadError = errResult
            // 广告请求失败上报
            reportLoadError(requestStartTime, thirdAdParams, channelPosInfo, errResult)
            multipleAdListener.onError(errResult)
            // Only banner requests hold a view, so this does nothing for the other styles.
            bannerView?.finishAd()
            OverseasAdLoaderLogger.e(getLogTag(), "$logTag onAdFailedToLoad >> $errResult")
        }

        /**
         * Invoked when the ad is failed to play
         *
         * @param baseAd [BaseAd] param.
         * @param adError [VungleError] param.
         */
        override fun onAdFailedToPlay(baseAd: BaseAd, adError: VungleError) {
            val exceptionCode = adError.code
            // The error is only stored and logged here, and multipleAdListener is not notified;
            // the rewarded listener reads it right after this call returns.
            playError = buildErrorResult(exceptionCode, "exceptionCode: $exceptionCode err:${adError.localizedMessage}")
            OverseasAdLoaderLogger.d(getLogTag(), "$logTag onAdFailedToPlay >>${describeAd(baseAd)}")
        }

        /**
         * Invoked when the impression of the ad occurs.
         *
         * @param baseAd [BaseAd] param.
         */
        override fun onAdImpression(baseAd: BaseAd) {
            OverseasAdLoaderLogger.d(getLogTag(), "$logTag onAdImpression >>${describeAd(baseAd)}")

            // Exposure is reported before the app listener is told, so a throwing listener cannot
            // stop the report.
            innerAd?.run {
                reportAdExposure(this)
                try {
                    adListener.onAdExpose()
                } catch (e: Exception) {
                    AdLogUtils.e(getLogTag(), e)
                }
            }
        }

        /**
         * Invoked when the ad has generated a click.
         *
         * @param baseAd [BaseAd] param.
         */
        override fun onAdClicked(baseAd: BaseAd) {
            OverseasAdLoaderLogger.d(getLogTag(), "$logTag onAdClicked >>${describeAd(baseAd)}")
            // Same order as impressions: report the click first, then notify the listener, and log
            // any exception from the listener.
            innerAd?.run {
                reportAdClick(this)
                try {
                    adListener.onAdClick()
                } catch (e: Exception) {
                    AdLogUtils.e(getLogTag(), e)
                }
            }
        }

        /**
         * Invoked when the user leaves the application, a common reason is that the ad has launched
         * an outside link in the browser.
         *
         * @param baseAd [BaseAd] param.
         */
        override fun onAdLeftApplication(baseAd: BaseAd) {
            OverseasAdLoaderLogger.d(getLogTag(), "$logTag onAdLeftApplication >>${describeAd(baseAd)}")
        }


        private fun getLoadTime() = loadTime

        private fun reportLoadTypeError(baseAd: BaseAd) {
            // Used by onAdLoaded when the style and the SDK ad class disagree, or when the style
            // fits no branch; the caller gets onError instead of onSuccess.
            val errResult = buildErrorResult(121201, "Vungle ad type from onAdLoaded  is wrong!!!")
            // 广告请求失败上报
            reportLoadError(requestStartTime, thirdAdParams, channelPosInfo, errResult)
            multipleAdListener.onError(errResult)
            OverseasAdLoaderLogger.e(getLogTag(), "$logTag onAdLoaded onAdLoadTypeErr!! >> baseAd:${describeAd(baseAd)}  \n$errResult")
        }

        /**
         * Every message is given the "Vungle ad failed to load:" prefix, even for play errors, and
         * the error is tagged with the chain, channel, position and placement.
         */
        private fun buildErrorResult(errCode: Int, msg: String): ErrorResult {
            val vungleErr = ErrorResult(errCode, "Vungle ad failed to load: $msg")
            vungleErr.chainId = thirdAdParams.chainId
            vungleErr.channel = Channel.VUNGLE.value
            vungleErr.posId = thirdAdParams.posId
            vungleErr.placementId = channelPosInfo.placementId
            vungleErr.channelPosInfoData = channelPosInfo
            // This relies on loadTime having been set by the caller first; otherwise it comes out
            // as -1 minus the start time.
            vungleErr.costTime = getLoadTime() - requestStartTime
            return vungleErr
        }

        /**
         * Used only for logs. A null baseAd gives null creative and event ids, not an exception.
         */
        fun describeAd(baseAd: BaseAd?): String {
            val adPosId = thirdAdParams.posId
            val posTypeAndStyle = OvAdStyleUtil.getPosTypeAndStyleName(channelPosInfo)
            val placementId = this.placementId
            val creativeId = baseAd?.creativeId
            val eventId = baseAd?.eventId
            val cost = getLoadTime() - requestStartTime
            return "adPosId: $adPosId \nposType and posStyle:${posTypeAndStyle} \nplacementId:$placementId \ncostTime:$cost\nbaseAd:$baseAd \nbaseAd: creativeId=$creativeId   eventId=$eventId"
        }

        private fun notifyLoadSuccess(innerBaseAd: AdBase) {
            // The success report is made before onSuccess, so it is recorded even if the caller's
            // handler throws.
            reportLoadSuccess(requestStartTime, thirdAdParams, channelPosInfo, innerBaseAd)
            multipleAdListener.onSuccess(innerBaseAd)
            innerAd = innerBaseAd
        }
    }

    /**
     * Forwards every banner callback unchanged, so banners share the same state and reporting as
     * the other styles.
     */
    inner class BannerAdListenerImpl(private val listener: VungleAdListenerImpl) :
        BannerAdListener {
        override fun onAdClicked(baseAd: BaseAd) {
            listener.onAdClicked(baseAd)
        }

        override fun onAdEnd(baseAd: BaseAd) {
            listener.onAdEnd(baseAd)
        }

        override fun onAdFailedToLoad(baseAd: BaseAd, adError: VungleError) {
            listener.onAdFailedToLoad(baseAd, adError)
        }

        override fun onAdFailedToPlay(baseAd: BaseAd, adError: VungleError) {
            listener.onAdFailedToPlay(baseAd, adError)
        }

        override fun onAdImpression(baseAd: BaseAd) {
            listener.onAdImpression(baseAd)
        }

        override fun onAdLeftApplication(baseAd: BaseAd) {
            listener.onAdLeftApplication(baseAd)
        }

        override fun onAdLoaded(baseAd: BaseAd) {
            listener.onAdLoaded(baseAd)
        }

        override fun onAdStart(baseAd: BaseAd) {
            listener.onAdStart(baseAd)
        }
    }

    /**
     * Adds the reward-specific hooks on top of the shared listener and forwards the rest.
     */
    inner class RewardedAdListenerImpl(private val listener: VungleAdListenerImpl)
        : RewardedAdListener {

        /**
         * Stays null unless setRewardCallback is called, and both reward paths use a safe call, so
         * a missing callback is simply skipped.
         */
        private var rewardCallback: IRewardCallback? = null

        fun setRewardCallback(callback: IRewardCallback?) {
            rewardCallback = callback
        }

        override fun onAdClicked(baseAd: BaseAd) {
            listener.onAdClicked(baseAd)
        }

        override fun onAdEnd(baseAd: BaseAd) {
            listener.onAdEnd(baseAd)
        }

        override fun onAdFailedToLoad(baseAd: BaseAd, adError: VungleError) {
            listener.onAdFailedToLoad(baseAd, adError)
        }

        override fun onAdFailedToPlay(baseAd: BaseAd, adError: VungleError) {
            listener.onAdFailedToPlay(baseAd, adError)
            // The forwarded call has just set playError, so it is normally used; loadError is the
            // fallback, and an empty message is sent if both are null.
            val error = listener.getPlayError() ?: listener.getLoadError()
            val errorMsg = error?.errMsg?:""
            rewardCallback?.onFailed(errorMsg)
        }

        override fun onAdImpression(baseAd: BaseAd) {
            listener.onAdImpression(baseAd)
        }

        override fun onAdLeftApplication(baseAd: BaseAd) {
            listener.onAdLeftApplication(baseAd)
        }

        override fun onAdLoaded(baseAd: BaseAd) {
            listener.onAdLoaded(baseAd)
        }

        /**
         * Not forwarded to the shared listener, so a reward produces no report, and the shared
         * listener's state stays as it is.
         */
        override fun onAdRewarded(baseAd: BaseAd) {
            rewardCallback?.onReward()
            OverseasAdLoaderLogger.d(getLogTag(), "RewardAdListener onAdRewarded >> ${listener.describeAd(baseAd)}")
        }

        override fun onAdStart(baseAd: BaseAd) {
            listener.onAdStart(baseAd)
        }
    }
}
