package com.ixtavio.overseas.ad.api.pro

import com.ixtavio.overseas.ad.api.TraceUtil as ApiTraceUtil

/**
 * Trace sections of the channel loader stages; a stage's section is ended by its name.
 */
object TraceUtil {

    /**
     * Forwards to the API's TraceUtil, so long names are cut the same way.
     */
    @JvmStatic
    fun traceStart(name: String) {
        ApiTraceUtil.beginSection(name)
    }

    @JvmStatic
    fun traceEnd(name: String) {
        ApiTraceUtil.endSection()
    }
}
