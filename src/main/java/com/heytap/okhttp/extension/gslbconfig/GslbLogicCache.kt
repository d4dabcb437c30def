/*
 * Gives one GslbLogic per non-blank productId, reused while it stays reachable.
 */
package com.heytap.okhttp.extension.gslbconfig

import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

object GslbLogicCache {

	private val cache: ConcurrentHashMap<String, WeakReference<GslbLogic>> by lazy {
		ConcurrentHashMap<String, WeakReference<GslbLogic>>()
	}

	fun get(productId: String): GslbLogic {
		if (productId.isBlank()) {
			throw IllegalArgumentException("productId can not be blank!")
		}
		// Entries are weak, so once a GslbLogic is garbage collected a new one is built, and it
		// subscribes again when next set up.
		var gslbLogic = cache[productId]?.get()
		if (gslbLogic == null) {
			gslbLogic = GslbLogic()
			cache[productId] = WeakReference(gslbLogic)
		}
		return gslbLogic
	}


}
