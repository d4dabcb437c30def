/*
 * Resolves a host for a region from a list of area/host entries kept in memory and mirrored to a
 * per-region disk cache. updateCache stores a new list in memory first and then writes it to disk
 * as JSON, or removes the disk entry when the list is null. getCloudConfigHost reads the memory
 * list and fills it from disk when it is still null, either in the background or on the calling
 * thread. It returns the first non-default host, or the default host if there is none.
 */
package com.ixtavio.cmn.biz.ststrategyenv.cloudconfig

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.heytap.nearx.cloudconfig.AreaHostEntity
import com.ixtavio.acs.st.utils.LogUtil
import com.ixtavio.cmn.an.tp.ThreadPoolTool
import com.ixtavio.cmn.biz.ststrategyenv.cache.HostDiskCache
import java.util.ArrayList
import java.util.concurrent.locks.ReentrantReadWriteLock

internal object CloudConfigCacheManager {
    private const val TAG = "CloudConfigCacheManager"

    /**
     * Null means nothing has been loaded yet. An empty list means a disk load was tried and found
     * nothing. Volatile makes writes from IO threads visible to callers on other threads.
     */
    @Volatile
    private var cachedHosts: List<AreaHostEntity>? = null

    private val cacheLock = ReentrantReadWriteLock()

    /**
     * 根据cloudConfig返回更新缓存
     */
    internal fun updateCache(context: Context?, region: String?, cloudConfig: List<AreaHostEntity>?) {
        LogUtil.d(TAG, "update ====> region:$region")
        // Memory is set before the disk write, so lookups see the new list without waiting on disk
        // I/O.
        setCachedHosts(cloudConfig)
        writeDiskCache(context, region, cloudConfig)
    }

    private fun setCachedHosts(cloudConfig: List<AreaHostEntity>?) {
        cachedHosts = cloudConfig
    }

    /**
     * 更新本地disk缓存
     */
    private fun writeDiskCache(context: Context?, region: String?, cloudConfig: List<AreaHostEntity>?) {
        // A null list deletes the region's disk entry instead of storing it, so a later disk load
        // finds nothing for that region.
        if (cloudConfig == null) {
            HostDiskCache.removeCache(context, region)
            LogUtil.i(TAG, "updateDiskCache ====> region:$region remove!!!")
        } else {
            // Serialization or save errors are only logged. The memory cache has already been
            // updated by this point.
            try {
                val hostCacheGson = cloudConfig.toJson()
                LogUtil.d(TAG, "updateDiskCache ====> region:$region json:$hostCacheGson")
                HostDiskCache.saveCache(context, region, hostCacheGson)
            } catch (e: Exception) {
                LogUtil.e(TAG, "updateDiskCache ====> region:$region error:$e")
            }

        }
    }

    internal fun getCloudConfigHost(context: Context?,  region: String?, readMemCache: Boolean): String {
        var curCacheHost = ""
        var defCacheHost = ""
        try {
            //1. 首先取内存缓存
            if (cachedHosts == null){
                if(!readMemCache){
                    ThreadPoolTool.executeIOTask{
                        loadFromDiskInBackground(context, region)
                    }
                    // Without the synchronous flag the call does not block: it returns "" now, and
                    // the background load fills cachedHosts for later calls.
                    return ""
                }else{
                    loadFromDisk(context, region)
                }
            }

            val hosts = cachedHosts
            if (hosts != null) {
                // 取第一个非默认的host，默认host仅作兜底
                for (hostEntity in hosts) {
                    if(hostEntity.area == "DEFAULT"){
                        defCacheHost = hostEntity.host
                    }else{
                        curCacheHost = hostEntity.host
                        break
                    }
                }
            }
        } catch (e: Exception) {
            LogUtil.i(TAG, "getCloudConfigHostFromCache error !!!====> $e")
        }
        curCacheHost = if (curCacheHost.isNotEmpty()) curCacheHost else defCacheHost
        LogUtil.d(TAG, "getCloudConfigHostFromCache ====> $curCacheHost")
        return curCacheHost
    }


    private fun loadFromDiskInBackground(context: Context?, region: String?) {
        loadFromDisk(context, region)
    }

    private fun loadFromDisk(context: Context?, region: String?) {
        cacheLock.readLock().lock()
        val startTime = System.currentTimeMillis()
        try {
            val hostCacheGson = HostDiskCache.loadCache(context, region)
            // The anonymous TypeToken keeps the generic List<AreaHostEntity> type so Gson can
            // build entries of the right class.
            val typeToken = object : TypeToken<List<AreaHostEntity>>() {}.type
            cachedHosts = Gson().fromJson(hostCacheGson, typeToken)
            LogUtil.d(
                TAG
                , ("getCloudConfigHostFromCache ====>  read from disk cache,"
                        + " costTime:" + (System.currentTimeMillis() - startTime)
                        + "   hostCacheGson:" + hostCacheGson)
            )
        } catch (e: Exception) {
            LogUtil.e(
                TAG
                , ("getCloudConfigHostFromCache ====>  read from disk cache,  "
                        + " fromJson err:" + e)
            )
        }

        // Missing or unparsable data still leaves an empty list, so later lookups skip disk and
        // return "".
        if (cachedHosts == null) {
            cachedHosts = ArrayList()
        }
        cacheLock.readLock().unlock()
    }

    private fun Any.toJson(): String {
        return Gson().toJson(this)
    }

}
