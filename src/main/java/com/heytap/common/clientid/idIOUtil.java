/*
 * Derives a check-coded identifier by sanitizing a string, hashing it with the device model, and
 * appending a CRC16 check code.
 */
package com.heytap.common.clientid;

import android.os.Build;
import android.text.TextUtils;

public class idIOUtil {

    private static String EXTRAS_KEY_GEN = "G0";

    public static String replaceNonHexChar(String str) {
        // Null or whitespace-only input is returned unchanged, with no prefix or hash.
        if (isNullOrEmpty(str)) {
            return str;
        }
        byte[] bs = str.getBytes();
        for (int i = 0; i < bs.length; i++) {
            if (!isHexDigit(bs[i])) {
                bs[i] = '0';
            }
        }
        String id = MD5.md5_16(Build.MODEL + new String(bs));
        if (TextUtils.isEmpty(id)) {
            id = "";
        }
        String checkCode = CRC16.calcCrc16(id.getBytes());
        // Result is "G0", the 16-character hash, a comma, then the check code of the hash bytes
        // alone.
        return EXTRAS_KEY_GEN + id + "," + checkCode;
    }

    static boolean isNullOrEmpty(String str) {
        if (null == str) {
            return true;
        } else {
            return "".equals(str.trim());
        }
    }

    private static boolean isHexDigit(byte ch) {
        return (ch >= '0' && ch <= '9') || (ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z');
    }
}
