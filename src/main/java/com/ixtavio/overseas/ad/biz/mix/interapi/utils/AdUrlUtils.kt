package com.ixtavio.overseas.ad.biz.mix.interapi.utils

import com.ixtavio.overseas.ad.api.IAdEntity

object AdUrlUtils {

    /**
     * The link a click opens: the deep link first, then the promotion link, then the landing page.
     */
    @JvmStatic
    fun getAdUrl(adEntity: IAdEntity?): String {
        if (adEntity == null) return ""
        // The first non-empty link wins. With dplUrl "", onelinkUrl "x" and targetUrl "y" the
        // result is "x"; all null or empty gives "".
        return listOf(adEntity.dplUrl, adEntity.onelinkUrl, adEntity.targetUrl).firstOrNull { !it.isNullOrEmpty() } ?: ""
    }
}
