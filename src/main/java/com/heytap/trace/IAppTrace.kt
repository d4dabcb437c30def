/*
 * Tracing contract: interceptor wraps processChain around a request, uploadTrace may throw, and
 * getSamplingRatio reports sampling.
 */
package com.heytap.trace

import com.heytap.nearx.net.IRequest
import com.heytap.nearx.net.IResponse

interface IAppTrace {
    fun interceptor(request: IRequest, method: String, processChain: (IRequest) -> IResponse): IResponse
    @Throws(Exception::class)
    fun uploadTrace(segment: TraceSegment)
    fun getSamplingRatio(): Int
}
