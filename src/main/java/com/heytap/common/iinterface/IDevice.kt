/*
 * Device queries covering identity, storage state and network connectivity, plus a hook that
 * supplies a key lazily.
 */
package com.heytap.common.iinterface

interface IDevice {
    fun adg(): String?
    fun brand(): String?
    fun model(): String?
    fun getCarrierName(): String
    fun isExternalStorageMediaMounted(): Boolean
    fun getUUIDHashCode(): String?
    fun isConnectNet(): Boolean
    fun setTapGlsbKey(tapGlsb:() -> String?)
}
