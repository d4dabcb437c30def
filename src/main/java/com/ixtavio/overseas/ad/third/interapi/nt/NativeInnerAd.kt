/*
 * Adapts a loaded Vungle native ad to NativeAdBase. Each text is read from the Vungle NativeAd
 * when asked, and the same object is handed out as the raw data. Validity follows canPlayAd, and
 * there is no translation, icon URL or video flag.
 */
package com.ixtavio.overseas.ad.third.interapi.nt

import com.ixtavio.overseas.ad.biz.strategy.proto.Channel
import com.ixtavio.overseas.ad.third.api.ThirdAdParams
import com.ixtavio.overseas.ad.third.interapi.NativeAdBase
import com.vungle.ads.NativeAd

/**
 * Vungle native ad: its texts come from the loaded NativeAd; it carries no icon URL.
 */
class NativeInnerAd(
    private val nativeAd: NativeAd,
    adParams: ThirdAdParams,
    adPosType: Int,
    adPosStyle: Int
) : NativeAdBase(adPosType, adPosStyle) {

    override fun getHeadline(): String? = nativeAd.adTitle

    override fun getBody(): String? = nativeAd.adBodyText

    override fun getAdTranslation(): String? = null

    override fun getAdvertiser(): String? = nativeAd.adSponsoredText

    override fun getAdCallToAction(): String? = nativeAd.adCallToActionText

    override fun getIconUrl(): String? = null

    /**
     * Uses Vungle's creative id when it is non-empty; a null or empty id falls back to the request
     * id.
     */
    override fun getAdId(): String = nativeAd.creativeId.takeUnless { it.isNullOrEmpty() } ?: getReqId()

    override fun getAdSource(): String = "vungle"

    override fun getChannel(): Int = Channel.VUNGLE.value

    override fun getRawData(): Any = nativeAd

    override fun isVideo(): Boolean = false

    /**
     * Reads the SDK's readiness at each call, so a consumed or expired ad turns invalid without
     * this wrapper changing.
     */
    override fun isAdValid(): Boolean = nativeAd.canPlayAd()
}
