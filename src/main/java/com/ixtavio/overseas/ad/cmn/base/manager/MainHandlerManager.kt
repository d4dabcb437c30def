package com.ixtavio.overseas.ad.cmn.base.manager

import android.os.Handler
import android.os.Looper

/**
 * The SDK's handler on the main thread.
 */
class MainHandlerManager private constructor() {

    /**
     * Bound to the main looper whatever thread first touches the class.
     */
    private val handler = Handler(Looper.getMainLooper())

    fun postRunnable(runnable: Runnable) {
        handler.post(runnable)
    }

    /**
     * Drops everything posted and not yet run.
     */
    fun removeCallbacksAndMessages() {
        // A null token removes every runnable and message of this handler, including those other
        // callers posted.
        handler.removeCallbacksAndMessages(null)
    }

    companion object {
        private val instance = MainHandlerManager()

        fun getInstance(): MainHandlerManager = instance
    }
}
