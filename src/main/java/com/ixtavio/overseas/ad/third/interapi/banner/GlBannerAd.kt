/*
 * Wraps a loaded Google banner AdView so callers get that view and the Google channel and source
 * label; the ad id is the request id, and destroy releases the base state before the SDK view.
 */
package com.ixtavio.overseas.ad.third.interapi.banner

import android.view.View
import com.google.android.gms.ads.AdView
import com.ixtavio.overseas.ad.biz.strategy.proto.Channel
import com.ixtavio.overseas.ad.third.interapi.BannerAdBase

/**
 * Google banner: its AdView is the view the caller places.
 */
class GlBannerAd(private val adView: AdView, adPosType: Int, adPosStyle: Int) :
    BannerAdBase(adPosType, adPosStyle) {

    override fun destroy() {
        super.destroy()
        adView.destroy()
    }

    override fun getAdId(): String = getReqId()

    override fun getAdSource(): String = "google"

    override fun getAdView(): View = adView

    override fun getChannel(): Int = Channel.GOOGLE.value

    /**
     * Reports valid in every state, including after destroy.
     */
    override fun isAdValid(): Boolean = true
}
