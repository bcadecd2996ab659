/*
 * Android service for file delivery that forwards its lifecycle to the
 * LTEFileDeliveryServiceHelper singleton, mirroring the broadcast service. Bind and rebind cancel
 * the helper's shutdown timer, and bind returns the helper's file-download binder. Unbind closes
 * the MSP connection and arms the shutdown timer. It also keeps a static reference to the running
 * instance for other code to reach.
 */
package com.qualcomm.ltebc;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class LTEFileDeliveryServiceSystem extends Service {

    private static final String TAG = "LTE-FD Service:";
    /**
     * Set in onCreate and cleared in onDestroy, so getInstance returns null whenever the service
     * is not alive.
     */
    private static LTEFileDeliveryServiceSystem _instance = null;

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "onBind() called");
        LTEFileDeliveryServiceHelper.getInstance().cancelShutdownTimer();

        return LTEFileDeliveryServiceHelper.getInstance().getFileDownloadService();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "OnStartCommand() called");
        LTEFileDeliveryServiceHelper.getInstance().serviceStartCommand(intent, flags, startId);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onRebind(Intent intent) {
        Log.i(TAG, "  onRebind() ");
        LTEFileDeliveryServiceHelper.getInstance().cancelShutdownTimer();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.i(TAG, "onUnbind() called");
        LTEFileDeliveryServiceHelper.getInstance().closeMSPConnection();
        LTEFileDeliveryServiceHelper.getInstance().initShutdowntimer();
        super.onUnbind(intent);
        // Returning true routes later client binds through onRebind, which cancels the shutdown
        // timer just armed.
        return true;
    }

    @Override
    public void onCreate() {
        Log.i(TAG, "onCreate()");
        _instance = this;
        super.onCreate();
        // The root service start is asynchronous, so the helper's create step runs without waiting
        // for it.
        LTEAppHelper.getInstance().startRootServiceASync(false);
        LTEFileDeliveryServiceHelper.getInstance().serviceOnCreate();
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        LTEFileDeliveryServiceHelper.getInstance().serviceOnDestroy();
        _instance = null;
        super.onDestroy();
    }

    public static LTEFileDeliveryServiceSystem getInstance() {
        return _instance;
    }
}
