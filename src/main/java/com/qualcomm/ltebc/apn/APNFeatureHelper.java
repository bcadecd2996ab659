/*
 * Gives one shared helper plus lazily cached ConnectivityManager and TelephonyManager objects that
 * the APN code fetches through static getters. Its start and stop methods turn the caller's
 * capability list, or failing that an APN feature name, into an Integer[] through
 * APNConnectionManager. They hand that array to AndroidAPNSettings, which requests the network or
 * schedules its release. Below LOLLIPOP neither method does anything, and each returns the value
 * it started with.
 */
package com.qualcomm.ltebc.apn;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.qualcomm.ltebc.LTEApplication;

import java.util.Arrays;

public class APNFeatureHelper {
    private static final String TAG = "APNSettings";
    public static final int maxCountForDesiredConnectionRetry = 50;
    public static final int waitTimeForDesiredConnection = 100; // 100 msec
    /**
     * Upper bound in milliseconds for the single wait that connectRequestedNetwork makes for the
     * requested network to come up.
     */
    public static final int networkCallbackSleepTime = 10000; // 10 sec
    public static final int keepAliveThreadSleepTime = 50000; //50 sec

    private static TelephonyManager telephonyManager;
    private static ConnectivityManager connectivityManager;
    private static APNFeatureHelper apnFeatureHelper;

    public static APNFeatureHelper getInstance() {
        Log.i(TAG,"getInstance");
        if(apnFeatureHelper == null) {
            apnFeatureHelper = new APNFeatureHelper();
        }
        return apnFeatureHelper;


    }

    /**
     * Fetched once from the application context held by LTEApplication and then reused, so that
     * context must exist before the first call.
     */
    public static ConnectivityManager getConnectivityManager() {
        Log.i(TAG,"getConnectivityManager");
        if(connectivityManager == null) {
            connectivityManager =  (ConnectivityManager)LTEApplication.applicationContext.getSystemService(LTEApplication.applicationContext.CONNECTIVITY_SERVICE);
        }
        return connectivityManager;
    }

    public static TelephonyManager getTelephonyManager() {
        Log.i(TAG,"getTelephonyManager");
        if(telephonyManager == null) {
            // AndroidAPNSettings calls this only below Q, to read the current network type; from Q
            // on it assumes LTE.
            telephonyManager = (TelephonyManager) LTEApplication.getInstance().getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        }
        return telephonyManager;
    }


    /**
     * Explicit capabilities win, and apnFeature is mapped only when networkCapabilities is null or
     * empty. For example, a capability array together with a feature name takes the capabilities
     * path. If neither source yields a non-empty array, the result is APN_REQUEST_FAILED rather
     * than SETUP_APN_FAILURE.
     */
    public int startUsingAPNFeatureHelper(String apnFeature, String networkTypeProvisioned,String url, int[] networkCapabilities) {
        int _resultFlag = IAPNFeatureManager.SETUP_APN_FAILURE;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Integer[] _updatedNwCapabilities = null;
            Log.i(TAG, "startUsingAPNFeature: apnFeature = " + apnFeature + " registerNetworkCallbackUsingAndroid() invoked");
            Log.i(TAG, "startUsingAPNFeature: networkCapabilities = " + Arrays.toString(networkCapabilities) + " registerNetworkCallbackUsingAndroid() invoked");
            if(networkCapabilities!= null && networkCapabilities.length > 0) {
                Log.i(TAG, "startUsingAPNFeature : verify NET_CAPABILITY from the given networkCapabilities");
                _updatedNwCapabilities = APNConnectionManager.getInstance().removeDuplicateNetCapabilities(networkCapabilities);
            } else if(apnFeature != null && !apnFeature.isEmpty()) {
                Log.i(TAG, "startUsingAPNFeature : verify NET_CAPABILITY from the apnFeature");
                _updatedNwCapabilities = APNConnectionManager.getInstance().mapAPNFeature(apnFeature);
            }

            Log.i(TAG, "startUsingAPNFeature: _updatedNwCapabilities = " + Arrays.toString(_updatedNwCapabilities));
            if (_updatedNwCapabilities != null && _updatedNwCapabilities.length > 0) {
                // This call can block, because connectRequestedNetwork is synchronized and waits
                // up to networkCallbackSleepTime for the network. If the same array key already
                // has a live connection, it only increments the count and returns
                // APN_REQUEST_COMPLETED.
                _resultFlag = AndroidAPNSettings.getInstance().registerNetworkCallbackUsingAndroid(networkTypeProvisioned, url, _updatedNwCapabilities);
            } else {
                Log.i(TAG, "startUsingAPNFeature: _updatedNwCapabilities = " + Arrays.toString(_updatedNwCapabilities) + "; startUsingNetworkFeature() not invoked");
                _resultFlag = IAPNFeatureManager.APN_REQUEST_FAILED; //APN functionality is not requested, start without network functionalities
                Log.i(TAG, "startUsingAPNFeature: _updatedNwCapabilities not available, skipping APN functionity ");
            }
        }
        return _resultFlag;
    }

    /**
     * Starts at -1, which is also what callers get below LOLLIPOP. Unlike start, this method does
     * not filter out a null or empty array; it passes the array on as is.
     */
    public int stopUsingAPNFeatureHelper(String apnFeature, int[] networkCapabilities) {
        //For android version below lollipop, we don't need the network callback,
        // so we can simply return the flag as is without doing any processing
        int _resultFlag = -1;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Integer[] _updatedNwCapabilities = null;
            if(networkCapabilities!= null && networkCapabilities.length > 0) {
                Log.i(TAG, "stopUsingAPNFeature : verify NET_CAPABILITY from the given networkCapabilities");
                // Must yield the same array, in the same order, as the matching start call.
                // AndroidAPNSettings keys connections and callbacks by the Arrays.toString of this
                // array, so a different array names a different key.
                _updatedNwCapabilities = APNConnectionManager.getInstance().removeDuplicateNetCapabilities(networkCapabilities);
            } else if(apnFeature != null && !apnFeature.isEmpty()) {
                Log.i(TAG, "stopUsingAPNFeature : verify NET_CAPABILITY from the apnFeature");
                _updatedNwCapabilities = APNConnectionManager.getInstance().mapAPNFeature(apnFeature);
            }
            Log.i(TAG, "stopUsingAPNFeature: _updatedNwCapabilities = " + Arrays.toString(_updatedNwCapabilities));
            // The release is not immediate. When APNConnectionManager reports that a stop is
            // needed, a timer task is scheduled, and onTimerTaskExpired later unregisters the
            // callback.
            _resultFlag = AndroidAPNSettings.getInstance().unregisterNetworkCallbackUsingAndroid(_updatedNwCapabilities);
        }
        return _resultFlag;
    }
}
