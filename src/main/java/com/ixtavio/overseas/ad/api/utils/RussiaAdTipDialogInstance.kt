/*
 * Builds the tip as a TextView in a focusable PopupWindow held in one shared field, so showing a
 * new tip dismisses the previous one. A tap tries to open the url and then closes the popup. Any
 * failure while building or showing is only logged.
 */
package com.ixtavio.overseas.ad.api.utils

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView

/**
 * The tip a Russian ad label opens: the advertiser's erid and info page (a tap opens the page). It
 * sits above or below the label as dialogLocationTag says (ComplianceInfoCheckHelper's values), or
 * on the side of the label with more room.
 */
object RussiaAdTipDialogInstance {

    private const val TAG = "RussiaAdTipDialogInstance"
    private var popup: PopupWindow? = null

    @JvmStatic
    fun showRussiaAdTipDialog(context: Context, anchor: View, erid: String, url: String, dialogLocationTag: Int) {
        try {
            popup?.dismiss()
            val tip = TextView(context).apply {
                text = "erid: $erid\n$url"
                setTextColor(Color.WHITE)
                setBackgroundColor(Color.parseColor("#CC000000"))
                val pad = (8 * resources.displayMetrics.density).toInt()
                setPadding(pad, pad, pad, pad)
                setOnClickListener {
                    try {
                        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                    } catch (e: Exception) {
                        AdLogUtils.e(TAG, "open advertiser url err", e)
                    }
                    popup?.dismiss()
                }
            }
            // UNSPECIFIED lets the text take its natural size, so measuredHeight is known before
            // the popup is placed.
            tip.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
            val location = IntArray(2).also { anchor.getLocationOnScreen(it) }
            // For any other tag value, the tip goes above when the anchor's top is below
            // mid-screen. For example, on a 2000 px screen an anchor at y 1200 gets the tip above
            // it.
            val above = when (dialogLocationTag) {
                ComplianceInfoCheckHelper.FIXED_DIALOG_ON_ANCHORVIEW_UP -> true
                ComplianceInfoCheckHelper.FIXED_DIALOG_ON_ANCHORVIEW_DOWN -> false
                else -> location[1] > context.resources.displayMetrics.heightPixels / 2
            }
            popup = PopupWindow(tip, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true).apply {
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                isOutsideTouchable = true
                // showAsDropDown places the tip under the anchor. Shifting it up by the anchor's
                // height plus the tip's height puts it just above the anchor.
                showAsDropDown(anchor, 0, if (above) -(anchor.height + tip.measuredHeight) else 0)
            }
        } catch (e: Exception) {
            AdLogUtils.e(TAG, "show tip err", e)
        }
    }
}
