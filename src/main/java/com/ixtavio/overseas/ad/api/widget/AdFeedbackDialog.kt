package com.ixtavio.overseas.ad.api.widget

import android.app.AlertDialog
import android.content.Context
import com.ixtavio.overseas.ad.cmn.base.R

/**
 * The dialog a template ad's close button opens: the user picks why the ad goes (the reason is 1
 * plus its place in the list), or cancels and the ad stays.
 */
class AdFeedbackDialog(context: Context, listener: FeedbackListener) {

    fun interface FeedbackListener {
        fun onAdFeedbackClose(reason: Int)
    }

    /**
     * Built once per instance, so show after dismiss reuses the same dialog.
     */
    private val dialog: AlertDialog = AlertDialog.Builder(context)
        .setTitle(R.string.ad_feedback_title)
        .setItems(R.array.ad_feedback_reasons) { _, which -> listener.onAdFeedbackClose(which + 1) }
        .setNegativeButton(android.R.string.cancel, null)
        .create()

    fun show() = dialog.show()

    fun dismiss() = dialog.dismiss()
}
