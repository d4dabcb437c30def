/*
 * Callback that receives a detection result map for one domain.
 */
package com.heytap.common.iinterface

interface DetectListener {
    fun onResult(domain: String, result: Map<String, String?>)
}
