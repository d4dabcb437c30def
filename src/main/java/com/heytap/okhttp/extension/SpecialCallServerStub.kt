/*
 * An interceptor that, for requests with custom headers enabled, runs each registered
 * request-header chain against the URL and rewrites the request headers before passing the request
 * on. Once the response arrives, each response-header chain gets a callback that looks up headers
 * on it, and HeaderUtils then post-processes the response using the last TAP-APP-CONF-VER value
 * seen. Failures are logged and rethrown unchanged.
 */
package com.heytap.okhttp.extension

import com.heytap.nearx.taphttp.core.HeyCenter
import com.heytap.okhttp.extension.util.HeaderUtils
import com.heytap.okhttp.extension.util.RequestExtFunc
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

/**
 * 在请求前后执行自定义的请求头/响应头处理链
 */
class SpecialCallServerStub(val heyCenter: HeyCenter?) : Interceptor {

    companion object {
        const val TAG = "SpecialCallServerStub"
    }

    private val logger by lazy {
        heyCenter?.logger
    }

    /**
     * Holds the last TAP-APP-CONF-VER value produced by a request chain; as an instance field it
     * carries over between calls and is shared by every call through this interceptor.
     */
    private var tapCloudHeader = ""

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        val needCustomizeHeader = RequestExtFunc.isEnableCustomizeHeader(request)
        if (needCustomizeHeader) {
            //业务请求拦截
            val reqHeaderInterceptors = heyCenter?.getReqHeaderInterceptors()
            reqHeaderInterceptors?.let { chainList ->
                val newBuilder = request.newBuilder()
                // Each chain sees the original request URL, and for the same key a later chain's
                // value replaces an earlier one in the builder.
                chainList.forEach { reqHeaderChain ->
                    val reqHeaderMap = reqHeaderChain.addRequestHeader(request.url.toString())
                    reqHeaderMap.forEach { entry ->
                        if (entry.value.isEmpty()) {
                            newBuilder.removeHeader(entry.key)
                        } else {
                            // For TAP-APP-CONF-VER the new value is combined with the request's
                            // existing values by HeaderUtils.handleRequestHeader instead of simply
                            // replacing them.
                            if (entry.key == "TAP-APP-CONF-VER") {
                                tapCloudHeader = entry.value
                                val oldTapCloudHeader = request.headers.values(entry.key).toMutableList()
                                val value = HeaderUtils.handleRequestHeader(entry.value, oldTapCloudHeader)
                                newBuilder.header(entry.key, value)
                            } else {
                                newBuilder.header(entry.key, entry.value)
                            }
                        }
                    }
                }
                request = newBuilder.build()
            }
        }
        logger?.i(TAG, "request online : url:${request.url},\n ")
        logger?.i(TAG, "request online:host${request.url.host} \n headers ${request.headers}")
        return try {
            var response = chain.proceed(request)
            //业务请求拦截
            val rspHeaderInterceptors = heyCenter?.getRspHeaderInterceptors()
            rspHeaderInterceptors?.let { chainList ->
                chainList.forEach { rspHeaderChain ->
                    rspHeaderChain.handleRspHeader(request.url.toString()) {
                        response.header(it)
                    }
                }
            }

            //处理特殊响应头
            response = HeaderUtils.handleResponseHeaders(response, tapCloudHeader)
            logger?.i(TAG, "response online : code:${response.code} ,url:${request.url}")
            logger?.i(TAG, "response online: host:${request.url.host},headers:${response.headers}")
            response
        } catch (e: Throwable) {
            logger?.d(TAG, "call server failed", e)
            throw e
        }

    }
}
