package com.heytap.common.util

import android.net.SSLSessionCache
import android.os.Build
import javax.net.ssl.SSLContext

@Deprecated(
    "move to okhttp3_extension module", replaceWith = ReplaceWith(
        "com.heytap.okhttp.extension.util.SSLUtils",
    )
)
object SSLUtils {

    /**
     * Sets the client session cache of {@code sslContext} to unlimited size and a timeout of
     * 604800 seconds, then, below API 28, installs {@code sslSessionCache} into it via reflection.
     * Any failure of the reflective install is ignored.
     *
     * @param sslContext      The context to affect.
     * @param sslSessionCache The value to use for internal Session Cache.
     */
    fun installSSLSessionCache(sslSessionCache: SSLSessionCache?, sslContext: SSLContext) {
        val sessionContext = sslContext.clientSessionContext
        // A cache size of 0 means no size limit for the session context.
        sessionContext.setSessionCacheSize(0)
        // The session timeout is 604800 seconds, which is seven days.
        sessionContext.setSessionTimeout(604800)
        // On API 28 and above, the reflective install is skipped entirely.
        if (sslSessionCache != null && Build.VERSION.SDK_INT < 28) {
            try {
                // The static SSLSessionCache.install(SSLSessionCache, SSLContext) method is looked
                // up by reflection. Any Throwable from the lookup or the call is swallowed, which
                // leaves the context with only the size and timeout settings above.
                val method = SSLSessionCache::class.java.getMethod(
                    "install", SSLSessionCache::class.java,
                    SSLContext::class.java
                )
                method.invoke(null, sslSessionCache, sslContext)
            } catch (e: Throwable) {
            }
        }
    }
}
