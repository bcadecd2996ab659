/*
 * MBMS group-call service built on the platform's MbmsGroupCallServiceBase. The base class
 * supplies the binder, and each group-call API call it dispatches is forwarded, with logging, to
 * the group-call service held by the LTEGroupCallServiceHelper singleton. Lifecycle handling
 * matches the other services: create starts the root service asynchronously and then the helper,
 * bind and rebind cancel the shutdown timer, and unbind closes the MSP connection and arms that
 * timer. A static reference to the live instance is set on create.
 */
package com.qualcomm.ltebc;

import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.telephony.mbms.GroupCallCallback;
import android.telephony.mbms.MbmsGroupCallSessionCallback;
import android.telephony.mbms.vendor.MbmsGroupCallServiceBase;
import android.util.Log;

import java.util.List;

public class LTEGroupCallServiceSystem extends MbmsGroupCallServiceBase {

    private static final String TAG = "LTE-GC Service:";
    /**
     * Assigned in onCreate. No code here clears it, so it keeps pointing at the last created
     * instance after destroy.
     */
    private static LTEGroupCallServiceSystem _instance = null;

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "Service BINDING");

        LTEGroupCallServiceHelper.getInstance().cancelShutdownTimer();
        // Unlike the other services, this returns the base class's binder, so client calls reach
        // the overrides below through the framework base rather than through a helper binder.
        return super.onBind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LTEGroupCallServiceHelper.getInstance().serviceStartCommand(intent, flags, startId);
        Log.i(TAG, "OnStartCommand() called, return android default START_STICKY");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        Log.i(TAG, "onCreate()");
        _instance = this;
        super.onCreate();

        LTEAppHelper.getInstance().startRootServiceASync(false);
        LTEGroupCallServiceHelper.getInstance().serviceOnCreate();
    }

    @Override
    public int initialize(MbmsGroupCallSessionCallback callback, int subscriptionId)
            throws RemoteException {
        Log.i(TAG, "initialize()");
        // The helper's result code is returned unchanged to the framework, which hands it back to
        // the calling app.
        return LTEGroupCallServiceHelper.getInstance()
                .getGroupCallService()
                .initialize(callback, subscriptionId);
    }

    @Override
    public int startGroupCall(int subscriptionId, long tmgi, List<Integer> saiList,
            List<Integer> frequencyList, GroupCallCallback callback) {
        Log.i(TAG, "startGroupCall()");
        // tmgi identifies the group call, while the SAI and frequency lists describe where to look
        // for it; all are passed through unmodified.
        return LTEGroupCallServiceHelper.getInstance().getGroupCallService().startGroupCall(
                subscriptionId, tmgi, saiList, frequencyList, callback);
    }

    @Override
    public void stopGroupCall(int subscriptionId, long tmgi) {
        Log.i(TAG, "stopGroupCall()");
        LTEGroupCallServiceHelper.getInstance().getGroupCallService().stopGroupCall(subscriptionId,
                tmgi);
    }

    @Override
    public void updateGroupCall(int subscriptionId, long tmgi, List<Integer> saiList,
            List<Integer> frequencyList) {
        Log.i(TAG, "updateGroupCall()");
        LTEGroupCallServiceHelper.getInstance().getGroupCallService().updateGroupCall(subscriptionId,
                tmgi, saiList, frequencyList);
    }

    @Override
    public void dispose(int subId) throws RemoteException {
        Log.i(TAG, "dispose()");
        LTEGroupCallServiceHelper.getInstance().getGroupCallService().dispose(subId);
    }

    @Override
    public void onAppCallbackDied(int uid, int subId) {
        Log.i(TAG, "onAppCallbackDied()");
        LTEGroupCallServiceHelper.getInstance().getGroupCallService().onAppCallbackDied(uid, subId);
    }

    @Override
    public void onRebind(Intent intent) {
        Log.i(TAG, "  onRebind() ");

        LTEGroupCallServiceHelper.getInstance().cancelShutdownTimer();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.i(TAG, "onUnbind() called");

        LTEGroupCallServiceHelper.getInstance().closeMSPConnection();
        LTEGroupCallServiceHelper.getInstance().initShutdowntimer();
        super.onUnbind(intent);
        // Returning true makes the system use onRebind for later binds, so the shutdown timer is
        // cancelled on that path too.
        return true;
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "Service destroying");

        LTEGroupCallServiceHelper.getInstance().serviceOnDestroy();

        super.onDestroy();
        Log.d(TAG, "Service onDestroy() ..");
    }
}
