package com.ixtavio.overseas.ad.api.pro.response

/**
 * The SDK's result codes. Codes of showing (loading) an ad are 1000 plus 100 times the channel for
 * one channel's errors (AdMob 1100, Vungle 1600, Pangle 1700), or 1000 for any channel; network
 * errors are 2000 on. Every code prints as its number, the form the reports carry.
 */
object ResponseErr {

    /**
     * What a result or an exception carries as its code.
     */
    interface ErrCode {
        /**
         * The number the reports carry; each enum here prints it as its toString.
         */
        val value: Int
    }

    object Res {
        enum class L1(override val value: Int) : ErrCode {
            /**
             * 0 is success; every failure code is 1000 or more.
             */
            SUCCESS(0);

            override fun toString() = value.toString()
        }
    }

    object Show {
        object Common {
            enum class L2(override val value: Int) : ErrCode {
                /**
                 * Common codes are 1000 plus the case: 1001 for any other error, 1002 for a
                 * forbidden channel.
                 */
                ERROR_OTHER(1001),
                CHANNEL_FORBIDDEN(1002);

                override fun toString() = value.toString()
            }
        }

        object AdMob {
            enum class L2(override val value: Int) : ErrCode {
                /**
                 * AdMob is channel 1: 1000 + 100 × 1 + 1 = 1101.
                 */
                GMS_UNAVAILABLE(1101);

                override fun toString() = value.toString()
            }
        }

        object Vungle {
            enum class L2(override val value: Int) : ErrCode {
                VUNGLE_LOAD_AD_FORMAT_WRONG(1601),
                VUNGLE_CALLBACK_FAIL(1602),
                VUNGLE_OKHTTP_VERSION_ERR(1603),
                VUNGLE_UN_SUPPORT_AD_TYPE(1604);

                override fun toString() = value.toString()
            }
        }

        object Pangle {
            enum class L2(override val value: Int) : ErrCode {
                PANGLE_INIT_CALLBACK_ERROR(1701),
                PANGLE_CALLBACK_FAIL(1702),
                PANGLE_UN_SUPPORT_AD_TYPE(1703);

                override fun toString() = value.toString()
            }
        }
    }

    enum class NetErr(override val value: Int) : ErrCode {
        UNKNOWN_HOST(2001),
        TIME_OUT(2002),
        SOCKET_TIME_OUT(2003),
        CERT_PATH_VALIDATOR_EXCEPTION(2004),
        OTHER_NET_ERR(2005),
        /**
         * Network codes run from 2001; 2006 means there is no network at all.
         */
        NO_NET(2006);

        override fun toString() = value.toString()
    }

    /**
     * The error code of an exposure report.
     */
    enum class Expose(val value: Int) {
        /**
         * Not an ErrCode: an exposure report has its own codes, where 0 is success.
         */
        EXPOSE_SUCCESS(0),
        EXPOSE_ERROR_CODE_PAGE_OVERLAYS(1)
    }

    /**
     * Where an exception report comes from.
     */
    enum class ExpFrom(val value: Int) {
        FROM_SHOW(1)
    }
}
