/*
 * Receives a response URL and a lookup function for reading its headers.
 */
package com.heytap.common.iinterface

interface IRspHeaderChain {
    fun handleRspHeader(
        url: String,
        headerGet: (key: String?) -> String?,
    )
}
