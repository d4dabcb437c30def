/*
 * Adapts a loaded myTarget native ad to NativeAdBase. Its headline, body, advertiser label and
 * call to action are read from the promo banner, while the myTarget NativeAd itself is the raw
 * object handed out. There is no translation, icon URL or video flag, and validity follows the
 * base's destroyed state.
 */
package com.ixtavio.overseas.ad.third.interapi.nt

import com.my.target.nativeads.NativeAd
import com.my.target.nativeads.banners.NativePromoBanner
import com.ixtavio.overseas.ad.biz.strategy.proto.Channel
import com.ixtavio.overseas.ad.third.interapi.NativeAdBase

/**
 * myTarget native ad: its texts come from the loaded promo banner; it carries no icon URL.
 */
class NativeAdWrapper(
    private val promoBanner: NativePromoBanner,
    private val nativeAd: NativeAd,
    adPosType: Int,
    adPosStyle: Int
) : NativeAdBase(adPosType, adPosStyle) {

    override fun getHeadline(): String? = promoBanner.title

    override fun getBody(): String? = promoBanner.description

    /**
     * myTarget gives no translated text, so callers always get null here.
     */
    override fun getAdTranslation(): String? = null

    override fun getAdvertiser(): String? = promoBanner.advertisingLabel

    override fun getAdCallToAction(): String? = promoBanner.ctaText

    override fun getIconUrl(): String? = null

    override fun getAdId(): String = getReqId()

    override fun getAdSource(): String = "mytarget"

    override fun getChannel(): Int = Channel.MYTARGET.value

    /**
     * Hands out the NativeAd, not the promo banner, as the raw object.
     */
    override fun getRawData(): Any = nativeAd

    override fun isVideo(): Boolean = false

    /**
     * Valid until the base reports the ad destroyed; nothing from the SDK is checked.
     */
    override fun isAdValid(): Boolean = !isDestroyed()
}
