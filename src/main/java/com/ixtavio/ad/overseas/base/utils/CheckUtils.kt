package com.ixtavio.ad.overseas.base.utils

import android.os.Looper

object CheckUtils {

    /**
     * Null and empty both count as empty.
     */
    fun isListEmpty(list: Collection<*>?): Boolean = list.isNullOrEmpty()

    /**
     * True on any thread but the main one.
     */
    fun isOnBackgroundThread(): Boolean = Looper.myLooper() != Looper.getMainLooper()
}
