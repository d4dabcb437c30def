/*
 * Keeps at most one feedback dialog open, since a new one replaces the old. The attributes are
 * used only for the scene in the error log.
 */
package com.ixtavio.overseas.ad.api.utils

import android.content.Context
import com.ixtavio.overseas.ad.api.template.TemplateAdViewAttributes
import com.ixtavio.overseas.ad.api.widget.AdFeedbackDialog

/**
 * Shows one feedback dialog at a time.
 */
object AdFeedbackDialogInstance {

    private var dialog: AdFeedbackDialog? = null

    @JvmStatic
    fun showAdFeedbackDialog(context: Context?, listener: AdFeedbackDialog.FeedbackListener, attributes: TemplateAdViewAttributes?) {
        if (context == null) return
        try {
            // Closes the previous dialog, if there is one, before the shared field is overwritten.
            dialog?.dismiss()
            dialog = AdFeedbackDialog(context, listener).also { it.show() }
        } catch (e: Exception) {
            AdLogUtils.e("AdFeedbackDialogInstance", "show feedback dialog err, scene:${attributes?.scene}", e)
        }
    }
}
