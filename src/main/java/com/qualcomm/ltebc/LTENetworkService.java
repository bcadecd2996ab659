/*
 * Android service whose lifecycle callbacks each log and then delegate to the
 * LTENetworkServiceHelper singleton, which holds the binder and the connection state. Binding and
 * rebinding cancel a pending shutdown timer, and unbinding closes the MSP connection and starts
 * that timer again.
 */
package com.qualcomm.ltebc;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class LTENetworkService extends Service
{
    private static final java.lang.String TAG = "LTE-Network Service:";

    public LTENetworkService()
    {
        super();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        Log.i(TAG, "onBind() called");
        LTENetworkServiceHelper.getInstance().cancelShutdownTimer();
        // Clients receive the helper's shared binder object rather than one created by this
        // service.
        return LTENetworkServiceHelper.getInstance().networkServiceBinder;
    }

    @Override
    public void onRebind(Intent intent)
    {
        Log.i(TAG, "  onRebind() ");
        LTENetworkServiceHelper.getInstance().cancelShutdownTimer();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Log.i(TAG, "OnStartCommand() called");
        LTENetworkServiceHelper.getInstance().serviceStartCommand(intent, flags, startId);
        // The start mode comes from the base Service implementation after the helper has handled
        // the intent.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        Log.i(TAG, "onUnbind() called");
        LTENetworkServiceHelper.getInstance().closeMSPConnection();
        LTENetworkServiceHelper.getInstance().initShutdowntimer();
        super.onUnbind(intent);
        // Returning true makes the system call onRebind for later binds, which is why onRebind
        // also cancels the shutdown timer.
        return true;
    }

    @Override
    public void onCreate()
    {
        Log.i(TAG, "onCreate()");
        super.onCreate();
        LTENetworkServiceHelper.getInstance().serviceOnCreate();
    }

    @Override
    public void onDestroy()
    {
        Log.i(TAG, "onDestroy");
        // The helper is torn down before the base class finishes destroying the service.
        LTENetworkServiceHelper.getInstance().serviceOnDestroy();
        super.onDestroy();
    }
}
