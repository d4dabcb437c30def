/*
 * Forwards unexpected exceptions to the IUnexpectedCallback registered on a HeyCenter. With a null
 * center or no registered callback, reports are silently dropped.
 */
@file:JvmName("IUnexpectedCallbackKt")

package com.heytap.common.iinterface

import com.heytap.nearx.taphttp.core.HeyCenter

fun reportUnexpectedException(heyCenter: HeyCenter?, msg: String, throwable: Throwable) {
    heyCenter?.getComponent(IUnexpectedCallback::class.java)?.onUnexpectedException(msg, throwable)
}

fun HeyCenter.setUnexpectedCallback(callback: IUnexpectedCallback) {
    regComponent(IUnexpectedCallback::class.java, callback)
}
