package com.qualcomm.ltebc;

import com.qualcomm.ltebc.apn.APNFeatureManagerImpl;
import com.qualcomm.ltebc.apn.IAPNFeatureManager;

/**
 * Hands out the carrier implementation, the APN feature manager and the HTTP client helper. It
 * needs no context, because LTEApplication's class initialisation asks it for the library name.
 */
public class LTEBCFactory {

    private static LTEBCFactory sInstance = null;

    private final ILTEBroadcastCarrier carrier = new LTEBroadcastCarrierImpl();
    private IAPNFeatureManager apnFeatureManager = null;
    private LTEHTTPClientService httpClientHelper = null;

    private LTEBCFactory() {
    }

    public static synchronized LTEBCFactory getInstance() {
        if (sInstance == null) {
            sInstance = new LTEBCFactory();
        }
        return sInstance;
    }

    public ILTEBroadcastCarrier getCarrierInstance() {
        return carrier;
    }

    public synchronized IAPNFeatureManager getAPNFeatureManager() {
        if (apnFeatureManager == null) {
            apnFeatureManager = new APNFeatureManagerImpl();
        }
        return apnFeatureManager;
    }

    public synchronized LTEHTTPClientService getHttpClientHelper() {
        if (httpClientHelper == null) {
            httpClientHelper = new LTEHTTPClientService();
        }
        return httpClientHelper;
    }
}
