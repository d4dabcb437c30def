/*
 * Wraps a ResponseBody so that reads go through a forwarding source before reaching the caller.
 * The first source() call builds the wrapped, buffered source and caches it. When download
 * limiting is on, each read is bracketed by speedManager calls with the detector's down speed.
 * Every successful read's byte count is recorded in the detector whenever it asks for samples.
 */
package com.heytap.okhttp.extension.speed

import com.heytap.common.util.default
import com.safedk.android.internal.partials.OkHttpNetworkBridge
import okhttp3.MediaType
import okhttp3.ResponseBody
import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.Source
import okio.buffer

class SpeedLimitResponseBody constructor(
        private val responseBody: ResponseBody,
        private val speedDetector: SpeedDetector,
        private val speedManager: SpeedManager)
    : ResponseBody() {
    /**
     * Cached so that repeated source() calls share one buffer. A second wrapper would lose bytes
     * already pulled into the first buffer.
     */
    private var source: BufferedSource? = null

    override fun contentType(): MediaType? {
        return responseBody.contentType()
    }

    override fun contentLength(): Long = default(responseBody.contentLength())

    override fun source(): BufferedSource {
        if (source == null) {
            // The raw source is obtained from responseBody through the bridge call, then wrapped
            // and buffered only once.
            source = wrap(OkHttpNetworkBridge.retrofitExceptionCatchingRequestBody_source(responseBody)).buffer()
        }
        return source!!
    }

    private fun wrap(source: Source): Source {
        return object : ForwardingSource(source) {
            override fun read(sink: Buffer, byteCount: Long): Long {
                val bytesRead: Long
                if (!speedManager.isDownFlowLimit()) {
                    bytesRead = super.read(sink, byteCount)
                } else {
                    speedManager.beforeRead()
                    // On the limited path each call asks for up to 8192 bytes, whatever byteCount
                    // the caller passed.
                    bytesRead = super.read(sink, 8192)
                    // -1 means end of stream, so afterRead is only told about real reads.
                    if (bytesRead != -1L) {
                        speedManager.afterRead(speedDetector.getDownSpeed(), bytesRead)
                    }
                }
                // Checks for -1 so that end of stream is never recorded as flow, on either path.
                if (bytesRead != -1L
                        && speedDetector.shouldRecordFlow()) {
                    speedDetector.recordDownFlow(bytesRead)
                }

                return bytesRead
            }
        }
    }
}
