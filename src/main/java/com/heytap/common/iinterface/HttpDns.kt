/*
 * Contract for an HTTP DNS component. It refreshes and saves per-host IP lists, white lists and
 * unit sets, records connection outcomes, and reports retry limits. The Boolean returns on update,
 * refresh and save methods give each implementation's outcome.
 */
package com.heytap.common.iinterface

interface HttpDns {
    fun updateDnsList(host: String, sync: Boolean): Boolean
    fun saveWhiteList(host: String)
    /**
     * The port defaults to null, so callers can omit it.
     */
    fun markResponseResult(
        host: String,
        port: Int? = null,
        connIp: String?,
        connectionSucc: Boolean,
        errorMsg: String?
    )

    fun inWhiteList(host: String): Boolean
    fun refreshWhiteList(force: Boolean, sync: Boolean): Boolean
    fun getDnUnitSet(host: String): String?
    fun refreshDnUnitSet(host: String, sync: Boolean): Boolean
    fun saveDnUnitSet(host: String, dnUnitSet: String, expiredTime: Long, type: String, sync: Boolean): Boolean
    fun reportConnectResult(
        url: String,
        ip: String,
        dnsTypeRet: Int,
        tlsRet: Boolean,
        socketRet: Boolean,
        error: String
    )

    fun getMaxRetryTime(host: String): Int
}
