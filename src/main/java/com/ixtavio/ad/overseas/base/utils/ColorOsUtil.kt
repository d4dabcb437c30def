package com.ixtavio.ad.overseas.base.utils

import com.ixtavio.cmn.an.dvcinfo.OSPropertyTool

/**
 * ColorOS checks from the ROM version property (for example "V15.0.0"); on other systems the
 * property is empty and every check is false.
 */
object ColorOsUtil {

    private val romVersion: Int by lazy {
        // Read once per process. The first run of digits is the major version: "V15.0.0" gives 15,
        // and no digits gives -1.
        Regex("\\d+").find(OSPropertyTool.getProperty("ro.build.version.oplusrom").orEmpty())
            ?.value?.toIntOrNull() ?: -1
    }

    @JvmStatic
    fun isColorOS(): Boolean = romVersion >= 0

    /**
     * Each check includes later versions: version 15 passes the 13, 14 and 15 checks.
     */
    @JvmStatic
    fun needCompatColorOS13(): Boolean = romVersion >= 13

    @JvmStatic
    fun needCompatColorOS14(): Boolean = romVersion >= 14

    @JvmStatic
    fun needCompatColorOS15(): Boolean = romVersion >= 15
}
