/*
 * DNS interceptor chain. Each interceptor reads the request from the Chain and may call proceed to
 * obtain a downstream DnsResponse.
 */
package com.heytap.common.interceptor

import com.heytap.common.bean.DnsRequest
import com.heytap.common.bean.DnsResponse

import java.net.UnknownHostException

interface ICommonInterceptor {

    @Throws(UnknownHostException::class)
    fun intercept(chain: Chain): DnsResponse

    interface Chain {
        fun request(): DnsRequest
        fun proceed(source: DnsRequest): DnsResponse
    }
}
