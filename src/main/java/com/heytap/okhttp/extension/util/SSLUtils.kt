/*
 * Configures TLS client session caching on an SSLContext. The two overloads for a platform
 * SSLContext set the in-memory cache size and timeout, then on older Android levels attach an
 * Android SSLSessionCache by reflection. The Conscrypt overloads attach a directory-backed
 * FileClientSessionCache as persistent storage, and installSSLSessionCache2 also picks a Strategy
 * from HeyConfig. Each call changes only the context passed in, and failures are swallowed.
 */
package com.heytap.okhttp.extension.util

import android.net.SSLSessionCache
import android.os.Build
import com.heytap.conscrypt.Strategy
import com.heytap.okhttp.extension.HeyConfig
import java.io.File
import java.io.IOException
import javax.net.ssl.SSLContext
import org.conscrypt.ClientSessionContext
import org.conscrypt.FileClientSessionCache
import org.conscrypt.OpenSSLContextImpl
import org.conscrypt.SSLClientSessionCache

/**
 * ssl 相关
 */
internal object SSLUtils {

    /**
     * 反射安装sslSessionCache (内部已做了反射，无需外部反射)
     * @param sslSessionCache SSLSessionCache
     * @param sslContext SSLContext
     */
    fun installSSLSessionCache(sslSessionCache: SSLSessionCache?, sslContext: SSLContext) {

        // A null cache returns before anything is changed, so even the size and timeout stay at
        // their defaults.
        if (null == sslSessionCache) {
            return
        }

        sslContext.clientSessionContext.sessionCacheSize = 800
        sslContext.clientSessionContext.sessionTimeout = 604800

        // The reflective install runs only when SDK_INT is O_MR1 or lower; for example, on SDK 28
        // only the size and timeout are applied.
        if (Build.VERSION_CODES.O_MR1 >= Build.VERSION.SDK_INT) {
            //8.1-
            try {
                val args =
                    arrayOf<Any?>(sslSessionCache, sslContext)
                // install is looked up as a static method taking (SSLSessionCache, SSLContext) and
                // invoked with a null receiver. Any Throwable, such as a missing method, is
                // ignored, so the in-memory settings still hold.
                val method = SSLSessionCache::class.java.getMethod(
                    "install",
                    SSLSessionCache::class.java,
                    SSLContext::class.java
                )
                method.invoke(null, *args)
            } catch (e: Throwable) {
            }
        }
    }

    /**
     * 反射安装sslSessionCache (内部已做了反射，无需外部反射)
     * @param file File
     * @param sslContext SSLContext
     */
    fun installSSLSessionCache(file: File?, sslContext: SSLContext) {

        if (null == file) {
            return
        }

        sslContext.clientSessionContext.sessionCacheSize = 800
        sslContext.clientSessionContext.sessionTimeout = 604800


        if (Build.VERSION_CODES.O_MR1 >= Build.VERSION.SDK_INT) {
            //8.1-
            try {
                // A new SSLSessionCache is built over the given directory on every call.
                val args = arrayOf<Any?>(SSLSessionCache(file), sslContext)
                val method = SSLSessionCache::class.java.getMethod(
                    "install",
                    SSLSessionCache::class.java,
                    SSLContext::class.java
                )
                method.invoke(null, *args)
            } catch (e: Throwable) {
            }
        }
    }

    /**
     * A null heyConfig leaves the context untouched.
     */
    fun installSSLSessionCache2(heyConfig: HeyConfig?, sslContext: OpenSSLContextImpl) {

        // 配置 SSLSession 缓存，若配置了路径则同时做文件持久化
        heyConfig ?: return
        val sslStrategy = heyConfig.sslStrategy
        val sslSessionCachePath = heyConfig.sslSessionCachePath
        var fileCache: SSLClientSessionCache? = null
        if (null != sslSessionCachePath)
            try {
                // An IOException leaves fileCache null, so only the memory settings and strategy
                // apply.
                fileCache = FileClientSessionCache.usingDirectory(sslSessionCachePath)
            } catch (e: IOException) {
            }

        val sessionContext = sslContext.engineGetClientSessionContext()
        sessionContext?.run {
            sessionCacheSize = 800
            sessionTimeout = 604800
            // Strategy and persistent cache apply only to a Conscrypt ClientSessionContext; other
            // session contexts get just size and timeout.
            if (this is org.conscrypt.ClientSessionContext) {
                // sslStrategy 为 1 时使用 OPEN，否则使用 GOOGLE_RECOMMEND
                try {
                    // Any value other than 1, including 0, selects GOOGLE_RECOMMEND.
                    if (sslStrategy == 1) {
                        setStrategy(Strategy.OPEN)
                    } else {
                        setStrategy(Strategy.GOOGLE_RECOMMEND)
                    }
                } catch (e: Throwable) {
                }
                if (null != fileCache) {
                    setPersistentCache(fileCache)
                }
            }

        }

    }


    /**
     * Unlike installSSLSessionCache2, no Strategy is set, and the persistent cache is attached
     * before size and timeout.
     */
    fun installSSLSessionCache(file: File?, sslContext: OpenSSLContextImpl) {

        if (null == file) {
            return
        }

        var fileCache: SSLClientSessionCache? = null


        try {
            fileCache = FileClientSessionCache.usingDirectory(file)
        } catch (e: IOException) {
            e.printStackTrace()
            fileCache = null
        }


        //conscrypt 设置session 文件持久化存储
        val clientContext = sslContext.engineGetClientSessionContext()
        if (clientContext is ClientSessionContext && null != fileCache) {
            clientContext.setPersistentCache(fileCache)
        }


        // Size and timeout are set even when the file cache could not be created.
        sslContext.engineGetClientSessionContext().sessionCacheSize = 800
        sslContext.engineGetClientSessionContext().sessionTimeout = 604800

    }


}
