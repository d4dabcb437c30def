/*
 * Null-safe emptiness check; a string of spaces does not count as empty.
 */
package com.ixtavio.cmn.an.ext;

public final class StringTool {

    private StringTool() {
    }

    public static boolean isNullOrEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
