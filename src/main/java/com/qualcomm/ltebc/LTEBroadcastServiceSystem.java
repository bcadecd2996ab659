/*
 * Android service whose lifecycle callbacks all delegate to the LTEBroadcastServiceHelper
 * singleton. Binding or rebinding cancels the helper's shutdown timer, and binding returns the
 * helper's streaming binder. Unbinding closes the MSP connection and arms the shutdown timer.
 * onCreate starts the root service asynchronously before the helper's own create step.
 */
package com.qualcomm.ltebc;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class LTEBroadcastServiceSystem extends Service {

  private static final String TAG = "LTE Service";

  @Override
  public IBinder onBind(Intent intent) {
    Log.i(TAG, "Service BINDING");

    LTEBroadcastServiceHelper.getInstance().cancelShutdownTimer();
    return LTEBroadcastServiceHelper.getInstance().getStreamingService();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    LTEBroadcastServiceHelper.getInstance().serviceStartCommand(intent, flags, startId);
    Log.i(TAG, "OnStartCommand() called, return android default START_STICKY");
    // The value is Service's default start mode, whatever the log text says.
    return super.onStartCommand(intent, flags, startId);
  }

  @Override
  public void onRebind(Intent intent) {
    Log.i(TAG, "  onRebind() ");

    LTEBroadcastServiceHelper.getInstance().cancelShutdownTimer();
  }

  @Override
  public boolean onUnbind(Intent intent) {
    Log.i(TAG, "onUnbind() called");

    LTEBroadcastServiceHelper.getInstance().closeMSPConnection();
    LTEBroadcastServiceHelper.getInstance().initShutdowntimer();

    super.onUnbind(intent);
    // Returning true makes the system call onRebind rather than onBind when clients return, so
    // onRebind must also cancel the shutdown timer armed here.
    return true;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    Log.i(TAG, "onCreate()");

    LTEAppHelper.getInstance().startRootServiceASync(false);

    LTEBroadcastServiceHelper.getInstance().serviceOnCreate();
  }

  @Override
  public void onDestroy() {
    Log.i(TAG, "Service destroying");

    LTEBroadcastServiceHelper.getInstance().serviceOnDestroy();

    super.onDestroy();
    Log.d(TAG, "Service onDestroy() ..");
  }

}
