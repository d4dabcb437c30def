package com.ixtavio.overseas.ad.biz.mix.api.utils

import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.ixtavio.acs.base.ad.api.utils.AcsAdUtils
import com.ixtavio.ad.overseas.base.utils.MonitorTrackEvent
import com.ixtavio.overseas.ad.api.IAdEntity
import com.ixtavio.overseas.ad.api.delegate.IMixAdActionTemplateDelegate
import com.ixtavio.overseas.ad.api.utils.AdLogUtils
import com.ixtavio.overseas.ad.api.utils.MixReportUtils
import com.ixtavio.overseas.ad.biz.mix.interapi.utils.AdUrlUtils

/**
 * What a click on an own ad does: it opens the ad's link (a brand ad's landing page, else its deep
 * link, promotion link or landing page) and reports the click with its area and whether the jump
 * worked. On the lock screen (needCheckScreenLock) nothing is opened.
 */
object MixAdClickActionUtil {

    private const val TAG = "MixAdClickActionUtil"

    @JvmStatic
    fun onMixAdClick(
        context: Context?,
        clickArea: String,
        adEntity: IAdEntity?,
        delegate: IMixAdActionTemplateDelegate?,
        needCheckScreenLock: Boolean
    ) {
        // Without a context or an ad, nothing is opened or reported.
        if (context == null || adEntity == null) return
        val url = if (adEntity.isBrandAd) AcsAdUtils.getAdUrl(adEntity) else AdUrlUtils.getAdUrl(adEntity)
        // The keyguard is checked only when asked. With needCheckScreenLock false, a locked screen
        // still opens the link.
        val locked = needCheckScreenLock &&
                (context.getSystemService(Context.KEYGUARD_SERVICE) as? KeyguardManager)?.isKeyguardLocked == true
        var jumped = false
        // An empty url or a locked screen still reports the click, with jump result "0".
        if (url.isNotEmpty() && !locked) {
            try {
                // NEW_TASK because the context may be an application context rather than an
                // activity.
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                jumped = true
            } catch (e: Exception) {
                AdLogUtils.e(TAG, "open $url err", e)
            }
        }
        AdLogUtils.d(TAG, "onMixAdClick area:$clickArea url:$url jumped:$jumped delegate:$delegate")
        val jumpRet = if (jumped) "1" else "0"
        val event = MonitorTrackEvent.Builder().setClickResultType(jumpRet).setJumpRet(jumpRet).build()
        MixReportUtils.reportClickArea(context.applicationContext, clickArea, "1", jumpRet, event, adEntity, clickArea)
    }
}
