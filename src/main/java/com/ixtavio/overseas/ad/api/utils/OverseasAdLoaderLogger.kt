/*
 * Wraps AdLogUtils so every ad-loader log line carries the tag "OVERSEAS_AD:AD_LOADER:<tag>", or
 * "OVERSEAS_AD:AD_LOADER:<tag>:posId:<id>" when a position id is given. The short overloads fill
 * in an empty message, a null throwable or an empty posId. They then call the full d/i (three
 * arguments) or e/w (four arguments) forms, and getTag builds the final tag there.
 */
package com.ixtavio.overseas.ad.api.utils

import android.text.TextUtils

object OverseasAdLoaderLogger {

    @JvmStatic
    fun d(tag: String, msg: String) {
        d(tag, msg, "")
    }

    @JvmStatic
    fun d(tag: String, msg: String, posId: String? = null) {
        AdLogUtils.d(getTag(tag, posId), msg)
    }


    @JvmStatic
    fun e(tag: String, msg: String) {
        e(tag, msg, null, "")
    }

    @JvmStatic
    fun e(tag: String, throwable: Throwable) {
        e(tag, "", throwable, "")
    }

    @JvmStatic
    fun e(tag: String, msg: String, throwable: Throwable) {
        e(tag, msg, throwable, "")
    }

    @JvmStatic
    fun e(tag: String, msg: String, posId: String? = null) {
        e(tag, msg, null, posId)
    }

    @JvmStatic
    fun e(tag: String, throwable: Throwable, posId: String? = null) {
        e(tag, "", throwable, posId)
    }

    /**
     * All e overloads end here. For example, e("Load", "boom", posId = "123") logs under
     * "OVERSEAS_AD:AD_LOADER:Load:posId:123".
     */
    @JvmStatic
    fun e(tag: String, msg: String, throwable: Throwable? = null, posId: String? = null) {
        AdLogUtils.e(getTag(tag, posId), msg, throwable)
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so the empty-string defaults used above give the
     * tag without a posId.
     */
    private fun getTag(tag: String, posId: String?): String {
        return if (TextUtils.isEmpty(posId)) {
            "OVERSEAS_AD:AD_LOADER:$tag"
        } else {
            "OVERSEAS_AD:AD_LOADER:$tag:posId:$posId"
        }
    }

    @JvmStatic
    fun i(tag: String, msg: String) {
        i(tag, msg, "")
    }

    @JvmStatic
    fun i(tag: String, msg: String, posId: String? = null) {
        AdLogUtils.i(getTag(tag, posId), msg)
    }

    @JvmStatic
    fun w(tag: String, msg: String) {
        w(tag, msg, null, "")
    }

    @JvmStatic
    fun w(tag: String, throwable: Throwable) {
        w(tag, "", throwable, "")
    }

    @JvmStatic
    fun w(tag: String, msg: String, throwable: Throwable) {
        w(tag, msg, throwable, "")
    }

    @JvmStatic
    fun w(tag: String, msg: String, posId: String? = null) {
        w(tag, msg, null, posId)
    }

    @JvmStatic
    fun w(tag: String, throwable: Throwable, posId: String? = null) {
        w(tag, "", throwable, posId)
    }

    /**
     * All w overloads end here, with a throwable that may be null.
     */
    @JvmStatic
    fun w(tag: String, msg: String, throwable: Throwable? = null, posId: String? = null) {
        AdLogUtils.w(getTag(tag, posId), msg, throwable)
    }
}
