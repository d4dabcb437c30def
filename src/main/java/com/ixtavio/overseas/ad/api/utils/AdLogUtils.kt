/*
 * Forwards ad-module logging to CmnLogUtils, turning null tags and messages into empty strings;
 * the throwable-only variants pass an empty message. The delayAsyncLog overloads run
 * caller-supplied work on a new Dispatchers.Default coroutine only when isAdLogOpen is true, so
 * message building is skipped when logging is off. Any exception from the work or from the launch
 * is logged through e instead of thrown.
 */
package com.ixtavio.overseas.ad.api.utils

import com.ixtavio.ad.overseas.base.utils.CmnLogUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object AdLogUtils {

    /**
     * Used when launching the coroutine itself fails; failures inside the launched work use the
     * literal "delayAsyncLog" tag instead.
     */
    private const val tag = "AdLogUtils"

    @JvmStatic
    fun d(tag: String?, msg: String?): Unit = CmnLogUtils.d(tag.orEmpty(), msg.orEmpty())

    @JvmStatic
    fun w(tag: String?, throwable: Throwable?): Unit = CmnLogUtils.w(tag.orEmpty(), "", throwable)

    @JvmStatic
    fun d(tag: String?, msg: String?, throwable: Throwable?): Unit =
        CmnLogUtils.d(tag.orEmpty(), msg.orEmpty(), throwable)

    fun i(tag: String?, msg: String?, throwable: Throwable?): Unit =
        CmnLogUtils.i(tag.orEmpty(), msg.orEmpty(), throwable)

    @JvmStatic
    fun e(tag: String?, msg: String?, throwable: Throwable?): Unit =
        CmnLogUtils.e(tag.orEmpty(), msg.orEmpty(), throwable)

    @JvmStatic
    fun w(tag: String?, msg: String?, throwable: Throwable?): Unit =
        CmnLogUtils.w(tag.orEmpty(), msg.orEmpty(), throwable)

    @JvmStatic
    fun e(tag: String?, msg: String?): Unit = CmnLogUtils.e(tag.orEmpty(), msg.orEmpty())

    @JvmStatic
    fun e(tag: String?, throwable: Throwable?): Unit = CmnLogUtils.e(tag.orEmpty(), "", throwable)

    @JvmStatic
    fun w(tag: String?, msg: String?): Unit = CmnLogUtils.w(tag.orEmpty(), msg.orEmpty())

    @JvmStatic
    fun i(tag: String?, msg: String?): Unit = CmnLogUtils.i(tag.orEmpty(), msg.orEmpty())

    @JvmStatic
    fun enableDebug(): Unit = CmnLogUtils.enableDebug()

    @JvmStatic
    fun isAdLogOpen(): Boolean = CmnLogUtils.isLogOpen()

    @JvmStatic
    fun delayAsyncLog(function: (() -> Unit)?) {
        // Checked on the calling thread before launching, so a closed log costs no coroutine; a
        // null function still launches a coroutine that does nothing.
        if (isAdLogOpen()) {
            try {
                // Each call builds a fresh scope with no parent job, so the work is not tied to
                // any caller lifecycle and separate calls run in no guaranteed order.
                CoroutineScope(Dispatchers.Default).launch {
                    try {
                        function?.invoke()
                    } catch (e: Exception) {
                        AdLogUtils.e("delayAsyncLog", e)
                    }
                }
            } catch (e: Exception) {
                AdLogUtils.e(tag, e)
            }
        }
    }

    @JvmStatic
    fun delayAsyncLog(runnable: Runnable?) {
        with(runnable) {
            // Unlike the lambda overload, a null runnable is rejected here, before any coroutine
            // is launched.
            if (isAdLogOpen() && this != null) {
                try {
                    CoroutineScope(Dispatchers.Default).launch {
                        try {
                            with(runnable) {
                                if (this != null) {
                                    this.run()
                                }
                            }
                        } catch (e: Exception) {
                            AdLogUtils.e("delayAsyncLog", e)
                        }
                    }
                } catch (e: Exception) {
                    AdLogUtils.e(tag, e)
                }
            }
        }
    }
}
