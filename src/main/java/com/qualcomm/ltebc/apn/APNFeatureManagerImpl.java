/*
 * Implements IAPNFeatureManager by passing start and stop to the APNFeatureHelper singleton when
 * the caller supplies an APN feature name or a non-empty capability list. With neither, it answers
 * without touching the network: start reports APN_REQUEST_FAILED and stop reports
 * APN_REQUEST_COMPLETED, so stopping something never requested counts as done.
 */
package com.qualcomm.ltebc.apn;

import android.os.Build;
import android.util.Log;

import java.util.Arrays;

public class APNFeatureManagerImpl implements IAPNFeatureManager{
    private static final String TAG = "APNSettings";
    public int startUsingAPNFeature(String apnFeature, String networkTypeProvisioned, String url, int[] networkCapabilities) {
        int _resultFlag = SETUP_APN_FAILURE;
        Log.i(TAG, "startUsingAPNFeature");
        // Either input is enough here, and the helper then decides which one to use, preferring
        // capabilities. Below LOLLIPOP the helper returns SETUP_APN_FAILURE even for valid input.
        if((apnFeature != null && !apnFeature.isEmpty()) || (networkCapabilities != null && networkCapabilities.length > 0 )) {

            Log.i(TAG, "startUsingAPNFeature: SDK_INT ===" + Build.VERSION.SDK_INT + ", VERSION_CODES ===" + Build.VERSION_CODES.LOLLIPOP);
            _resultFlag = APNFeatureHelper.getInstance().startUsingAPNFeatureHelper(apnFeature, networkTypeProvisioned, url,networkCapabilities);

        } else {
            Log.i(TAG, "startUsingAPNFeature: apnFeature = " + apnFeature + "; startUsingNetworkFeature() not invoked");
            Log.i(TAG, "startUsingAPNFeature: networkCapabilities = " + Arrays.toString(networkCapabilities) + "; startUsingNetworkFeature() not invoked");
            _resultFlag = APN_REQUEST_FAILED; //APN functionality is not requested, start without network functionalities
            Log.i(TAG, "startUsingAPNFeature: apnFeature or networkCapabilities not available, skipping APN functionity ");
		}
        return _resultFlag;
    }
    
    public int stopUsingAPNFeature(String apnFeature, int[] networkCapabilities) {
        int _resultFlag = -1;
        Log.i(TAG, "stopUsingAPNFeature");
        if((apnFeature != null && !apnFeature.isEmpty()) || (networkCapabilities != null && networkCapabilities.length > 0 )) {
            Log.i(TAG, "stopUsingAPNFeature: SDK_INT ===" + Build.VERSION.SDK_INT + ", VERSION_CODES ===" + Build.VERSION_CODES.LOLLIPOP);
            // Returns -1 below LOLLIPOP. Otherwise it returns the outcome of AndroidAPNSettings'
            // release, which may only schedule the unregister for later.
            _resultFlag = APNFeatureHelper.getInstance().stopUsingAPNFeatureHelper(apnFeature, networkCapabilities);
        } else {
            Log.i(TAG, "stopUsingAPNFeature: apnFeature = " + apnFeature + "; stopUsingNetworkFeature() NOT invoked");
            Log.i(TAG, "stopUsingAPNFeature: networkCapabilities = " + Arrays.toString(networkCapabilities) + "; stopUsingNetworkFeature() NOT invoked");
            _resultFlag = APN_REQUEST_COMPLETED;
        }
        return _resultFlag;    
    }

    /**
     * Does nothing with the feature name and returns at once.
     */
    public void keepConnectionAlive(String apnFeature){
        return;
    }
	
}
