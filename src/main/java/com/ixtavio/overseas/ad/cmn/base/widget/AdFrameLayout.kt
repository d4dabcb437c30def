package com.ixtavio.overseas.ad.cmn.base.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.ixtavio.overseas.ad.api.IViewMonitorListener
import com.ixtavio.overseas.ad.cmn.base.manager.HandlerThreadManager

/**
 * The frame of an ad view, which reports the ad's exposure through a ViewMonitor.
 */
class AdFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private var viewMonitor: ViewMonitor? = null

    /**
     * Replaces any monitor already open.
     */
    fun openViewMonitor(posId: String?, checkCover: Boolean, listener: IViewMonitorListener) {
        // The old monitor is closed first, so its check stops and cannot report this frame a
        // second time.
        closeViewMonitor()
        // Checks run on the SDK's shared background thread, not on the main thread.
        viewMonitor = ViewMonitor(posId, checkCover, HandlerThreadManager.getInstance().handler, listener).also {
            it.onAttach(this)
        }
    }

    /**
     * Does nothing when no monitor is open.
     */
    fun closeViewMonitor() {
        viewMonitor?.onDestroy()
        viewMonitor = null
    }
}
