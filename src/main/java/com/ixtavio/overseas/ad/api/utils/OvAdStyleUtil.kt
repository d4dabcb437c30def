package com.ixtavio.overseas.ad.api.utils

import com.ixtavio.overseas.ad.api.IAdData
import com.ixtavio.overseas.ad.api.IMultipleAd
import com.ixtavio.overseas.ad.biz.strategy.proto.ChannelPlacement
import com.ixtavio.overseas.ad.strategy.api.response.ChannelPosInfoData

/**
 * Reads a placement's or an ad's kind from its ChannelPlacement pos type and style.
 */
object OvAdStyleUtil {

    /**
     * For a null info every check in this object gives false.
     */
    @JvmStatic
    fun isAppOpenAd(info: ChannelPosInfoData?): Boolean = info?.posType == ChannelPlacement.PosType.APP_OPEN.value

    /**
     * Any banner style counts; isSmallBannerAd narrows to the small one.
     */
    @JvmStatic
    fun isBannerAd(info: ChannelPosInfoData?): Boolean = info?.posType == ChannelPlacement.PosType.BANNER.value

    /**
     * A banner of the small (320x50) style; the other banner styles are medium rectangles.
     */
    @JvmStatic
    fun isSmallBannerAd(info: ChannelPosInfoData?): Boolean =
        isBannerAd(info) && info?.posStyle == ChannelPlacement.PosStyle.HORIZONTAL_SMALL.value

    @JvmStatic
    fun isNativeAd(info: ChannelPosInfoData?): Boolean = info?.posType == ChannelPlacement.PosType.NATIVE.value

    @JvmStatic
    fun isInterstitialAd(info: ChannelPosInfoData?): Boolean =
        info?.posType == ChannelPlacement.PosType.INTERSTITIAL.value

    @JvmStatic
    fun isRewardAd(info: ChannelPosInfoData?): Boolean = info?.posType == ChannelPlacement.PosType.REWARDED.value

    /**
     * A placement of the full-screen style, whatever its type.
     */
    @JvmStatic
    fun isFullScreenAd(posType: Int?, posStyle: Int?): Boolean = posStyle == ChannelPlacement.PosStyle.FULL.value

    /**
     * An own-server ad whose material is its web page: it has no picture (or video) URL, only the
     * page at targetUrl.
     */
    @JvmStatic
    fun isH5Ad(adData: IAdData?): Boolean =
        adData != null && adData.picUrl.isNullOrEmpty() && !adData.targetUrl.isNullOrEmpty()

    /**
     * For logs, e.g. "BANNER|HORIZONTAL_SMALL"; an unknown value prints as its number.
     */
    @JvmStatic
    fun getPosTypeAndStyleName(info: ChannelPosInfoData?): String = typeAndStyleName(info?.posType, info?.posStyle)

    /**
     * The same text as for placement info, read from the ad's own type and style.
     */
    @JvmStatic
    fun getPosTypeAndStyleName(ad: IMultipleAd?): String = typeAndStyleName(ad?.posType, ad?.posStyle)

    private fun typeAndStyleName(posType: Int?, posStyle: Int?): String {
        // PosType is matched by value and PosStyle through fromValue. An unmatched value prints as
        // its number and a null one as "null". For example, a null info gives "null|null".
        val type = ChannelPlacement.PosType.values().firstOrNull { it.value == posType }?.name ?: posType.toString()
        val style = posStyle?.let { ChannelPlacement.PosStyle.fromValue(it)?.name } ?: posStyle.toString()
        return "$type|$style"
    }
}
