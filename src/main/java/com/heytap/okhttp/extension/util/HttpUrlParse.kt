package com.heytap.okhttp.extension.util

import com.heytap.common.bean.UrlInfo
import com.heytap.common.iinterface.IUrlParse
import okhttp3.HttpUrl
import okhttp3.internal.Util

/**
 *@Desc 对 Url 信息 解析
 */
internal class HttpUrlParse : com.heytap.common.iinterface.IUrlParse {
    /**
     * @param host String
     * @return  true 表示为ip地址，false 表示不为ip地址
     */
    override fun verifyAsIpAddress(host: String): Boolean {
        return Util.canParseAsIpAddress(host)
    }

    /**
     * 对字符串形式的url 进行解析，转化成[UrlInfo]
     * @param url String
     * @return urlInfo 如果null，则表示未解析成功
     */
    override fun parse(url: String): UrlInfo? {
        return try {
            // 优先构建成 httpUrl, 再使用其方法获取 schema 等信息
            val httpUrl = HttpUrl.Builder().parse(null, url).build()
            // Every field comes from the parsed HttpUrl, so host is normalized and port is filled
            // from the scheme default when absent, e.g. 443 for https.
            UrlInfo(
                httpUrl.scheme,
                httpUrl.username,
                httpUrl.password,
                httpUrl.host,
                httpUrl.port,
                httpUrl.pathSegments,
                httpUrl.query,
                httpUrl.fragment,
                httpUrl.toString(),
            )
        } catch (ex: Exception) {
            // Any parse failure becomes null, so callers must treat null as invalid input, never
            // as an empty url.
            null
        }
    }
}
