/*
 * Reads the ro.oplus.product.series system property once and returns the cached value afterwards.
 */
package com.ixtavio.ad.overseas.base.utils

import com.ixtavio.cmn.an.dvcinfo.OSPropertyTool

object OsPropertiesUtil {
    private const val notInitValue = "NULL"

    /**
     * 缓存的oplusSeries属性.
     */
    private var oplusSeries: String = notInitValue
    /**
     * 获取oplusSeries属性.
     */
    @JvmStatic
    @Synchronized
    fun getOplusSeriesProperty(): String {
        // If the read itself yields the sentinel "NULL", the property is read again on every call.
        if (oplusSeries == notInitValue) {
            oplusSeries = OSPropertyTool.getProperty("ro.oplus.product.series")
        }
        return oplusSeries
    }
}
