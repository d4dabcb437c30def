package com.ixtavio.overseas.ad.biz.mix.api.ivt

import com.ixtavio.overseas.ad.api.utils.AdLogUtils

/**
 * Start of invalid-traffic detection for the own ads. No detection SDK ships with this build, so
 * there is nothing to start.
 */
object IVTSDKInitializer {
    /**
     * Called at SDK init. It only logs and starts nothing.
     */
    fun initInSDKInit() {
        AdLogUtils.i("IVTSDKInitializer", "initInSDKInit: no IVT SDK in this build")
    }
}
