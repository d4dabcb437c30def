/*
 * Loads own ads through BaseChannelLoaderPro overrides whose types chain together. buildRequest
 * makes a GET to the strategy's ad server url with the app, region and placement ids. requestAd
 * runs it and rejects a non-200 or empty answer, and parseData turns the JSON into a MixAdsListAd.
 * The remaining stages stamp request data onto each AdData, reject an empty fill, cache the first
 * ad's picture or video, and choose the ad object for its placement type.
 */
package com.ixtavio.overseas.ad.biz.mix.api.pro

import android.net.Uri
import com.google.gson.Gson
import com.ixtavio.ad.net.api.HttpMethod
import com.ixtavio.ad.net.api.HttpRequest
import com.ixtavio.ad.net.api.HttpResponse
import com.ixtavio.ad.overseas.base.utils.ContextHelper
import com.ixtavio.cmn.biz.ext.RegionTool
import com.ixtavio.overseas.ad.api.IMultipleAd
import com.ixtavio.overseas.ad.api.pro.BaseChannelLoaderPro
import com.ixtavio.overseas.ad.api.pro.context.ChannelReqContext
import com.ixtavio.overseas.ad.api.pro.exception.ChannelException
import com.ixtavio.overseas.ad.api.pro.response.ResponseErr
import com.ixtavio.overseas.ad.api.utils.OvAdNetUtilPro
import com.ixtavio.overseas.ad.biz.mix.interapi.ad.MixAdsListAd
import com.ixtavio.overseas.ad.biz.mix.interapi.ad.MixAppOpenAd
import com.ixtavio.overseas.ad.biz.mix.interapi.ad.MixInterstitialAd
import com.ixtavio.overseas.ad.biz.mix.interapi.ad.MixInterstitialVastAd
import com.ixtavio.overseas.ad.biz.mix.interapi.ad.MixRewardedVastAd
import com.ixtavio.overseas.ad.biz.mix.interapi.entity.AdData
import com.ixtavio.overseas.ad.biz.mix.interapi.entity.MixAdResponse
import com.ixtavio.overseas.ad.biz.strategy.proto.Channel
import com.ixtavio.overseas.ad.biz.strategy.proto.ChannelPlacement
import com.ixtavio.overseas.ad.cmn.base.AppManager
import com.ixtavio.overseas.ad.cmn.base.delegate.ReportInfoDelegate
import com.ixtavio.overseas.ad.strategy.api.AdStrategyLoader
import com.ixtavio.overseas.ad.strategy.api.response.AdObtainType
import java.io.File
import java.net.URL

/**
 * The loader of the SDK's own ads (channel ADSERVER): it asks the strategy's ad server for the
 * placement's ads (JSON: {"posMap": {placementId: {"ads": [...], "rankDataList": [...]}}}),
 * downloads the first ad's material into the cache and hands out the ad of the placement's
 * format.
 */
object MixChannelLoaderPro : BaseChannelLoaderPro<HttpRequest, HttpResponse, MixAdsListAd>(Channel.ADSERVER.value) {

    private const val TAG = "MixChannelLoaderPro"
    /**
     * Subfolder of the app's cache dir where downloaded materials are kept and reused across
     * requests.
     */
    private const val MATERIAL_DIR = "ovad_material"

    override fun getTag(): String = TAG

    override fun initChannel(channelReqContext: ChannelReqContext) {
        // Fails at init when the strategy has no ad server url, before any request is built.
        if (AdStrategyLoader.getInstance().getAdServerUrl(ContextHelper.getAppContext()).isNullOrEmpty()) {
            throw ChannelException(ResponseErr.Show.Common.L2.ERROR_OTHER, "no ad server url")
        }
    }

    override fun buildRequest(channelReqContext: ChannelReqContext): HttpRequest {
        val context = ContextHelper.getAppContext()
        // Each null id becomes an empty string, so every query parameter is always present;
        // appendQueryParameter encodes the values.
        val url = Uri.parse(AdStrategyLoader.getInstance().getAdServerUrl(context)).buildUpon()
            .appendQueryParameter("appId", AppManager.getInstance().appId ?: "")
            .appendQueryParameter("region", RegionTool.getRegion(context) ?: "")
            .appendQueryParameter("posId", channelReqContext.posIdInfoData.adPosId ?: "")
            .appendQueryParameter("placementId", channelReqContext.channelInfo.placementId ?: "")
            .appendQueryParameter("reqId", channelReqContext.requestAdParams.reqId ?: "")
            .build().toString()
        return HttpRequest.Builder(url).addHeader(mapOf("Accept" to "application/json")).method(HttpMethod.METHOD_GET).build()
    }

    override fun requestAd(channelReqContext: ChannelReqContext, request: HttpRequest): HttpResponse {
        val response = OvAdNetUtilPro.execSyncMixAd(channelReqContext.posIdInfoData.adPosId, request)
        // Any status other than 200, other 2xx codes included, or an empty body is a failure that
        // carries the status code.
        if (response.code != 200 || response.body.isNullOrEmpty()) {
            throw ChannelException(ResponseErr.Show.Common.L2.ERROR_OTHER, response.code, "ad server answered ${response.code}")
        }
        return response
    }

    override fun parseData(channelReqContext: ChannelReqContext, response: HttpResponse): MixAdsListAd {
        // Malformed JSON makes Gson throw its own exception here, not a ChannelException.
        val data = Gson().fromJson(response.body, MixAdResponse::class.java)
        return MixAdsListAd(data, channelReqContext.channelInfo.placementId ?: "")
    }

    override fun fillInfoIntoAd(channelReqContext: ChannelReqContext, request: HttpRequest, ad: MixAdsListAd) {
        val params = channelReqContext.requestAdParams
        val now = System.currentTimeMillis()
        // Null entries are skipped. Every other ad gets the request's ids, with nulls stored as
        // empty strings.
        ad.getAdDataList()?.filterNotNull()?.forEach {
            it.reqId = params.reqId ?: ""
            it.chainId = params.chainId ?: ""
            it.mediaReqId = params.mediaReqId ?: ""
            it.mediaTransparency = params.mediaTransparencyString ?: ""
            it.adRequestType = params.adRequestType?.value
            it.posId = channelReqContext.posIdInfoData.adPosId ?: ""
            it.placementId = ad.getPlacementId()
            // A posType or posStyle of 0 counts as unset by the server and is taken from the
            // channel's placement config.
            if (it.posType == 0) it.posType = channelReqContext.channelInfo.posType
            if (it.posStyle == 0) it.posStyle = channelReqContext.channelInfo.posStyle
            it.obtainType = AdObtainType.AD_OBTAIN_TYPE_NET.value
            // costTime is the time since the request context started: a start at 1000 ms stamped
            // at 1350 ms gives 350. beginTime is the stamp itself.
            it.costTime = now - channelReqContext.startTime
            it.beginTime = now
        }
    }

    /**
     * No ad for the placement, or a rewarded placement without a VAST video, is no fill.
     */
    override fun filterAd(channelReqContext: ChannelReqContext, ad: MixAdsListAd) {
        // firstOrNull also gives null when the first entry is itself null, so that case is no fill
        // too.
        val first = ad.getAdDataList()?.firstOrNull()
            ?: throw ChannelException(ResponseErr.Show.Common.L2.ERROR_OTHER, "no ad for placement:${ad.getPlacementId()}")
        if (first.posType == ChannelPlacement.PosType.REWARDED.value && first.admData.value.isNullOrEmpty()) {
            throw ChannelException(ResponseErr.Show.Common.L2.ERROR_OTHER, "no video for rewarded placement:${ad.getPlacementId()}")
        }
    }

    override fun dataPersistence(channelReqContext: ChannelReqContext, response: HttpResponse, ad: MixAdsListAd) {
    }

    /**
     * Downloads the first ad's picture or video; its local path goes into storeUri, which the
     * screens show from. A VAST ad's video streams from its MediaFile and an H5 ad loads its page.
     */
    override fun loadAdResource(channelReqContext: ChannelReqContext, ad: MixAdsListAd) {
        val first = ad.getAdDataList()?.firstOrNull() ?: return
        // Skips ads without a picUrl, and VAST ads, whose admData carries the video instead.
        if (first.picUrl.isEmpty() || !first.admData.value.isNullOrEmpty()) return
        val dir = File(ContextHelper.getAppContext()!!.cacheDir, MATERIAL_DIR).apply { mkdirs() }
        val name = Uri.parse(first.picUrl).lastPathSegment ?: "material"
        // Taking the url's hash as an unsigned number keeps a minus sign out of the name, and the
        // last path segment keeps the extension. A picUrl ending in /b.jpg gives <hash>_b.jpg. An
        // existing file is reused without a download.
        val file = File(dir, "${first.picUrl.hashCode().toUInt()}_$name")
        try {
            if (!file.exists()) {
                // Downloading into a .tmp file and renaming it means a half-written download never
                // sits under the final name.
                val tmp = File(dir, file.name + ".tmp")
                URL(first.picUrl).openStream().use { input -> tmp.outputStream().use { input.copyTo(it) } }
                tmp.renameTo(file)
            }
        } catch (e: Exception) {
            // Any download error, a bad url included, fails the load and leaves storeUri unset.
            throw ChannelException(ResponseErr.Show.Common.L2.ERROR_OTHER, "material download failed:${e.message}")
        }
        first.storeUri = file.absolutePath
    }

    override fun transformAd(channelReqContext: ChannelReqContext, ad: MixAdsListAd): IMultipleAd {
        // The non-null asserts hold only for a list with a non-null first entry, which is the case
        // filterAd accepts.
        val first: AdData = ad.getAdDataList()!!.first()!!
        val isVast = !first.admData.value.isNullOrEmpty()
        // Only the first ad decides the type. Rewarded is always VAST, and interstitial depends on
        // admData. Other types return the list ad itself, which MixTemplateAdFactory renders as a
        // native or floating template.
        return when (first.posType) {
            ChannelPlacement.PosType.APP_OPEN.value -> MixAppOpenAd(first)
            ChannelPlacement.PosType.INTERSTITIAL.value -> if (isVast) MixInterstitialVastAd(first) else MixInterstitialAd(first)
            ChannelPlacement.PosType.REWARDED.value -> MixRewardedVastAd(first)
            else -> ad
        }
    }

    /**
     * A null ad gives null rather than a pair.
     */
    override fun getReportShowData(channelReqContext: ChannelReqContext, ad: MixAdsListAd?): Pair<IMultipleAd?, String?>? =
        ad?.let { Pair(it, ReportInfoDelegate.getAdInfo(it)) }
}
