package com.ixtavio.overseas.ad.cmn.base.manager

import android.os.Handler
import android.os.HandlerThread

/**
 * The SDK's one background thread for short delayed work, such as watching ad views.
 */
class HandlerThreadManager private constructor() {

    val handler: Handler

    init {
        // The thread is started once and never quit, so it lives as long as the process. All work
        // posted to it runs one item at a time, and a slow task delays every other.
        val thread = HandlerThread("OverseasAdHandlerThread")
        thread.start()
        handler = Handler(thread.looper)
    }

    companion object {
        /**
         * The thread is only started on the first getInstance, not when the class loads. Kotlin's
         * lazy is synchronized by default, so only one thread is ever made.
         */
        private val manager by lazy { HandlerThreadManager() }

        @JvmStatic
        fun getInstance(): HandlerThreadManager = manager
    }
}
