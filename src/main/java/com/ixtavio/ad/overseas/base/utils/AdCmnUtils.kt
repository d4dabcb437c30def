package com.ixtavio.ad.overseas.base.utils

import android.net.Uri
import java.util.UUID

object AdCmnUtils {

    @JvmStatic
    fun getUUID(): String = UUID.randomUUID().toString()

    /**
     * The host of the url, or "" when it has none.
     */
    @JvmStatic
    fun getDomainName(url: String?): String = try {
        // A null url, a url without a scheme or a parse failure all give "".
        Uri.parse(url.orEmpty()).host.orEmpty()
    } catch (e: Exception) {
        ""
    }
}
