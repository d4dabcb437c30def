/*
 * Stores HTTP DNS state in a TapDatabase whose file name depends on processFlag: white-listed
 * domains, domain unit entries, address records with their IP lists, and server host records. One
 * HttpDnsDao is shared through getDataBase, and its database is opened lazily on first use and
 * released by close. Reads turn exceptions into empty collections or null. Writes run inside
 * doTransaction callbacks whose exceptions are caught and logged at verbose level, so callers get
 * no failure signal. Replacing writes first delete the rows matching a key, then insert with
 * replace-on-conflict. AddressInfo rows are joined in code with the IpInfo rows that share their
 * host, dnsType and carrier.
 */
package com.heytap.httpdns

import android.content.ContentValues
import android.content.Context
import com.heytap.baselib.database.DbConfig
import com.heytap.baselib.database.IDbTransactionCallback
import com.heytap.baselib.database.ITapDatabase
import com.heytap.baselib.database.TapDatabase
import com.heytap.baselib.database.param.QueryParam
import com.heytap.common.Logger
import com.heytap.common.bean.DnsType
import com.heytap.common.util.default
import com.heytap.httpdns.dnsList.AddressInfo
import com.heytap.httpdns.domainUnit.DomainUnitEntity
import com.heytap.httpdns.serverHost.ServerHostInfo
import com.heytap.httpdns.whilteList.DomainWhiteEntity
import java.io.IOException
import okhttp3.httpdns.IpInfo

/**
 * The constructor is private, so instances come only from getDataBase. The logger may be null, in
 * which case every error is silently dropped.
 */
internal class HttpDnsDao private constructor(val context: Context, private val logger: Logger? = null, private var processFlag: String? = "") {
    /**
     * Example: a null or empty processFlag gives "net_okhttp_v3.db", and "push" gives
     * "net_okhttp_v3_push.db". The value is computed once, at the first access to database.
     */
    private val dbName by lazy {
        if(processFlag.isNullOrEmpty()){
            "${DB_NAME_BASE}.db"
        }else{
            "${DB_NAME_BASE}_${processFlag!!}.db"
        }
    }

    /**
     * Created on first access, so the database is not opened until a DAO method or close touches
     * it. The entity classes listed in DbConfig are the ones this DAO reads and writes.
     */
    val database by lazy {
        TapDatabase(context, DbConfig(dbName, DB_VERSION, arrayOf(DomainUnitEntity::class.java,
            DomainWhiteEntity::class.java, ServerHostInfo::class.java, IpInfo::class.java,
            DomainUnitEntity::class.java, AddressInfo::class.java)))
    }

    companion object {
        @Volatile
        private var DATABASE: HttpDnsDao? = null

        const val DB_NAME_BASE = "net_okhttp_v3"

        const val DB_VERSION = 1

        const val TAG = "HttpDnsDao"

        /**
         * Double-checked locking builds at most one instance per class loader until close is
         * called. Only the first call's context, logger and processFlag take effect, and later
         * calls get the existing instance whatever they pass. The application context is stored so
         * the singleton does not hold a shorter-lived context.
         */
        fun getDataBase(context: Context, logger: Logger? = null, processFlag: String? = "",
                        appIdSuffix: String = ""): HttpDnsDao {
            if (DATABASE == null) {
                synchronized(HttpDnsDao::class.java) {
                    if (DATABASE == null) {
                        DATABASE = HttpDnsDao(context.applicationContext, logger, processFlag)
                    }
                }
            }
            return DATABASE!!
        }

        /**
         * Closes the current instance's database and clears the singleton, so the next getDataBase
         * call builds a fresh DAO and database. Reading DATABASE?.database here triggers the lazy
         * initializer if it has not yet run.
         */
        @Throws(IOException::class)
        fun close() {
            if (DATABASE != null) {
                DATABASE?.database?.close()
            }
            DATABASE = null
        }

        // doubles single quotes so a value stays inside its SQL string literal
        private fun Any?.escapeSql(): String = toString().replace("'", "''")
    }

    /**
     * Deletes before inserting within one callback, so the stored white list is taken from dnList.
     * addWhiteList only inserts with replace-on-conflict.
     */
    fun updateWhiteDomainList(dnList: List<DomainWhiteEntity>) {
        try {
            database.doTransaction(object : IDbTransactionCallback {
                override fun onTransaction(db: ITapDatabase): Boolean {
                    db.delete("", DomainWhiteEntity::class.java)
                    db.insert(dnList, ITapDatabase.InsertType.TYPE_INSERT_REPLACE_ON_CONFLICT)
                    return true
                }
            })
        } catch (e: Exception) {
            logger?.v(TAG, "updateWhiteDomainList sqlite error")
        }
    }

    /**
     * A null query result and a failed query both return an empty list, so callers cannot tell "no
     * rows" from "error".
     */
    fun getWhiteDomainList(): List<DomainWhiteEntity> {
        return try {
            database.query(QueryParam(), DomainWhiteEntity::class.java)
                ?: emptyList()
        } catch (e: Exception) {
            logger?.v(TAG, "getWhiteDomainList sqlite error")
            emptyList()
        }
    }



    fun clearWhiteList() {
         try {
             database.doTransaction(object : IDbTransactionCallback {
                 override fun onTransaction(db: ITapDatabase): Boolean {
                     db.delete("", DomainWhiteEntity::class.java)
                     return true
                 }
             })
         } catch (e: Exception) {
             logger?.v(TAG, "clearWhiteList sqlite error")
         }
    }

    /**
     * Inserts without deleting first, so existing rows stay and conflicting rows are replaced.
     */
    fun addWhiteList(dnList: List<DomainWhiteEntity>) {
        try {
            database.doTransaction(object : IDbTransactionCallback {
                override fun onTransaction(db: ITapDatabase): Boolean {
                    db.insert(dnList, ITapDatabase.InsertType.TYPE_INSERT_REPLACE_ON_CONFLICT)
                    return true
                }
            })
        } catch (e: Exception) {
            logger?.v(TAG, "addWhiteList sqlite error")
        }
    }

    /**
     * The host is bound through selectionArgs, not interpolated, so it needs no escaping here.
     */
    fun getDnUnitSet(host: String): List<DomainUnitEntity> {
        return try {
            database.query(QueryParam(where = "host = ?", selectionArgs = arrayOf(host)),
                DomainUnitEntity::class.java) ?: emptyList()
        } catch (e: Exception) {
            logger?.v(TAG, "getDnUnitSet sqlite error")
            emptyList()
        }
    }

    fun getAllDnUnitSet(): List<DomainUnitEntity> {
        return try {
            database.query(QueryParam(), DomainUnitEntity::class.java) ?: emptyList()
        } catch (e: Exception) {
            logger?.v(TAG, "getAllDnUnitSet sqlite error")
            emptyList()
        }
    }

    /**
     * A null or empty aug deletes every unit row for the host. Otherwise only the row pair with
     * both host and aug matching is deleted. Both values are quote-escaped before interpolation
     * into the where clause.
     */
    fun dropDnUnit(host: String, aug: String?) {
        try {
            database.doTransaction(object : IDbTransactionCallback {
                override fun onTransaction(db: ITapDatabase): Boolean {
                    if (!aug.isNullOrEmpty()) {
                        db.delete("host='${host.escapeSql()}' and aug='${aug.escapeSql()}'", DomainUnitEntity::class.java)
                    } else {
                        db.delete("host = '${host.escapeSql()}'", DomainUnitEntity::class.java)
                    }
                    return true
                }
            })
        } catch (e: Exception) {
            logger?.v(TAG, "dropDnUnit sqlite error")
        }

    }

    fun dropAllUnitData() {
        try {
            database.doTransaction(object : IDbTransactionCallback {
                override fun onTransaction(db: ITapDatabase): Boolean {
                    db.delete("", DomainUnitEntity::class.java)
                    return true
                }
            })
        } catch (e: Exception) {
            logger?.v(TAG, "dropAllUnitData sqlite error")
        }
    }

    /**
     * Same branching as dropDnUnit, but aug is non-null and the emptiness test goes through
     * default(). The deleted count is only logged.
     */
    fun clearDnUnitSet(host: String, aug: String) {
        try {
            database.doTransaction(object : IDbTransactionCallback {
                override fun onTransaction(db: ITapDatabase): Boolean {
                    val cleanSize = if (aug.default().isEmpty()) {
                        db.delete("host = '${host.escapeSql()}'", DomainUnitEntity::class.java)
                    } else {
                        db.delete("host='${host.escapeSql()}' and aug='${aug.escapeSql()}'", DomainUnitEntity::class.java)
                    }
                    logger?.d(TAG, "updateDnUnitSet del $host: $cleanSize")
                    return true
                }
            })
        } catch (e: Exception) {
            logger?.v(TAG, "clearDnUnitSet sqlite error")
        }
    }

    /**
     * Deletes rows for setInfo's host (and its aug when non-empty) before inserting setInfo, so an
     * entry whose key moved does not linger next to the new one. The host is read once outside the
     * transaction callback.
     */
    fun updateDnUnitSet(setInfo: DomainUnitEntity) {
        try {
            val host = setInfo.host
            database.doTransaction(object : IDbTransactionCallback {
                override fun onTransaction(db: ITapDatabase): Boolean {
                    val cleanSize = if (setInfo.aug.default().isEmpty()) {
                        db.delete("host = '${host.escapeSql()}'", DomainUnitEntity::class.java)
                    } else {
                        db.delete("host='${host.escapeSql()}' and aug='${setInfo.aug.escapeSql()}'", DomainUnitEntity::class.java)
                    }
                    // The insert result is used only for the debug log, through its first element.
                    val ls = db.insert(listOf(setInfo), ITapDatabase.InsertType.TYPE_INSERT_REPLACE_ON_CONFLICT)
                    logger?.d(TAG, "updateDnUnitSet del $setInfo: $cleanSize and insertRet:${ls?.firstOrNull()}")
                    return true
                }
            })
        } catch (e: Exception) {
            logger?.v(TAG, "updateDnUnitSet sqlite error")
        }
    }

    /**
     * Each AddressInfo row triggers a separate queryIpInfoList call, which catches its own errors.
     * A failed IP lookup therefore leaves that entry's ipList unchanged instead of failing the
     * whole result.
     */
    fun queryAddressInfoAll(): List<AddressInfo>? {
        var addressInfos: List<AddressInfo>?

        try {
            addressInfos = database.query(QueryParam(), AddressInfo::class.java)
            addressInfos?.forEach {
                val ips = queryIpInfoList(it.host, DnsType.typeOf(it.dnsType), it.carrier)
                if (null != ips) {
                    // Appends without clearing first, unlike queryAddressInfoList, so the list
                    // holds the IPs already in the entity plus the stored ones.
                    it.ipList.addAll(ips)
                }
            }
        } catch (e: Exception) {
            logger?.v(TAG, "queryAddressInfoAll sqlite error")
            addressInfos = null
        }
        return addressInfos

    }

    /**
     * The dnsType is passed as its numeric value in string form to match the stored column. Only
     * the first matching row is used.
     */
    fun queryAddressInfoList(host: String, dnsType: DnsType, carrier: String): AddressInfo? {
        var addressInfo: AddressInfo?

        try {
            val infos = database.query(
                QueryParam(where = "host = ? AND dnsType = ? AND carrier = ?",
                    selectionArgs = arrayOf(host, dnsType.value().toString(), carrier)),
                AddressInfo::class.java)
            addressInfo = infos?.firstOrNull()

            // The IP query runs even when no address row matched. Its result is used only when
            // both are non-null, and then it replaces the ipList contents.
            val ips = queryIpInfoList(host, dnsType, carrier)
            if (null != addressInfo && null != ips) {
                addressInfo.ipList.let {
                    it.clear()
                    it.addAll(ips)
                }
            }
        } catch (e: Exception) {
            logger?.v(TAG, "queryAddressInfoList sqlite error")
            addressInfo = null
        }

        return addressInfo

    }

    /**
     * All four steps share one callback, in this order: replace the address row, then delete that
     * key's IpInfo rows, then insert addressInfo.ipList. The stored IP set for the key ends up
     * matching the in-memory list, not a merge with older rows.
     */
    fun updateAddressInfos(addressInfo: AddressInfo) {
        try {
            database.doTransaction(object : IDbTransactionCallback {
                override fun onTransaction(db: ITapDatabase): Boolean {
                    db.delete("host = '${addressInfo.host.escapeSql()}' AND carrier = '${addressInfo.carrier.escapeSql()}' AND dnsType = '${addressInfo.dnsType}'",
                        AddressInfo::class.java)
                    db.insert(listOf(addressInfo), ITapDatabase.InsertType.TYPE_INSERT_REPLACE_ON_CONFLICT)
                    db.delete("host = '${addressInfo.host.escapeSql()}' AND carrier = '${addressInfo.carrier.escapeSql()}' AND dnsType = '${addressInfo.dnsType}'",
                        IpInfo::class.java)
                    db.insert(addressInfo.ipList, ITapDatabase.InsertType.TYPE_INSERT_REPLACE_ON_CONFLICT)
                    return true
                }
            })
        } catch (e: Exception) {
            logger?.v(TAG, "updateAddressInfos sqlite error")
        }
    }


    /**
     * All deletes run before the single insert. If they were interleaved, a later delete for a
     * shared host/carrier/dnsType key would remove rows of the same list that were just inserted.
     * Example: two IpInfo entries for one host and carrier are both deleted first, then both
     * inserted.
     */
    fun insertOrReplaceIpInfo(ipList: List<IpInfo>) {
        try {
            database.doTransaction(object : IDbTransactionCallback {
                override fun onTransaction(db: ITapDatabase): Boolean {
                    ipList.forEach {
                        db.delete("host = '${it.host.escapeSql()}' AND carrier = '${it.carrier.escapeSql()}' AND dnsType = '${it.dnsType}'",
                            IpInfo::class.java)
                    }
                    db.insert(ipList, ITapDatabase.InsertType.TYPE_INSERT_REPLACE_ON_CONFLICT)
                    return true
                }
            })
        } catch (e: Exception) {
            logger?.v(TAG, "insertOrReplaceIpInfo sqlite error")
        }
    }

    /**
     * Only failCount, failTime and failMsg change. A row must match all six key columns (host,
     * carrier, dnsType, ip, port, dn_unit_set). An item with no matching row is not inserted, and
     * the update result is only logged.
     */
    fun updateIpInfo(ipList: List<IpInfo>) {
        try {
            database.doTransaction(object : IDbTransactionCallback {
                override fun onTransaction(db: ITapDatabase): Boolean {
                    ipList.forEach {
                        val values = ContentValues()
                        values.put("failCount", it.failCount)
                        values.put("failTime", it.failTime)
                        values.put("failMsg", it.failMsg)
                        val result = db.update(values, "host = '${it.host.escapeSql()}' AND carrier = '${it.carrier.escapeSql()}' AND dnsType = '${it.dnsType}' " +
                            "AND ip = '${it.ip.escapeSql()}' AND port = '${it.port}' AND dn_unit_set = '${it.dnUnitSet.escapeSql()}'",
                            IpInfo::class.java)
                        logger?.v(TAG, "updateIpInfo $it result $result")
                    }
                    return true
                }
            })
        } catch (e: Exception) {
            logger?.v(TAG, "updateIpInfo sqlite error")
        }
    }

    /**
     * Returns null on an exception and passes the query's own result through otherwise. Both
     * AddressInfo lookups depend on this null-on-error behavior.
     */
    fun queryIpInfoList(host: String, dnsType: DnsType, carrier: String): List<IpInfo>? {
        var details: List<IpInfo>?
        try {
            details = database.query(
                QueryParam(where = "host = ? AND dnsType = ? AND carrier = ?",
                    selectionArgs = arrayOf(host, dnsType.value().toString(), carrier)),
                IpInfo::class.java)
        } catch (e: Exception) {
            logger?.v(TAG, "queryIpInfoList sqlite error")
            details = null
        }
        return details

    }

    //queries IpInfo by dnsType and groups them by host + carrier
    fun queryIpInfoByType(dnsType: DnsType): Map<String, List<IpInfo>> {
        return try {
            // Rows are grouped under the plain concatenation of host and carrier. Example: host
            // "a.com" with carrier "cm" goes to key "a.comcm". Rows sharing that key end up in one
            // list, in query order.
            database.query(
                QueryParam(where = "dnsType = ?", selectionArgs = arrayOf(dnsType.value().toString())), IpInfo::class.java)?.let {
                val ipByHost = mutableMapOf<String, MutableList<IpInfo>>()
                it.forEach { ipInfo ->
                    val key = ipInfo.host + ipInfo.carrier
                    // A missing key starts a new list holding this row, and later rows with the
                    // same key are appended to it.
                    if (ipByHost[key].isNullOrEmpty()) {
                        ipByHost[key] = mutableListOf(ipInfo)
                    } else {
                        ipByHost[key]?.add(ipInfo)
                    }
                }
                ipByHost
            }
                ?: emptyMap()
        } catch (e: Exception) {
            logger?.v(TAG, "queryIpInfoByType sqlite error")
            emptyMap()
        }
    }

    fun clearAddressInfoList() {

        try {
            database.doTransaction(object : IDbTransactionCallback {
                override fun onTransaction(db: ITapDatabase): Boolean {
                    db.delete("", AddressInfo::class.java)
                    return true
                }
            })
        } catch (e: Exception) {
            logger?.v(TAG, "clearAddressInfoList sqlite error")
        }
    }

    fun clearIpInfolist() {
        try {
            database.doTransaction(object : IDbTransactionCallback {
                override fun onTransaction(db: ITapDatabase): Boolean {
                    db.delete("", IpInfo::class.java)
                    return true
                }
            })
        } catch (e: Exception) {
            logger?.v(TAG, "clearIpInfolist sqlite error")
        }
    }

    /**
     * Unlike the white-list and unit reads, failure here yields null rather than an empty list.
     */
    fun queryServerHostList(): List<ServerHostInfo>? {
        return try {
            database.query(QueryParam(), ServerHostInfo::class.java)
        } catch (e: Exception) {
            logger?.v(TAG, "queryServerHostList sqlite error")
            null
        }
    }

    /**
     * Filters on the presetHost column, which is the same key that updateServerHostList deletes
     * by.
     */
    fun queryServerListByHost(host: String): List<ServerHostInfo>? {
        return try {
            database.query(QueryParam(where = "presetHost = ?", selectionArgs = arrayOf(host)), ServerHostInfo::class.java)
        } catch (e: Exception) {
            logger?.v(TAG, "queryServerListByHost sqlite error")
            null
        }
    }

    fun dropServerList() {
        try {
            database.doTransaction(object : IDbTransactionCallback {
                override fun onTransaction(db: ITapDatabase): Boolean {
                    db.delete("", ServerHostInfo::class.java)
                    return true
                }
            })
        } catch (e: Exception) {
            logger?.v(TAG, "dropServerList sqlite error")
        }
    }

    /**
     * All rows for presetHost are replaced. Each inserted entry has its carrier overwritten by the
     * carrier argument (default applied), so the list is mutated in place.
     */
    fun updateServerHostList(presetHost: String, carrier: String?, list: List<ServerHostInfo>) {
        try {
            database.doTransaction(object : IDbTransactionCallback {
                override fun onTransaction(db: ITapDatabase): Boolean {
                    // The carrier overwrite happens inside the callback before the insert. If the
                    // transaction then throws, the caller's objects keep the new carrier even
                    // though nothing was stored.
                    db.delete("presetHost = '${presetHost.escapeSql()}'", ServerHostInfo::class.java)
                    list.forEach {
                        it.carrier = carrier.default()
                    }
                    db.insert(list, ITapDatabase.InsertType.TYPE_INSERT_REPLACE_ON_CONFLICT)
                    return true
                }
            })
        } catch (e: Exception) {
            logger?.v(TAG, "updateServerHostList sqlite error")
        }
    }
}
