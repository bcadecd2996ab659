package com.qualcomm.ltebc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives BOOT_COMPLETED and hands it to ReceiverHelper. The carrier enables or disables this
 * component through manageBootReceiverState().
 */
public class LTEBroadcastBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ReceiverHelper.onReceive(context, intent);
    }
}
