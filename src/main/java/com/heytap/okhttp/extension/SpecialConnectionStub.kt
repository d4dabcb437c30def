/*
 * Marks in the HttpDns component whether the address a request used worked. Responses are graded
 * by status code, and connect or timeout failures (direct or wrapped in RouteException) are marked
 * failed and rethrown.
 */
package com.heytap.okhttp.extension

import com.heytap.common.bean.RequestAttachInfo
import com.heytap.common.iinterface.HttpDns
import com.heytap.common.iinterface.IDevice
import com.heytap.common.util.default
import com.heytap.nearx.taphttp.core.HeyCenter
import java.net.ConnectException
import java.net.SocketTimeoutException
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okhttp3.internal.connection.RouteException

/**
 * error when connect
 */
class SpecialConnectionStub(val heyCenter: HeyCenter?) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        return try {
            val rsp = chain.proceed(request)
            handleResponse(request, rsp)
            rsp
        } catch (e: ConnectException) {
            // The failure is recorded before rethrowing, so callers still get the original
            // exception.
            markResponse(request, e.toString().default(), false)
            throw e
        } catch (e: SocketTimeoutException) {
            heyCenter?.logger?.v("SpecialConnectionStub", "will mark failed when SocketTimeoutException")
            markResponse(request, e.toString().default(), false)
            throw e
        } catch (e: RouteException) {
            // Only a RouteException caused by a connect or timeout error counts as an address
            // failure; other route errors pass through unmarked.
            val cause = e.cause

            if (cause != null) {
                if (cause is ConnectException || cause is SocketTimeoutException) {
                    markResponse(request, e.toString().default(), false)
                }
            }
            throw e
        }
    }
    private fun handleResponse(request: Request, rsp: Response) {
        val statusCode = rsp.code
        // 399 and 501..504 are reported as failures
        val result = when (statusCode) {
            399 -> false
            501, 502, 503, 504 -> {
                false
            }

            else -> true
        }
        // For example, a 503 arrives here as false with message "rsp code 503", while a 404 counts
        // as success.
        markResponse(request, "rsp code $statusCode", result)
    }
    private fun markResponse(request: Request, msg: String, isSuccess: Boolean) {
        val device = heyCenter?.getComponent(IDevice::class.java)
        val attachInfo = request.tag(RequestAttachInfo::class.java)
        val httpDns = heyCenter?.getComponent(HttpDns::class.java)

        // Nothing is recorded while the device reports no network, so being offline does not count
        // against the address.
        if (device?.isConnectNet() == true) {
            httpDns?.markResponseResult(request.url.host, request.url.port, attachInfo?.targetIp().default(), isSuccess, msg)
        }
    }
}
