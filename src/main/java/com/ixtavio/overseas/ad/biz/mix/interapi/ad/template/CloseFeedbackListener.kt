/*
 * Handles the close choice from the ad feedback dialog. It passes the reason to the
 * NativeTemplateAd and signals that the ad closed, then destroys the ad unless attributes exist
 * and turn auto-removal off.
 */
package com.ixtavio.overseas.ad.biz.mix.interapi.ad.template

import com.ixtavio.overseas.ad.api.template.TemplateAdViewAttributes
import com.ixtavio.overseas.ad.api.utils.AdLogUtils
import com.ixtavio.overseas.ad.api.widget.AdFeedbackDialog

class CloseFeedbackListener (
        private val nativeTemplateAd: NativeTemplateAd,
        private val attributes: TemplateAdViewAttributes?
) : AdFeedbackDialog.FeedbackListener {

    override fun onAdFeedbackClose(reason: Int) {
        AdLogUtils.d("MixTemplateNativeAd", "click closeView...")
        nativeTemplateAd.onAdFeedbackClose(reason)
        nativeTemplateAd.onAdClose()
        // Null attributes are treated the same as auto-removal being switched on.
        if (attributes == null || attributes.isAutoRemoveAdViewWhenDestroy) {
            nativeTemplateAd.destroy()
        }
    }
}
