/*
 * Wraps a RequestBody so that its bytes pass through a forwarding sink before reaching the real
 * sink. Content type and length come straight from the wrapped body. When upload limiting is on,
 * each write is bracketed by speedManager calls and reports the detector's current up speed.
 * Written byte counts are recorded in the detector whenever it asks for samples.
 */
package com.heytap.okhttp.extension.speed

import okhttp3.MediaType
import okhttp3.RequestBody
import okio.Buffer
import okio.BufferedSink
import okio.ForwardingSink
import okio.Sink
import okio.buffer

class SpeedLimitRequestBody constructor(
    private val requestBody: RequestBody,
    private val speedDetector: SpeedDetector,
    private val speedManager: SpeedManager
) : RequestBody() {


    override fun contentType(): MediaType? {
        return requestBody.contentType()
    }

    override fun contentLength(): Long {
        return requestBody.contentLength()
    }

    override fun writeTo(sink: BufferedSink) {
        val wrapSink = wrap(sink)
        val bufferedSink = wrapSink.buffer()
        requestBody.writeTo(bufferedSink)
        // The buffered wrapper holds bytes until it is flushed, so without this the tail of the
        // body would never reach the real sink.
        bufferedSink.flush()
    }

    private fun wrap(sink: Sink): Sink {
        return object : ForwardingSink(sink) {
            override fun write(source: Buffer, byteCount: Long) {
                if (!speedManager.isUpFlowLimit()) {
                    super.write(source, byteCount)
                } else {
                    // beforeWrite runs before the bytes go out, and afterWritten gets the
                    // detector's up speed together with the size of this write.
                    speedManager.beforeWrite()
                    super.write(source, byteCount)
                    speedManager.afterWritten(speedDetector.getUpSpeed(), byteCount)
                }

                // Recording happens on both paths, so flow is sampled even when limiting is off.
                if (speedDetector.shouldRecordFlow()) {
                    speedDetector.recordUpFlow(byteCount)
                }
            }
        }
    }
}
