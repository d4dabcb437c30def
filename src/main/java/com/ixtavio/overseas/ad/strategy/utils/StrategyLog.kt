/*
 * Wraps AdLogUtils so every strategy log line carries a shared tag prefix; each method only builds
 * the prefixed tag and forwards the message and throwable at its level.
 */
package com.ixtavio.overseas.ad.strategy.utils

import com.ixtavio.overseas.ad.api.utils.AdLogUtils

/**
 * 使用之前的日志工具，不做特殊限制
 * 日志前缀为OVERSEAS_AD:STRATEGY 后接手动传入的tag
 */
object StrategyLog {
    /**
     * A null tag is interpolated as the text null, so the result is never null.
     */
    private fun buildTag(tag: String?) : String{
        return "OVERSEAS_AD:STRATEGY:$tag"
    }

    /**
     * JvmStatic lets Java callers write StrategyLog.error without going through INSTANCE.
     */
    @JvmStatic
    fun error(tag: String?, msg: String?) {
        AdLogUtils.e(buildTag(tag), msg);
    }

    @JvmStatic
    fun info(tag: String?, msg: String?) {
        AdLogUtils.i(buildTag(tag), msg);
    }

    @JvmStatic
    fun debug(tag: String?, msg: String?) {
        AdLogUtils.d(buildTag(tag), msg);
    }

    @JvmStatic
    fun warn(tag: String?, msg: String?, e: Throwable?) {
        AdLogUtils.w(buildTag(tag), msg, e);
    }

    @JvmStatic
    fun error(tag: String?, e: Throwable?) {
        AdLogUtils.e(buildTag(tag), e);
    }

    @JvmStatic
    fun errorDetailed(tag: String?, msg: String?, e: Throwable?) {
        AdLogUtils.e(buildTag(tag), msg, e)
    }
}
