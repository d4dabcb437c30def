// Stand-in for the cloud-config library (com.heytap.nearx.cloudconfig): a client that reads config
// lists (JSON arrays) per product and config code from the host given with Builder.areaHost.
package com.heytap.nearx.cloudconfig

import android.content.Context
import android.net.Uri
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.heytap.common.LogLevel
import com.heytap.nearx.cloudconfig.api.AreaCode
import com.heytap.nearx.cloudconfig.device.ApkBuildInfo
import com.heytap.nearx.cloudconfig.observable.Observable
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Proxy
import java.lang.reflect.Type
import java.net.HttpURLConnection
import java.net.URL

class CloudConfigCtrl private constructor(
    private val host: String?,
    private val productId: String,
    private val env: Env,
    private val areaCode: AreaCode,
    private val buildInfo: ApkBuildInfo
) {
    class Builder {
        private var host: String? = null
        private var productId = ""
        private var env = Env.RELEASE
        private var areaCode = AreaCode.SEA
        private var buildInfo = ApkBuildInfo()

        fun apiEnv(env: Env) = apply { this.env = env }
        /**
         * The level is ignored in this stub, unlike the library, which sets its logging by it.
         */
        fun logLevel(level: LogLevel) = this
        fun productId(productId: String) = apply { this.productId = productId }
        fun areaCode(areaCode: AreaCode) = apply { this.areaCode = areaCode }
        fun areaHost(host: String?) = apply { this.host = host }
        fun setBuildInfo(buildInfo: ApkBuildInfo) = apply { this.buildInfo = buildInfo }
        fun build(context: Context) = CloudConfigCtrl(host, productId, env, areaCode, buildInfo)
    }

    inner class Query(private val configCode: String) {
        private var where: Map<String, String> = emptyMap()

        fun whereLike(where: Map<String, String>) = apply { this.where = where }

        fun <T> observableList(type: Class<T>): Observable<List<T>> = Observable { query(configCode, where, type) }
    }

    fun from(configCode: String) = Query(configCode)

    /** Each method of [service] returns an Observable of the config list of [configCode]. */
    @Suppress("UNCHECKED_CAST")
    fun <T> create(service: Class<T>, configCode: String, configType: Int): T =
        Proxy.newProxyInstance(service.classLoader, arrayOf(service)) { _, method, _ ->
            val list = (method.genericReturnType as ParameterizedType).actualTypeArguments[0] as ParameterizedType
            Observable { query<Any>(configCode, emptyMap(), list.actualTypeArguments[0]) }
        } as T

    private fun <T> query(configCode: String, where: Map<String, String>, type: Type): List<T> {
        val base = host ?: throw IllegalStateException("no cloud config host")
        val uri = Uri.parse("$base/cloudconfig/$configCode").buildUpon()
            .appendQueryParameter("productId", productId)
            .appendQueryParameter("env", env.name)
            .appendQueryParameter("area", areaCode.name)
            .appendQueryParameter("countryCode", buildInfo.countryCode)
        where.forEach { (k, v) -> uri.appendQueryParameter(k, v) }
        val connection = URL(uri.build().toString()).openConnection() as HttpURLConnection
        try {
            if (connection.responseCode != 200) throw IllegalStateException("cloud config http " + connection.responseCode)
            val json = connection.inputStream.bufferedReader().use { it.readText() }
            return Gson().fromJson(json, TypeToken.getParameterized(List::class.java, type).type)
        } finally {
            connection.disconnect()
        }
    }
}
