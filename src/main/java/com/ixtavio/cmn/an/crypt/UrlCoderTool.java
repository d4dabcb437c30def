/*
 * Form-encodes text for url parameters: a space becomes "+", so "a b&c" gives "a+b%26c".
 */
package com.ixtavio.cmn.an.crypt;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class UrlCoderTool {

    private UrlCoderTool() {
    }

    /**
     * URL-encodes the text in UTF-8; null gives "".
     */
    public static String encode(String text) {
        if (text == null) {
            return "";
        }
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }
}
