/*
 * Banner base that reports no reward, no video and no raw data, with a WRAP_CONTENT height. It
 * keeps AdBase's creative mapping for getAdType because it does not override it.
 */
package com.ixtavio.overseas.ad.third.interapi

import android.app.Activity
import android.view.ViewGroup
import com.ixtavio.overseas.ad.api.IBannerAd

abstract class BannerAdBase(adPosType: Int, adPosStyle: Int) : AdBase(adPosType, adPosStyle), IBannerAd {
    private val posType = adPosType
    private val posStyle = adPosStyle


    override fun isEarnedReward(): Boolean {
        return false
    }

    override fun bindActivityLifeCycle(activity: Activity?) {

    }

    override fun getBannerHeight(): Int {
        // WRAP_CONTENT is the LayoutParams constant, so the banner height follows its content
        // instead of a fixed pixel value.
        return ViewGroup.LayoutParams.WRAP_CONTENT
    }

    override fun getRawData(): Any? {
        return null
    }

    override fun getAdPosType(): Int {
        return posType
    }

    override fun getAdPosStyle(): Int {
        return posStyle
    }

    override fun isVideo(): Boolean {
        return false
    }

}
