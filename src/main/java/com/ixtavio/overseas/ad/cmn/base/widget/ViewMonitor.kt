/*
 * Polls a weakly held view every 200 ms on the given handler. Polling starts at onAttach and ends
 * at the first exposure, at onDestroy, or once the view is collected, since a null reference stops
 * the chain without reposting. Each check reports a cover change first, when asked to, then tests
 * exposure. An exception inside a check is logged and polling continues.
 */
package com.ixtavio.overseas.ad.cmn.base.widget

import android.graphics.Rect
import android.os.Handler
import android.view.View
import com.ixtavio.overseas.ad.api.IViewMonitorListener
import com.ixtavio.overseas.ad.api.utils.AdLogUtils
import java.lang.ref.WeakReference

/**
 * Watches an ad view on the given handler until it is exposed: at least half of it on screen.
 * The listener hears onExpose once; with checkCover it also hears each change of whether the
 * view's window is covered (has lost the focus to another window).
 */
class ViewMonitor(
    private val posId: String?,
    private val checkCover: Boolean,
    private val handler: Handler,
    private val listener: IViewMonitorListener
) {
    private var viewRef: WeakReference<View>? = null
    /**
     * Starting at null makes the first check with checkCover report the current state, covered or
     * not.
     */
    private var covered: Boolean? = null

    @Volatile
    private var stopped = false

    private val check = object : Runnable {
        override fun run() {
            val view = viewRef?.get()
            if (stopped || view == null) {
                return
            }
            try {
                if (checkCover) {
                    val isCover = !view.hasWindowFocus()
                    if (covered != isCover) {
                        covered = isCover
                        listener.isViewCover(isCover)
                    }
                }
                if (isExposed(view)) {
                    AdLogUtils.d(TAG, "onExpose posId:$posId")
                    // stopped is set and no repost follows, so onExpose fires at most once per
                    // attach.
                    stopped = true
                    listener.onExpose()
                    return
                }
            } catch (e: Exception) {
                AdLogUtils.e(TAG, "check posId:$posId", e)
            }
            handler.postDelayed(this, CHECK_INTERVAL_MS)
        }
    }

    fun onAttach(view: View) {
        viewRef = WeakReference(view)
        stopped = false
        // Removing any pending check first keeps a repeated onAttach from running two polling
        // chains on the same handler.
        handler.removeCallbacks(check)
        handler.post(check)
    }

    fun onDestroy() {
        stopped = true
        handler.removeCallbacks(check)
        viewRef = null
    }

    private fun isExposed(view: View): Boolean {
        if (!view.isShown || view.windowVisibility != View.VISIBLE || view.width == 0 || view.height == 0) {
            return false
        }
        val rect = Rect()
        if (!view.getGlobalVisibleRect(rect)) {
            return false
        }
        // Uses Long to avoid Int overflow. For example, a 1000x400 view with 1000x200 visible
        // gives 400000 >= 400000, which counts as exposed.
        return 2L * rect.width() * rect.height() >= 1L * view.width * view.height
    }

    private companion object {
        const val TAG = "ViewMonitor"
        const val CHECK_INTERVAL_MS = 200L
    }
}
