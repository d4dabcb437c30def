/*
 * Stores, reads and deletes one text file per key tag under the app's cache directory, inside a
 * subdirectory whose path is decoded from Base64 on first use. Each public method resolves its
 * file through getCacheFile, which builds the directory path, creates the directory if it is
 * missing and names the file from a decoded prefix plus the lower-cased key tag. A null context or
 * an empty cache path gives no file, so save and remove do nothing and load returns null. The
 * three public methods are synchronized on the object, so calls for different keys also run one at
 * a time.
 */
package com.ixtavio.cmn.biz.ststrategyenv.cache

import android.content.Context
import com.ixtavio.cmn.an.crypt.Base64Tool
import java.io.File
import java.io.IOException
import java.util.Locale
import kotlin.io.readText
import kotlin.io.writeText

/**
 * 域名缓存到磁盘中
 */
object HostDiskCache {

    /**
     * Both lazies decode only on first access, so the Base64 work is skipped until a cache method
     * actually runs.
     */
    private val hostNameLazy = lazy { Base64Tool.decodeToString("Y2xvdWRfY29uZmlnX2hvc3Q=") }
    private val basePathLazy = lazy { Base64Tool.decodeToString("L3N0X29idXNfY2xvdWRfY29uZmlnL2hvc3Q=") }
    private val hostName: String
        get() = hostNameLazy.value

    private val basePath: String
        get() = basePathLazy.value
    private var cacheDirName = "CloudHostDiskCache"

    private fun buildFileName(keyTag: String?): String {
        // Locale.ROOT keeps the name stable whatever the device locale is; a null keyTag prints as
        // "null" in the template, and tags that differ only in case map to the same file.
        return "${hostName}_${keyTag?.lowercase(Locale.ROOT)}.json"
    }

    private fun getCacheFile(context: Context?, keyTag: String?): File? {
        val cacheDir = ensureCacheDir(context)
        if (cacheDir == null) {
            return null
        }
        val fileName = buildFileName(keyTag)

        return File(cacheDir, fileName)
    }

    private fun ensureCacheDir(context: Context?): File? {
        val cacheDirPath = getCacheDirPath(context)
        if (cacheDirPath.isEmpty()) {
            return null
        }
        val cacheDir = File(cacheDirPath)
        if (cacheDir.exists().not()) {
            cacheDir.mkdirs()
        }
        return cacheDir
    }

    private fun getCacheDirPath(context: Context?): String {
        val cacheDir = context?.cacheDir?.absolutePath
        if (cacheDir.isNullOrEmpty()) {
            return ""
        }
        // The decoded basePath is appended by plain string concatenation, with no separator
        // inserted.
        return cacheDir + basePath
    }

    @Synchronized
    @Throws(IOException::class)
    fun saveCache(context: Context?, keyTag: String?, str: String?) {
        val cacheDirFile = getCacheFile(context, keyTag)
        // A null str still creates the file with empty content, and writeText replaces whatever
        // the file held before.
        cacheDirFile?.writeText(str ?: "")
    }

    @Synchronized
    fun loadCache(context: Context?, keyTag: String?): String? {
        val cacheDirFile = getCacheFile(context, keyTag)
        return cacheDirFile?.readText()
    }

    @Synchronized
    fun removeCache(context: Context?, keyTag: String?) {
        val cacheDirFile = getCacheFile(context, keyTag)
        cacheDirFile?.delete()
    }

}
