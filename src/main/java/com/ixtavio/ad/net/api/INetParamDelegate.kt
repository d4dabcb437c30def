/*
 * Supplies the host app's version name to the network layer.
 */
package com.ixtavio.ad.net.api

interface INetParamDelegate {
    fun getAppVersionName(): String
}
