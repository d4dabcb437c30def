/*
 * Checks, merges and forwards gslb commands from cloud config to the HttpDns component's handler.
 * setCloudConfigCtrl subscribes once to the GslbUpdate stream, and each list it emits goes through
 * handleGslbCmd, which runs checkList, then mergeList, then sends each url and value pair
 * asynchronously.
 */
package com.heytap.okhttp.extension.gslbconfig

import com.heytap.common.iinterface.HttpDns
import com.heytap.httpdns.HttpDnsCore
import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.nearx.taphttp.core.HeyCenter
import java.util.concurrent.CopyOnWriteArrayList

class GslbLogic {

	@Volatile
	private var hasInit = false

	fun setCloudConfigCtrl(cloudConfigCtrl: CloudConfigCtrl, heyCenter: HeyCenter) {
		if (!hasInit) {
			synchronized(this) {
				// The second check under the lock lets only the first caller subscribe; later
				// calls, even with another ctrl or heyCenter, do nothing.
				if (hasInit) return
				hasInit = true
			}

			cloudConfigCtrl.create(GslbUpdate::class.java).glsbOb.subscribe {
				handleGslbCmd(it, heyCenter)
			}
		}
	}

	fun handleGslbCmd(list: List<GslbEntity>, heyCenter: HeyCenter) {
		mergeList(checkList(list)).forEach { gslbEntity ->
			(heyCenter.getComponent(HttpDns::class.java) as HttpDnsCore?)?.glsbHandler?.handleCommandAsync(
				gslbEntity.url, gslbEntity.gslbValue)
		}
	}

	fun mergeList(list: List<GslbEntity>): List<GslbEntity> {
		val result = CopyOnWriteArrayList<GslbEntity>()
		list.forEach { gslbEntity ->
			if (result.size == 0) {
				result.add(gslbEntity)
				return@forEach
			}
			// entries with the same url are joined into one, separated by ";"
			val item = result.firstOrNull { gslbEntity.url == it.url }
			if (item != null) {
				// The value is appended to the first entry with that url, so (u,"1,2") then
				// (u,"3") gives (u,"1,2;3").
				item.gslbValue += ";" + gslbEntity.gslbValue
			} else {
				result.add(gslbEntity)
			}
		}
		return result
	}

	fun checkList(list: List<GslbEntity>): List<GslbEntity> {
		val result = arrayListOf<GslbEntity>()
		list.forEach { gslbEntity ->
			try {
				// Each ";" part must be a "," list of longs: "1,2;3" passes, while "1,a" or an
				// empty value throws and the entity is dropped.
				gslbEntity.gslbValue.split(";").forEach { fullItem ->
					fullItem.split(",").forEach { item ->
						item.toLong()
					}
				}
				result.add(gslbEntity)
			} catch (e: Exception) {
				e.printStackTrace()
			}
		}
		return result
	}
}
