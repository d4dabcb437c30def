package com.ixtavio.overseas.ad.api;

/**
 * Why the user closed an ad through its feedback dialog; NONE for a plain close.
 */
public enum FeedbackReason {
    NONE(0);

    private final int i;

    FeedbackReason(int i) {
        this.i = i;
    }

    public int getI() {
        return i;
    }
}
