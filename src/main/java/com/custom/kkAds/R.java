package com.custom.kkAds;

public final class R {

    private R() {
    }

}
