package com.ixtavio.overseas.ad.cmn.base

import android.content.Context

/**
 * What the SDK was initialised with, for every module to read.
 */
class AppManager private constructor() {

    @Volatile
    var context: Context? = null

    @Volatile
    var appId: String? = null

    @Volatile
    var brand: String? = null

    @Volatile
    var region: String? = null

    /**
     * The media's consent (TCF) string.
     */
    @Volatile
    var tcString: String? = null

    /**
     * Logos that the SDK's own ads show, as drawable ids; null when the media gives none.
     */
    var roundLogo: Int? = null
    var leftTopLogo: Int? = null
    var bottomLogo: Int? = null

    /**
     * The SDK counts as a release build until setIsRelease says otherwise.
     */
    @Volatile
    private var release = true

    fun init(params: InitBaseParams) {
        // The application context is kept so that an activity passed in is not held for the life
        // of the process. The given context stands in only when it has no application context.
        context = params.context?.applicationContext ?: params.context
        // init leaves tcString and the logos alone; they are set on their own.
        appId = params.appId
        brand = params.brand
        region = params.region
    }

    fun setIsRelease(isRelease: Boolean) {
        release = isRelease
    }

    fun isRelease(): Boolean = release

    companion object {
        /**
         * Created when the class loads, so getInstance never returns null.
         */
        private val instance = AppManager()

        fun getInstance(): AppManager = instance
    }
}
