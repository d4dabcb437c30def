package com.ixtavio.overseas.ad.biz.strategy.proto;

/**
 * The ad channels a placement can be served by; {@code value} is the number the strategy uses.
 * ADSERVER is the SDK's own ad server ("mix" ads).
 */
public enum Channel {
    GOOGLE(1),
    FACEBOOK(2),
    /**
     * The values skip 3 and 4, so a number must be mapped with fromValue, never by ordinal.
     */
    ADSERVER(5),
    VUNGLE(6),
    PANGLE(7),
    MYTARGET(8),
    APPLOVIN(9);

    public final int value;

    Channel(int value) {
        this.value = value;
    }

    /** The channel with this value, or null for an unknown one. */
    public static Channel fromValue(int value) {
        // A linear scan; an unknown value, including 0, gives null, and callers must handle that.
        for (Channel channel : values()) {
            if (channel.value == value) {
                return channel;
            }
        }
        return null;
    }
}
