package com.ixtavio.cmn.an.dvcinfo;

public final class UATool {

    private UATool() {
    }

    /**
     * The system's HTTP user agent, or "" when it has none.
     */
    public static String getSysUA() {
        // Set by the runtime; a plain JVM may leave it unset.
        String ua = System.getProperty("http.agent");
        return ua == null ? "" : ua;
    }
}
