package com.heytap.httpdns;

public final class R {
    public static final class string {
        public static int app_name = 2131886181;

        private string() {
        }
    }
    private R() {
    }
}
