/*
 * Collects network call statistics per route in memory and periodically writes them to a database.
 * A caller first gets a key from getKeyAndCacheEntity, which hashes the route attributes and seeds
 * an entity, then reports DNS, connect, header and call events with that key. Each event finds or
 * creates the entity in a shared concurrent map and updates its counters in place. Failures and
 * finished calls go through checkAndUpdateDataBase, which may drain the map into a snapshot and
 * persist it on a single background thread. Failure-driven flushes are skipped until 30 seconds
 * have passed since lastUpdateTime.
 */
package com.heytap.okhttp.extension.hubble

import com.heytap.common.Logger
import com.heytap.nearx.cloudconfig.util.md5
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

object HubbleCache {

    const val TAG = "HubbleLog"

    /**
     * Keyed by the md5 string from getKeyAndCacheEntity; event methods mutate the stored entities
     * directly rather than replacing them.
     */
    private val cache: ConcurrentHashMap<String, HubbleEntity> by lazy {
        ConcurrentHashMap<String, HubbleEntity>()
    }

    /**
     * Zero means no flush has been attempted yet. Event threads and the executor thread both write
     * it, so it is volatile.
     */
    @Volatile
    private var lastUpdateTime: Long = 0

    fun getKeyAndCacheEntity(
        network_type: String,
        isp: String,
        method: String,
        dest_ip: String,
        host: String
    ): String {
        // The same five values always hash to the same key, so repeated calls for one route share
        // one entity.
        val realKey = md5("$host$dest_ip$isp$network_type$method")
        checkAndCache(realKey, network_type, isp, method, dest_ip, host)
        return realKey
    }

    private fun checkAndCache(
        key: String,
        network_type: String,
        isp: String,
        method: String,
        dest_ip: String,
        host: String
    ): HubbleEntity? {
        var hubbleEntity: HubbleEntity?
        if (!cache.containsKey(key)) {
            hubbleEntity = HubbleEntity()
            hubbleEntity.key = key
            hubbleEntity.network_type = network_type
            hubbleEntity.isp = isp
            hubbleEntity.method = method
            hubbleEntity.dest_ip = dest_ip
            hubbleEntity.host = host

            // putIfAbsent returns the existing value if another thread inserted between the check
            // and the put. The elvis keeps whichever entity won, so all threads update the same
            // object.
            hubbleEntity = cache.putIfAbsent(key, hubbleEntity) ?: hubbleEntity
        } else {
            hubbleEntity = cache[key]
        }
        return hubbleEntity
    }

    /**
     * Used by the event methods. If the key is missing, for example after a flush drained the map,
     * it creates an entity with only the key set and leaves the route fields empty.
     */
    private fun checkAndCache(key: String, logger: Logger): HubbleEntity? {
        var hubbleEntity: HubbleEntity?
        if (!cache.containsKey(key)) {
            logger.e(TAG, "HubbleCache: checkAndCache !cache.containsKey(key) key = $key")
            hubbleEntity = HubbleEntity()
            hubbleEntity.key = key
            hubbleEntity = cache.putIfAbsent(key, hubbleEntity) ?: hubbleEntity
        } else {
            hubbleEntity = cache[key]
        }
        return hubbleEntity
    }

    fun onDnsStart(key: String, logger: Logger) {
        logger.d(TAG, "HubbleCache: onDnsStart key = $key")
        checkAndCache(key, logger)?.run {
            this.dns_cnt++
        }
    }

    fun onDnsFail(key: String, logger: Logger) {
        logger.d(TAG, "HubbleCache: onDnsFail key = $key")
        checkAndCache(key, logger)?.run {
            this.dns_fail_cnt++
        }
        checkAndUpdateDataBase(true, logger)
    }

    fun onDnsSuc(key: String, time: Long, logger: Logger) {
        logger.d(TAG, "HubbleCache: onDnsSuc key = $key")
        checkAndCache(key, logger)?.run {
            this.dns_suc_cnt++
            this.dns_tm += time
            if (this.dns_max_tm < time) {
                this.dns_max_tm = time;
            }
            // Zero means no minimum yet, so the first success sets it. For times 40 then 25, the
            // minimum goes from 40 to 25.
            if (this.dns_min_tm == 0L) {
                this.dns_min_tm = time;
            } else if (this.dns_min_tm > time) {
                this.dns_min_tm = time;
            }
        }
    }


    fun onConnectStart(key: String, logger: Logger) {
        logger.d(TAG, "HubbleCache: onConnectStart key = $key")
        checkAndCache(key, logger)?.run {
            this.connect_cnt++
        }
    }

    fun onConnectFail(key: String, logger: Logger) {
        logger.d(TAG, "HubbleCache: onConnectFail key = $key")
        checkAndCache(key, logger)?.run {
            this.connect_fail_cnt++
        }
        checkAndUpdateDataBase(true, logger)
    }

    fun onConnectSuc(key: String, time: Long, logger: Logger) {
        logger.d(TAG, "HubbleCache: onConnectSuc key = $key")
        checkAndCache(key, logger)?.run {
            this.connect_suc_cnt++
            this.connect_tm += time
            if (this.connect_max_tm < time) {
                this.connect_max_tm = time
            }
            if (this.connect_min_tm == 0L) {
                this.connect_min_tm = time
            } else if (this.connect_min_tm > time) {
                this.connect_min_tm = time
            }
            // The buckets are cumulative. A time of 450 increments the 500ms, 1s and 3s counts but
            // not the 300ms count. A time above 3000 touches none of them.
            if (time <= 300) {
                this.connect_300ms_cnt++
                this.connect_500ms_cnt++
                this.connect_1s_cnt++
                this.connect_3s_cnt++
            } else if (time <= 500) {
                this.connect_500ms_cnt++
                this.connect_1s_cnt++
                this.connect_3s_cnt++
            } else if (time <= 1000) {
                this.connect_1s_cnt++
                this.connect_3s_cnt++
            } else if (time <= 3000) {
                this.connect_3s_cnt++
            }

        }
    }

    /**
     * Only increments connect_session_cnt and writes no log line.
     */
    fun onConnect0RTT(key: String, logger: Logger) {
        checkAndCache(key, logger)?.run {
            this.connect_session_cnt++
        }
    }
    fun onHeaderStart(key: String, logger: Logger) {
        logger.d(TAG, "HubbleCache: onHeaderStart key = $key")
        checkAndCache(key, logger)?.run {
            this.header_cnt++
        }
    }

    fun onHeaderSuc(key: String, time: Long, logger: Logger) {
        logger.d(TAG, "HubbleCache: onHeaderSuc key = $key")
        checkAndCache(key, logger)?.run {
            this.header_suc_cnt++
            this.header_tm += time
        }
    }

    /**
     * A failed call counts toward call_cnt but not call_suc_cnt. Passing false flushes at once,
     * with no time check.
     */
    fun onCallFail(key: String, logger: Logger) {
        logger.d(TAG, "HubbleCache: onCallFail key = $key")
        checkAndCache(key, logger)?.run {
            this.call_cnt++
        }

        checkAndUpdateDataBase(false,logger)
    }

    fun onCallSuc(key: String, time: Long,logger: Logger) {
        logger.d(TAG, "HubbleCache: onCallSuc key = $key")
        checkAndCache(key, logger)?.run {
            this.call_cnt++
            this.call_suc_cnt++
            this.call_tm += time
            if (time <= 300) {
                this.call_300ms_cnt++
                this.call_500ms_cnt++
                this.call_1s_cnt++
                this.call_3s_cnt++
            } else if (time <= 500) {
                this.call_500ms_cnt++
                this.call_1s_cnt++
                this.call_3s_cnt++
            } else if (time <= 1000) {
                this.call_1s_cnt++
                this.call_3s_cnt++
            } else if (time <= 3000) {
                this.call_3s_cnt++
            }

            // Runs inside the run block, so it flushes only when an entity was found. Because it
            // passes false, every successful call drains the map.
            checkAndUpdateDataBase(false,logger)
        }

    }

   /**
    * With needCheckTime true, the first call only records the time. Later calls flush only after
    * 30000 ms. Example: last 10000, now 35000 gives a difference of 25000, so it skips; now 41000
    * flushes. With false, it always flushes.
    */
   private fun checkAndUpdateDataBase(needCheckTime: Boolean,logger: Logger) {
        logger.d(TAG, "HubbleCache: checkAndUpdateDataBase")
        if (needCheckTime) {
            val currentTime = System.currentTimeMillis()
            if (lastUpdateTime == 0L) {
                logger.w(TAG, "HubbleCache: checkAndUpdateDataBase：No database cache for the first detection ")
                lastUpdateTime = currentTime
                return
            }

            val diffTime = currentTime - lastUpdateTime
            if (diffTime < 30 * 1000) {
                logger.w(TAG, "HubbleCache: checkAndUpdateDataBase： Not enough time interval")
                return
            }
        }

        updateDatabase(logger)
    }

    private fun updateDatabase(logger: Logger) {
        logger.d(TAG, "HubbleCache: updateDatabase cache.size = ${cache.size}")
        // Each entry is moved out of the cache into the snapshot so later events start fresh
        // counts; an event for a key already moved makes a new entry in the cache.
        val snapshot = ConcurrentHashMap<String, HubbleEntity>(cache.size)
        // Iterating a ConcurrentHashMap's keys while removing is allowed. remove returns null if
        // another thread took the entry first, and that key is then skipped.
        for (key in cache.keys) cache.remove(key)?.let { snapshot[key] = it }

        // persist the snapshot off the calling thread
        cacheExecutor.execute {
            // If getDataBase yields null, the safe call skips every write and this snapshot's
            // counts are dropped.
            val dataBase = HubbleDao.getDataBase(logger)
            for (entity in snapshot.values) {
                dataBase?.updateHubbleEntity(entity)
            }
            // Set on the worker thread after persisting, so the 30-second interval counts from
            // when the write finished.
            lastUpdateTime = System.currentTimeMillis()
        }


    }

    fun getCacheSize(): Int {
        return cache.size
    }

    /**
     * Returns the live map, not a copy, so changes by the caller affect the cache directly.
     */
    fun getCacheMap(): ConcurrentHashMap<String, HubbleEntity> {
        return cache
    }

    /**
     * A single worker runs flushes in order. When 5000 tasks are queued, DiscardPolicy silently
     * drops further flush tasks along with their snapshots.
     */
    private var cacheExecutor = ThreadPoolExecutor(
        1,
        1,
        60L,
        TimeUnit.SECONDS,
        LinkedBlockingQueue(5000),
        HubbleCache.CacheThreadFactory(),
        ThreadPoolExecutor.DiscardPolicy()
    )

    private class CacheThreadFactory : ThreadFactory {
        override fun newThread(r: Runnable): Thread {
            return Thread(r).apply {
                // Each worker is named with its thread id appended.
                name = String.format("%s-%d", "HubbleCacheThreadPool", id)
            }
        }

    }
}
