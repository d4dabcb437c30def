/*
 * Adapts the Pangle SDK to the ThirdBaseChannelLoader contract for the PANGLE channel. channelInit
 * builds a PAGConfig from the channel app ID, package name and debug flag, plus the round logo
 * when it resolves to a drawable. It starts PAGSdk and reports the result to the init callback.
 * doRequest handles only app open ads: it loads one through PAGAppOpenAd and wraps it in
 * PangleAppOpenAd, while any other style fails at once with an unsupported-type error.
 */
package com.ixtavio.overseas.ad.third.api.pro

import android.content.Context

import com.bytedance.sdk.openadsdk.api.init.PAGConfig
import com.bytedance.sdk.openadsdk.api.init.PAGSdk
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenAd
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenAdLoadListener
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenRequest
import com.ixtavio.ad.overseas.base.utils.ContextHelper
import com.ixtavio.overseas.ad.api.pro.context.ChannelReqContext
import com.ixtavio.overseas.ad.api.pro.exception.ChannelException
import com.ixtavio.overseas.ad.api.pro.response.ResponseErr
import com.ixtavio.overseas.ad.api.utils.AdImageUtils
import com.ixtavio.overseas.ad.api.utils.AdLogUtils
import com.ixtavio.overseas.ad.api.utils.OvAdInitLogger
import com.ixtavio.overseas.ad.api.utils.OvAdStyleUtil
import com.ixtavio.overseas.ad.api.utils.OverseasAdLoaderLogger
import com.ixtavio.overseas.ad.biz.strategy.proto.Channel
import com.ixtavio.overseas.ad.cmn.base.AppManager
import com.ixtavio.overseas.ad.strategy.api.response.ChannelAppInfoData
import com.ixtavio.overseas.ad.third.api.ThirdAdParams
import com.ixtavio.overseas.ad.third.interapi.ChannelAppInfoCache
import com.ixtavio.overseas.ad.third.interapi.appopen.PangleAppOpenAd

object PangleChannelLoader : ThirdBaseChannelLoader(Channel.PANGLE.value) {

    private val tag = "PangleChannelLoader"
    @Throws(ChannelException::class)
    override fun channelInit(
        initType: ChannelAppInfoCache.InitPhase,
        channelAppInfo: ChannelAppInfoData?,
        channelReqContext: ChannelReqContext?,
        callback: ChannelInitCallback
    ) {

        // The start time comes from the request context when there is one, otherwise from now; it
        // is used only for the cost times logged in the init callbacks.
        val startTime = channelReqContext?.startTime ?: System.currentTimeMillis()
        // A missing round logo falls back to 0 before the drawable check; the icon is set on the
        // config only when that check returns true.
        val roundLogo = AppManager.getInstance().roundLogo ?: 0
        val isIcon = AdImageUtils.isDrawableResource(ContextHelper.getAppContext(), roundLogo)

        OverseasAdLoaderLogger.d(tag,  " pangle sdk. app icon>>$isIcon  -->  $roundLogo")

        // The app ID comes from getChannelAppInfo applied to the possibly null channelAppInfo.
        val appId = getChannelAppInfo(channelAppInfo).appId

        OverseasAdLoaderLogger.d(tag, "PangleChannel init appid = $appId")

        // The application context is force-unwrapped here and again at init, so a null context
        // throws a NullPointerException before the SDK starts.
        val configBuilder =
            PAGConfig.Builder().appId(appId).setPackageName(
                ContextHelper.getAppContext()!!.packageName
            ).debugLog(AdLogUtils.isAdLogOpen())

        if (isIcon) {
            configBuilder.appIcon(roundLogo)
        }

        val config = configBuilder.build()
        // Init is asynchronous: success and fail each forward to the callback, and the cost is
        // logged only when ad logging is on.
        PAGSdk.init(ContextHelper.getAppContext()!!, config, object : PAGSdk.PAGInitCallback {
            override fun success() {
                if (AdLogUtils.isAdLogOpen()) {
                    OvAdInitLogger.i(
                        tag,
                        "channelInit ==> SDK INIT SUCCESS !!, cost time: ${System.currentTimeMillis() - startTime}"
                    )
                }
                callback.onInitSuccess()
            }

            override fun fail(code: Int, msg: String?) {
                if (AdLogUtils.isAdLogOpen()) {
                    OvAdInitLogger.w(
                        tag,
                        "channelInit ==> SDK INIT FAIL !!, cost time: ${System.currentTimeMillis() - startTime}\n errCode:$code, errMsg:$msg"
                    )
                }
                // A failure becomes a ChannelException with the Pangle init error code, keeping
                // the SDK code and using an empty message when msg is null.
                callback.onInitFailed(
                    ChannelException(ResponseErr.Show.Pangle.L2.PANGLE_INIT_CALLBACK_ERROR, code, msg ?: "")
                )
            }
        })
    }

    override fun doRequest(
        context: Context,
        channelReqContext: ChannelReqContext,
        requestParams: ThirdAdParams,
        adRequestCallback: AdRequestCallback
    ) {

        // The request is built before the style check with no extra settings and is used only on
        // the app open path.
        val appOpenRequest = PAGAppOpenRequest()

        when {
            // The style is judged from the channel info; app open is the only supported style.
            OvAdStyleUtil.isAppOpenAd(channelReqContext.channelInfo) -> {
                loadAppOpenAD(channelReqContext, appOpenRequest, adRequestCallback)
            }

            else -> {
                adRequestCallback.onFailed(ChannelException(ResponseErr.Show.Pangle.L2.PANGLE_UN_SUPPORT_AD_TYPE))
            }
        }
    }

    private fun loadAppOpenAD(
        channelReqContext: ChannelReqContext,
        adRequest: PAGAppOpenRequest,
        adRequestCallback: AdRequestCallback
    ) {
        // posId is read once so that both listener callbacks tag their logs with the same
        // position.
        val posId = channelReqContext.posIdInfoData.adPosId
        // A null placement ID is sent as an empty string.
        PAGAppOpenAd.loadAd(
            channelReqContext.channelInfo.placementId ?: "",
            adRequest,
            object : PAGAppOpenAdLoadListener {
                override fun onError(code: Int, message: String) {
                    OverseasAdLoaderLogger.e(
                        tag,
                        "errorCode = $code errorMsg = $message",
                        posId
                    )
                    adRequestCallback.onFailed(ChannelException(ResponseErr.Show.Pangle.L2.PANGLE_CALLBACK_FAIL, code, message))
                }

                // The price extra is read only for the log line.
                override fun onAdLoaded(pagAppOpenAd: PAGAppOpenAd) {
                    OverseasAdLoaderLogger.d(
                        tag,
                        "PAGAppOpenAdLoadListener onAdLoaded $pagAppOpenAd  pangle price：${
                            pagAppOpenAd.getExtraInfo(
                                "price"
                            )
                        }", posId
                    )
                    // Inside the anonymous object, this is the load listener rather than
                    // PangleChannelLoader, so the listener is what PangleAppOpenAd receives.
                    adRequestCallback.onSuccess(PangleAppOpenAd(pagAppOpenAd, this))
                }
            })
    }

    override fun getTag(): String {
        return tag
    }

}
