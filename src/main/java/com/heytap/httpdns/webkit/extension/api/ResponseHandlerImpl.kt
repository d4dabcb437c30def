/*
 * Reports a response outcome back to the HttpDns component on the HeyCenter. It logs the url, ip
 * and code, and derives a reachability flag from the code. It then calls markResponseResult with
 * the host, port, ip, flag and a reason text.
 */
package com.heytap.httpdns.webkit.extension.api

import android.net.Uri
import com.heytap.common.Logger
import com.heytap.common.iinterface.HttpDns
import com.heytap.common.iinterface.IDevice
import com.heytap.common.util.default
import com.heytap.httpdns.webkit.extension.internal.HttpUrlParse
import com.heytap.nearx.taphttp.core.HeyCenter

class ResponseHandlerImpl(private val heyCenter: HeyCenter) : ResponseHandlerNearX {

    companion object {
        private const val TAG = "ResponseHandlerNearX"
    }

    private val logger: Logger by lazy {
        heyCenter.logger
    }

    override fun markResponse(
        url: String,
        ip: String,
        rspCode: Int,
        rspHeader: Map<String, String>
    ) {
        logger.i(
            TAG,
            "url: ${url}, ip: ${ip}, rspCode: ${rspCode}"
        )
        val iDevice = heyCenter.getComponent(IDevice::class.java)
        val iDnsIntf = heyCenter.getComponent(HttpDns::class.java)
        // Codes 501 to 504 and 399 give false; any other code, such as 200 or 404, gives true.
        val isHostUnReachable = when (rspCode) {
            501, 502, 503, 504, 399 -> false
            else -> true
        }
        val parseResult = HttpUrlParse().parse(url)
        // The url is parsed before this check, but nothing is reported unless both components
        // exist and the device reports a network connection.
        if (iDevice == null || !iDevice.isConnectNet() || null == iDnsIntf) {
            return
        }
        val realHost = Uri.parse(url).host.default()
        val realPort = parseResult?.port
        iDnsIntf.markResponseResult(realHost, realPort, ip, isHostUnReachable, "rsp code $rspCode")
    }
}
