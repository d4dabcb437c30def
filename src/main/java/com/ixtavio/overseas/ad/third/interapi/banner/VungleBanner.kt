/*
 * Wraps a Vungle banner view and its BaseAd for the shared banner base. Validity is asked of the
 * SDK on each call, not tracked by time. destroy takes the view off screen, finishes the ad and
 * drops the view, so getAdView returns null afterwards. getAdId prefers the creative id and falls
 * back to the request id.
 */
package com.ixtavio.overseas.ad.third.interapi.banner

import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import com.ixtavio.overseas.ad.api.utils.AdLogUtils
import com.ixtavio.overseas.ad.biz.strategy.proto.Channel
import com.ixtavio.overseas.ad.third.api.ThirdAdParams
import com.ixtavio.overseas.ad.third.interapi.BannerAdBase
import com.vungle.ads.BaseAd
import com.vungle.ads.VungleBannerView

/**
 * @Description: vungle
 */
class VungleBanner(
    private val baseAd: BaseAd,
    private var bannerView: VungleBannerView?,
    private val adParams: ThirdAdParams,
    private var adPosType: Int,
    private var adPosStyle: Int
) : BannerAdBase(adPosType, adPosStyle) {

    private val tag: String = "VgBannerAd"

    /**
     * Asks the SDK each time; no local timestamp is used.
     */
    override fun isAdValid(): Boolean {
        return baseAd.canPlayAd()
    }

    /**
     * Failures while tearing down are logged as warnings, and the posId log line runs either way.
     */
    override fun destroy() {
        super.destroy()
        try {
            val parentView: ViewParent? = bannerView?.parent
            // removeAllViews clears every child of the parent, not only this banner.
            if (parentView is ViewGroup) {
                parentView.removeAllViews()
            }

            // finishAd ends the ad, and the listener is cleared so that it gets no further events.
            bannerView?.apply {
                finishAd()
                setAdListener(null)
            }
            bannerView = null
        } catch (e: Exception) {
            AdLogUtils.w(tag, "destroy() error!!! ===> ", e)
        }
        AdLogUtils.d(
            tag,
            "destroy() ===> " + " posId:${adParams.posId} "
        )
    }

    /**
     * A null view or an empty creative id falls back to the request id.
     */
    override fun getAdId(): String {
        var creativeId: String? = bannerView?.creativeId

        if (creativeId.isNullOrEmpty()) {
            creativeId = getReqId()
        }
        AdLogUtils.d(
            tag,
            "getAdId() ===> posId:${adParams.posId} " + " $creativeId"
        )
        return creativeId

    }

    override fun getAdSource(): String {
        return "vungle"
    }

    override fun getAdView(): View? {
        return bannerView
    }

    override fun getAdPosStyle(): Int {
        return adPosStyle
    }

    override fun getAdPosType(): Int {
        return adPosType
    }

    override fun getChannel(): Int {
        return Channel.VUNGLE.value
    }
}
