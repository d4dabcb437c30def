// Stand-in for the AppLovin SDK (com.applovin), which cannot be had here.
package com.applovin.mediation;

public class MaxError {
    /** The code of a load with no fill (see FullscreenAdActivity.noFill). */
    public static final int NO_FILL = 204;
    /** The code of a show before the ad is ready. */
    public static final int NOT_READY = -1;

    private final int code;
    private final String message;

    public MaxError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "MaxError{code=" + code + ", message=" + message + "}";
    }
}
