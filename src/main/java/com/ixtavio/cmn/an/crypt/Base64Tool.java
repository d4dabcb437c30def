package com.ixtavio.cmn.an.crypt;

/**
 * The code hides some of its strings behind this decoder. No decoder is written here: the
 * argument is handed back as it is, so such strings stay as written.
 */
public final class Base64Tool {

    private Base64Tool() {
    }

    public static String decodeToString(String text) {
        // The argument comes back unchanged, null included.
        return text;
    }
}
