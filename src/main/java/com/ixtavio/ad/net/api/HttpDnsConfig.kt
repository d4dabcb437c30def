package com.ixtavio.ad.net.api

/**
 * DNS-over-HTTP settings for a region. They are kept with the init parameters; this client
 * resolves names through the system's DNS.
 */
class HttpDnsConfig(val region: String, val enable: Boolean)
