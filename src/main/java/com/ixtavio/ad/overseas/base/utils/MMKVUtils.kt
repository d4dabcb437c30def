/*
 * Opens an MMKV instance by id, and if that throws, initializes MMKV with the app context and
 * retries once.
 */
package com.ixtavio.ad.overseas.base.utils

import com.tencent.mmkv.MMKV

object MMKVUtils {
    private const val TAG = "MMKVUtils"
    fun createMMKV(mmkvID: String): MMKV {
        val mmkv: MMKV? = try {
            MMKV.mmkvWithID(mmkvID)
        } catch (e: Throwable) {
            try {
                MMKV.initialize(ContextHelper.getAppContext()!!)
                MMKV.mmkvWithID(mmkvID)
            } catch (e: Throwable) {
                CmnLogUtils.e(TAG, e.message)
                null
            }
        }
        // When both attempts fail, the error is logged and !! throws NullPointerException.
        return mmkv!!
    }
}
