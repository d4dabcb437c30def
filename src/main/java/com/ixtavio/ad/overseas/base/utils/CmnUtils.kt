package com.ixtavio.ad.overseas.base.utils

/**
 * Version of this ad SDK, as reported in its events.
 */
object CmnUtils {

    /**
     * Fixed at build time; nothing reads them from the app or a server.
     */
    private const val SDK_VER_NAME = "1.0.0"
    private const val SDK_VER_CODE = 10000

    @JvmStatic
    fun getSdkVerName(): String = SDK_VER_NAME

    @JvmStatic
    fun getSdkVerCode(): Int = SDK_VER_CODE
}
