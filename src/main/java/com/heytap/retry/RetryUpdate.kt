/*
 * The cloud-config controller's create builds this; getUrlOb streams RetryLogic's host entries.
 */
package com.heytap.retry

import com.heytap.nearx.cloudconfig.observable.Observable

@Deprecated(message = "move to okhttp3_extension module", replaceWith = ReplaceWith(expression = "com.heytap.okhttp.extension.retry.RetryUpdate", imports = []))
interface RetryUpdate {

    fun getUrlOb(): Observable<List<RetryEntity>>
}
