/*
 * Reads and writes single Int or String values, and wipes whole files, in private
 * SharedPreferences files named by the caller. Each call looks the file up by name again. Every
 * write commits synchronously before it returns.
 */
package com.heytap.common.util

import android.annotation.SuppressLint
import android.content.Context

object SpUtil {
    @SuppressLint("ApplySharedPref")
    fun save(ctx: Context, name: String, key: String, value: Int) {
        val sp = ctx.getSharedPreferences(name, Context.MODE_PRIVATE)
        val editor = sp.edit()
        editor.putInt(key, value)
        // commit() blocks until the change is written, and its Boolean result is dropped; the
        // ApplySharedPref lint check that flags this is suppressed above.
        editor.commit()
    }

    operator fun get(ctx: Context, name: String, key: String): Int {
        val sp = ctx.getSharedPreferences(name, Context.MODE_PRIVATE)
        // A missing key yields -1, so a stored -1 cannot be told apart from a key that was never
        // saved.
        return sp.getInt(key, -1)
    }

    @SuppressLint("ApplySharedPref")
    fun save(ctx: Context, name: String, key: String, value: String) {
        val sp = ctx.getSharedPreferences(name, Context.MODE_PRIVATE)
        val editor = sp.edit()
        editor.putString(key, value)
        editor.commit()
    }

    fun getString(ctx: Context, name: String, key: String, defValue: String): String? {
        val sp = ctx.getSharedPreferences(name, Context.MODE_PRIVATE)
        return sp.getString(key, defValue)
    }

    @SuppressLint("ApplySharedPref")
    fun clear(ctx: Context, name: String) {
        val sp = ctx.getSharedPreferences(name, Context.MODE_PRIVATE)
        val editor = sp.edit()
        editor.clear()
        editor.commit()
    }
}
