/*
 * Holds one cloud-configured retry rule: a URL and its retry count, kept as text.
 */
package com.heytap.okhttp.extension.retry

import com.heytap.nearx.cloudconfig.anotation.FieldIndex

data class RetryEntity constructor(@FieldIndex(index = 1) val retryUrl: String = "", @FieldIndex(index = 2) val retryCount: String = "")
