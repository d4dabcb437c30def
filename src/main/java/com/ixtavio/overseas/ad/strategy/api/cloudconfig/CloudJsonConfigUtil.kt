package com.ixtavio.overseas.ad.strategy.api.cloudconfig

import com.ixtavio.overseas.ad.strategy.interapi.cloudconfig.cache.CloudConfigCache

/**
 * Values of the json cloud config (WhiteListCloudConfig keeps them in CloudConfigCache).
 */
object CloudJsonConfigUtil {
    /**
     * The switch is on only when the value is "true", in any case. A missing key gives false.
     */
    private const val KEY_OPEN_EXCEPTION_HANDLER = "open_exception_handler"
    private const val KEY_EXCEPTION_DEFINE = "exception_define"

    /** False unless the cloud config switches the SDK's thread exception handler on. */
    @JvmStatic
    fun openExceptionHandler(): Boolean = CloudConfigCache.get(KEY_OPEN_EXCEPTION_HANDLER).toBoolean()

    /** The exceptions the handler catches, as the cloud config defines them, or null. */
    @JvmStatic
    fun exceptionDefineFromCloudConfig(): String? = CloudConfigCache.get(KEY_EXCEPTION_DEFINE)
}
