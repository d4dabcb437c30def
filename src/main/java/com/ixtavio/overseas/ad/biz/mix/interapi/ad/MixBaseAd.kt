/*
 * Implements IMultipleAd for an own ad by reading and writing one AdData. Ids, types and timings
 * come straight from its fields, and setters write back into the same object, so every holder of
 * that AdData sees the change. Validity combines a local destroy flag with the data's own check.
 * The listener is kept in a nullable field, with a non-null view over it.
 */
package com.ixtavio.overseas.ad.biz.mix.interapi.ad

import com.ixtavio.overseas.ad.api.AdRequestType
import com.ixtavio.overseas.ad.api.IAdListener
import com.ixtavio.overseas.ad.api.IMultipleAd
import com.ixtavio.overseas.ad.biz.mix.interapi.entity.AdData
import com.ixtavio.overseas.ad.biz.strategy.proto.Channel
import com.ixtavio.overseas.ad.strategy.api.response.AdObtainType

/**
 * One ad of the SDK's own ad server (channel 5) as the media holds it. Building one has no side
 * effects, so views may wrap their ad data in a new one just for a report.
 */
abstract class MixBaseAd(protected val adData: AdData) : IMultipleAd {

    /**
     * Callers can fire events through adListener without a null check, since it falls back to
     * NONE.
     */
    var mAdListener: IAdListener? = null
    protected var mIsDestroy = false

    /**
     * The registered listener, or NONE.
     */
    val adListener: IAdListener
        get() = mAdListener ?: IAdListener.NONE

    override fun registerAdListener(adListener: IAdListener?) {
        mAdListener = adListener
    }

    override fun unregisterAdListener() {
        mAdListener = null
    }

    /**
     * Once the flag is set, the ad stays invalid whatever adData reports.
     */
    override fun isAdValid(): Boolean = !mIsDestroy && adData.isAdValid()

    override fun isDestroyed(): Boolean = mIsDestroy

    /**
     * destroy and setAsDestroyed both only set the flag; the AdData and the listener stay in
     * place.
     */
    override fun destroy() {
        mIsDestroy = true
    }

    override fun setAsDestroyed() {
        mIsDestroy = true
    }

    override fun getAdId(): String = adData.id

    override fun getPosId(): String = adData.posId

    override fun getPlacementId(): String = adData.placementId

    override fun getChannel(): Int = Channel.ADSERVER.value

    override fun getAdSource(): String = adData.adSource

    override fun getReqId(): String = adData.reqId

    override fun getChainId(): String = adData.chainId

    override fun getAdReqId(): String = getReqId()

    override fun setReqId(reqId: String) {
        adData.reqId = reqId
    }

    override fun getMediaReqId(): String = adData.mediaReqId

    override fun setMediaReqId(mediaReqId: String) {
        adData.mediaReqId = mediaReqId
    }

    override fun getCustomReqId(): String = getMediaReqId()

    /**
     * The placement id serves as the rank id.
     */
    override fun getRankId(): String = placementId

    override fun getTraceId(): String = adData.traceId

    override fun setTraceId(traceId: String?) {
        adData.traceId = traceId ?: ""
    }

    /**
     * Looks up the stored number among the enum entries; a null or unmatched value gives UNKNOW.
     */
    override fun getAdRequestType(): AdRequestType =
        AdRequestType.entries.firstOrNull { it.value == adData.adRequestType } ?: AdRequestType.UNKNOW

    override fun setAdRequestType(adRequestType: AdRequestType?) {
        adData.adRequestType = adRequestType?.value
    }

    /**
     * Ad type and pos type both read posType.
     */
    override fun getAdType(): Int = adData.posType

    override fun getCreative(): Int = adData.creative

    override fun getPosType(): Int = adData.posType

    override fun getPosStyle(): Int = adData.posStyle

    override fun getEcpm(): Int = adData.ecpm.toInt()

    override fun getCostTime(): Long = adData.costTime

    override fun getObtainType(): Int = adData.obtainType

    override fun setObtainType(obtainType: AdObtainType) {
        adData.obtainType = obtainType.value
    }

    override fun getMediaTransparency(): String = adData.mediaTransparency

    override fun setMediaTransparency(transparency: String?) {
        adData.mediaTransparency = transparency ?: ""
    }

    override fun getStoreType(): Int = adData.storeType

    override fun getRawData(): Any = adData

    override fun isAdEffective(): Boolean = adData.isAdEffective()

    override fun isVideo(): Boolean = adData.isVideo

    /**
     * Always false at this level.
     */
    override fun isEarnedReward(): Boolean = false

    override fun toString(): String = "MixBaseAd(adData=$adData)"
}
