/*
 * Base for app-open ads that fixes getAdType to the APP_OPEN position type and reports no earned
 * reward and no raw data. Its show method gates display on whether an ad activity is already on
 * top. show asks TopActivityCheckDelegate, then either hands off to the subclass's showAppOpenAd
 * or records a failed exposure instead.
 */
package com.ixtavio.overseas.ad.third.interapi

import android.app.Activity
import com.ixtavio.overseas.ad.api.IAppOpenAd
import com.ixtavio.overseas.ad.api.IMultipleAd
import com.ixtavio.overseas.ad.api.delegate.IMixAdActionTemplateDelegate
import com.ixtavio.overseas.ad.api.helper.ActivityStackHelper
import com.ixtavio.overseas.ad.api.pro.response.ResponseErr
import com.ixtavio.overseas.ad.api.utils.AdLogUtils
import com.ixtavio.overseas.ad.api.utils.EventReportUtils
import com.ixtavio.overseas.ad.biz.strategy.proto.ChannelPlacement
import com.ixtavio.overseas.ad.cmn.base.delegate.TopActivityCheckDelegate

abstract class AppOpenAdBase(adPosType: Int, adPosStyle: Int) :
    AdBase(adPosType, adPosStyle), IAppOpenAd, IMultipleAd {
    /**
     * Copies of the constructor values, returned by the getAdPosType and getAdPosStyle overrides
     * below.
     */
    private val posType = adPosType
    private val posStyle = adPosStyle

    override fun getAdType(): Int {
        return ChannelPlacement.PosType.APP_OPEN.value
    }

    override fun isEarnedReward(): Boolean {
        return false
    }

    override fun setMixAdActionTemplateDelegate(mixAdActionTemplateDelegate: IMixAdActionTemplateDelegate?) {
        // Explicitly selects IAppOpenAd's default implementation for this inherited member.
        super<IAppOpenAd>.setMixAdActionTemplateDelegate(mixAdActionTemplateDelegate)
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

    override fun show(activity: Activity?) {
        val delegate = TopActivityCheckDelegate
        AdLogUtils.d(
            "InnerAppOpenAd ",
            "show topActivityIsAd：${delegate.topActivityIsAd()}" +
                    "   TopActivity：${ActivityStackHelper.getTopActivity()}"
        )
        // When an ad activity already covers the screen, showAppOpenAd is not called; instead an
        // exposure event is recorded with "0" and the page-overlays error code.
        if (!delegate.topActivityIsAd()) {
            showAppOpenAd(activity)
        } else {
            //topActivity 是广告 不展示 记录曝光失败事件
            EventReportUtils.recordAdExpEvent(
                this,
                "0",
                ResponseErr.Expose.EXPOSE_ERROR_CODE_PAGE_OVERLAYS.value
            )
        }
    }

    /**
     * Subclasses do the actual display here. It is only reached after the top-activity check
     * passes.
     */
    protected abstract fun showAppOpenAd(activity: Activity?)
}
