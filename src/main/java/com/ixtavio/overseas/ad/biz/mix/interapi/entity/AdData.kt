/*
 * Holds one ad as a plain mutable record behind IAdData. Fields start at empty or zero defaults,
 * so a value the server leaves out reads as empty rather than null; only ext and adRequestType
 * default to null. A transient destroyed flag is combined with the expiry test in isAdValid, which
 * isAdEffective also answers through. getEventUrlList maps a tracking event type to one of the
 * three URL lists.
 */
package com.ixtavio.overseas.ad.biz.mix.interapi.entity

import com.heytap.ad.show.gateway.overseas.AdAbility
import com.heytap.ad.show.gateway.overseas.AdFormat
import com.ixtavio.acs.base.ad.api.utils.Utils
import com.ixtavio.overseas.ad.api.IAdData
import com.ixtavio.overseas.ad.api.IAdEntity
import com.ixtavio.overseas.ad.api.entity.AdmData
import com.ixtavio.overseas.ad.api.entity.MatData
import com.ixtavio.overseas.ad.strategy.api.response.AppInfo
import com.ixtavio.overseas.ad.strategy.api.response.ComplianceInfo

/**
 * One ad of the SDK's own ad server, as its JSON gives it (Gson fills the fields; what the server
 * leaves out keeps the defaults here). The loader fills in the request's ids and, in storeUri, the
 * local path of the downloaded material.
 */
class AdData : IAdData {
    override var reqId: String = ""
    override var posId: String = ""
    override var placementId: String = ""
    override var bidPlacementId: String = ""
    override var title: String = ""
    override var subTitle: String = ""
    override var adDesc: String = ""
    override var adText: String = ""
    override var adLogo: MatData = MatData()
    override var advertiser: String = ""
    override var pkg: String = ""
    override var picId: Int = 0
    override var picUrl: String = ""
    override var videoUrl: String = ""
    override var videoDuration: Int = 0
    override var videoFullScreenSwitch: Boolean = false
    override var onelinkUrl: String = ""
    override var ext: Map<String, String>? = null
    override var posType: Int = 0
    override var posStyle: Int = 0
    @Deprecated("use posType and posStyle")
    override var creative: Int = 0
    override var filter: Int = 0
    override var globalSpec: Int = 0
    @Deprecated("use posType and posStyle")
    override var styleCode: String = ""
    override var rewardAction: List<Int> = emptyList()
    override var countryList: List<String> = emptyList()
    override var appSize: Int = 0
    override var targetUrl: String = ""
    override var dplUrl: String = ""
    override var bizType: Int = 0
    override var orderType: Int = 0
    override var traceId: String = ""
    @Deprecated("read admData")
    override var adm: String = ""
    override var admSource: Int = 0
    @Deprecated("read admData")
    override var adMarkup: String = ""
    override var countDown: Int = 0
    override var costTime: Long = 0
    override var edlUrl: String = ""
    override var mediaReqId: String = ""
    override var exposeBeginUrls: List<String> = emptyList()
    override var exposeEndUrls: List<String> = emptyList()
    override var clickUrls: List<String> = emptyList()
    override var mediaTransparency: String = ""
    override var transparent: String = ""
    /**
     * adSource is computed and has no backing field, so every AdData reports "adServer" whatever
     * its JSON holds.
     */
    override val adSource: String get() = "adServer"
    override var obtainType: Int = 0
    override var templateId: String = ""
    override var typeCode: String = ""
    override var ecpm: Long = 0
    override var expireMilliSeconds: Long = 0
    override var h5Engine: Int = 0
    override var adRequestType: Int? = null
    override var admData: AdmData = AdmData()
    override var adFormat: AdFormat = AdFormat.AD_FORMAT_UNKNOWN
    override var h5OpenMethod: Int = 0
    override var mats: List<MatData> = emptyList()
    override var appInfo: AppInfo = AppInfo()
    override var complianceInfo: ComplianceInfo = ComplianceInfo()
    override var storeUri: String = ""
    override var storeType: Int = 0
    /**
     * An ad counts as video when admSource is 1 or when Utils.isVideoAd accepts picUrl. For
     * example, admSource 0 with a picUrl that the utility accepts still gives true.
     */
    override val isVideo: Boolean get() = admSource == 1 || Utils.isVideoAd(picUrl)
    override val matSpec: Int = 0
    override val uiType: Int = 0
    override var isBrandAd: Boolean = false
    override var isDiskCacheAd: Boolean = false
    override var chainId: String = ""
    override var beginTime: Long = 0
    override var endTime: Long = 0
    override var offlineShow: Boolean = false
    override var channel: String = ""
    override var showFlag: Long = 0
    override var id: String = ""
    override var moreBtnText: String = ""
    override var adAbility: List<AdAbility> = emptyList()
    override var skipText: String = ""
    override var btnText: String = ""

    /**
     * A transient field is skipped by Gson by default, so a freshly parsed ad always starts
     * undestroyed and the flag never reaches JSON.
     */
    @Transient
    private var destroyed = false

    /**
     * Only sets the flag and frees nothing. Since nothing clears it, isAdValid and isAdEffective
     * return false from then on.
     */
    override fun destroy() {
        destroyed = true
    }

    /**
     * Delegates to isAdValid, so the two always agree.
     */
    override fun isAdEffective(): Boolean = isAdValid()

    /**
     * expireMilliSeconds is how long the ad may be shown after it was loaded (beginTime); 0 is
     * for ever.
     */
    override fun isAdExpired(): Boolean =
        expireMilliSeconds > 0 && System.currentTimeMillis() - beginTime > expireMilliSeconds

    /**
     * With expireMilliSeconds 30000 and beginTime 1000, the ad is still valid at time 31000,
     * because the gap equals the limit without exceeding it. It is invalid from 31001.
     */
    override fun isAdValid(): Boolean = !destroyed && !isAdExpired()

    /**
     * An unknown event type gives null, while a known event with no URLs gives its list, which is
     * empty by default.
     */
    override fun getEventUrlList(event: Int): List<String>? = when (event) {
        IAdEntity.TRACK_TYPE_EXPOSE_BEGIN -> exposeBeginUrls
        IAdEntity.TRACK_TYPE_CLICK -> clickUrls
        IAdEntity.TRACK_TYPE_EXPOSE_END -> exposeEndUrls
        else -> null
    }

    fun simpleInfoToString(): String =
        "id=$id, posId=$posId, placementId=$placementId, posType=$posType, posStyle=$posStyle, ecpm=$ecpm, picUrl=$picUrl"

    /**
     * Extends the short form with reqId and storeUri.
     */
    override fun toString(): String = "AdData{${simpleInfoToString()}, reqId=$reqId, storeUri=$storeUri}"
}
