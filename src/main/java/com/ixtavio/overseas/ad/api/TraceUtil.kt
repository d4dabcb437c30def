package com.ixtavio.overseas.ad.api

import android.os.Build
import android.os.Trace

/**
 * System trace sections (android.os.Trace) around the SDK's init and loads.
 */
object TraceUtil {

    /**
     * The longest section name the system accepts.
     */
    private const val MAX_NAME_LENGTH = 127

    @JvmStatic
    fun beginSection(name: String) {
        // Longer names are cut to the limit.
        Trace.beginSection(name.take(MAX_NAME_LENGTH))
    }

    @JvmStatic
    fun endSection() {
        // Closes the last section begun on this thread, so a begin and its end must pair on one
        // thread.
        Trace.endSection()
    }

    /**
     * An async section may end on another thread; the cookie pairs its begin with its end.
     */
    @JvmStatic
    fun beginAsyncSection(name: String, cookie: Int) {
        // Async sections exist only from Android Q; on older systems no section is written.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Trace.beginAsyncSection(name.take(MAX_NAME_LENGTH), cookie)
        }
    }

    @JvmStatic
    fun endAsyncSection(name: String, cookie: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Trace.endAsyncSection(name.take(MAX_NAME_LENGTH), cookie)
        }
    }
}
