/*
 * Adapts the extension's own log hook, HTTP handler, log level and environment types to the common
 * library's types. HeyHttpDnskitHelper passes the results to Logger, HeyCenter and HttpDnsCore.
 * The JvmName annotation sets the class name that Java callers use for these functions.
 */
@file:JvmName("HeyHttpDnskitHelperKt")

package com.heytap.httpdns.webkit.extension.internal

import com.heytap.common.LogLevel
import com.heytap.common.Logger
import com.heytap.common.iinterface.IRequestHandler
import com.heytap.httpdns.env.ApiEnv
import com.heytap.httpdns.webkit.extension.util.DnsEnv
import com.heytap.httpdns.webkit.extension.util.DnsLogLevel
import com.heytap.httpdns.webkit.extension.util.HttpRequest
import com.heytap.httpdns.webkit.extension.util.IDnsLogHook
import com.heytap.httpdns.webkit.extension.util.IHttpHandler
import com.heytap.nearx.net.IRequest
import com.heytap.nearx.net.IResponse
import java.io.IOException

/**
 * Each level forwards tag, message and throwable to the wrapped hook and returns its result; the
 * extra objects passed as varargs are dropped.
 */
internal fun IDnsLogHook.toLogHook(): Logger.ILogHook = object : Logger.ILogHook
{
    override fun d(
        logTag: String,
        logMsg: String,
        throwable: Throwable?,
        vararg objects: Any?
    ): Boolean {
        return this@toLogHook.d(logTag, logMsg, throwable)
    }

    override fun e(
        logTag: String,
        logMsg: String,
        throwable: Throwable?,
        vararg objects: Any?
    ): Boolean {
        return this@toLogHook.e(logTag, logMsg, throwable)
    }

    override fun i(
        logTag: String,
        logMsg: String,
        throwable: Throwable?,
        vararg objects: Any?
    ): Boolean {
        return this@toLogHook.i(logTag, logMsg, throwable)
    }

    override fun v(
        logTag: String,
        logMsg: String,
        throwable: Throwable?,
        vararg objects: Any?
    ): Boolean {
        return this@toLogHook.v(logTag, logMsg, throwable)
    }

    override fun w(
        logTag: String,
        logMsg: String,
        throwable: Throwable?,
        vararg objects: Any?
    ): Boolean {
        return this@toLogHook.w(logTag, logMsg, throwable)
    }

}

/**
 * Wraps the incoming IRequest in an HttpRequest for the handler and converts its reply back with
 * toIResponse; an IOException from the handler passes through.
 */
internal fun IHttpHandler.toIRequestHandler() = object : IRequestHandler {
    @Throws(IOException::class)
    override fun doRequest(request: IRequest): com.heytap.nearx.net.IResponse {
        return this@toIRequestHandler.doRequest(HttpRequest(request)).toIResponse()
    }
}

/**
 * The when has no else branch, so adding a DnsLogLevel value without mapping it here stops
 * compilation.
 */
internal fun DnsLogLevel.toLogLevel(): LogLevel = when (this) {
    DnsLogLevel.LEVEL_ERROR -> LogLevel.LEVEL_ERROR
    DnsLogLevel.LEVEL_VERBOSE -> LogLevel.LEVEL_VERBOSE
    DnsLogLevel.LEVEL_DEBUG -> LogLevel.LEVEL_DEBUG
    DnsLogLevel.LEVEL_INFO -> LogLevel.LEVEL_INFO
    DnsLogLevel.LEVEL_WARNING -> LogLevel.LEVEL_WARNING
    DnsLogLevel.LEVEL_NONE -> LogLevel.LEVEL_NONE
}

/**
 * Maps each environment one to one; like the level mapping, it must cover every DnsEnv value.
 */
internal fun DnsEnv.toEnv(): ApiEnv = when (this) {
    DnsEnv.RELEASE -> ApiEnv.RELEASE
    DnsEnv.TEST -> ApiEnv.TEST
    DnsEnv.DEV -> ApiEnv.DEV
}
