package com.ixtavio.overseas.ad.biz.mix.api

import com.ixtavio.overseas.ad.api.AdInitCallbacks
import com.ixtavio.overseas.ad.api.utils.AdLogUtils

/**
 * The own-ads module (channel 5). Its ads are fetched per request by MixChannelLoaderPro, so init
 * only keeps the parameters and tells the init callbacks that the module is ready.
 */
class MixAdManager private constructor() {

    /**
     * Volatile so another thread sees the params set by init. Null until init.
     */
    @Volatile
    var initParam: MixInitParam? = null
        private set

    fun init(param: MixInitParam) {
        AdLogUtils.i(TAG, "init")
        initParam = param
        // Runs on every init, so a second init replaces the params and notifies again.
        AdInitCallbacks.onMixAdInitComplete()
    }

    companion object {
        private const val TAG = "MixAdManager"
        private val INSTANCE = MixAdManager()

        @JvmStatic
        fun getInstance(): MixAdManager = INSTANCE
    }
}
