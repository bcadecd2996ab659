/*
 * Shared result codes and sentinels. SUCCESS and FAILURE are generic outcomes, the -1 values mark
 * an absent subscription, app or service handle, and the MSP_ERROR values name specific failure
 * causes.
 */
package com.qualcomm.ltebc;

public final class LTECommonConstants {

    /**
     * Defines the success error code.
     */
    public static final int SUCCESS = 0;
    /**
     * Defines failure error code
     */
    public static final int FAILURE = 1;

    private LTECommonConstants() {
    }

    public static final int INVALID_SUB_ID = -1;
    public static final int INVALID_APP_ID = -1;
    public static final int INVALID_SERVICE_HANDLE = -1;
    /**
     * Two-character separator placed between the parts of a composite uid string.
     */
    public static final String UID_SEPARATOR = "$#";

    public static final int MSP_ERROR_SERVICE_USE_BY_ANOTHER_APP = 1002;
    public static final int MSP_ERROR_RADIO_CONFLICT = 1003;
    public static final int MSP_ERROR_BEARER_NOT_AVAILABLE = 1004;
    public static final int MSP_ERROR_MAX_CONCURRENT_DASH_SERVICE = 1005;
    public static final int MSP_ERROR_INVALID_SERVICE = 1007;
    public static final int MSP_ERROR_END_OF_SESSION = 1008;
    public static final int MSP_ERROR_OUT_OF_SERVICE = 1009;
    public static final int MSP_ERROR_INSUFFICIENT_DATA_RECEIVED = 1010;

    public static final int MSP_ERROR_BEARER_UNAVAILABLE_AT_INITIATION = 30009;

    /**
     * Local codes are offsets from this base, so they never collide with the MSP range:
     * initialization failure is 65001, permissions not granted is 65002, the E911 state is 65003,
     * and the licence error is 65004.
     */
    public static final int LTEBC_ERROR_BASE = 65000;
    public static final int LTEBC_ERROR_MSP_INITIALIZATION_FAILED = LTEBC_ERROR_BASE + 1;
    public static final int LTEBC_ERROR_MSP_PERMISSIONS_NOT_GRANTED = LTEBC_ERROR_BASE + 2;
    public static final int E911_STATE_IN = LTEBC_ERROR_BASE + 3;
    public static final int HAVEN_LICENSE_ERROR = LTEBC_ERROR_BASE + 4;

}
