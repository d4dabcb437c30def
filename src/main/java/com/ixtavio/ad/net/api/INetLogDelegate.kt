/*
 * The log sink given in NetInitParam; OvAdNetTool calls d() after each response when logOn is set.
 */
package com.ixtavio.ad.net.api

interface INetLogDelegate {
    fun d(tag: String?, msg: String?)
    fun i(tag: String?, msg: String?)
    fun w(tag: String?, msg: String?)
    fun e(tag: String?, msg: String?)
    fun d(tag: String?, msg: String?, throwable: Throwable?)
    fun i(tag: String?, msg: String?, throwable: Throwable?)
    fun w(tag: String?, throwable: Throwable?)
    fun e(tag: String?, throwable: Throwable?)
}
