package com.ixtavio.ad.net.api

import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

/**
 * The SDK's HTTP client, on OkHttp. Redirects are handed back to the caller, not followed.
 */
object OvAdNetTool {

    private const val TAG = "OvAdNetTool"

    @Volatile
    private var initParam: NetInitParam? = null

    /**
     * Built on first request. The 10 s limits apply to connecting and to each read, not the whole
     * call. Redirects come back as 3xx responses with their "location" header.
     */
    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .followRedirects(false)
            .followSslRedirects(false)
            .build()
    }

    /**
     * HttpRequest has no equals, so entries are keyed by object identity.
     */
    private val runningCalls = ConcurrentHashMap<HttpRequest, Call>()

    fun init(param: NetInitParam) {
        initParam = param
    }

    /**
     * Runs the request on the calling thread; network failures are thrown.
     */
    fun execSync(request: HttpRequest): HttpResponse {
        val builder = Request.Builder().url(request.url).method(request.method.value, null)
        request.headers.forEach { (name, value) -> builder.addHeader(name, value) }
        val call = client.newCall(builder.build())
        runningCalls[request] = call
        try {
            // use closes the response once the body is read whole into memory; 4xx and 5xx are
            // returned, not thrown.
            call.execute().use { response ->
                val result = HttpResponse(response.code, response.headers.toMultimap(), response.body?.string())
                initParam?.takeIf { it.logOn }?.logDelegate?.d(TAG, "${request.method.value} ${request.url} -> ${result.code}")
                return result
            }
        } finally {
            // The two-argument remove leaves a newer call on the same request in place.
            runningCalls.remove(request, call)
        }
    }

    /**
     * Cancels the request if it is running; its execSync then throws.
     */
    fun cancelRequest(request: HttpRequest) {
        // Removing first makes a second cancel do nothing.
        runningCalls.remove(request)?.cancel()
    }

    fun getNetImplType(): NetImplType = NetImplType.OKHTTP
}

enum class NetImplType(val value: Int) {
    OKHTTP(1)
}
