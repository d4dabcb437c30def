package com.ixtavio.ad.overseas.base.utils

import android.content.Context

/**
 * Holds the application context that the SDK was initialised with.
 */
object ContextHelper {

    @Volatile
    private var appContext: Context? = null

    fun init(context: Context?) {
        // The application context is kept so no Activity is held. The given context is kept when
        // that is null, and init(null) clears it.
        appContext = context?.applicationContext ?: context
    }

    @JvmStatic
    fun getAppContext(): Context? = appContext

    @JvmStatic
    fun getPackageName(): String? = appContext?.packageName
}
