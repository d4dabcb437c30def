/*
 * Serves the plugin manifest for one config from its on-disk directory and tells one listener when
 * that directory changes. queryEntities first checks the trace's current step and returns an error
 * manifest if that step failed. Otherwise it decodes the "TapManifest" file in the directory and
 * fills in each plugin's device path from the sibling files. onConfigChanged switches to the
 * config path only when the trace's id matches and the path exists, then passes the new file to
 * the listener registered through observeFileChanged.
 */
package com.heytap.nearx.tangramconfig.impl

import com.heytap.nearx.tangramconfig.api.EntityProvider
import com.heytap.nearx.tangramconfig.bean.ConfigTrace
import com.heytap.nearx.tangramconfig.bean.EntityQueryParams
import com.heytap.nearx.tangramconfig.bean.PluginInfo
import com.heytap.nearx.tangramconfig.bean.TapManifest
import com.heytap.nearx.tangramconfig.bean.isExist
import com.heytap.nearx.tangramconfig.bean.isFailed
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class EntityPluginFileProvider(private val configTrace: ConfigTrace) :
        EntityProvider<TapManifest> {
    private val configId = configTrace.configId

    /**
     * Re-read from configTrace.configPath in onConfigChanged, so it can point at a newer directory
     * than the one seen at construction.
     */
    private var configFile = File(configTrace.configPath)

    override fun hasInit(): Boolean {
        return configFile.exists()
    }

    override fun onConfigChanged(configId: String, version: Int, moduleName: String) {
        val currentConfigFile = File(configTrace.configPath)
        // Events for other config ids, or for a path that is not on disk yet, are ignored and the
        // old file is kept.
        if (configTrace.configId == configId && currentConfigFile.exists()) {
            configFile = currentConfigFile
            notifyFileChanged()
        }
    }

    private fun notifyFileChanged() {
        fileListener?.invoke(configId, configFile)
    }

    private var fileListener: ((String, File) -> Unit)? = null

    /** 监听配置文件的变化 */
    fun observeFileChanged(fileListener: (String, File) -> Unit) {
        // Registering the same lambda again does nothing, so it is not notified twice; a different
        // lambda replaces the previous listener.
        if (this.fileListener != fileListener) {
            this.fileListener = fileListener
            // A listener added after the config already exists or has failed gets the current file
            // at once, without waiting for the next change.
            if (isExist(configTrace.state) || isFailed(configTrace.state)) {
                notifyFileChanged()
            }
        }
    }

    override fun queryEntities(queryParams: EntityQueryParams): List<TapManifest> {
        val returnData: MutableList<TapManifest> = CopyOnWriteArrayList()
        val pluginMap = ConcurrentHashMap<String, String>()
        val pluginList: MutableList<PluginInfo> = CopyOnWriteArrayList()
        // Error manifests come first, and on any of the handled failed steps the directory is
        // never read.
        downloadExceptionHandle(returnData)

        if (!returnData.isNullOrEmpty()) {
            return returnData
        }
        if (configFile.exists() && configFile.isDirectory) {
            configFile.listFiles()?.forEach { file ->
                if (file.name == "TapManifest") {
                    val fileBytes = file.readBytes()
                    if (file.canRead() && fileBytes.isNotEmpty()) {
                        returnData.add(TapManifest.ADAPTER.decode(fileBytes))
                    }
                } else {
                    pluginMap[file.name] = file.absolutePath
                }
            }
            // Without a non-empty "TapManifest" file the default manifest is returned. Each plugin
            // takes the first file whose name contains its pluginName, or no path when none does.
            if (returnData.isEmpty()) {
                return listOf(TapManifest())
            }
            // pluginName must be non-null or this throws. Matching is by substring: a plugin named
            // "net" takes a file named "net_plugin.apk", and when several names match, the one
            // picked follows the map's iteration order.
            returnData[0].pluginList.forEach {
                val filteredMap = pluginMap.filterKeys { key ->
                    key.contains(it.pluginName!!)
                }
                val pluginPath = filteredMap.values.firstOrNull()
                pluginList.add(it.copy(pathInDevice = pluginPath))
            }
            // Rebuilt with the path-filled plugin list; the last two fields become true and 0,
            // unlike the false and non-zero values set on the error path.
            returnData[0] = returnData[0].copy(
                returnData[0].artifactId,
                returnData[0].artifactVersion,
                pluginList,
                returnData[0].extInfo,
                true,
                0
            )
            return returnData
        }
        // A missing config directory also yields one default manifest, never an empty list.
        return listOf(TapManifest())
    }

    /** Failed steps yield a manifest that carries the error state instead of plugin data. */
    private fun downloadExceptionHandle(returnData: MutableList<TapManifest>) {
        // Any other step adds nothing and leaves the list empty, so queryEntities goes on to read
        // the directory.
        when (configTrace.currStep) {

            -8 -> {
                returnData.add(TapManifest(configId, configTrace.configVersion, emptyList(), null, false, 1))
            }
            -3 -> {
                returnData.add(TapManifest(configId, -2, emptyList(), null, false, 1))
            }
            -2 -> {
                returnData.add(TapManifest(configId, -3, emptyList(), null, false, 2))
            }
            -1 -> {
                returnData.add(TapManifest(configId, configTrace.configVersion, emptyList(), null, false, 1))
            }
        }
    }
}
