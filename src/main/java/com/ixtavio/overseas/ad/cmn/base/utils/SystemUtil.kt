package com.ixtavio.overseas.ad.cmn.base.utils

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process

object SystemUtil {

    /**
     * The name of this process, or null when it cannot be found.
     */
    @JvmStatic
    fun getProcessName(context: Context?): String? {
        // From API 28 the name comes without a context or a process list.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName()
        }
        // With no context or no ActivityManager the name is unknown.
        val am = context?.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: return null
        val pid = Process.myPid()
        // The list can be null, or lack this pid; either gives null.
        return am.runningAppProcesses?.firstOrNull { it.pid == pid }?.processName
    }

    /**
     * The main process is named as the package; an unknown name counts as the main process.
     */
    @JvmStatic
    fun isMainProcess(context: Context?, processName: String?): Boolean {
        // Null or empty name, or a null context, counts as main. For package "a.b", the process
        // "a.b:push" is not main.
        return processName.isNullOrEmpty() || context == null || processName == context.packageName
    }
}
