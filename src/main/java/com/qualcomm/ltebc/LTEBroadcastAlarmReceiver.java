/*
 * Starts the root service when an alarm broadcast arrives, recording the startup reason first.
 * Background and boot wakeups use the async start, and foreground wakeups use the foreground
 * start; a null intent returns early and an unknown action only logs.
 */
package com.qualcomm.ltebc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class LTEBroadcastAlarmReceiver extends BroadcastReceiver {
    private static final String TAG = "LTEBroadcastAlarmReceiver";

    public static final String ACTION_ALARM_WAKEUP_BG = "wake_up_in_bg";
    public static final String ACTION_ALARM_WAKEUP_FG = "wake_up_in_fg";
    public static final String ACTION_ALARM_WAKEUP_BOOT ="wake_up_from_boot";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "onReceive");
        if( intent == null ) {
            Log.e(TAG,"onReceive intent is null");
            return;
        }
        // Set for any non-null intent, even one with an unknown action. When the whitelist status
        // is false, the init manager's permission check reads and clears it, reporting a denied
        // result instead of showing the permission request.
        LTEAppHelper.isStartedByAlarm = true;
        if( ACTION_ALARM_WAKEUP_BG.equals(intent.getAction()))
        {
            Log.i(TAG, "ACTION_ALARM_WAKEUP_BG");
            LTEAppHelper.getInstance().setStartupReason( LTEAppHelper.STARTUP_REASON.STARTUP_REASON_ALARM );
            LTEAppHelper.getInstance().startRootServiceASync(false);
        } else if (ACTION_ALARM_WAKEUP_FG.equals(intent.getAction())) {
            Log.i(TAG, "ACTION_ALARM_WAKEUP_FG");
            LTEAppHelper.getInstance().setStartupReason(LTEAppHelper.STARTUP_REASON.STARTUP_REASON_ALARM );
            LTEAppHelper.getInstance().startRootServiceForegroundAsync();
        } else if( ACTION_ALARM_WAKEUP_BOOT.equals(intent.getAction())) {
            Log.i(TAG, "ACTION_ALARM_WAKEUP_BOOT");
            // Boot, unlike the alarm reasons, sends initialization through the license check
            // rather than straight to the EMBMS connection.
            LTEAppHelper.getInstance().setStartupReason(LTEAppHelper.STARTUP_REASON.STARTUP_REASON_BOOT );
            LTEAppHelper.getInstance().startRootServiceASync(false);
        } else {
            Log.e(TAG, "Invalid action" );
        }
        Log.i(TAG, "onReceive exit");
    }
}
