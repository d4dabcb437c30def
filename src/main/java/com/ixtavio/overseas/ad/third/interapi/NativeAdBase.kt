/*
 * Native base that keeps AdBase's creative mapping for getAdType, reports no earned reward, and
 * extends toString with the text and icon fields supplied by INativeAd.
 */
package com.ixtavio.overseas.ad.third.interapi

import com.ixtavio.overseas.ad.api.INativeAd

abstract class NativeAdBase(adPosType: Int, adPosStyle: Int) : AdBase(adPosType, adPosStyle), INativeAd {
    private val posType = adPosType
    private val posStyle = adPosStyle

    override fun isEarnedReward(): Boolean {
        return false
    }

    override fun getAdPosType(): Int {
        return posType
    }

    override fun getAdPosStyle(): Int {
        return posStyle
    }

    override fun toString(): String {
        // Appends the native fields after AdBase's block of lines and ends with a newline.
        return super.toString() + "\ntitle:" + getHeadline() +
                "\nbody:" + getBody() +
                "\nadTranslation:" + getAdTranslation() +
                "\nadvertise:" + getAdvertiser() +
                "\ncallToAction:" + getAdCallToAction() +
                "\nicon:" + getIconUrl() + "\n"
    }

}
