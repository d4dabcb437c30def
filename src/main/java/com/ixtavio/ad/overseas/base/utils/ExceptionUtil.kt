/*
 * Turns a throwable's stack trace into text; null gives an empty string.
 */
package com.ixtavio.ad.overseas.base.utils

object ExceptionUtil {

    @JvmStatic
    fun stackTraceToString(t: Throwable?): String = t?.stackTraceToString().orEmpty()
}
