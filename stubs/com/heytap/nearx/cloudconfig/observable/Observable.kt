// Stand-in for the cloud-config library (com.heytap.nearx.cloudconfig): the result of a config query.
package com.heytap.nearx.cloudconfig.observable

import kotlin.concurrent.thread

/** A cold query: each subscribe runs it again on a worker thread and hands on its result or error. */
class Observable<T>(private val source: () -> T) {
    fun subscribe(onNext: (T) -> Unit, onError: ((Throwable) -> Unit)? = null) {
        thread(isDaemon = true, name = "cloudconfig") {
            val result = try {
                source()
            } catch (t: Throwable) {
                onError?.invoke(t)
                return@thread
            }
            onNext(result)
        }
    }
}
