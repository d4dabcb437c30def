package com.ixtavio.overseas.ad.api;

/**
 * Why the user closed an ad through its feedback dialog; NONE for a plain close.
 */
public enum FeedbackReason {
    NONE(0);

    /**
     * The number a reason is reported by; NONE is 0.
     */
    private final int code;

    FeedbackReason(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
