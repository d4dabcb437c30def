/*
 * Converts JSON text to a flat string map and a string map back to a JSONObject. Failures in
 * either direction are logged and return null, so callers must check for null.
 */
package com.ixtavio.ad.st.utils;

import com.ixtavio.cmn.an.logan.LogTool;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class CommonUtils {
    /**
     * Empty input or text that is not a JSON object gives null, while "{}" gives an empty map.
     */
    public static Map<String, String> parseStringToMap(String in) {
        Map<String, String> map = null;
        if (!Utils.isEmpty(in)) {
            try {
                map = jsonToMap(new JSONObject(in));
            } catch (JSONException e) {
                LogTool.w("CommonUtils", "", e);
            }
        }
        return map;
    }

    private static Map<String, String> jsonToMap(JSONObject json) {
        Iterator<String> nameItr = json.keys();
        Map<String, String> map = new HashMap<String, String>();
        String key;
        while (nameItr.hasNext()) {
            key = nameItr.next();
            // Keys holding JSON null are left out, not stored as null values.
            if (json.has(key) && !json.isNull(key)) {
                try {
                    // A value that getString rejects is logged and skipped, so the other keys
                    // still go in.
                    map.put(key, json.getString(key));
                } catch (JSONException e) {
                            LogTool.w("CommonUtils", "", e);
                }
            }
        }
        return map;
    }

    /**
     * Map转换为Json
     */
    public static JSONObject mapToJson(Map<String, String> deviceParams) {
        // Null in gives null out, and so does a constructor failure.
        JSONObject json = null;
        if (deviceParams != null) {
            try {
                json = new JSONObject(deviceParams);
            } catch (Exception e1) {
                LogTool.w("CommonUtils", "", e1);
            }
        }
        return json;
    }
}
