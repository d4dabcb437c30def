/*
 * Runs ad HTTP requests synchronously through OvAdNetTool and rethrows any Exception from it as a
 * NetException tagged with a NetErr category, after logging the original. Cancellation goes
 * straight to the same tool.
 */
package com.ixtavio.overseas.ad.api.net

import com.ixtavio.ad.net.api.HttpRequest
import com.ixtavio.ad.net.api.HttpResponse
import com.ixtavio.ad.net.api.OvAdNetTool
import com.ixtavio.ad.overseas.base.utils.ContextHelper
import com.ixtavio.overseas.ad.api.manager.netstate.NetStateHelper
import com.ixtavio.overseas.ad.api.pro.exception.NetException
import com.ixtavio.overseas.ad.api.pro.response.ResponseErr.NetErr
import com.ixtavio.overseas.ad.api.utils.AdLogUtils
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.security.cert.CertPathValidatorException
import java.util.concurrent.TimeoutException

object OverseaAdNet {

    private const val TAG = "OVERSEAS_AD:NET:OverseaAdNet"

    @JvmStatic
    fun execSync(request: HttpRequest): HttpResponse {
        try {
            return OvAdNetTool.execSync(request)
        } catch (e: Exception) {
            AdLogUtils.e(TAG, e)
            // Known network exception types map directly to a category. Any other exception is
            // classified by current connectivity: for example, a generic IOException becomes
            // NO_NET while the device is offline and OTHER_NET_ERR while it is online. The
            // original exception is kept as the cause.
            throw when (e) {
                is UnknownHostException -> NetException(NetErr.UNKNOWN_HOST, e)
                is TimeoutException -> NetException(NetErr.TIME_OUT, e)
                is SocketTimeoutException -> NetException(NetErr.SOCKET_TIME_OUT, e)
                is CertPathValidatorException -> NetException(NetErr.CERT_PATH_VALIDATOR_EXCEPTION, e)
                else -> if (NetStateHelper.isNetAvailable(ContextHelper.getAppContext())) {
                    NetException(NetErr.OTHER_NET_ERR, e)
                } else {
                    NetException(NetErr.NO_NET, e)
                }
            }
        }
    }

    @JvmStatic
    fun cancelRequest(request: HttpRequest) {
        OvAdNetTool.cancelRequest(request)
    }
}
