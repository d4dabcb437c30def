/*
 * Forwards each call to the matching AdLogUtils level after prefixing the tag. A null tag becomes
 * an empty suffix, so the tag is just the prefix.
 */
package com.ixtavio.overseas.ad.api.utils

/**
 * Logs of SDK init; every tag gets the prefix "OVERSEAS_AD:SDK_INIT:".
 */
object OvAdInitLogger {

    /**
     * orEmpty keeps a null tag from being printed as "null".
     */
    private fun getTag(tag: String?): String = "OVERSEAS_AD:SDK_INIT:" + tag.orEmpty()

    @JvmStatic
    fun d(tag: String?, msg: String?) {
        AdLogUtils.d(getTag(tag), msg)
    }

    @JvmStatic
    fun i(tag: String?, msg: String?) {
        AdLogUtils.i(getTag(tag), msg)
    }

    @JvmStatic
    fun w(tag: String?, msg: String?) {
        AdLogUtils.w(getTag(tag), msg)
    }

    @JvmStatic
    fun e(tag: String?, msg: String?) {
        AdLogUtils.e(getTag(tag), msg)
    }

    @JvmStatic
    fun e(tag: String?, msg: String?, throwable: Throwable?) {
        AdLogUtils.e(getTag(tag), msg, throwable)
    }
}
