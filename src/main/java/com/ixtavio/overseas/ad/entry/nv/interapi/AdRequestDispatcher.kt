package com.ixtavio.overseas.ad.entry.nv.interapi

import com.ixtavio.ad.overseas.base.utils.AdCmnUtils
import com.ixtavio.cmn.an.tp.ThreadPoolTool
import com.ixtavio.overseas.ad.api.AdRequestType
import com.ixtavio.overseas.ad.api.IErrorResult
import com.ixtavio.overseas.ad.api.IMultipleAd
import com.ixtavio.overseas.ad.api.delegate.IRankDelegate
import com.ixtavio.overseas.ad.api.pro.context.ChannelReqContext
import com.ixtavio.overseas.ad.api.pro.exception.BaseException
import com.ixtavio.overseas.ad.api.pro.response.ResponseErr
import com.ixtavio.overseas.ad.api.pro.response.ResultInfo
import com.ixtavio.overseas.ad.api.utils.AdLogUtils
import com.ixtavio.overseas.ad.api.utils.reportRes
import com.ixtavio.overseas.ad.cmn.base.ErrorResult
import com.ixtavio.overseas.ad.cmn.base.manager.MainHandlerManager
import com.ixtavio.overseas.ad.entry.nv.api.params.MediaTransparencyUtil
import com.ixtavio.overseas.ad.entry.nv.api.params.ReqNativeAdParams
import com.ixtavio.overseas.ad.entry.nv.api.pro.AdChannelLoaderFactoryPro
import com.ixtavio.overseas.ad.entry.nv.interapi.cache.AdPoolRanker
import com.ixtavio.overseas.ad.strategy.api.AdStrategyLoader
import com.ixtavio.overseas.ad.strategy.api.response.AdObtainType
import com.ixtavio.overseas.ad.strategy.api.response.PosIdInfoData
import java.util.Collections
import java.util.concurrent.CountDownLatch

/**
 * Between the entry loaders and the channel loaders: runs a posId's request through every channel
 * of its strategy at once, off the main thread, hands the best ad to the caller on the main thread
 * and pools the others through the rank delegate. A cache-only request is answered from the pool;
 * a miss loads the posId's ads into the pool for the next one.
 */
object AdRequestDispatcher {

    private const val TAG = "AdRequestDispatcher"

    /** Ranks the ads a request does not hand out into the pool; SdkModuleInitializer sets it. */
    @JvmStatic
    var rankDelegate: IRankDelegate? = null

    /**
     * Loads an ad of [adClass] for [posId] and calls [onLoaded] or [onError] on the main thread.
     */
    fun <T> loadAd(
        posId: String?,
        params: ReqNativeAdParams?,
        adClass: Class<T>,
        onLoaded: (T) -> Unit,
        onError: (IErrorResult) -> Unit
    ) {
        // costTime covers everything from here: the strategy lookup, the wait for every channel,
        // and the report.
        val start = System.currentTimeMillis()
        // Filled before the strategy check, so even a failure report carries the reqId and
        // chainId.
        val request = fillParams(posId, params)
        val posIdInfoData = AdStrategyLoader.getInstance().getPosIdInfoDataNew(posId)
        // A missing strategy, or one without channels, fails right away with ERROR_OTHER. No
        // channel thread is started.
        if (posIdInfoData == null || posIdInfoData.channelPosInfoDataList.isNullOrEmpty()) {
            finish(request, posIdInfoData, null, BaseException(ResponseErr.Show.Common.L2.ERROR_OTHER,
                "no strategy for posId:$posId"), start, null, onLoaded, onError)
            return
        }
        // A cache-only request never asks a channel for itself. On a miss it starts a preload so
        // that a later cache request can hit.
        if (request.adRequestType == AdRequestType.REQUEST_ONLY_USE_CACHE) {
            val ad = AdPoolRanker.poll(posId, adClass)
            (ad as? IMultipleAd)?.setObtainType(AdObtainType.AD_OBTAIN_TYPE_CACHE)
            // The preload builds fresh params rather than reusing this request's.
            if (ad == null) preLoadAd(posId, null)
            finish(request, posIdInfoData, ad, BaseException(ResponseErr.Show.Common.L2.ERROR_OTHER,
                "no cached ad for posId:$posId"), start, null, onLoaded, onError)
            return
        }
        // requestChannels blocks until every channel has answered, so it runs on a biz thread
        // rather than the caller's.
        ThreadPoolTool.executeBizTask {
            val record = HashMap<String, List<*>>()
            val (ads, error) = requestChannels(request, posIdInfoData, record)
            val ranked = AdPoolRanker.rank(posIdInfoData, ads)
            // The best-ranked ad of the requested class wins. For example, with ranked [native,
            // interstitial], an IInterstitialAd request takes the second.
            val winner = ranked.firstOrNull { adClass.isInstance(it) }
            // Every other loaded ad, including ads of other classes, goes to the pool. With no
            // rankDelegate set, they are dropped.
            rankDelegate?.rankAndUpdatePool(posIdInfoData, ranked - listOfNotNull(winner))
            // The first failing channel's error, in strategy order, comes before the generic one.
            // The generic error is used when channels loaded ads but none is an adClass.
            finish(request, posIdInfoData, winner?.let { adClass.cast(it) }, error ?: BaseException(ResponseErr.Show.Common.L2.ERROR_OTHER,
                "no ${adClass.simpleName} for posId:$posId"), start, record.toString(), onLoaded, onError)
        }
    }

    /**
     * Loads ads for [posId] into the pool only.
     */
    fun preLoadAd(posId: String?, params: ReqNativeAdParams?) {
        val request = fillParams(posId, params)
        // Without a strategy for the posId, the preload does nothing and reports nothing.
        val posIdInfoData = AdStrategyLoader.getInstance().getPosIdInfoDataNew(posId) ?: return
        ThreadPoolTool.executeBizTask {
            rankDelegate?.rankAndUpdatePool(posIdInfoData, requestChannels(request, posIdInfoData, HashMap()).first)
        }
    }

    private fun fillParams(posId: String?, params: ReqNativeAdParams?): ReqNativeAdParams {
        // Params the caller passed are changed in place. Without params, a fresh default request
        // is used.
        val request = params ?: ReqNativeAdParams.Builder().build()
        request.posId = posId
        request.reqId = AdCmnUtils.getUUID()
        request.chainId = AdCmnUtils.getUUID()
        // Computed last, once the ids are in the request.
        request.mediaTransparencyString = MediaTransparencyUtil.getMediaTransparencyString(request)
        return request
    }

    /**
     * Runs each channel's load on its own thread and waits for all; gives the loaded ads and the
     * error of the first channel in strategy order that failed.
     */
    private fun requestChannels(
        request: ReqNativeAdParams,
        posIdInfoData: PosIdInfoData,
        record: MutableMap<String, List<*>>
    ): Pair<List<IMultipleAd>, BaseException?> {
        val channels = posIdInfoData.channelPosInfoDataList
        // Synchronized, because the channel threads add to it at the same time.
        val ads = Collections.synchronizedList(ArrayList<IMultipleAd>())
        // One slot per channel. The first error then follows strategy order, not the order in
        // which channels finished.
        val errors = arrayOfNulls<BaseException>(channels.size)
        // Counted down in finally, so a channel that throws anything still releases the wait.
        val latch = CountDownLatch(channels.size)
        channels.forEachIndexed { index, channelInfo ->
            ThreadPoolTool.executeNetTask {
                val context = ChannelReqContext(posIdInfoData, channelInfo, request, "${channelInfo.channel}:${channelInfo.placementId}")
                try {
                    ads.add(AdChannelLoaderFactoryPro.getChannelLoader(channelInfo.channel).requestAd(context))
                } catch (e: BaseException) {
                    errors[index] = e
                } finally {
                    record.putAll(context.record)
                    latch.countDown()
                }
            }
        }
        // Waits for the slowest channel. No timeout is given here.
        latch.await()
        return Pair(ads.toList(), errors.firstOrNull { it != null })
    }

    /**
     * Reports the request's result and hands the ad, or the error, to the caller on the main thread.
     */
    private fun <T> finish(
        request: ReqNativeAdParams,
        posIdInfoData: PosIdInfoData?,
        ad: T?,
        error: BaseException,
        start: Long,
        taskRecord: String?,
        onLoaded: (T) -> Unit,
        onError: (IErrorResult) -> Unit
    ) {
        val multipleAd = ad as? IMultipleAd
        // Any ad counts as success, and the error is then ignored.
        val resultInfo = if (ad != null) ResultInfo(code = ResponseErr.Res.L1.SUCCESS)
        else ResultInfo(error.code, error.msg, error.rawCode, error.rawMsg)
        reportRes(request, resultInfo, taskRecord, 0, multipleAd?.let { Pair(it, it.placementId) }, null,
            posIdInfoData, request.posId, mapOf("costTime" to System.currentTimeMillis() - start))
        AdLogUtils.d(TAG, "loadAd posId:${request.posId}, reqId:${request.reqId}, result:$resultInfo, ad:$ad")
        // Always posted, even when finish already runs on the main thread. The listener is
        // therefore never called from inside loadAd.
        MainHandlerManager.getInstance().postRunnable {
            if (ad != null) {
                onLoaded(ad)
            } else {
                // The error carries the request's ids, so the media can match it to its request.
                onError(ErrorResult(error.code.value, error.msg).apply {
                    setPosId(request.posId)
                    setReqId(request.reqId)
                    setChainId(request.chainId)
                    setAdRequestType(request.adRequestType)
                })
            }
        }
    }
}
