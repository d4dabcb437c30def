package com.ixtavio.overseas.ad.biz.strategy.proto;

/**
 * The kinds of a channel placement: its format (PosType), its look (PosStyle), and the parts of an
 * ad view that do not count as a click (AdNotClickableArea). {@code value} is the number the
 * strategy and the ads carry.
 */
public final class ChannelPlacement {
    /**
     * A holder of enums only; it is never instantiated.
     */
    private ChannelPlacement() {
    }

    /**
     * Unlike PosStyle, there is no fromValue here; a number has to be matched against value by the
     * caller.
     */
    public enum PosType {
        NATIVE(1),
        BANNER(2),
        APP_OPEN(3),
        INTERSTITIAL(4),
        REWARDED(5),
        FLOATER(6);

        public final int value;

        PosType(int value) {
            this.value = value;
        }
    }

    public enum PosStyle {
        FULL(1),
        ICON(2),
        HORIZONTAL_SMALL(3),
        HORIZONTAL_MIDDLE(4),
        HORIZONTAL_LARGE(5),
        HORIZONTAL_NATIVE_SMALL(6),
        HORIZONTAL_NATIVE_LARGE(7),
        VERTICAL_LARGE_2(8);

        public final int value;

        PosStyle(int value) {
            this.value = value;
        }

        /**
         * Null for any number not listed. AdData's default posStyle of 0 therefore maps to null,
         * not to FULL.
         */
        public static PosStyle fromValue(int value) {
            for (PosStyle style : values()) {
                if (style.value == value) {
                    return style;
                }
            }
            return null;
        }
    }

    public enum AdNotClickableArea {
        /**
         * 0 means any area other than the advertiser's.
         */
        OTHER(0),
        ADVERTISER(1);

        public final int value;

        AdNotClickableArea(int value) {
            this.value = value;
        }
    }
}
