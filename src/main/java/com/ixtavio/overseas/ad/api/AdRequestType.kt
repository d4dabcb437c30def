package com.ixtavio.overseas.ad.api

/**
 * How a request may be served: by a new load, or only from the ads already cached.
 */
enum class AdRequestType(val value: Int) {
    REQUEST_NORMAL(0),
    REQUEST_ONLY_USE_CACHE(1),
    /**
     * Value -1, for a request that is neither of the two above.
     */
    UNKNOW(-1)
}
