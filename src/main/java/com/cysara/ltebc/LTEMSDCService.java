package com.cysara.ltebc;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * Thin shell over the LTEMSDCServiceHelper singleton. All client state lives there, so it outlives
 * any single instance of this service.
 */
public class LTEMSDCService extends Service {

	private static final String TAG = "LTE Service";

	/**
	 * The onCreate method is called by the Android system when the service is
	 * first created.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		LTEMSDCServiceHelper.getInstance().serviceOnCreate();
	}

	/**
	 * Called by the Android system when a client binds to the service by
	 * invoking the Context.bindService method.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		Log.i(TAG, "Service BINDING");
		// A new binding cancels the shutdown countdown that the last unbind may have started.
		LTEMSDCServiceHelper.getInstance().cancelShutdownTimer();
		return LTEMSDCServiceHelper.getInstance().msdcServiceBinder;
	}

	@Override
	public int onStartCommand(Intent msdcIntent, int flags, int startId) {
		// The helper keeps this intent so it can later stop the service with it.
		LTEMSDCServiceHelper.getInstance().serviceStartCommand(msdcIntent, flags, startId);
		Log.i(TAG, "OnStartCommand() called, return android default START_STICKY");
		return super.onStartCommand(msdcIntent, flags, startId);
	}

	@Override
	public void onRebind(Intent intent) {
		Log.i(TAG, "  onRebind() ");
		LTEMSDCServiceHelper.getInstance().cancelShutdownTimer();
	}

	/**
	 * The onUnbind method is called by the Android system when a client
	 * disconnects from the service by invoking the Context.unbindService
	 * method.
	 */
	@Override
	public boolean onUnbind(Intent intent) {
		Log.i(TAG, "onUnbind() called");
		LTEMSDCServiceHelper.getInstance().initShutdowntimer();
		super.onUnbind(intent);
		// Returning true makes the system call onRebind instead of onBind on the next binding, so
		// the shutdown timer is cancelled there as well.
		return true;
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "Service destroying");
		LTEMSDCServiceHelper.getInstance().serviceOnDestroy();
		super.onDestroy();
		Log.d(TAG, "Service onDestroy() ..");
	}
}
