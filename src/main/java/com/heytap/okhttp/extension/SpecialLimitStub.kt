/*
 * Throttles upload and download when the client has speed limiting enabled; otherwise the request
 * passes through untouched. Request and response bodies are wrapped with the client's shared speed
 * detector and speed manager.
 */
package com.heytap.okhttp.extension

import com.heytap.okhttp.extension.speed.SpeedLimitRequestBody
import com.heytap.okhttp.extension.speed.SpeedLimitResponseBody
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response

class SpecialLimitStub(private val client: OkHttpClient) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        if (!client.enableSpeedLimit()) {
            return chain.proceed(chain.request())
        }
        var limitRequest = chain.request()
        val body = limitRequest.body
        // Requests without a body are sent as they are; the rebuilt request keeps its original
        // method.
        if (body != null) {
            limitRequest = limitRequest.newBuilder()
                .method(limitRequest.method, SpeedLimitRequestBody(body, client.speedDispatcher.getSpeedDetector(), client.speedDispatcher.speedManager)).build()
        }
        var response = chain.proceed(limitRequest)
        val responseBody = response.body
        if (responseBody != null) {
            response = response.newBuilder()
                .body(SpeedLimitResponseBody(responseBody, client.speedDispatcher.getSpeedDetector(), client.speedDispatcher.speedManager)).build()
        }
        return response
    }
}
