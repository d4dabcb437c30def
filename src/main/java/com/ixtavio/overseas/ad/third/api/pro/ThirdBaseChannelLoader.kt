/*
 * Adapts callback-based ad SDKs to the blocking steps of BaseChannelLoaderPro. Init goes through
 * initOnce, which runs a subclass's channelInit until one success per loader; requestAd runs
 * doRequest. Both hand a CompletableFuture to the SDK callback and wait on it in awaitAnswer.
 * buildRequest and fillInfoIntoAd carry the request's ids onto the loaded AdBase, which the
 * remaining steps pass through as the IMultipleAd.
 */
package com.ixtavio.overseas.ad.third.api.pro

import android.content.Context
import com.ixtavio.ad.overseas.base.utils.ContextHelper
import com.ixtavio.overseas.ad.api.IErrorResult
import com.ixtavio.overseas.ad.api.IMultipleAd
import com.ixtavio.overseas.ad.api.IMultipleAdListener
import com.ixtavio.overseas.ad.api.pro.BaseChannelLoaderPro
import com.ixtavio.overseas.ad.api.pro.context.ChannelReqContext
import com.ixtavio.overseas.ad.api.pro.exception.ChannelException
import com.ixtavio.overseas.ad.api.pro.response.ResponseErr
import com.ixtavio.overseas.ad.api.utils.OvAdInitLogger
import com.ixtavio.overseas.ad.cmn.base.delegate.AdStrategyDelegate
import com.ixtavio.overseas.ad.cmn.base.delegate.ReportInfoDelegate
import com.ixtavio.overseas.ad.cmn.base.delegate.SdkInitConfigDelegate
import com.ixtavio.overseas.ad.strategy.api.response.ChannelAppInfoData
import com.ixtavio.overseas.ad.third.api.ThirdAdParams
import com.ixtavio.overseas.ad.third.interapi.AdBase
import com.ixtavio.overseas.ad.third.interapi.AdLoaderBase
import com.ixtavio.overseas.ad.third.interapi.ChannelAppInfoCache
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

/**
 * The channel pipeline of a third-party SDK. The SDK answers init and loads through callbacks;
 * init and requestAd block the calling thread until that answer (at most [WAIT_TIMEOUT_MS]), so
 * they must not run on the main thread, where the SDKs answer. Every failure is a ChannelException.
 */
abstract class ThirdBaseChannelLoader(channel: Int) :
    BaseChannelLoaderPro<ThirdAdParams, AdBase, AdBase>(channel) {

    /**
     * Volatile so the unlocked check in initOnce sees a success that another thread set under the
     * lock.
     */
    @Volatile
    private var initialized = false

    /**
     * Starts the SDK's init; the SDK answers through callback.
     */
    @Throws(ChannelException::class)
    protected abstract fun channelInit(
        initType: ChannelAppInfoCache.InitPhase,
        channelAppInfo: ChannelAppInfoData?,
        channelReqContext: ChannelReqContext?,
        callback: ChannelInitCallback
    )

    /**
     * Starts one load; the SDK answers through adRequestCallback.
     */
    protected abstract fun doRequest(
        context: Context,
        channelReqContext: ChannelReqContext,
        requestParams: ThirdAdParams,
        adRequestCallback: AdRequestCallback
    )

    /**
     * Initialises the SDK with the strategy's app info of this channel.
     */
    @Throws(ChannelException::class)
    fun init() {
        // With null app info, a subclass that needs it falls back to the strategy's map in
        // getChannelAppInfo.
        init(null)
    }

    /**
     * Initialises the SDK once; later calls return at once after a success.
     */
    @Throws(ChannelException::class)
    fun init(channelAppInfo: ChannelAppInfoData?) {
        initOnce(ChannelAppInfoCache.InitPhase.AD_SDK_INIT, channelAppInfo, null)
    }

    /**
     * The pipeline's entry point: it passes the request context but no app info, in the
     * LOAD_AD_INIT phase.
     */
    override fun initChannel(channelReqContext: ChannelReqContext) {
        initOnce(ChannelAppInfoCache.InitPhase.LOAD_AD_INIT, null, channelReqContext)
    }

    private fun initOnce(
        initType: ChannelAppInfoCache.InitPhase,
        channelAppInfo: ChannelAppInfoData?,
        channelReqContext: ChannelReqContext?
    ) {
        // Fast path after a success, without taking the lock.
        if (initialized) {
            return
        }
        // Locking on the loader object makes concurrent first calls wait; the next one in finds
        // the flag set after a success, or retries after a failure.
        synchronized(this) {
            if (initialized) {
                return
            }
            // Blocks until the init callback answers or WAIT_TIMEOUT_MS passes; any
            // ChannelException leaves before the flag is set.
            awaitAnswer<Unit>("init") { answer ->
                try {
                    channelInit(initType, channelAppInfo, channelReqContext, object : ChannelInitCallback {
                        override fun onInitSuccess() {
                            answer.complete(Unit)
                        }

                        override fun onInitFailed(e: ChannelException) {
                            answer.completeExceptionally(e)
                        }
                    })
                } catch (e: ChannelException) {
                    // Rethrown unchanged, e.g. the missing-app-info error from getChannelAppInfo.
                    throw e
                } catch (t: Throwable) {
                    // Anything else, such as a NullPointerException from a null app context,
                    // becomes ERROR_OTHER with the channel in the message.
                    throw ChannelException(ResponseErr.Show.Common.L2.ERROR_OTHER, "init error,channel:$channel,msg:$t")
                }
            }
            // Set only after a success, so a failed or timed-out init is tried again on the next
            // call.
            initialized = true
            OvAdInitLogger.i(getTag(), "init success, channel:$channel")
        }
    }

    /**
     * Example: adPosId "p1" with caller posId "p2" gives posId "p1", and a null adPosId gives
     * "p2". Fields without Builder setters stay at their defaults.
     */
    override fun buildRequest(channelReqContext: ChannelReqContext): ThirdAdParams {
        val params = channelReqContext.requestAdParams
        return ThirdAdParams.Builder()
            .setPosId(channelReqContext.posIdInfoData.adPosId ?: params.posId)
            .setReqId(params.reqId)
            .setMediaReqId(params.mediaReqId)
            .setChainId(params.chainId)
            .setAdRequestType(params.adRequestType)
            .setTestDeviceList(params.testDeviceList)
            .setAdContainerWidth(params.adContainerWidth)
            .build()
    }

    override fun requestAd(channelReqContext: ChannelReqContext, request: ThirdAdParams): AdBase {
        // A null app context throws here, outside awaitAnswer, and is not turned into a
        // ChannelException.
        val context = ContextHelper.getAppContext()!!
        // An exception thrown by doRequest itself propagates before the wait starts and is not
        // converted either.
        return awaitAnswer("request") { answer ->
            doRequest(context, channelReqContext, request, object : AdRequestCallback {
                override fun onSuccess(ad: AdBase) {
                    answer.complete(ad)
                }

                override fun onFailed(e: ChannelException) {
                    answer.completeExceptionally(e)
                }
            })
        }
    }

    /**
     * Runs start, which hands the future to the SDK's callback, and waits for the answer.
     */
    private fun <T> awaitAnswer(what: String, start: (CompletableFuture<T>) -> Unit): T {
        val answer = CompletableFuture<T>()
        // start runs before the wait, so an SDK that answers synchronously has already completed
        // the future and get returns at once.
        start(answer)
        try {
            // After a timeout the future is abandoned; a late callback completes it with no effect
            // on the caller.
            return answer.get(WAIT_TIMEOUT_MS, TimeUnit.MILLISECONDS)
        } catch (e: ExecutionException) {
            // A failure carrying a ChannelException is rethrown as is; any other cause becomes
            // ERROR_OTHER with the step name, e.g. "init error,channel:…".
            throw e.cause as? ChannelException
                ?: ChannelException(ResponseErr.Show.Common.L2.ERROR_OTHER, "$what error,channel:$channel,msg:${e.cause}")
        } catch (e: TimeoutException) {
            throw ChannelException(ResponseErr.Show.Common.L2.ERROR_OTHER, "$what timeout,channel:$channel")
        } catch (e: InterruptedException) {
            throw ChannelException(ResponseErr.Show.Common.L2.ERROR_OTHER, "$what interrupted,channel:$channel")
        }
    }

    /**
     * The SDK's answer is already the ad, so nothing is parsed.
     */
    override fun parseData(channelReqContext: ChannelReqContext, response: AdBase): AdBase = response

    /**
     * Stamps the request's ids and the channel's placement on the loaded ad.
     */
    override fun fillInfoIntoAd(channelReqContext: ChannelReqContext, request: ThirdAdParams, ad: AdBase) {
        // One timestamp serves both values: startTime 1000 and now 1750 give costTime 750 and
        // obtainAdTime 1750.
        val now = System.currentTimeMillis()
        // Null ids are stored as empty strings.
        ad.setPosId(request.posId ?: "")
        ad.setPlacementId(channelReqContext.channelInfo.placementId ?: "")
        ad.setChainIdIfEmpty(request.chainId ?: "")
        ad.setMediaReqId(request.mediaReqId ?: "")
        ad.setReqId(request.reqId ?: "")
        ad.setAdRequestType(request.adRequestType)
        // The ecpm comes from the channel's placement info, not from the loaded ad.
        ad.setEcpm(channelReqContext.channelInfo.thirdPosEcpm)
        ad.setCostTime(now - channelReqContext.startTime)
        ad.setObtainAdTime(now)
    }

    /**
     * This and the next two pipeline steps are left empty here.
     */
    override fun filterAd(channelReqContext: ChannelReqContext, ad: AdBase) {
    }

    override fun dataPersistence(channelReqContext: ChannelReqContext, response: AdBase, ad: AdBase) {
    }

    override fun loadAdResource(channelReqContext: ChannelReqContext, ad: AdBase) {
    }

    override fun transformAd(channelReqContext: ChannelReqContext, ad: AdBase): IMultipleAd = ad

    /**
     * A null ad gives null; otherwise the ad is paired with ReportInfoDelegate's info string.
     */
    override fun getReportShowData(channelReqContext: ChannelReqContext, ad: AdBase?): Pair<IMultipleAd?, String?>? =
        ad?.let { Pair(it, ReportInfoDelegate.getAdInfo(it)) }

    /**
     * Refuses the channel in a GDPR region.
     */
    protected fun verifyGDPR() {
        // Uses CHANNEL_FORBIDDEN rather than ERROR_OTHER, unlike the other failures in this class.
        if (SdkInitConfigDelegate.isGDPR()) {
            throw ChannelException(ResponseErr.Show.Common.L2.CHANNEL_FORBIDDEN, "GDPR region, channel:$channel")
        }
    }

    /**
     * The given app info, else the strategy's one for this channel.
     */
    protected fun getChannelAppInfo(channelAppInfo: ChannelAppInfoData?): ChannelAppInfoData {
        // Order: the argument first, then the strategy's map keyed by channel, then
        // ChannelException ERROR_OTHER.
        return channelAppInfo ?: AdStrategyDelegate.getChannelAppInfoDataMap()[channel]
            ?: throw ChannelException(ResponseErr.Show.Common.L2.ERROR_OTHER, "no app info, channel:$channel")
    }

    /**
     * Hands a load to the channel's own loader and turns its answer into adRequestCallback's.
     */
    protected fun loadThrough(
        loader: AdLoaderBase,
        context: Context,
        channelReqContext: ChannelReqContext,
        requestParams: ThirdAdParams,
        adRequestCallback: AdRequestCallback
    ) {
        // The loader's callback completes the future that requestAd is waiting on.
        loader.loadAd(context, requestParams, channelReqContext.channelInfo, object : IMultipleAdListener {
            override fun onSuccess(multipleAd: IMultipleAd) {
                // The loader must deliver an AdBase; for any other IMultipleAd the cast throws in
                // the callback and the future stays open until the timeout.
                adRequestCallback.onSuccess(multipleAd as AdBase)
            }

            override fun onError(errorResult: IErrorResult) {
                // Keeps the SDK's own error code and message under the ERROR_OTHER category.
                adRequestCallback.onFailed(
                    ChannelException(ResponseErr.Show.Common.L2.ERROR_OTHER, errorResult.errCode, errorResult.errMsg)
                )
            }
        })
    }

    private companion object {
        /**
         * 15 seconds for each init or request wait.
         */
        const val WAIT_TIMEOUT_MS = 15_000L
    }
}
