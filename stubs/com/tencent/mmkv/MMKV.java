// Stand-in for MMKV (com.tencent.mmkv), a key-value store built on a native library. Each store
// is kept in SharedPreferences under the store's id.
package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;

public final class MMKV {
    private static volatile Context sContext;

    private final SharedPreferences prefs;

    private MMKV(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /**
     * Returns the root directory of the stores.
     */
    public static String initialize(Context context) {
        Context app = context.getApplicationContext();
        sContext = app != null ? app : context;
        // This is the SharedPreferences folder, whereas MMKV itself returns its own mmkv folder
        // under files.
        return sContext.getFilesDir().getParent() + "/shared_prefs";
    }

    /**
     * This store writes no log, so the level changes nothing.
     */
    public static void setLogLevel(MMKVLogLevel level) {
    }

    /**
     * The store with this id; throws IllegalStateException before initialize.
     */
    public static MMKV mmkvWithID(String mmapID) {
        Context context = sContext;
        if (context == null) {
            throw new IllegalStateException("mmkvWithID called before initialize");
        }
        return new MMKV(context.getSharedPreferences("mmkv_" + mmapID, Context.MODE_PRIVATE));
    }

    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public boolean putString(String key, String value) {
        return prefs.edit().putString(key, value).commit();
    }
}
