package com.ixtavio.overseas.ad.api.entity;

/**
 * An ad's markup as the ad server sends it, for example a VAST document.
 */
public class AdmData {
    /**
     * Null until the server's markup is set; toString prints it whole.
     */
    public String value;

    @Override
    public String toString() {
        return "AdmData{value=" + value + '}';
    }
}
