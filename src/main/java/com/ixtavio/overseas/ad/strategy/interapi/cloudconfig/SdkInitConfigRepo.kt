/*
 * Keeps the channel-init configs in a map keyed by channel string. The list is also written as a
 * Gson JSON list to CloudConfigCache, and the map is rebuilt from it on the first read after a
 * restart.
 */
package com.ixtavio.overseas.ad.strategy.interapi.cloudconfig

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ixtavio.overseas.ad.strategy.interapi.cloudconfig.cache.CloudConfigCache
import com.ixtavio.overseas.ad.strategy.interapi.cloudconfig.entity.SdkInitConfigEntity

/**
 * The channel-init configs from the cloud, by channel, kept through CloudConfigCache.
 */
object SdkInitConfigRepo {
    private const val KEY = "sdk_init_config"

    @Volatile
    private var configs: Map<String, SdkInitConfigEntity>? = null

    @JvmStatic
    fun saveConfigs(list: List<SdkInitConfigEntity>?) {
        val json = Gson().toJson(list.orEmpty())
        CloudConfigCache.put(KEY, json)
        // A null list stores "[]" and an empty map; a duplicate channel keeps its last entry.
        configs = list.orEmpty().associateBy { it.channel }
    }

    @JvmStatic
    fun getConfig(channel: Int): SdkInitConfigEntity? {
        // When the cache holds nothing, configs stays null, so the next call reads the cache
        // again.
        val map = configs ?: CloudConfigCache.get(KEY)?.let { json ->
            Gson().fromJson<List<SdkInitConfigEntity>>(json, object : TypeToken<List<SdkInitConfigEntity>>() {}.type)
                .associateBy { it.channel }
        }.also { configs = it }
        // The map keys are strings, so channel 3 is looked up as "3".
        return map?.get(channel.toString())
    }
}
