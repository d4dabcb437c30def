/*
 * Serialises any object to JSON through one shared Gson instance.
 */
package com.ixtavio.ad.overseas.base.ktext

import com.google.gson.Gson

private val gson = Gson()

fun Any.toJson(): String = gson.toJson(this)
