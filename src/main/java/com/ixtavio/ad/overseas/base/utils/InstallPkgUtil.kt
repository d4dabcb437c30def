/*
 * Answers whether a package is installed and reads its version name and code, keeping version info
 * per package name in a concurrent map.
 */
package com.ixtavio.ad.overseas.base.utils

import android.text.TextUtils
import com.ixtavio.cmn.an.syssvc.pkg.PkgMgrTool
import java.util.concurrent.ConcurrentHashMap

object InstallPkgUtil {

    fun getTag(): String {
        return tag
    }

    private val tag = "InstallPkgUtil"

    private val installedAppInfo = ConcurrentHashMap<String, PkgInfo>()

    @JvmStatic
    fun hasPkgInstalled(pkgName: String?): Boolean {
        // Null or empty names return false without querying PkgMgrTool, and installation status is
        // not cached.
        if (TextUtils.isEmpty(pkgName)) {
            return false
        }
        return PkgMgrTool.hasPkgInstalled(ContextHelper.getAppContext(), pkgName ?: "")
    }
    @JvmStatic
    fun getPkgInfo(pkgName :String?): PkgInfo? {

        try {
            if(TextUtils.isEmpty(pkgName)) {
               return null
            }

            val pkgInfo = installedAppInfo[pkgName ?: ""]

            // Cached entries are never removed here, so a package updated after its first lookup
            // keeps reporting the old version.
            if(pkgInfo != null) {
                return pkgInfo
            }

            val packageInfo = PkgMgrTool.getPackageManager(ContextHelper.getAppContext())?.getPackageInfo(pkgName ?:"", 0)

            packageInfo?.let{
                val newInf = PkgInfo(it.versionName ?: "", it.versionCode)
                installedAppInfo[pkgName ?:""] = newInf
                return newInf
            }
        } catch (e:Exception) {

            // Any exception from the lookup is logged, and the method returns null, as it does for
            // an empty name.
            CmnLogUtils.w(tag, "", e)
        }
        return null
    }

    data class PkgInfo(var verName: String?, var verCode:Int)
}
