/*
 * Wraps a loaded myTarget banner view so callers get that view and the myTarget channel and source
 * label; the ad id is the request id, and destroy releases the base state before the myTarget
 * view.
 */
package com.ixtavio.overseas.ad.third.interapi.banner

import android.view.View
import com.my.target.ads.MyTargetView
import com.ixtavio.overseas.ad.biz.strategy.proto.Channel
import com.ixtavio.overseas.ad.third.interapi.BannerAdBase

/**
 * myTarget banner: its MyTargetView is the view the caller places.
 */
class BannerAd(private val bannerView: MyTargetView, adPosType: Int, adPosStyle: Int) :
    BannerAdBase(adPosType, adPosStyle) {

    override fun destroy() {
        super.destroy()
        bannerView.destroy()
    }

    override fun getAdId(): String = getReqId()

    override fun getAdSource(): String = "mytarget"

    override fun getAdView(): View = bannerView

    override fun getChannel(): Int = Channel.MYTARGET.value

    /**
     * Validity rests only on the base's destroyed state, not on anything the myTarget view
     * reports.
     */
    override fun isAdValid(): Boolean = !isDestroyed()
}
