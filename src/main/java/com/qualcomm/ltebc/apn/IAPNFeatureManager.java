package com.qualcomm.ltebc.apn;

/**
 * Brings up and releases the network that an HTTP request needs. Obtained through
 * LTEBCFactory.getAPNFeatureManager(); the implementation is APNFeatureManagerImpl.
 */
public interface IAPNFeatureManager {

    /**
     * A dedicated network was obtained (or is already up) and its Network object is kept by
     * APNConnectionManager. Also the result of a stop that needs no further work.
     */
    int APN_REQUEST_COMPLETED = 1;

    /**
     * No dedicated network was requested (nothing provisioned, or Wi-Fi serves the request), so
     * the caller goes on over the default route. Despite the name this is not an error.
     */
    int APN_REQUEST_FAILED = 2;

    /**
     * The network could not be set up.
     */
    int SETUP_APN_FAILURE = -1;

    /**
     * Start result telling LTEHTTPClientService to open the connection on the kept Network.
     */
    int SETUP_APN_SUCCESS_OBJECT = APN_REQUEST_COMPLETED;

    /**
     * Start result telling LTEHTTPClientService to open the connection on the default route.
     */
    int SETUP_APN_SUCCESS_INTEGER = APN_REQUEST_FAILED;

    /**
     * @return SETUP_APN_SUCCESS_OBJECT, SETUP_APN_SUCCESS_INTEGER or SETUP_APN_FAILURE
     */
    int startUsingAPNFeature(String apnFeature, String networkTypeProvisioned, String url, int[] networkCapabilities);

    /**
     * Each successful start must be paired with one stop; the release itself is deferred.
     */
    int stopUsingAPNFeature(String apnFeature, int[] networkCapabilities);
}
