/*
 * Wraps all ads returned for one placement as a single multiple-ad entity, and reads them on each
 * call from mixAdData's position data keyed by placementId. Most getters read only the first ad
 * and fall back to an empty string or zero, while eCPM is averaged across every ad. Setters differ
 * in reach: request ID, media request ID and transparency go to each ad in the list, request type
 * and obtain type go only to the first, and setTraceId stores nothing. Style, type, creative,
 * source and channel are fixed values.
 */
package com.ixtavio.overseas.ad.biz.mix.interapi.ad

import com.ixtavio.overseas.ad.api.AdRequestType
import com.ixtavio.overseas.ad.api.IAdListener
import com.ixtavio.overseas.ad.api.IBaseAd
import com.ixtavio.overseas.ad.api.IMultipleAd
import com.ixtavio.overseas.ad.api.utils.AdLogUtils
import com.ixtavio.overseas.ad.biz.mix.api.IMixAdData
import com.ixtavio.overseas.ad.biz.mix.interapi.entity.AdData
import com.ixtavio.overseas.ad.biz.mix.interapi.entity.AdPosData
import com.ixtavio.overseas.ad.biz.strategy.proto.Channel
import com.ixtavio.overseas.ad.biz.strategy.proto.ChannelPlacement
import com.ixtavio.overseas.ad.strategy.api.response.AdObtainType

/**
 * 同一个广告位下的多个广告
 */
class MixAdsListAd(private val mixAdData: IMixAdData, private var placementId: String) :
    IBaseAd, IMultipleAd {
    /**
     * Set by registerAdListener, which ignores null, and cleared by unregisterAdListener.
     */
    private var mAdListener: IAdListener? = null

    companion object {
        private const val TAG = "MixAdsListAdImpl"
    }

    override fun destroy() {
        AdLogUtils.d(TAG, "destroy")
    }

    /**
     * 获取本条广告从adServer回来的第一条广告数据
     */
    private fun getFirstAd(): AdData? {
        try {
            // The list is fetched again for indexing, so the result tracks the current position
            // data; an exception during the lookup yields null.
            if (!getAdDataList().isNullOrEmpty()) {
                return getAdDataList()!![0]
            }
        } catch (e: Exception) {
            AdLogUtils.e(TAG, "", e)
        }
        return null
    }

    override fun getAdId(): String {
        val adId = getFirstAd()?.id ?: ""
        AdLogUtils.d(TAG, "getAdId..." + adId)
        return adId
    }

    override fun getAdReqId(): String {
        return getFirstAd()?.reqId ?: ""
    }

    override fun getAdRequestType(): AdRequestType {
        try {
            val adRequestType = getFirstAd()?.adRequestType
            // Matches each entry's value in turn; a missing first ad or a value that matches no
            // entry falls through to UNKNOW.
            for (type in AdRequestType.entries) {
                if (type.value == adRequestType) {
                    return type
                }
            }
        } catch (e: Exception) {
            AdLogUtils.e(TAG, "", e)
        }
        return AdRequestType.UNKNOW
    }

    override fun getAdType(): Int {
        return getFirstAd()?.posType ?: 0
    }

    override fun getCostTime(): Long {
        return getFirstAd()?.costTime ?: 0L
    }

    override fun getCustomReqId(): String {
        return getMediaReqId()
    }

    override fun getMediaReqId(): String {
        return getFirstAd()?.mediaReqId ?: ""
    }

    override fun getCreative(): Int {
        return 14
    }

    override fun getEcpm(): Int {
        var averageEcpm = 0
        try {
            val posData = mixAdData.getPosData(placementId)
            if (!posData?.ads.isNullOrEmpty()) {
                // The arithmetic mean is truncated to Int, so eCPMs of 10 and 15 give 12.5 and
                // then 12; a missing or empty list leaves 0.
                averageEcpm = posData!!.ads!!.map { it.ecpm }.average().toInt()
            }
        } catch (e: Exception) {
            AdLogUtils.e(TAG, "", e)
        }
        AdLogUtils.d(TAG, "getEcpm..." + averageEcpm)
        return averageEcpm
    }

    override fun getMediaTransparency(): String {
        return getFirstAd()?.mediaTransparency ?: ""
    }

    override fun getObtainType(): Int {
        return getFirstAd()?.obtainType ?: 0
    }

    override fun getPlacementId(): String {
        return this.placementId
    }

    /**
     * 广告展示的样式，大图/视频/图标/轮播图
     */
    override fun getPosStyle(): Int {
        return ChannelPlacement.PosStyle.ICON.value
    }

    override fun getPosType(): Int {
        return ChannelPlacement.PosType.NATIVE.value
    }

    override fun getRawData(): Any {
        // Returns the whole mixAdData, not just this placement's ads.
        return mixAdData
    }

    override fun getReqId(): String {
        return getAdReqId()
    }

    override fun getStoreType(): Int {
        return getFirstAd()?.storeType ?: 0
    }

    override fun getTraceId(): String {
        return getFirstAd()?.traceId ?: ""
    }

    override fun isAdEffective(): Boolean {
        // Both validity checks pass no matter what the ads contain.
        return true
    }

    override fun isAdValid(): Boolean {
        return true
    }

    override fun isDestroyed(): Boolean {
        return false
    }

    override fun registerAdListener(adListener: IAdListener?) {
        adListener?.let {
            AdLogUtils.d(TAG, "registerAdListener...")
            this.mAdListener = adListener
        }
    }

    override fun setAdRequestType(adRequestType: AdRequestType?) {
        // Only the first ad's request type changes, and that is also the one getAdRequestType
        // reads.
        getFirstAd()?.adRequestType = adRequestType?.value
    }

    override fun setAsDestroyed() {
    }

    override fun setMediaReqId(mediaReqId: String) {
        // Every ad in the placement gets the same media request ID, which getCustomReqId and
        // getMediaReqId then read back from the first ad.
        mixAdData.getPosData(this.placementId)?.ads?.forEach { it.mediaReqId = mediaReqId }
    }

    override fun setMediaTransparency(transparency: String?) {
        // The first ad is set here and set again by the loop; a null transparency becomes an empty
        // string for each ad.
        getFirstAd()?.mediaTransparency = transparency ?: ""
        getAdDataList()?.forEach {
            it?.mediaTransparency = transparency ?: ""
        }
    }

    override fun setObtainType(adObtainType: AdObtainType) {
        getFirstAd()?.obtainType = adObtainType.value
    }

    override fun setReqId(reqId: String) {
        mixAdData.getPosData(this.placementId)?.ads?.forEach { it.reqId = reqId }
    }

    override fun setTraceId(traceId: String?) {
    }

    override fun toString(): String {
        val sb = StringBuilder()
        getAdDataList()?.forEachIndexed { index, ad ->
            sb.append(" index in list: $index \n                ad:AdData{${ad?.simpleInfoToString()} }\n            ".trimMargin())
        }
        return "MixAdsListAdImpl(adDataList= $sb)"
    }

    override fun unregisterAdListener() {
        AdLogUtils.d(TAG, "unregisterAdListener...")
        this.mAdListener = null
    }

    override fun getChainId(): String {
        return getFirstAd()?.chainId ?: ""
    }

    override fun getAdSource(): String {
        return "adServer"
    }

    override fun getChannel(): Int {
        return Channel.ADSERVER.value
    }

    override fun getPosId(): String {
        return getFirstAd()?.posId ?: ""
    }

    override fun getRankId(): String {
        val rankDataList = mixAdData.getPosData(this.placementId)?.rankDataList
        // Only the first rank entry is returned; null or empty rank data gives an empty string.
        if (!rankDataList.isNullOrEmpty()) {
            return rankDataList[0]
        }
        return ""
    }

    override fun isVideo(): Boolean {
        return false
    }

    override fun isEarnedReward(): Boolean {
        return false
    }

    fun getAdDataList(): MutableList<AdData?>? {
        try {
            // Exceptions from the lookup are logged and turned into null.
            return mixAdData.getPosData(this.placementId)?.ads
        } catch (e: Exception) {
            AdLogUtils.e(TAG, "", e)
        }
        return null
    }
}
