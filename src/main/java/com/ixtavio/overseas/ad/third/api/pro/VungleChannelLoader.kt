/*
 * Loads Vungle ads for one placement and turns the SDK's callbacks into the program's request
 * callback and ad wrappers. doRequest picks a load path from the position style in channelInfo,
 * builds one VungleAdListener for each request, and starts a banner view, native, interstitial or
 * rewarded load. Banner and rewarded loads go through thin wrappers that pass each event on to
 * that shared listener. When an ad loads, the listener wraps the SDK ad in the matching inner ad
 * type, stores it in mInnerBaseAd and reports success; later click, impression and end events
 * reach the wrapper's adListener through that stored reference. channelInit checks GDPR and the
 * okhttp version, then starts the SDK only if it is not already initialized.
 */
package com.ixtavio.overseas.ad.third.api.pro

import android.content.Context

import com.ixtavio.ad.overseas.base.utils.ContextHelper
import com.ixtavio.overseas.ad.api.IRewardCallback
import com.ixtavio.overseas.ad.api.pro.context.ChannelReqContext
import com.ixtavio.overseas.ad.api.pro.exception.ChannelException
import com.ixtavio.overseas.ad.api.pro.response.ResponseErr
import com.ixtavio.overseas.ad.api.utils.AdLogUtils
import com.ixtavio.overseas.ad.api.utils.EventReportUtils
import com.ixtavio.overseas.ad.api.utils.OvAdInitLogger
import com.ixtavio.overseas.ad.api.utils.OvAdStyleUtil
import com.ixtavio.overseas.ad.api.utils.OverseasAdLoaderLogger
import com.ixtavio.overseas.ad.biz.strategy.proto.Channel
import com.ixtavio.overseas.ad.cmn.base.ErrorResult
import com.ixtavio.overseas.ad.strategy.api.response.ChannelAppInfoData
import com.ixtavio.overseas.ad.strategy.api.response.ChannelPosInfoData
import com.ixtavio.overseas.ad.third.api.ThirdAdParams
import com.ixtavio.overseas.ad.third.interapi.AdBase
import com.ixtavio.overseas.ad.third.interapi.ChannelAppInfoCache
import com.ixtavio.overseas.ad.third.interapi.OkHttpVersionChecker
import com.ixtavio.overseas.ad.third.interapi.banner.VungleBanner
import com.ixtavio.overseas.ad.third.interapi.interstitial.InterstitialInnerAd
import com.ixtavio.overseas.ad.third.interapi.nt.NativeInnerAd
import com.ixtavio.overseas.ad.third.interapi.rewarded.RewardedInnerAd
import com.vungle.ads.BannerAdListener
import com.vungle.ads.BaseAd
import com.vungle.ads.BaseAdListener
import com.vungle.ads.InitializationListener
import com.vungle.ads.InterstitialAd
import com.vungle.ads.NativeAd
import com.vungle.ads.RewardedAd
import com.vungle.ads.RewardedAdListener
import com.vungle.ads.VungleAdSize
import com.vungle.ads.VungleAds
import com.vungle.ads.VungleBannerView
import com.vungle.ads.VungleError

/**
 * A singleton loader for the Vungle channel. Its private loaderTag is also used as the log tag by
 * the nested listener classes.
 */
object VungleChannelLoader : ThirdBaseChannelLoader(Channel.VUNGLE.value) {
    private val loaderTag: String = "VungleChannelLoader"

    /**
     * One instance serves exactly one request. It keeps the request's start time so that every log
     * line and error can report the elapsed load time.
     */
    class VungleAdListener(
        private val mPlacementId: String,
        private val thirdAdParams: ThirdAdParams,
        private val channelPosInfoData: ChannelPosInfoData,
        private val requestStartTime: Long,
        private val adRequestCallback: AdRequestCallback
    ) : BaseAdListener {
        private val listenerTag: String = "VungleAdListener "
        /**
         * Stays null until onAdLoaded wraps the SDK ad. Click, impression and end events that
         * arrive while it is null are only logged.
         */
        var mInnerBaseAd: AdBase? = null
        /**
         * Holds -1 until onAdLoaded or onAdFailedToLoad records the time. Any cost computed before
         * then is negative, for example -1 - 1000 = -1001 when the request started at 1000.
         */
        var mLoadEndTime: Long = -1L
        private val adLoadEndTime: Long
            get() = mLoadEndTime
        /**
         * Used only as the logging position id. It is an empty string when the params carry no
         * posId.
         */
        var posId: String = thirdAdParams.posId ?: ""

        /**
         * Builds the play-failure result. Its cost time is adLoadEndTime minus requestStartTime;
         * for example, a request started at 1000 and loaded at 1450 records 450.
         */
        private fun getErrorResult(errCode: Int, msg: String): ErrorResult {
            return ErrorResult(errCode, "Vungle ad failed to load: $msg").apply {
                setChainId(thirdAdParams.chainId)
                setChannel(Channel.VUNGLE.value)
                setPosId(thirdAdParams.posId)
                setPlacementId(channelPosInfoData.placementId)
                setChannelPosInfoData(channelPosInfoData)
                setCostTime(adLoadEndTime - requestStartTime)
            }
        }

        /**
         * Runs when the loaded SDK ad's class does not fit the expected style, or when no style
         * matched at all. The request fails and mInnerBaseAd stays null, so later events are
         * ignored.
         */
        private fun onAdLoadTypeErr(baseAd: BaseAd?) {
            val e = ChannelException(
                ResponseErr.Show.Vungle.L2.VUNGLE_LOAD_AD_FORMAT_WRONG
            )

            adRequestCallback.onFailed(e)
            OverseasAdLoaderLogger.e(
                loaderTag, "$listenerTag onAdLoaded onAdLoadTypeErr!! >> baseAd:${
                    getBaseAdInfo(
                        baseAd
                    )
                }  \n$e", posId
            )
        }

        /**
         * Every caller assigns mInnerBaseAd before calling this, so code reached from onSuccess
         * already sees the wrapper.
         */
        private fun onVungleAdSuccess(innerBaseAd: AdBase) {

            OverseasAdLoaderLogger.d(loaderTag, "$listenerTag onVungleAdSuccess >>", posId)

            adRequestCallback.onSuccess(innerBaseAd)
            mInnerBaseAd = innerBaseAd

        }


        /**
         * Builds a multi-line log description. It accepts a null baseAd, in which case creativeId
         * and eventId print as null.
         */
        fun getBaseAdInfo(baseAd: BaseAd?): String {
            return "adPosId: ${thirdAdParams.posId} " +
                    "\nposType and posStyle:${
                        OvAdStyleUtil.getPosTypeAndStyleName(
                            channelPosInfoData
                        )
                    } " +
                    "\nplacementId:$mPlacementId " +
                    "\ncostTime:${adLoadEndTime - requestStartTime}" +
                    "\nbaseAd:${baseAd} " +
                    "\nbaseAd: creativeId=${baseAd?.creativeId}   eventId=${baseAd?.eventId}"

        }

        /**
         * Set by loadBannerAD. The banner branch of onAdLoaded matches only when this is non-null;
         * otherwise a banner placement falls through to the native, interstitial and rewarded
         * checks.
         */
        var vungleBannerView: VungleBannerView? = null

        var loadError: ErrorResult? = null
        /**
         * Written by onAdFailedToPlay and read by RewardAdListener to build the message passed to
         * the reward callback.
         */
        var playError: ErrorResult? = null

        /**
         * Reports the click through the loader's onThirdAdClicked, then tells the app's listener.
         * Exceptions thrown by that listener are caught and logged here, so they never reach the
         * SDK.
         */
        override fun onAdClicked(baseAd: BaseAd) {
            OverseasAdLoaderLogger.d(loaderTag, "$listenerTag onAdClicked >>${getBaseAdInfo(baseAd)}", posId)
            val innerBaseAd = mInnerBaseAd
            if (innerBaseAd != null) {
                onThirdAdClicked(innerBaseAd, innerBaseAd.posId)
                try {
                    innerBaseAd.adListener.onAdClick()
                } catch (e: Exception) {
                    AdLogUtils.e(loaderTag, e)
                }
            }
        }

        /**
         * Sends close and then dismissed, in that order. destroy sits outside the try, so the
         * wrapper is released even if a listener throws.
         */
        override fun onAdEnd(baseAd: BaseAd) {
            OverseasAdLoaderLogger.d(loaderTag, "$listenerTag onAdEnd >>${getBaseAdInfo(baseAd)}", posId)
            val innerBaseAd = mInnerBaseAd
            if (innerBaseAd != null) {
                try {
                    innerBaseAd.adListener.onAdClose()
                    innerBaseAd.adListener.onAdDismissed()
                } catch (e: Exception) {
                    AdLogUtils.e(loaderTag, e)
                }
                innerBaseAd.destroy()
            }

        }

        /**
         * Records the end time first, so the failure carries a real cost. It then fails the
         * request with the SDK error code and message, and finishes the banner view if this was a
         * banner load.
         */
        override fun onAdFailedToLoad(baseAd: BaseAd, adError: VungleError) {
            mLoadEndTime = System.currentTimeMillis()
            val code = adError.code
            val msg = "exceptionCode: $code" + " err:${adError.localizedMessage}"

            val e = ChannelException(
                ResponseErr.Show.Vungle.L2.VUNGLE_CALLBACK_FAIL,
                code,
                msg
            )
            adRequestCallback.onFailed(e)
            vungleBannerView?.finishAd()
            OverseasAdLoaderLogger.w(loaderTag, "$listenerTag onAdFailedToLoad >> $e", posId)
        }

        /**
         * A play failure is only stored and logged; it does not go to adRequestCallback, because
         * the load has already been reported.
         */
        override fun onAdFailedToPlay(baseAd: BaseAd, adError: VungleError) {
            val code = adError.code
            val msg = "exceptionCode: $code  err:${adError.localizedMessage}"

            playError = getErrorResult(code, msg)
            OverseasAdLoaderLogger.d(
                loaderTag, "$listenerTag onAdFailedToPlay >>${getBaseAdInfo(baseAd)}",
                posId
            )
        }

        override fun onAdImpression(baseAd: BaseAd) {
            OverseasAdLoaderLogger.d(loaderTag, "$listenerTag onAdImpression >>${getBaseAdInfo(baseAd)}", posId)
            val innerBaseAd = mInnerBaseAd
            if (innerBaseAd != null) {
                // The exposure event is recorded before the app listener is notified, so it is
                // still recorded if the listener throws.
                EventReportUtils.recordAdExpEvent(innerBaseAd)
                try {
                    innerBaseAd.adListener.onAdExpose()
                } catch (e: Exception) {
                    AdLogUtils.e(loaderTag, e)
                }
            }
        }

        override fun onAdLeftApplication(baseAd: BaseAd) {
            OverseasAdLoaderLogger.d(
                loaderTag,
                "$listenerTag onAdLeftApplication >>${getBaseAdInfo(baseAd)}",
                posId
            )
        }

        /**
         * Checks styles in the same order doRequest uses: banner, native, interstitial, then
         * rewarded. Apart from banner, each branch also checks the SDK ad's runtime class; for
         * example, an interstitial placement that receives a NativeAd fails with the format error.
         */
        override fun onAdLoaded(baseAd: BaseAd) {
            mLoadEndTime = System.currentTimeMillis()
            var vungleBase: AdBase? = null
            val posType = channelPosInfoData.posType
            val posStyle = channelPosInfoData.posStyle

            // A local copy lets the smart cast to non-null work, since the property is a mutable
            // var.
            val vungleBannerView = vungleBannerView

            when {
                // This branch wraps whatever baseAd arrives without checking its class; the banner
                // view itself is passed to the wrapper.
                OvAdStyleUtil.isBannerAd(channelPosInfoData) && vungleBannerView != null -> {
                    vungleBase = VungleBanner(
                        baseAd,
                        vungleBannerView,
                        thirdAdParams,
                        posType,
                        posStyle
                    )
                    mInnerBaseAd = vungleBase
                    onVungleAdSuccess(vungleBase)
                }
                OvAdStyleUtil.isNativeAd(channelPosInfoData) -> {
                    if (baseAd is NativeAd) {
                        vungleBase = NativeInnerAd(baseAd, thirdAdParams, posType, posStyle)
                        mInnerBaseAd = vungleBase
                        onVungleAdSuccess(vungleBase)
                    } else {
                        onAdLoadTypeErr(baseAd)
                    }
                }
                OvAdStyleUtil.isInterstitialAd(channelPosInfoData) -> {
                    if (baseAd is com.vungle.ads.InterstitialAd) {
                        vungleBase =
                            InterstitialInnerAd(baseAd, thirdAdParams, posType, posStyle)
                        mInnerBaseAd = vungleBase
                        onVungleAdSuccess(vungleBase)
                    } else {
                        onAdLoadTypeErr(baseAd)
                    }
                }
                OvAdStyleUtil.isRewardAd(channelPosInfoData) -> {
                    if (baseAd is com.vungle.ads.RewardedAd) {
                        vungleBase =
                            RewardedInnerAd(baseAd, thirdAdParams, posType, posStyle)
                        mInnerBaseAd = vungleBase
                        onVungleAdSuccess(vungleBase)
                    } else {
                        onAdLoadTypeErr(baseAd)
                    }
                }
                else -> {
                    onAdLoadTypeErr(baseAd)
                }
            }
            // Logs mInnerBaseAd, which is null here when a format error was reported.
            OverseasAdLoaderLogger.d(
                loaderTag,
                "$listenerTag onAdLoaded >>${getBaseAdInfo(baseAd)}\novAd:${mInnerBaseAd}",
                posId
            )
        }

        override fun onAdStart(baseAd: BaseAd) {
            OverseasAdLoaderLogger.d(loaderTag, "$listenerTag onAdStart >>${getBaseAdInfo(baseAd)}", posId)
        }
    }

    /**
     * VungleBannerView takes a BannerAdListener, so this adapter forwards every event unchanged to
     * the shared listener.
     */
    class VungleBannerAdListener(private val vungleAdListenerImpl: VungleAdListener) :
        BannerAdListener {
        override fun onAdClicked(baseAd: BaseAd) {
            vungleAdListenerImpl.onAdClicked(baseAd)
        }

        override fun onAdEnd(baseAd: BaseAd) {
            vungleAdListenerImpl.onAdEnd(baseAd)
        }

        override fun onAdFailedToLoad(baseAd: BaseAd, adError: VungleError) {
            vungleAdListenerImpl.onAdFailedToLoad(baseAd, adError)
        }

        override fun onAdFailedToPlay(baseAd: BaseAd, adError: VungleError) {
            vungleAdListenerImpl.onAdFailedToPlay(baseAd, adError)
        }

        override fun onAdImpression(baseAd: BaseAd) {
            vungleAdListenerImpl.onAdImpression(baseAd)
        }

        override fun onAdLeftApplication(baseAd: BaseAd) {
            vungleAdListenerImpl.onAdLeftApplication(baseAd)
        }

        override fun onAdLoaded(baseAd: BaseAd) {
            vungleAdListenerImpl.onAdLoaded(baseAd)
        }

        override fun onAdStart(baseAd: BaseAd) {
            vungleAdListenerImpl.onAdStart(baseAd)
        }
    }


    /**
     * Forwards every event to the shared listener, except onAdRewarded, which only goes to the
     * reward callback.
     */
    class RewardAdListener(private val vungleAdListenerImpl: VungleAdListener) :
        RewardedAdListener {
        override fun onAdClicked(baseAd: BaseAd) {
            vungleAdListenerImpl.onAdClicked(baseAd)
        }

        override fun onAdEnd(baseAd: BaseAd) {
            vungleAdListenerImpl.onAdEnd(baseAd)
        }

        override fun onAdFailedToLoad(baseAd: BaseAd, adError: VungleError) {
            vungleAdListenerImpl.onAdFailedToLoad(baseAd, adError)
        }

        /**
         * Forwarding first sets playError, so failError takes that value. Its message starts with
         * "Vungle ad failed to load:" even though this is a play failure, and it is an empty
         * string only when both errors are null.
         */
        override fun onAdFailedToPlay(baseAd: BaseAd, adError: VungleError) {
            vungleAdListenerImpl.onAdFailedToPlay(baseAd, adError)
            val failError = vungleAdListenerImpl.playError
                ?: vungleAdListenerImpl.loadError
            val errMsg = failError?.errMsg ?: ""
            iRewardCallback?.onFailed(errMsg)

        }

        override fun onAdImpression(baseAd: BaseAd) {
            vungleAdListenerImpl.onAdImpression(baseAd)
        }

        override fun onAdLeftApplication(baseAd: BaseAd) {
            vungleAdListenerImpl.onAdLeftApplication(baseAd)
        }

        override fun onAdLoaded(baseAd: BaseAd) {
            vungleAdListenerImpl.onAdLoaded(baseAd)
        }

        /**
         * Not forwarded to VungleAdListener. If no reward callback is assigned, only the log line
         * runs.
         */
        override fun onAdRewarded(baseAd: BaseAd) {
            iRewardCallback?.onReward()
            OverseasAdLoaderLogger.d(
                loaderTag,
                "RewardAdListener onAdRewarded >> ${vungleAdListenerImpl.getBaseAdInfo(baseAd)}"
            )
        }

        override fun onAdStart(baseAd: BaseAd) {
            vungleAdListenerImpl.onAdStart(baseAd)
        }

        /**
         * loadRewardAD leaves this null. Reward and play-failure notifications reach a caller only
         * after it has been assigned.
         */
        var iRewardCallback: IRewardCallback? = null
    }

    override fun getTag(): String {
        return loaderTag
    }

    /**
     * The steps run in order: GDPR check, okhttp check, already-initialized check, then SDK init.
     * Each early exit reports through callback exactly once.
     */
    @Throws(ChannelException::class)
    override fun channelInit(
        initType: ChannelAppInfoCache.InitPhase,
        channelAppInfo: ChannelAppInfoData?,
        channelReqContext: ChannelReqContext?,
        callback: ChannelInitCallback
    ) {
        // Runs before the okhttp check, so it still runs when init is then refused.
        verifyGDPR()
        // The Vungle SDK needs a compatible okhttp; skip init otherwise
        if (!OkHttpVersionChecker.isOkHttp4()) {
            // An okhttp version other than 4 reports an init error event and fails the callback
            // without touching the SDK.
            val errCode = ResponseErr.Show.Vungle.L2.VUNGLE_OKHTTP_VERSION_ERR
            EventReportUtils.reportThirdSdkInitError(
                "vungle",
                errCode.value.toString(),
                "okhttp version not supported,disable init"
            )
            callback.onInitFailed(
                ChannelException(
                    errCode,
                    "okhttp version not supported,disable init"
                )
            )
            return
        }
        // If the SDK is already initialized, init is not called again and channelAppInfo is not
        // read.
        if (VungleAds.isInitialized()) {
            OvAdInitLogger.w(getTag(), "channelInit.alreadyInitialized.")
            callback.onInitSuccess()
            return
        }
        // Used only for the cost time in the error log. It falls back to the current time when the
        // context has no startTime.
        val startInitTime = channelReqContext?.startTime ?: System.currentTimeMillis()
        val channelAppInfoData = getChannelAppInfo(channelAppInfo)

        // The app context is forced to non-null, so a null context throws a NullPointerException
        // out of channelInit instead of calling onInitFailed. Success is reported without a log
        // line.
        VungleAds.init(
            ContextHelper.getAppContext()!!,
            channelAppInfoData.appId,
            object : InitializationListener {
                override fun onSuccess() {
                    callback.onInitSuccess()
                }

                override fun onError(vungleError: VungleError) {
                    val code = vungleError.code
                    val msg = "exceptionCode: $code err:${vungleError.localizedMessage}"
                    OvAdInitLogger.w(
                        getTag(),
                        "channelInit.onError >> $msg costTime:${System.currentTimeMillis() - startInitTime}"
                    )
                    callback.onInitFailed(
                        ChannelException(
                            ResponseErr.Show.Vungle.L2.VUNGLE_CALLBACK_FAIL,
                            code,
                            msg
                        )
                    )
                }
            }
        )
    }

    /**
     * Picks the same style order as onAdLoaded, so the SDK ad type created here matches the
     * wrapper branch taken later. An unsupported style fails synchronously, and no SDK object is
     * created.
     */
    override fun doRequest(
        context: Context,
        channelReqContext: ChannelReqContext,
        requestParams: ThirdAdParams,
        adRequestCallback: AdRequestCallback
    ) {
        // A null placement id is sent to the SDK as an empty string.
        val placementId = channelReqContext.channelInfo.placementId ?: ""
        val requestStartTime = System.currentTimeMillis()
        val vgAdListener = VungleAdListener(
            placementId,
            requestParams,
            channelReqContext.channelInfo,
            requestStartTime,
            adRequestCallback
        )
        if (OvAdStyleUtil.isBannerAd(channelReqContext.channelInfo)) {
            loadBannerAD(context, channelReqContext, placementId, vgAdListener)
        } else if (OvAdStyleUtil.isNativeAd(channelReqContext.channelInfo)) {
            loadNativeAD(context, placementId, vgAdListener)
        } else if (OvAdStyleUtil.isInterstitialAd(channelReqContext.channelInfo)) {
            loadInterstitialAD(context, placementId, vgAdListener)
        } else if (OvAdStyleUtil.isRewardAd(channelReqContext.channelInfo)) {
            loadRewardAD(context, placementId, vgAdListener)
        } else {
            adRequestCallback.onFailed(
                ChannelException(
                    ResponseErr.Show.Vungle.L2.VUNGLE_UN_SUPPORT_AD_TYPE
                )
            )
        }
    }

    /**
     * A small banner maps to BANNER; every other banner style maps to MREC.
     */
    private fun getVungleBannerSize(channelPosInfoData: ChannelPosInfoData): VungleAdSize {
        return if (OvAdStyleUtil.isSmallBannerAd(channelPosInfoData)) {
            VungleAdSize.BANNER
        } else {
            VungleAdSize.MREC
        }
    }

    private fun loadBannerAD(
        context: Context,
        channelReqContext: ChannelReqContext,
        placementId: String,
        vgAdListener: VungleAdListener
    ) {
        val vungleAdSize = getVungleBannerSize(channelReqContext.channelInfo)
        val bannerView = VungleBannerView(context, placementId, vungleAdSize)
        // The listener is attached before load() so that no load callback is missed. The view is
        // stored on the listener only after load() has been called.
        bannerView.adListener = VungleBannerAdListener(vgAdListener)
        bannerView.load()
        vgAdListener.vungleBannerView = bannerView
    }

    private fun loadNativeAD(
        context: Context,
        placementId: String,
        vgAdListener: VungleAdListener
    ) {
        val nativeAd = NativeAd(context, placementId)
        // Native and interstitial loads use the shared listener directly, because it already
        // implements BaseAdListener.
        nativeAd.adListener = vgAdListener
        nativeAd.load()
    }

    private fun loadInterstitialAD(
        context: Context,
        placementId: String,
        vgAdListener: VungleAdListener
    ) {
        val interstitialAd = InterstitialAd(context, placementId)
        interstitialAd.adListener = vgAdListener
        interstitialAd.load()

    }

    private fun loadRewardAD(
        context: Context,
        placementId: String,
        vgAdListener: VungleAdListener
    ) {
        val rewardAd = RewardedAd(context, placementId)
        // The rewarded listener is a new wrapper whose iRewardCallback is still unset at load
        // time.
        rewardAd.adListener = RewardAdListener(vgAdListener)
        rewardAd.load()
    }


    /**
     * A null ad only logs a warning and reports nothing. Otherwise the method logs the ad's
     * request ids and reports the click event.
     */
    fun onThirdAdClicked(innerBaseAd: AdBase?, posId: String?) {
        if (innerBaseAd == null) {
            OverseasAdLoaderLogger.w(getTag(), "onThirdAdClicked param err!! ", posId)
            return
        }
        OverseasAdLoaderLogger.i(
            getTag(), "onThirdAdClicked ====> \n posId:${innerBaseAd.posId}" +
                    "\n reqId:${innerBaseAd.adReqId}" +
                    "\n mediaReqId:${innerBaseAd.mediaReqId}" +
                    "\n chainId:${innerBaseAd.chainId}" +
                    "\n ", posId
        )
        EventReportUtils.reportClick(innerBaseAd)
    }

}
