/*
 * Decides whether the current top activity belongs to a full-screen ad from Pangle, Vungle or
 * AdMob by type-checking it against each SDK's ad activity class.
 */
package com.ixtavio.overseas.ad.third.interapi

import android.app.Activity
import com.bytedance.sdk.openadsdk.activity.TTAppOpenAdActivity
import com.bytedance.sdk.openadsdk.activity.TTLandingPageActivity
import com.ixtavio.overseas.ad.api.helper.ActivityStackHelper
import com.ixtavio.overseas.ad.api.utils.AdLogUtils
import com.vungle.ads.internal.ui.AdActivity

object FullScreenThirdAdCheckUtil {
    private const val TAG = "FullScreenAdCheckUtil"

    fun topActivityIsAd(): Boolean {
        val topActivity = ActivityStackHelper.getTopActivity()
        // Each check has its own try, so a missing SDK class that throws when the type check
        // resolves it is logged and skipped without aborting the remaining checks.
        try {
            if (topActivity is TTAppOpenAdActivity) {
                return true
            }
        } catch (e: Throwable) {
            AdLogUtils.e(TAG, "pangle  ad ", e)
        }
        try {
            if (topActivity is TTLandingPageActivity) {
                return true
            }
        } catch (e: Throwable) {
            AdLogUtils.e(TAG, "pangle landing  ad ", e)
        }
        try {
            if (topActivity is AdActivity) {
                return true
            }
        } catch (e: Throwable) {
            AdLogUtils.e(TAG, "vungle  ad ", e)
        }

        try {
            if (topActivity is com.google.android.gms.ads.AdActivity) {
                return true
            }
        } catch (e: Throwable) {
            AdLogUtils.e(TAG, "admob  ad ", e)
        }

        // Also reached when there is no top activity, since a null value fails every is check.
        return false

    }
}
