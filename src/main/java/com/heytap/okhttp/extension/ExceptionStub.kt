/*
 * Appends "ExceptionClass:message" for a failed HTTP stream to the call's stat error text, for
 * example "java.io.IOException:reset"; calls without a stat are left unchanged.
 */
package com.heytap.okhttp.extension

import com.heytap.okhttp.extension.util.CallExtFunc
import okhttp3.Call
import okhttp3.OkHttpClient

object ExceptionStub {
    @JvmStatic
    fun httpStreamFailed(client: OkHttpClient, call: Call, e: Exception) {
        val callStat = CallExtFunc.getCallStat(call)
        if(callStat != null){
            callStat.httpStat.errorMessage.append(e.javaClass.name).append(":").append(e.message)
        }
    }
}
