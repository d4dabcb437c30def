/*
 * Reports whether the Activity on top of the stack, as given by ActivityStackHelper, is the mix
 * app-open ad screen; a null top Activity or any Throwable during the check gives false.
 */
package com.ixtavio.overseas.ad.biz.mix.interapi

import android.app.Activity
import com.ixtavio.overseas.ad.api.helper.ActivityStackHelper
import com.ixtavio.overseas.ad.api.utils.AdLogUtils
import com.ixtavio.overseas.ad.biz.mix.api.MixAppOpenAdActivity

object FullScreenMixAdCheckUtil {
    private const val TAG = "FullScreenAdCheckUtil"

    /**
     * 判断mix开屏广告页面是否位于堆栈顶部。
     */
    fun topActivityIsAd(): Boolean {
        val topActivity: Activity? = ActivityStackHelper.getTopActivity()
        try {
            if (topActivity is MixAppOpenAdActivity) {
                return true
            }
        } catch (e: Throwable) {
            AdLogUtils.e(TAG, "mix  ad ", e)
        }
        return false
    }
}
