/*
 * Stores per-key HubbleEntity statistics in a TapDatabase, reached through one process-wide
 * HubbleDao from getDataBase. initContext must run before the first read of database, because the
 * lazy value is computed only once. updateHubbleEntity merges an incoming entity into the stored
 * row with the same key. It does this inside a transaction, then asks the check strategy whether
 * the data should be pushed. Every method catches exceptions and only logs them, and queries
 * return an empty list on error or without a database.
 */
package com.heytap.okhttp.extension.hubble

import android.content.Context
import com.heytap.baselib.database.DbConfig
import com.heytap.baselib.database.IDbTransactionCallback
import com.heytap.baselib.database.ITapDatabase
import com.heytap.baselib.database.TapDatabase
import com.heytap.baselib.database.param.QueryParam
import com.heytap.common.Logger
import com.heytap.nearx.taphttp.core.HeyCenter
import com.heytap.nearx.taphttp.statitics.HttpStatConfig
import com.heytap.okhttp.extension.hubble.weaknet.WeakNetDetectManager
import java.io.IOException

class HubbleDao(val logger: Logger) {

    /**
     * Only the first context given is kept, as its application context; heyCenter and statConfig
     * are replaced on every initContext call.
     */
    private var context: Context? = null
    private var heyCenter: HeyCenter? = null
    private var statConfig: HttpStatConfig? = null

    // Stays null until initContext has supplied a context
    val database: TapDatabase? by lazy {
        context?.let { TapDatabase(it, DbConfig(DB_NAME, DB_VERSION, arrayOf<Class<*>>(HubbleEntity::class.java))) }
    }

    /**
     * After each merge write it receives the context, center and config from initContext, which
     * are null if initContext never ran.
     */
    private val daoCheckStrategy: IDaoCheckStrategy = HubbleDaoCheckStrategy(this)

    fun initContext(context: Context, heyCenter: HeyCenter, statConfig: HttpStatConfig) {
        if (this.context == null) {
            this.context = context.applicationContext
        }
        this.heyCenter = heyCenter
        this.statConfig = statConfig
    }

    fun addHubbleList(hubbleList: List<HubbleEntity>) {
        try {
            database?.doTransaction(object : IDbTransactionCallback {
                override fun onTransaction(db: ITapDatabase): Boolean {
                    // Conflicting rows are overwritten, not merged as in updateHubbleEntity.
                    db.insert(hubbleList, ITapDatabase.InsertType.TYPE_INSERT_REPLACE_ON_CONFLICT)
                    return true
                }
            })
        } catch (e: Exception) {
            logger.e("HubbleLog", "HubbleDao: addHubbleList sqlite error")
        }
    }

    fun getHubbleEntityByKey(key: String): List<HubbleEntity> {
        try {
            // The key is bound as a parameter; a null database or result falls through to the
            // empty list.
            database?.query(QueryParam(false, null, "key = ?", arrayOf(key)), HubbleEntity::class.java)
                ?.let { return it }
        } catch (e: Exception) {
            logger.e("HubbleLog", "HubbleDao: getHubbleEntityByKey sqlite error")
        }
        return emptyList()
    }

    fun getAllHubbleList(): List<HubbleEntity> {
        try {
            database?.query(QueryParam(), HubbleEntity::class.java)?.let { return it }
        } catch (e: Exception) {
            logger.e("HubbleLog", "HubbleDao: getAllHubbleList sqlite error")
        }
        return emptyList()
    }

    fun dropAllHubbleData() {
        try {
            database?.doTransaction(object : IDbTransactionCallback {
                override fun onTransaction(db: ITapDatabase): Boolean {
                    db.delete("", HubbleEntity::class.java)
                    return true
                }
            })
        } catch (e: Exception) {
            logger.e("HubbleLog", "HubbleDao: dropAllHubbleData sqlite error")
        }
    }

    fun updateHubbleEntity(newEntity: HubbleEntity) {
        // Only an explicit false stops the update, so a missing manager still lets it through.
        if (WeakNetDetectManager.getInstance(logger)?.isHubbleOpen() == false) return
        logger.d("HubbleLog", "HubbleDao: updateHubbleEntity")
        try {
            val key = newEntity.key
            database?.doTransaction(object : IDbTransactionCallback {
                override fun onTransaction(db: ITapDatabase): Boolean {
                    // Reads through the shared database rather than the transaction handle and
                    // merges only the first matching row.
                    val originList = getHubbleEntityByKey(key)
                    if (originList.isNullOrEmpty()) {
                        db.insert(listOf(newEntity), ITapDatabase.InsertType.TYPE_INSERT_REPLACE_ON_CONFLICT)
                        daoCheckStrategy.checkIfNeedPushData(context, heyCenter, statConfig, logger)
                        return true
                    }
                    // Single quotes are doubled so the key stays one SQL literal, e.g. a'b becomes
                    // 'a''b'; the old row is deleted and the merged one inserted.
                    db.delete("key = '" + key.replace("'", "''") + "'", HubbleEntity::class.java)
                    val hubbleEntity = originList[0]
                    hubbleEntity.apply {
                        // Counts and total times are summed, e.g. a stored dns_cnt of 3 plus an
                        // incoming 2 gives 5.
                        dns_cnt += newEntity.dns_cnt
                        dns_fail_cnt += newEntity.dns_fail_cnt
                        dns_suc_cnt += newEntity.dns_suc_cnt
                        dns_tm += newEntity.dns_tm
                        // The larger maximum wins: stored 120 and new 200 give 200.
                        if (dns_max_tm < newEntity.dns_max_tm) {
                            dns_max_tm = newEntity.dns_max_tm
                        }
                        // As in the cache, a min of 0 means no sample yet: a new 0 leaves the stored
                        // min, and a stored 0 takes the new one.
                        if (newEntity.dns_min_tm != 0L && (dns_min_tm == 0L || dns_min_tm > newEntity.dns_min_tm)) {
                            dns_min_tm = newEntity.dns_min_tm
                        }

                        connect_cnt += newEntity.connect_cnt
                        connect_fail_cnt += newEntity.connect_fail_cnt
                        connect_suc_cnt += newEntity.connect_suc_cnt
                        connect_session_cnt += newEntity.connect_session_cnt
                        connect_tm += newEntity.connect_tm
                        if (connect_max_tm < newEntity.connect_max_tm) {
                            connect_max_tm = newEntity.connect_max_tm
                        }
                        if (newEntity.connect_min_tm != 0L && (connect_min_tm == 0L || connect_min_tm > newEntity.connect_min_tm)) {
                            connect_min_tm = newEntity.connect_min_tm
                        }
                        // Bucket counts are added as they are; their thresholds are set where the
                        // entity is filled.
                        connect_300ms_cnt += newEntity.connect_300ms_cnt
                        connect_500ms_cnt += newEntity.connect_500ms_cnt
                        connect_1s_cnt += newEntity.connect_1s_cnt
                        connect_3s_cnt += newEntity.connect_3s_cnt

                        header_cnt += newEntity.header_cnt
                        header_suc_cnt += newEntity.header_suc_cnt
                        header_tm += newEntity.header_tm

                        call_cnt += newEntity.call_cnt
                        call_suc_cnt += newEntity.call_suc_cnt
                        call_tm += newEntity.call_tm
                        call_300ms_cnt += newEntity.call_300ms_cnt
                        call_500ms_cnt += newEntity.call_500ms_cnt
                        call_1s_cnt += newEntity.call_1s_cnt
                        call_3s_cnt += newEntity.call_3s_cnt
                    }
                    // The merged row is written back, and the push check runs after this write as
                    // it does after a first insert.
                    db.insert(listOf(hubbleEntity), ITapDatabase.InsertType.TYPE_INSERT_REPLACE_ON_CONFLICT)
                    daoCheckStrategy.checkIfNeedPushData(context, heyCenter, statConfig, logger)
                    return true
                }
            })
        } catch (e: Exception) {
            logger.e("HubbleLog", "HubbleDao: updateDnUnitSet sqlite error")
        }
    }

    companion object {
        const val DB_NAME: String = "hubble.db"
        const val DB_VERSION: Int = 1

        /**
         * Volatile with the double-checked lock in getDataBase, so concurrent first callers get
         * one instance, built with the logger of the first caller.
         */
        @Volatile
        private var DATABASE: HubbleDao? = null

        fun getDataBase(logger: Logger): HubbleDao? {
            if (DATABASE == null) {
                synchronized(HubbleDao::class.java) {
                    if (DATABASE == null) {
                        DATABASE = HubbleDao(logger)
                    }
                }
            }
            return DATABASE
        }

        /**
         * After close, the next getDataBase builds a new HubbleDao whose database stays null until
         * initContext runs on it.
         */
        @Throws(IOException::class)
        fun close() {
            DATABASE?.let {
                it.database?.close()
            }
            DATABASE = null
        }
    }
}
