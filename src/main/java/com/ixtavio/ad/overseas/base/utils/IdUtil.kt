/*
 * Supplies the GAID and DUID, returning empty strings when AdRegionUtil reports a GDPR region.
 * Each id is kept in a volatile field, then in an MMKV store, and is otherwise fetched from
 * IdTool. An MMKV hit is returned at once, and the first hit per id also launches one IO coroutine
 * that refreshes the stored value. Exceptions, including a missing app context, are logged and
 * leave the field as it was.
 */
package com.ixtavio.ad.overseas.base.utils

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.ixtavio.cmn.biz.ext.RegionTool
import com.ixtavio.cmn.third.id.IdTool
import com.tencent.mmkv.MMKV
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.LazyThreadSafetyMode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 获取各种ID工具类.
 */
object IdUtil {
    /**
     * If createMMKV throws, the lazy value stays uninitialized and the next access tries again.
     */
    private val mmkv: MMKV? by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        MMKVUtils.createMMKV(BizConfigWrapper.sharedpreferenceName)
    }
    /**
     * Each flag is set once and never cleared here, so the background refresh after an MMKV hit
     * runs at most once per process for each id.
     */
    private val updateGaid = AtomicBoolean(false)
    private val updateDuid = AtomicBoolean(false)
    const val TAG = "IdUtil"

    /**
     * 缓存的GAID.
     */
    @Volatile
    var gaid: String = ""

    /**
     * 获取GAID.
     *
     * @param context
     * @return 非GDPR地区返回GAID，GDPR地区返回空字符串
     */
    @JvmStatic
    fun getGAID(context: Context?): String {
       try{
           val realContext = context ?: ContextHelper.getAppContext()!!
           // The region is checked before the cache, so a cached GAID is not returned while the
           // region counts as GDPR.
           if(AdRegionUtil.isGdprRegion(RegionTool.getRegion(realContext))){
               return ""
           }

           if(!TextUtils.isEmpty(gaid)) {
               return gaid
           }

           gaid = getAndUpdateGAID(realContext) ?: ""
       } catch (e:Exception) {
           Log.e(TAG, e.stackTraceToString())
       }

        return gaid
    }

    @Synchronized
    private fun getAndUpdateGAID(context: Context, sync: Boolean = false) : String? {
        val start = System.currentTimeMillis()
        val key = "gaid"
        // An MMKV hit returns the stored value at once. A miss fetches from IdTool on the calling
        // thread while the lock is held.
        val gaid = getMMKV(key)?.also {
            if (updateGaid.compareAndSet(false, true)) {
                // The refreshed value is written only to MMKV, not to the gaid field, so callers
                // see it only after a later load reads MMKV.
                CoroutineScope(Dispatchers.IO).launch {
                    getAndUpdateGAIDIntoMMKV(context, key, sync)
                }
            }
        } ?: getAndUpdateGAIDIntoMMKV(context, key, sync)
        if (CmnLogUtils.isLogOpen()) {
            CmnLogUtils.d(TAG, "getAndUpdateGAID:${System.currentTimeMillis() - start},$gaid")
        }
        return gaid
    }

    private fun getAndUpdateGAIDIntoMMKV(context: Context, key: String, sync: Boolean = false) : String {
        // sync selects IdTool's blocking getter, and getGAIDSync passes true.
        val gaid = if (sync) {
            IdTool.getGAIDSync(context)
        } else {
            IdTool.getGAID(context)
        }

        // Empty results are not stored, so the next load with an empty field fetches from IdTool
        // again.
        if (!TextUtils.isEmpty(gaid)) {
            putMMKV(key, gaid)
        }
        return gaid
    }

    /**
     * Returns the field only, with no region check or loading, and it stays empty until a getter
     * or updateGAID has filled it.
     */
    fun getGAIDFromCache(): String {
        return gaid
    }
    /**
     * 获取GAID.
     */
    @JvmStatic
    fun getGAIDSync(context: Context?): String {
        try {
            // Unlike getGAID, the cache is read before the region check, so a cached value is
            // returned even in a GDPR region.
            if (!TextUtils.isEmpty(gaid)) {
                return gaid
            }
            val realContext = context ?: ContextHelper.getAppContext()!!
            if (AdRegionUtil.isGdprRegion(RegionTool.getRegion(realContext))) {
                return ""
            }
            if (!TextUtils.isEmpty(gaid)) {
                return gaid
            }
            gaid = getAndUpdateGAID(realContext, true) ?: ""
        }catch (e: Exception) {
            Log.e(TAG, e.stackTraceToString())
        }
        return gaid
    }

    @Volatile
    var duid: String = ""

    /**
     * 获取DUID.
     *
     * @param context
     * @return 非GDPR地区返回DUID，GDPR地区返回空字符串
     */
    @JvmStatic
    fun getDUID(context: Context?): String {

        try {
            val realContext = context ?: ContextHelper.getAppContext()!!
            if (AdRegionUtil.isGdprRegion(RegionTool.getRegion(realContext))) {
                return ""
            }

        if(!TextUtils.isEmpty(duid)) {
            return duid
        }

            duid = getAndUpdateDUID(realContext) ?: ""
        } catch (e:Exception) {
            Log.e(TAG, e.stackTraceToString())
        }
        return duid
    }

    @Synchronized
    private fun getAndUpdateDUID(context: Context) : String? {
        val start = System.currentTimeMillis()
        val key = "duid"
        // This follows the same pattern as the GAID load, with updateDuid guarding the single
        // background refresh.
        val duid = getMMKV(key)?.also {
            if(updateDuid.compareAndSet(false, true)) {
                CoroutineScope(Dispatchers.IO).launch {
                    getAndUpdateDUIDIntoMMKV(context, key)
                }
            }
        } ?: getAndUpdateDUIDIntoMMKV(context, key)
        if(CmnLogUtils.isLogOpen()) {
            CmnLogUtils.d(TAG, "getAndUpdateDUID:${System.currentTimeMillis() - start},$duid")
        }
        return duid
    }

    private fun getAndUpdateDUIDIntoMMKV(context: Context, key: String) : String {
        // 获取duid
        val duid = IdTool.getDUID(context)
        if (!TextUtils.isEmpty(duid)) {
            putMMKV(key, duid)
        }
        return duid
    }

    fun getDUIDFromCache(): String {
        return duid
    }

    private fun getMMKV(key: String) : String? {
        return mmkv?.getString(key, null)
    }

    private fun putMMKV(key: String, value: String) {
        mmkv?.putString(key, value)
    }

    /**
     * 更新OpenId.
     */
    @JvmStatic
    fun updateOpenId(context: Context?) {
        try {
            if (AdRegionUtil.isGdprRegion(RegionTool.getRegion(context))) {
                return
            }
            IdTool.updateOpenId(context)
            // The DUID is read straight from IdTool after updateOpenId, without reading or writing
            // MMKV.
            duid = IdTool.getDUID(context) ?: ""
        } catch (e:Exception) {
            Log.e(TAG, e.stackTraceToString())
        }
    }
    /**
     * 更新GAID
     */
    @JvmStatic
    fun updateGAID(context: Context?) {
        try {
            val realContext = context ?: ContextHelper.getAppContext()!!
            val region = RegionTool.getRegion(realContext)
            if (AdRegionUtil.isGdprRegion(region)) {
                return
            }

            IdTool.updateGAID(realContext)
            // If MMKV already holds a GAID, that stored value lands in the field rather than one
            // fetched after IdTool.updateGAID.
            gaid = getAndUpdateGAID(realContext) ?: ""
        } catch (e: Exception) {
            Log.e(TAG, e.stackTraceToString())
        }
    }
}
