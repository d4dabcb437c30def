package com.heytap.common.iinterface

/**
 * An interface of observing unexpected execution.
 * @see HeyCenter.setUnexpectedCallback
 */
interface IUnexpectedCallback {

    /**
     * Called with an unexpected exception reported through [reportUnexpectedException].
     */
    fun onUnexpectedException(msg: String, throwable: Throwable): Unit
}
