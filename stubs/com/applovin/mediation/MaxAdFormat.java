// Stand-in for the AppLovin SDK (com.applovin), which cannot be had here.
package com.applovin.mediation;

/** A banner view's size in dp. */
public enum MaxAdFormat {
    BANNER(320, 50), MREC(300, 250);

    public final int widthDp;
    public final int heightDp;

    MaxAdFormat(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }
}
