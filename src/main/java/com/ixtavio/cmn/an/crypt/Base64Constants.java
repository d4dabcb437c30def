package com.ixtavio.cmn.an.crypt;

/**
 * Hidden strings of the code. They are not filled in: every field is empty.
 */
public final class Base64Constants {
    public static final String o = "";
    public static final String p = "";

    private Base64Constants() {
    }
}
