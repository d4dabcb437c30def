/*
 * Computes the MD5 digest of a string as lowercase hexadecimal, returning either the full 32
 * characters or the middle 16.
 */
package com.heytap.common.clientid;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

class MD5 {

    /**
     * 返回16位字符串
     *
     * @param needEncodeString 待加密的字符串
     * @return 加密款的字符串的md5 16位字符串
     */
    static String md5_16(String needEncodeString) {
        String midMd5Code = md5(needEncodeString);
        if (!TextUtils.isEmpty(midMd5Code)) {
            // Keeps characters 8 to 23; an empty string, returned when MD5 is unavailable, passes
            // through unchanged.
            midMd5Code = midMd5Code.substring(8, 24);
        }
        return midMd5Code;
    }

    static String md5(String needEncodeString) {
        String md5Code = "";
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(needEncodeString.getBytes());
            byte[] disgestBytes = md5.digest();
            StringBuilder sd = new StringBuilder();
            for (int i = 0; i < disgestBytes.length; i++) {
                // Maps the signed byte into 0 to 255 and pads values below 16, so each byte gives
                // two digits: -1 becomes 255, "ff"; 10 becomes "0a".
                int d = disgestBytes[i];
                if (d < 0) {
                    d = d + 256;
                }
                if (d < 16) {
                    sd.append("0");
                }
                sd.append(Integer.toHexString(d));
            }
            md5Code = sd.toString();
        } catch (NoSuchAlgorithmException e) {
        }
        return md5Code;
    }

}
