/*
 * Wraps each OkHttp call in a trace segment. Requests at trace level NONE pass straight through.
 * For the rest, a segment is built from the URL, method, Host header and the sampling ratio from
 * appTrace, and when buildTraceSegment returns null the request goes ahead untraced. A traced call
 * gets its traceId recorded, optional trace headers, and then the server IP, end time and status
 * or error. The segment is handed to appTrace for upload in a finally block whether the call
 * succeeds or throws.
 */
package com.heytap.okhttp.trace

import com.heytap.common.Logger
import com.heytap.common.bean.RequestAttachInfo
import com.heytap.common.util.timeMillis
import com.heytap.okhttp.extension.util.RequestExtFunc.getTraceLevel
import com.heytap.okhttp.extension.util.RequestExtFunc.isEnableCustomizeHeader
import com.heytap.trace.IAppTrace
import com.heytap.trace.TraceLevel
import com.heytap.trace.TraceUtils
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

class AppTraceInterceptor(
    val logger: Logger?,
    val appTrace: IAppTrace? = null
) : Interceptor {

    companion object {
        const val TAG = "AppTrace"
        const val HEADER_HOST = "Host"
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val builder = request.newBuilder()
        // NONE skips segment creation, header injection and upload entirely.
        if (request.getTraceLevel() === TraceLevel.NONE) {
            return chain.proceed(builder.build())
        }
        val requestUrl = request.url().toString()
        val method = request.method()
        val host = request.header(HEADER_HOST)
        val traceSegment =
            TraceUtils.buildTraceSegment(TraceUtils.getMethodName(requestUrl, method, host), appTrace?.getSamplingRatio())
        return if (traceSegment != null) {
            // The id goes onto the call's own request object, not the rebuilt request that is sent
            // below.
            chain.call().request().setRequestId(traceSegment.traceId)
            logger?.d(TAG, "appTrace  traceId =  ${traceSegment.traceId}")
            try {
                if (request.isEnableCustomizeHeader()) {
                    // Null traceId or level is sent as an empty header value rather than skipping
                    // the header.
                    builder.addHeader("traceId", traceSegment.traceId ?: "")
                    builder.addHeader("level", traceSegment.level ?: "")
                }
                val response = chain.proceed(builder.build())
                // Runs only after proceed returns normally, so a thrown exception leaves the
                // segment without these attachments.
                TraceAttachment.contextAttachment(traceSegment, chain.call())
                val requestAttachInfo = request.tag(RequestAttachInfo::class.java)
                // Without a RequestAttachInfo tag the server IP is recorded as an empty string.
                traceSegment.serverIp =
                    if (requestAttachInfo is RequestAttachInfo) requestAttachInfo.targetIp() else ""
                traceSegment.endTime = timeMillis()
                traceSegment.status = response.code().toString()
                return response
            } catch (e: IOException) {
                traceSegment.endTime = timeMillis()
                traceSegment.status = "error"
                traceSegment.errorMsg = e.toString()
                throw e
            } catch (e: RuntimeException) {
                traceSegment.endTime = timeMillis()
                traceSegment.status = "error"
                traceSegment.errorMsg = e.toString()
                throw e
            } finally {
                logger?.d(TAG, "upload com.heytap.trace-> $traceSegment")
                // Upload errors are caught and only logged, so they cannot replace the returned
                // response or the exception already in flight.
                try {
                    appTrace?.uploadTrace(traceSegment)
                } catch (e: Throwable) {
                    logger?.d(TAG, "upload error ", e)
                }
            }
        } else {
            chain.proceed(builder.build())
        }
    }
}
