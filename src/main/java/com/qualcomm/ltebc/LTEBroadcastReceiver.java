package com.qualcomm.ltebc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the restart alarm ("Alarm To Ensure Restart") and the media events, and hands them to
 * ReceiverHelper.
 */
public class LTEBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ReceiverHelper.onReceive(context, intent);
    }
}
