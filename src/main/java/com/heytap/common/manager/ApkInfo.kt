/*
 * Reports the host app's and device's identity through IApkInfo: package name, version name and
 * code, ROM version from a system property, SDK level, model and brand. Version name and code are
 * read from PackageManager on first access and then cached by lazy delegates. The debuggable flag
 * is cached in a field on its first call. Package lookups log failures to the optional logger and
 * return defaults ("0", 0, false) instead of throwing.
 */
package com.heytap.common.manager

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build
import com.heytap.common.Logger
import com.heytap.common.iinterface.IApkInfo
import com.heytap.common.util.SystemProperty

class ApkInfo(val context: Context,val logger: Logger? = null) : IApkInfo{

    /**
     * -1 means not yet computed; isAppDebuggable replaces it with 0 or 1.
     */
    private var sDebugable = -1
    private val TAG = "Util"

    private val OBRAND_ROM_VERSION = "ro.build_bak.display.id"

    /**
     * The exception is caught inside the lazy block, so a fallback "0" is cached as well and never
     * retried.
     */
    private val versionNameLazy: Lazy<String> = lazy {
        val packageManager = context.packageManager
        runCatching {
            packageManager.getPackageInfo(context.packageName, 0).versionName
        }.getOrDefault("0")
    }

    /**
     * On failure versionCode stays 0, and that 0 is cached for later calls.
     */
    private val versionCodeLazy: Lazy<Int> = lazy {
        var versionCode = 0
        runCatching {
            versionCode = context.packageManager.getPackageInfo(context.packageName, 0).versionCode
        }.onFailure {
            logger?.e(TAG, "getVersionCode--Exception")
        }
        versionCode
    }

    override fun packageName() = getPackageName()

    override fun appVersion() =  getVersionName()

    override fun versionCode() = getVersionCode()

    override fun romVersion() = getRomVersion()

    override fun androidVersion() = Build.VERSION.SDK_INT

    override fun model() = Build.MODEL

    override fun brand() = Build.BRAND

    fun getRomVersion() = SystemProperty.get(OBRAND_ROM_VERSION, "")


    fun getVersionCode() = versionCodeLazy.value

    fun getVersionName() = versionNameLazy.value

    /**
     * The match is case-sensitive: "1.2-beta" returns true, "1.2-Beta" false.
     */
    fun isBetaOrAlphaVersion(): Boolean {
        with(getVersionName()) {
            return contains("beta") || contains("alpha") || contains("test")
        }
    }

    fun getPackageName(): String {
        return runCatching {
            context.packageManager.getPackageInfo(context.packageName, 0).packageName
        }.onFailure {
            logger?.e(TAG, "getPackageName:$it")
        }.getOrDefault("0")
    }

    fun getAppCode(): Int {
        val packageName: String = context.packageName
        return runCatching {
            val applicationInfo = context.packageManager.getApplicationInfo(
                packageName,
                PackageManager.GET_META_DATA
            )
            // A missing "AppCode" key makes getInt return 0; a null metaData throws and also ends
            // in 0.
            applicationInfo.metaData.getInt("AppCode")
        }.onFailure {
            logger?.e(TAG, "getPackageName:$it")
        }.getOrDefault(0)
    }

     fun isExistPackage(pkgName: String): Boolean {
        return runCatching {
            // Any exception from this lookup, not only NameNotFoundException, makes the result
            // false.
            context.packageManager.getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES)
            true
        }.onFailure {
            logger?.e(TAG, "isExistPackage NameNotFoundException")
        }.getOrDefault(false)
    }

     fun isAppDebuggable(): Boolean {
        if (sDebugable == -1) {
            // A null applicationInfo counts as flags 0, so the app is reported as not debuggable.
            sDebugable = when ((context.applicationInfo?.flags
                ?: 0) and ApplicationInfo.FLAG_DEBUGGABLE) {
                0 -> 0
                else -> 1
            }
        }
        return sDebugable != 0
    }

}
