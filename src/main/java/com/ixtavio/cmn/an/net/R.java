package com.ixtavio.cmn.an.net;

/**
 *
 * 常量
 */
public final class R {
    private R() {
    }

    public static final class string {
        public static int app_name = 2131886181;

        private string() {
        }
    }

}
