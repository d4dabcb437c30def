package com.ixtavio.cmn.third.id;

import android.content.Context;

import com.ixtavio.cmn.an.tp.ThreadPoolTool;

import java.lang.reflect.Method;

/**
 * Device ids. The advertising id (GAID) comes from Google Play services' AdvertisingIdClient when
 * the app carries it; the vendor OpenID (DUID) service does not exist on this system, so the DUID
 * is empty.
 */
public final class IdTool {

    /**
     * Volatile so a GAID written by the background refresh is seen by every caller.
     */
    private static volatile String sGaid = "";

    private IdTool() {
    }

    /**
     * The last known GAID; starts a refresh in the background when none is known yet.
     */
    public static String getGAID(Context context) {
        // The first call returns "" while the refresh runs. Every call made while no GAID is known
        // starts another refresh.
        if (sGaid.isEmpty() && context != null) {
            // The application context goes to the task so it holds no Activity.
            final Context appContext = context.getApplicationContext();
            ThreadPoolTool.executeIOTask(() -> updateGAID(appContext));
        }
        return sGaid;
    }

    /**
     * Fetches the GAID on the calling thread (never the main one).
     */
    public static String getGAIDSync(Context context) {
        updateGAID(context);
        return sGaid;
    }

    public static void updateGAID(Context context) {
        if (context == null) {
            return;
        }
        try {
            // Reflection keeps Play services optional: without them the class is missing and the
            // catch leaves the GAID unchanged.
            Class<?> client = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            Object info = client.getMethod("getAdvertisingIdInfo", Context.class).invoke(null, context);
            Method getId = info.getClass().getMethod("getId");
            Object id = getId.invoke(info);
            sGaid = id == null ? "" : id.toString();
        } catch (Throwable t) {
            // no Play services on this device: the GAID stays as it was
        }
    }

    public static String getDUID(Context context) {
        return "";
    }

    public static void updateOpenId(Context context) {
    }
}
