/*
 * Supplies the fixed string used as user agent and GSLB-OKHTTP header value.
 */
package com.heytap.httpdns.webkit.extension.internal

object Version {
  fun userAgent(): String = "dns/4.9.3.7"
}
