/*
 * Holds the process-wide application context and the native entry points into the MSP library,
 * which a static block loads once when the class is first initialized. The library name comes from
 * the carrier instance given by LTEBCFactory. If loading fails, isMSPLibLoaded reports false, and
 * calling any native method would throw UnsatisfiedLinkError. getInstance hands out one lazily
 * created object, and LTEApplicationCreate passes creation on to LTEAppHelper.
 */
package com.qualcomm.ltebc;

import android.content.Context;
import android.util.Log;

/**
 * LTEApplication Native class loads the C++ MSP lib and interfaces APIs.
 */
public class LTEApplication {

    private static final String TAG = "LTE Application";

    private static LTEApplication sInstance = null;
    /**
     * Starts true and is set false only by the static block when the load fails.
     */
    public static boolean sIsMSPLibLoaded = true;

    /**
     * Static, so getApplicationContext returns null until something assigns it.
     */
    public static Context applicationContext = null;

    /**
     * jInitExtraParams is an inner class, so creating it needs an LTEApplication instance; each
     * instance holds one.
     */
    jInitExtraParams extraParams = new jInitExtraParams();

    public static LTEApplication getInstance() {
        if (sInstance == null) {
            sInstance = new LTEApplication();
        }
        return sInstance;
    }

    private LTEApplication() {
    }

    static {
        try {
            Log.d(TAG, "getLibraryName = "+LTEBCFactory.getInstance().getCarrierInstance().getLibraryName());
            // The carrier is asked for the library name again here, so the logged name and the
            // loaded name come from two separate calls.
            System.loadLibrary(LTEBCFactory.getInstance().getCarrierInstance().getLibraryName());
            sIsMSPLibLoaded = true;

        } catch (UnsatisfiedLinkError e) {
        	Log.e(TAG, "Failed to load the msp library. Broadcast services will not work !");
            e.printStackTrace();
            sIsMSPLibLoaded = false;
        }
    }

    /**
    * Native functions to initalize the MSP lib, get updates from MSP and send msgs to MSP.
    */
    public native int jinitialize(String externalPath,
            String internalPath, int carrierConfigChanged, String cellPlmn, String simPlmn,
            int roaming, int wifiConnected, int lteConnected,
            jInitExtraParams extraParams);

    public native int jshutdown();

    public native void jNetworkStateUpdate(String cellPlmn,
            int roaming, int wifiConnected, int lteConnected);

    public native void jUpdateMountPoints(String[] mountPoints,
            String[] mountPaths);

    public native void jmessageToMSP(String msg);

    public native int jgetMsiPort();

    public native String jgetNetworkConstraintForADP();

    public native int jgetHttpConnectionTimeout();

    public native int jgetHttpRetryAttempts();

    public native int jgetHttpRetryIntervalFactor();

    public native boolean jupdateSIMPLMNIfConfigured(String simPlmn);

    public class jInitExtraParams {
		  int wakeupMode;
	    boolean whitelistStatus;
	    boolean isCurrentRatNRSA;
	    String embmsslServerVersion;
    }

	public Context getApplicationContext() {
		return applicationContext;
	}

	public void LTEApplicationCreate()
	{
		LTEAppHelper.getInstance().LTEApplicationCreate();
	}

	public boolean isMSPLibLoaded() {
		return sIsMSPLibLoaded;
	}
}
