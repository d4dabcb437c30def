/*
 * Parses GSLB command headers that come with a request URL, runs the resulting versioned commands
 * on the IO executor, and stores per-host and global command versions plus a per-host
 * forced-local-DNS flag in shared preferences. handleCommandAsync turns the URL into a host, drops
 * the call if that host already has a batch queued or running, and queues handleCommandLocked.
 * handleCommandLocked seeds a GslbMachine with the stored versions, then runs its global commands
 * before its host commands. Each applied command saves its version, and getVersionForHeader
 * reports the stored versions back in request headers.
 */
package com.heytap.httpdns.command

import android.content.SharedPreferences
import com.heytap.common.bean.DnsType
import com.heytap.common.util.default
import com.heytap.common.util.timeMillis
import com.heytap.httpdns.HttpDnsCore
import java.net.URL
import java.util.concurrent.ConcurrentHashMap

class GslbHandler(val httpDnsCore: HttpDnsCore) {
    private val deviceResource = httpDnsCore.deviceResource
    private val log = deviceResource.logger
    private val executor = deviceResource.ioExecutor
    /**
     * Maps a host to the raw header of the batch queued or running for it, so each host has at
     * most one batch in flight.
     */
    private val pendingCmdMap = ConcurrentHashMap<String, String>()
    private val spConfig = deviceResource.spConfig
    /**
     * Global commands from different hosts' tasks can run at the same time on the executor, so
     * this lock runs them one at a time.
     */
    private val GLOBAL_CMD_LOCK = Any()

    companion object {
        private const val TAG = "Glsb Command Handler"
        private const val CMD_DELEMITER = ";"
        private const val CMD_VERSION_DELEMITER = ","

        val KEY_GSLB_CMD_VER_GLOBAL_EXEC_TIME = "gslb_cmd_ver_global_exec_time"

        val KEY_GSLB_CMD_VER_GLOBAL = "gslb_cmd_ver_global"
        // Used as a prefix, with the host name appended to form each host's version key.
        val KEY_GSLB_CMD_VER_HOST = "gslb_cmd_ver_host_"

        internal const val CMD_RESET_DN_UNIT_SET_1 = 1
        internal const val CMD_FORCE_LOCAL_DNS_2 = 2
        internal const val CMD_RESET_IP_LIST_3 = 3
        internal const val CMD_DIRECT_DN_UNIT_SET_4 = 4
        internal const val CMD_RESET_DN_LIST_5 = 5
        internal const val CMD_RESUME_HTTP_DNS_6 = 6

        // Used only in log lines; unknown codes print as their number.
        private fun cmdToString(cmd: Int) = when (cmd) {
            CMD_RESET_DN_UNIT_SET_1 -> "CMD_RESET_DN_UNIT_SET_1"
            CMD_FORCE_LOCAL_DNS_2 -> "CMD_FORCE_LOCAL_DNS_2"
            CMD_RESET_IP_LIST_3 -> "CMD_RESET_IP_LIST_3"
            CMD_DIRECT_DN_UNIT_SET_4 -> "CMD_DIRECT_DN_UNIT_SET_4"
            CMD_RESET_DN_LIST_5 -> "CMD_RESET_DN_LIST_5"
            CMD_RESUME_HTTP_DNS_6 -> "CMD_RESUME_HTTP_DNS_6"
            else -> "$cmd"
        }
    }

    /**
     * 异步处理命令
     */
    fun handleCommandAsync(urlStr: String?, headerValue: String) {
        if (urlStr == null || urlStr.isEmpty()) {
            return
        }
        val url = if (urlStr.startsWith("https://") || urlStr.startsWith("http://")) {
            URL(urlStr)
        } else {
            URL("https://$urlStr")
        }

        val host = url.host ?: ""

        val cmdArr = headerValue.split(CMD_DELEMITER)
        if (cmdArr.isNullOrEmpty() || host.isEmpty()) {
            log.d(TAG, "gslb headerValue or host is null or empty ")
            return
        }

        // Fast path only: two calls can both pass this check, so putIfAbsent inside the task
        // decides which one runs.
        if (pendingCmdMap.containsKey(host)) {
            val raceCmd = pendingCmdMap[host]
            // ignore the new command as a same cmd is running
            log.d(TAG, "$host gslb cmd:$raceCmd is running")
            return
        }
        executor.execute {
            // putIfAbsent returns the previous value, so null means this task claimed the host;
            // otherwise the task does nothing.
            if (pendingCmdMap.putIfAbsent(host, headerValue).isNullOrEmpty()) {
                try {
                    handleCommandLocked(url, cmdArr)
                } finally {
                    // removed even if handling throws, so later commands for this host still run
                    pendingCmdMap.remove(host)
                }
            }
        }
    }

    private fun handleCommandLocked(url: URL?, gslbCommands: List<String>) {
        val host = url?.host ?: ""
        val forceLocalDns = spConfig.getBoolean("gslb_force_local_dns_$host", false)
        log.d(TAG, "origin commands is $gslbCommands")
        log.d(
            TAG,
            "forceLocalDns status: $forceLocalDns, hostVersion:${hostVersion(host)}, global version:${globalVersion()}"
        )
        val gslbMachine = GslbMachine(
            hostVersion(host),
            globalVersion(),
            host,
            !forceLocalDns
        )

        // each command is "cmd,version[,args...]"
        val commands = gslbCommands.mapNotNull {
            // Example: "3,12,a" gives CommandInfo(3, 12, ["a"]), and "5,7," drops the trailing
            // empty segment, giving empty args. A segment with fewer than two parts is skipped,
            // but a non-numeric cmd or version throws NumberFormatException out of the task.
            val segs = it.split(CMD_VERSION_DELEMITER.toRegex()).dropLastWhile { seg -> seg.isEmpty() }
            if (segs.size >= 2) {
                CommandInfo(segs[0].toInt(), segs[1].toLong(), segs.subList(2, segs.size))
            } else {
                null
            }
        }.sortedBy { it.version }
        for (command in commands) {
            gslbMachine.addCmdByUniq(command)
        }
        val globalCommands = gslbMachine.globalCommands
        log.d(TAG, "available global commands is $globalCommands")
        // Global commands run first, so any white list reload by command 5 is done before
        // processHostCmd checks inWhiteList.
        for (globalCommand in globalCommands) {
            processGlobalCommand(host, globalCommand)
        }
        val hostCommands = gslbMachine.commands
        log.d(TAG, "available host commands is $hostCommands")
        for (hostCommand in hostCommands) {
            processHostCmd(host, hostCommand)
        }
    }

    fun getVersionForHeader(host: String): Map<String, String> {
        val tapGslb = mutableMapOf<String, String>()
        // Both versions read as 0 until set, so a new host sends "0,0".
        tapGslb["TAP-GSLB"] = "${hostVersion(host)},${globalVersion()}"
        val forceLocalDns =
            spConfig.getBoolean("gslb_force_local_dns_$host", false)
        if (forceLocalDns) {
            tapGslb["LOCAL-DNS"] = "1"
        }

        return tapGslb
    }

    fun globalVersion() = spConfig.getLong(KEY_GSLB_CMD_VER_GLOBAL, 0L)

    fun hostVersion(host: String) = spConfig.getLong("$KEY_GSLB_CMD_VER_HOST$host", 0L)

    /**
     * Writes through apply(), so the value is saved in the background; the no-argument
     * globalVersion() reads it back.
     */
    fun SharedPreferences.globalVersion(newVersion: Long) {
        edit().putLong(KEY_GSLB_CMD_VER_GLOBAL, newVersion).apply()
    }

    fun SharedPreferences.hostVersion(host: String, newVersion: Long) {
        edit().putLong("$KEY_GSLB_CMD_VER_HOST$host", newVersion).apply()
    }

    /**
     * Resets to 0 instead of removing the key, which reads the same as an unset version.
     */
    fun clearGlobalVersion() =
        spConfig.edit().putLong(KEY_GSLB_CMD_VER_GLOBAL, 0L).apply()

    fun clearHostVersion(host: String) =
        spConfig.edit().putLong(KEY_GSLB_CMD_VER_HOST + host, 0L).apply()

    private fun processGlobalCommand(host: String, cmd: CommandInfo) {
        log.d(TAG, "execute Global Command:${cmdToString(cmd.cmd)} info:$cmd")
        // lock for cmd
        synchronized(GLOBAL_CMD_LOCK) {
            when (cmd.cmd) {
                CMD_RESET_DN_LIST_5 ->
                    // reload the whiteList and update the local version
                    if (httpDnsCore.refreshWhiteList(true, true)) spConfig.globalVersion(cmd.version)
            }
        }
    }

    private fun processHostCmd(host: String, cmdForExec: CommandInfo) {
        // For hosts outside the white list, no host command runs and no host version changes.
        if (!httpDnsCore.inWhiteList(host)) {
            // do not process the host cmd without whiteList.
            log.d(TAG, "ignore host cmd by not in the white list")
            return
        }
        log.d(TAG, "will execute host cmd:${cmdToString(cmdForExec.cmd)} info:$cmdForExec")
        when (cmdForExec.cmd) {
            CMD_RESET_DN_UNIT_SET_1 ->
                // force refreshDnUnitSet and update host's local version
                if (httpDnsCore.refreshDnUnitSet(host, true)) spConfig.hostVersion(host, cmdForExec.version)
            // Commands 2 and 6 set and clear the flag and always save the version;
            // handleCommandLocked and getVersionForHeader read this flag.
            CMD_FORCE_LOCAL_DNS_2 -> {
                // set host's forceLocalDns
                spConfig.edit().putBoolean("gslb_force_local_dns_$host", true).apply()
                spConfig.hostVersion(host, cmdForExec.version)
            }
            CMD_RESET_IP_LIST_3 ->
                // reload host's ip-list and update host's local version
                if (httpDnsCore.updateDnsList(host, true)) spConfig.hostVersion(host, cmdForExec.version)
            CMD_DIRECT_DN_UNIT_SET_4 -> {
                // set host's dn-unit-set directly for one hour and update host's local version
                if (cmdForExec.args?.size.default() >= 3) {
                    if (httpDnsCore.saveDnUnitSet(
                            host, cmdForExec.args!![0].default(), timeMillis() + 3600000L,
                            DnsType.TYPE_HTTP.value().toString(), true
                        )
                    ) {
                        spConfig.hostVersion(host, cmdForExec.version)
                    }
                }
            }
            CMD_RESUME_HTTP_DNS_6 -> {
                spConfig.edit().putBoolean("gslb_force_local_dns_$host", false).apply()
                spConfig.hostVersion(host, cmdForExec.version)
            }
        }
    }
}
