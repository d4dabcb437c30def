/*
 * A null message is written as empty text. Once enableDebug runs, debug and info output stays on,
 * because this private flag is only ever set to true.
 */
package com.ixtavio.ad.overseas.base.utils

import android.util.Log

/**
 * The SDK's log over android.util.Log: debug and info lines are written only after enableDebug,
 * warnings and errors always.
 */
object CmnLogUtils {

    /**
     * Volatile, so a call to enableDebug on one thread is seen by logging calls on other threads.
     */
    @Volatile
    private var logOpen = false

    fun enableDebug() {
        logOpen = true
    }

    fun isLogOpen(): Boolean = logOpen

    fun d(tag: String?, msg: String?) {
        if (logOpen) Log.d(tag, msg.orEmpty())
    }

    fun d(tag: String?, msg: String?, t: Throwable?) {
        if (logOpen) Log.d(tag, msg.orEmpty(), t)
    }

    fun i(tag: String?, msg: String?) {
        if (logOpen) Log.i(tag, msg.orEmpty())
    }

    fun i(tag: String?, msg: String?, t: Throwable?) {
        if (logOpen) Log.i(tag, msg.orEmpty(), t)
    }

    /**
     * Warnings and errors ignore the flag and are written even before enableDebug.
     */
    fun w(tag: String?, msg: String?) {
        Log.w(tag, msg.orEmpty())
    }

    fun w(tag: String?, msg: String?, t: Throwable?) {
        Log.w(tag, msg.orEmpty(), t)
    }

    fun e(tag: String?, msg: String?) {
        Log.e(tag, msg.orEmpty())
    }

    fun e(tag: String?, msg: String?, t: Throwable?) {
        Log.e(tag, msg.orEmpty(), t)
    }
}
