// Stand-in for the Vungle SDK (com.vungle.ads), which cannot be had here.
package com.vungle.ads;

public class VungleError extends Exception {
    /** The code of a load with no fill. */
    public static final int NO_FILL = 204;
    /** The code of a play before the ad is loaded. */
    public static final int NOT_READY = -1;

    private final int code;

    public VungleError(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
