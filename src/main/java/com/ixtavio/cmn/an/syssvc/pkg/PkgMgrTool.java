/*
 * Thin checks over PackageManager. Each method returns false rather than throwing when the context
 * is null, and the package checks also return false for a missing package name.
 */
package com.ixtavio.cmn.an.syssvc.pkg;

import android.content.Context;
import android.content.pm.PackageManager;

public final class PkgMgrTool {

    private PkgMgrTool() {
    }

    public static PackageManager getPackageManager(Context context) {
        return context == null ? null : context.getPackageManager();
    }

    public static boolean hasPkgInstalled(Context context, String pkgName) {
        PackageManager pm = getPackageManager(context);
        // An empty package name is rejected before the lookup, so it reads as not installed.
        if (pm == null || pkgName == null || pkgName.isEmpty()) {
            return false;
        }
        try {
            // Flag 0 asks for no extra package data; only whether the lookup throws matters. A
            // package hidden by package visibility rules also reads as not installed.
            pm.getPackageInfo(pkgName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Whether the package holds the permission.
     */
    public static boolean checkPermission(Context context, String permission, String pkgName) {
        PackageManager pm = getPackageManager(context);
        return pm != null && pkgName != null
                && pm.checkPermission(permission, pkgName) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Whether the calling process, or this one, holds the permission.
     */
    public static boolean checkCallingOrSelfPermission(Context context, String permission) {
        return context != null
                && context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
