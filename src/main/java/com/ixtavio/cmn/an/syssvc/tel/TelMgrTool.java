/*
 * Reads the network operator code from TelephonyManager. A null context, a missing service, a null
 * value or an exception each gives an empty string instead of an error.
 */
package com.ixtavio.cmn.an.syssvc.tel;

import android.content.Context;
import android.telephony.TelephonyManager;

public final class TelMgrTool {

    private TelMgrTool() {
    }

    /**
     * The MCC+MNC of the registered network operator, or "" when there is none.
     */
    public static String getNetOperator(Context context) {
        try {
            TelephonyManager tm = context == null ? null
                    : (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String operator = tm == null ? null : tm.getNetworkOperator();
            return operator == null ? "" : operator;
        } catch (Exception e) {
            return "";
        }
    }
}
