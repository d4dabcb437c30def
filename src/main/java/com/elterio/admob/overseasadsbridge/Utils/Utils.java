/*
 * Static helpers that open a URL in one fixed browser activity, keep brand, region, order type,
 * position id and active time in private SharedPreferences, convert dp to pixels and read the
 * device region from system properties. Brand has its own file with null checks and a default,
 * while the other keys share a second file. Getters return defaults when nothing is stored, so no
 * call order is needed.
 */
package com.elterio.admob.overseasadsbridge.Utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.SystemProperties;
import android.text.TextUtils;

import com.ixtavio.cmn.an.crypt.Base64Constants;
import com.ixtavio.cmn.an.dvcinfo.OSBuildTool;
import com.ixtavio.cmn.an.logan.LogTool;

import java.util.ArrayList;
import java.util.List;

public final class Utils {
    private static final String TAG = "DemoUtils";
    private static final String SHARE_FILE_NAME = "";
    private static final String KEY_REGION = "region";
    private static final String KEY_BRAND = "brand";
    private static final String KEY_ORDER_TYPE_PREFERRED = "orderTypePreferred";
    private static final String KEY_POSID = "posId";
    private static final String KEY_ACTIVE_TIME = "activeTime";
    private static final String BRAND = "brand";
    private static final String DEFAULT_BRAND = "OPOS";
    private static final String SP_FILE_NAME = "com.ixtavio.overseas.addemo.prefs";

    public Utils() {
    }

    public static void showWebPageByBrowser(Context context, String url) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri uri = Uri.parse(url);
            intent.setData(uri);
            // With an explicit class name the URL opens there or nowhere; a missing activity or
            // null url throws, and the exception is only logged.
            intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
            // NEW_TASK lets this start from a non-Activity context such as the application
            // context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtil.w(TAG, "showWebPageByBrowser", e);
        }
    }

    /**
     * Builds a fresh list of thirteen entries on every call, so callers may change it safely.
     */
    public static List<String> getTestDevices() {
        List<String> devices = new ArrayList<>();
        devices.add("");
        devices.add("");
        devices.add("");
        devices.add("");
        devices.add("");
        devices.add("");
        devices.add("");
        devices.add("");
        devices.add("");
        devices.add("");
        devices.add("");
        devices.add("");
        devices.add("");

        return devices;
    }

    /**
     * Returns DEFAULT_BRAND when context is null, nothing is stored, or reading throws; the chosen
     * value is logged.
     */
    public static String getBrand(Context context) {
        String brand = DEFAULT_BRAND;

        try {
            if (context != null) {
                SharedPreferences sp = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
                brand = sp.getString(KEY_BRAND, DEFAULT_BRAND);
            }
        } catch (Exception e) {
            LogUtil.w(TAG, "", e);
        }

        LogUtil.d(TAG, "getBrand=" + brand);
        return brand;
    }

    public static void setBrand(Context context, String brand) {
        try {
            // Null context or brand returns without writing, keeping any stored brand.
            if (context == null || brand == null) {
                return;
            }

            LogUtil.d(TAG, "setBrand=" + brand);
            SharedPreferences sharedPreferences = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(KEY_BRAND, brand);
            // apply updates memory at once, so a following getBrand sees the value, and writes to
            // disk in the background.
            editor.apply();
        } catch (Exception e) {
            LogUtil.w(TAG, "", e);
        }

    }

    /**
     * This and the accessors below lack null checks, so a null context throws
     * NullPointerException; a null region removes the key.
     */
    public static void setRegion(Context context, String region) {
        SharedPreferences sharedPreferences = getSharePreferences(context);
        sharedPreferences.edit().putString(KEY_REGION, region).apply();
    }

    public static void setOrderTypePreferred(Context context, int orderTypePreferred) {
        SharedPreferences sharedPreferences = getSharePreferences(context);
        sharedPreferences.edit().putInt(KEY_ORDER_TYPE_PREFERRED, orderTypePreferred).apply();
    }

    public static int getOrderTypePreferred(Context context) {
        SharedPreferences sharedPreferences = getSharePreferences(context);
        return sharedPreferences.getInt(KEY_ORDER_TYPE_PREFERRED, 0);
    }

    public static void setPosId(Context context, String posId) {
        SharedPreferences sharedPreferences = getSharePreferences(context);
        sharedPreferences.edit().putString(KEY_POSID, posId).apply();
    }

    /**
     * Returns the string "1" when no position id is stored.
     */
    public static String getPosId(Context context) {
        SharedPreferences sharedPreferences = getSharePreferences(context);
        return sharedPreferences.getString(KEY_POSID, "1");
    }

    public static void setActiveTime(Context context, long activeTime) {
        SharedPreferences sharedPreferences = getSharePreferences(context);
        sharedPreferences.edit().putLong(KEY_ACTIVE_TIME, activeTime).apply();
    }

    public static long getActiveTime(Context context) {
        SharedPreferences sharedPreferences = getSharePreferences(context);
        return sharedPreferences.getLong(KEY_ACTIVE_TIME, 0L);
    }

    /**
     * Opens SHARE_FILE_NAME, a different file from SP_FILE_NAME, so these values are not visible
     * to getBrand.
     */
    private static SharedPreferences getSharePreferences(Context context) {
        return context.getSharedPreferences(SHARE_FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Truncates toward zero: 10 dp at density 2.75 is 27.5 and returns 27.
     */
    public static int dp2px(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density);
    }

    /**
     * Reads up to two system properties and returns the first non-empty one, else an empty string,
     * never null; a failed read is logged and counts as empty.
     */
    public static String getRegion() {
        String region = "";
        // The first property is read only on API level 30 and above; older releases always reach
        // the fallback.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            try {
                LogTool.d("OSPropertyTool", "getRegion persist.sys.oplus.region");
                region = SystemProperties.get("persist.sys.oplus.region", "");
            } catch (Exception exception) {
                LogTool.d("OSPropertyTool", "getRegion", exception);
            }
        }
        if (TextUtils.isEmpty(region)) {
            try {
                String brand = OSBuildTool.getBrand();
                // The trimmed device brand is compared, ignoring case, with Base64Constants.p; a
                // null or empty brand goes to else.
                if (!TextUtils.isEmpty(brand) && brand.trim().equalsIgnoreCase(Base64Constants.p)) {
                    LogTool.d("OSPropertyTool", "getRegion persist.sys.oem.region");
                    region = SystemProperties.get("persist.sys.oem.region", "");
                } else {
                    // The property name is built at run time with Base64Constants.o between fixed
                    // parts.
                    region = SystemProperties.get("persist.sys." + Base64Constants.o + ".region", "");
                    LogTool.d("OSPropertyTool", "getRegion persist.sys.oppo.region");
                }
            } catch (Exception exception) {
                LogTool.d("OSPropertyTool", "getRegion", exception);
            }
        }
        return region != null ? region : "";
    }
}
