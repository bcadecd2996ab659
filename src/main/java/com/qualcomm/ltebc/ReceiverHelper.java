/*
 * Routes broadcast intents received by the app to LTEAppHelper. Boot-completed and the helper's
 * alarm action start the root service asynchronously. Media eject, bad removal, removed and
 * unmounted pass the intent's data path to updateMediaRemoval, and media mounted triggers
 * updateMountPoints. Both media branches act only once MSP is initialized; before that, a process
 * whose startup reason is still unset exits outright, while one started for another reason ignores
 * the event. Any other action is only logged.
 */
package com.qualcomm.ltebc;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ReceiverHelper
{
    private static final String TAG = "LTE Broadcast Receiver";

    public static void onReceive(Context context, Intent intent)
    {
        Log.i(TAG, "Broadcast Receiver Received intent : " + intent.toString());
        final LTEAppHelper appHelper = LTEAppHelper.getInstance();
        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED) || intent.getAction().equals(LTEAppHelper.ALARM_ACTION))
        {
            Log.i(TAG, "Received intent : " + intent.getAction() + " isBindCalled = " + LTEAppHelper.isBindCalled);

            appHelper.startRootServiceASync(true);
        }
        else if (intent.getAction().equals(Intent.ACTION_MEDIA_EJECT) || intent.getAction().equals(Intent.ACTION_MEDIA_BAD_REMOVAL) || intent.getAction().equals(Intent.ACTION_MEDIA_REMOVED) || intent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTED))
        {
            Log.i(TAG, "Handled media removed or path = " + intent.getData().getPath());
            if(appHelper.isMSPInitialized())
            {
                // Media intents carry the mount path as their data URI, and that path is what gets
                // passed on.
                appHelper.updateMediaRemoval(intent.getData().getPath());
            }
            else
            {
                Log.e(TAG, "Received media unmount or removal event when MSP is not initialized");
                LTEAppHelper.STARTUP_REASON startupReason = appHelper.getStartupReason();
                if(startupReason == LTEAppHelper.STARTUP_REASON.STARTUP_REASON_NOTSET)
                {
                    //we are started due to media event. Now we can exit
                    Log.i(TAG, "Middleware is started due to media event..exiting app");
                    // System.exit ends the whole process at once, skipping the normal service
                    // teardown.
                    System.exit(0); //Hard Exit from process
                }
                else
                {
                    Log.e(TAG,"Middleware is already started but not initialized. so no action");
                }
            }
        }
        else if (intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED))
        {
            Log.i(TAG, "Handled media mounted or unmounted event");

            if(appHelper.isMSPInitialized())
            {
                // Mounting only refreshes the mount points; unlike removal, no path is passed.
                appHelper.updateMountPoints();
            }
            else
            {
                Log.e(TAG, "Received media mounted event when MSP is not initialized");
                LTEAppHelper.STARTUP_REASON startupReason = appHelper.getStartupReason();
                if(startupReason == LTEAppHelper.STARTUP_REASON.STARTUP_REASON_NOTSET)
                {
                    //we are started due to media event. Now we can exit
                    Log.i(TAG, "Middleware is started due to media event..exiting app");
                    System.exit(0); //Hard Exit from process
                }
                else
                {
                    Log.e(TAG,"Middleware is already started but not initialized. so no action");
                }
            }
        }
        else
        {
            Log.i(TAG, "Unhandled intent : " + intent.getAction());
        }
    }
}
