package com.ixtavio.overseas.ad.third.interapi

import com.ixtavio.ad.net.api.OKHttpClassCheckUtil
import com.ixtavio.overseas.ad.api.utils.AdLogUtils

/**
 * Any throwable from the checks, including a missing class or method, counts as not OkHttp 4.
 */
object OkHttpVersionChecker {

    /**
     * Returns true when both the class and the function checks of OKHttpClassCheckUtil pass.
     */
    private fun checkOkHttp4Behavior(): Boolean = try {
        OKHttpClassCheckUtil.checkClass()
        OKHttpClassCheckUtil.checkFunction()
        true
    } catch (t: Throwable) {
        AdLogUtils.e("OkhttpVersionCheckHelper", "isOkHttp4ByBehavior:Throwable " + t.message, t)
        false
    }


    /**
     * The check runs again on every call; the result is not cached.
     */
    fun isOkHttp4(): Boolean {
        return checkOkHttp4Behavior()
    }
}
