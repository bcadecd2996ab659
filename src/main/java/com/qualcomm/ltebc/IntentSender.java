/*
 * Singleton that turns radio-state and E911 notifications into app-wide broadcasts. initialize()
 * captures the application context from LTEApplication, and shutdown() clears it. Both process
 * methods build an intent with one extra and pass it to sendIntent, which reads that shared
 * context under the instance lock. A notification that arrives before initialize or after shutdown
 * is logged and dropped instead of being sent.
 */
package com.qualcomm.ltebc;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Broadcasts the modem's radio state and E911 state changes that LTEQMILink reports, while the
 * application is running (between initialize() and shutdown()).
 */
public class IntentSender {

    private static final String TAG = "LTE IntentSender";

    public static final String ACTION_RADIO_STATE_CHANGED = "com.qualcomm.ltebc.action.RADIO_STATE_CHANGED";
    public static final String ACTION_E911_STATE_CHANGED = "com.qualcomm.ltebc.action.E911_STATE_CHANGED";
    /** Radio state: 0 available, 1 unavailable. */
    public static final String EXTRA_RADIO_STATE = "radioState";
    /** E911 state: the LTEAppHelper.E911State name. */
    public static final String EXTRA_E911_STATE = "e911State";

    /**
     * Created lazily under the class lock in getInstance, so the process has one instance.
     */
    private static IntentSender sInstance = null;
    private Context mContext = null;

    private IntentSender() {
    }

    public static synchronized IntentSender getInstance() {
        if (sInstance == null) {
            sInstance = new IntentSender();
        }
        return sInstance;
    }

    public synchronized void initialize() {
        mContext = LTEApplication.getInstance().getApplicationContext();
        Log.i(TAG, "initialize : context = " + mContext);
    }

    public synchronized void shutdown() {
        Log.i(TAG, "shutdown");
        mContext = null;
    }

    public void processRadioStateNotification(int radioState) {
        sendIntent(new Intent(ACTION_RADIO_STATE_CHANGED).putExtra(EXTRA_RADIO_STATE, radioState));
    }

    public void processE911Notification(LTEAppHelper.E911State e911State) {
        // name() stores the enum constant's name as a string, so receivers compare text rather
        // than an ordinal.
        sendIntent(new Intent(ACTION_E911_STATE_CHANGED).putExtra(EXTRA_E911_STATE, e911State.name()));
    }

    /**
     * Synchronized with initialize and shutdown, so mContext cannot be cleared between the null
     * check and sendBroadcast.
     */
    private synchronized void sendIntent(Intent intent) {
        if (mContext == null) {
            Log.e(TAG, "sendIntent : not initialized, dropping " + intent);
            return;
        }
        Log.i(TAG, "sendIntent : " + intent + " " + intent.getExtras());
        mContext.sendBroadcast(intent);
    }
}
