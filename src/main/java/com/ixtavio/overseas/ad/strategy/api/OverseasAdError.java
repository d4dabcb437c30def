package com.ixtavio.overseas.ad.strategy.api;

/**
 * Error codes the SDK hands to the media.
 */
public final class OverseasAdError {
    private OverseasAdError() {
    }

    public static final class ThirdAdError {
        private ThirdAdError() {
        }

        /** The channel in front of the error code: channel 1 and 120103 give 1120103. */
        public static int combineChannelAndErrCode(int errCode, int channel) {
            // The sum stays readable only while errCode is below 1000000. A larger code spills
            // into the channel digits.
            return channel * 1000000 + errCode;
        }
    }
}
