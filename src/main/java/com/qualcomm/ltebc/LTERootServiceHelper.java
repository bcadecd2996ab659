/*
 * Holds the static state and binder implementation behind the root service. A client calls
 * initialize over the binder, which records its app id under the calling uid in appIdStore and its
 * callback under that app id in _callbackMap. The static notification methods then fan error and
 * E911 events out to those callbacks; if initialize has not yet run, they first wait up to
 * rootInitLockWaitTime on rootInitLock, which initialize notifies. The hosting service must call
 * serviceOnCreate and serviceOnDestroy, which take and release the shutdown lock and create and
 * kill the RemoteCallbackList whose death hook removes a dead client's entries.
 */
package com.qualcomm.ltebc;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import com.qualcomm.ltebc.aidl.E911Notification;
import com.qualcomm.ltebc.aidl.ILTERootService;
import com.qualcomm.ltebc.aidl.ILTERootServiceCallback;
import com.qualcomm.ltebc.aidl.InitializeRoot;
import com.qualcomm.ltebc.aidl.ServiceErrorNotification;
import com.qualcomm.ltebc.aidl.SetServiceClassFilter;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class LTERootServiceHelper {
    /*=========================================================================
      PrivateConstants
    ===========================================================================*/
    private static final String TAG = "LTE Root Service";
    /**
     * Upper bound in milliseconds that a notification method blocks on rootInitLock before
     * initialize has run; a notifyAll from initialize ends the wait sooner.
     */
    private static final long rootInitLockWaitTime = 5000;
    /*=========================================================================
      Return Codes
    ===========================================================================*/
    private static final int ROOT_SUCCESS = 0;
    /**
     * Returned by initialize unless MSP polling ends initialized with an acceptable mspInitResult,
     * or E911 is active.
     */
    private static final int ROOT_FAILURE = 1;
    /**
     * Set true by the first initialize and never reset here, so from then on the notification
     * methods skip the wait.
     */
    private static boolean serviceInitializeCalled = false;

    // Binder threads change the two maps while notifications iterate them; each iteration holds
    // the map's lock, appIdStore's before _callbackMap's.
    private static Map<Integer, String> appIdStore = Collections.synchronizedMap(new HashMap<Integer, String>());
    /**
     * Used only as the monitor for the wait/notify handshake between initialize and the
     * notification methods; it guards no data.
     */
    private static Object rootInitLock = new Object();

    /*=========================================================================
      ILTERootServiceCallback Members
    ===========================================================================*/
    private static Map<String, ILTERootServiceCallback> _callbackMap =  Collections.synchronizedMap(new HashMap<String, ILTERootServiceCallback>());

    /*=========================================================================
    Object reference
    ===========================================================================*/
    private static LTERootServiceHelper ourInstance = new LTERootServiceHelper();

    /*=========================================================================
    Data variables
    ===========================================================================*/
    private LTEAppHelper mTheApp = null;

    /**
     * Replaced in serviceOnCreate because a killed RemoteCallbackList rejects further
     * registrations.
     */
    private SubRemoteCallbackList<ILTERootServiceCallback> remoteCallbackList = new SubRemoteCallbackList<ILTERootServiceCallback>();

    /***
     * getServiceAidlClassName
     * <p>
     * Returns the class name of the AIDL
     *
     * @return String
     */
    public static String getServiceAidlClassName() {
        return ILTERootService.class.getName();
    }

    /**
     * Returns Instance of LTERootServiceHelper Class
     *
     * @return LTERootServiceHelper
     */
    public static LTERootServiceHelper getInstance() {
        return ourInstance;
    }

    private LTERootServiceHelper() {
    }

    public void serviceOnStart(Intent intent, int flags, int startId) {
    }

    /**
     * Must run when the hosting service is created. It takes one keep-alive count on the shutdown
     * lock, which serviceOnDestroy releases, and stops any pending MSP shutdown timer so MSP is
     * not torn down while the service lives.
     */
    public void serviceOnCreate() {
        mTheApp = LTEAppHelper.getInstance();

        // With no app helper, the lock and timer steps are skipped and only the flags and list are
        // reset.
        if (mTheApp != null) {

            // take the shutdown lock
            int _keepAliveCount = mTheApp.shutdownLockOn();

            Log.i(TAG, "LTERootService created : keepAliveCount = " + _keepAliveCount);

            // cancel the MSP shutdown Timer
            if (mTheApp.mspShutDownTimer != null) {
                    Log.i(TAG, "mspShutDownTimer is cancelled");
                    mTheApp.mspShutDownTimer.cancel();
                    // Nulled after cancel so that a later check sees no pending timer.
                    mTheApp.mspShutDownTimer = null;
            }
        }

        LTEAppHelper.isBindCalled = false;
        LTEAppHelper.isServiceIntentNull = false;
        // The list that an earlier destroy killed refuses registrations.
        remoteCallbackList = new SubRemoteCallbackList<ILTERootServiceCallback>();
    }

    /**
     * Clears the callbacks but leaves appIdStore entries, so uid-to-app-id mappings outlive a
     * service restart.
     */
    public void serviceOnDestroy() {
        _callbackMap.clear();

        // release the shutdown lock
        LTEAppHelper.getInstance().shutdownLockOff();

        LTEAppHelper.isBindCalled = false;
        LTEAppHelper.isServiceIntentNull = false;

        // Kill unregisters every callback and makes later register calls fail, which is why
        // serviceOnCreate creates a fresh list.
        remoteCallbackList.kill();
        Log.i(TAG, "remoteCallbackList.kill() called");
    }

    public static Map<Integer, String> getAppIdStore() {
        return appIdStore;
    }

    public static Map<String, ILTERootServiceCallback> getCallback() {
        return _callbackMap;
    }

    /**
     * Sends the error to every app id that currently has a callback. An app id recorded in
     * appIdStore without a callback is not reached here.
     */
    public static void errorNotification(int mspErrorId) {
        Log.i(TAG, "errorNotification   " + mspErrorId + " _callbackMap size : " + _callbackMap.size());

        String appId = "";

        // Once initialize has run, the wait is skipped entirely.
        if(serviceInitializeCalled == false) {
            synchronized(rootInitLock) {
                try {
                    Log.i(TAG, "errorNotification: : waiting for rootInit Lock ... ");
                    // Ends on notifyAll from initialize, on timeout or on a spurious wakeup; the
                    // code proceeds in every case with whatever callbacks exist then.
                    rootInitLock.wait(rootInitLockWaitTime);
                }
                catch (InterruptedException e) {
                    // Interruption is only printed, and the notification still goes out.
                    e.printStackTrace();
                }

            }
        }
        Log.i(TAG, "errorNotification callbackMap size : " + _callbackMap.size());

        // A synchronized map needs its own lock held for iteration, so binder threads that add or
        // remove callbacks block until the loop ends.
        synchronized (_callbackMap) {
            for (Map.Entry<String, ILTERootServiceCallback> entry : _callbackMap.entrySet()) {
                appId = entry.getKey();
                Log.i(TAG, "errorNotification appId : " + appId);
                reportErrorNotification(mspErrorId, appId);
            }
        }
    }

    /**
     * appId must be non-null, since isEmpty is called on it. An empty appId broadcasts to every
     * app id in appIdStore; any other value targets that one app.
     */
    public static void errorNotification(int mspErrorId, String appId) {
        Log.i(TAG, "errorNotification   " + mspErrorId + " _callbackMap size : " + _callbackMap.size());

        if(serviceInitializeCalled == false) {
            synchronized(rootInitLock) {
                try {
                    Log.i(TAG, "errorNotification: : waiting for rootInit Lock ... ");
                    rootInitLock.wait(rootInitLockWaitTime);
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        }

        if (appId.isEmpty()) {
            // The lookups on _callbackMap in reportErrorNotification happen while this lock is
            // held, which keeps the lock order of appIdStore before _callbackMap.
            synchronized (appIdStore) {
                Collection<String> appIds = appIdStore.values();
                if (!appIds.isEmpty()) {
                    // App ids without a registered callback are skipped inside
                    // reportErrorNotification with only a log line.
                    for (String app : appIds) {
                        reportErrorNotification(mspErrorId, app);
                    }
                }
            }
        }
        else {
            reportErrorNotification(mspErrorId, appId);
        }
    }

    /**
     * Sends the E911 state to every app id in appIdStore that has a callback, after the same
     * pre-initialize wait as the error path.
     */
    public static void sendE911Notification(LTEAppHelper.E911State e911State) {
        Log.i(TAG, "sendE911Notification   E911State : " + e911State);
        if(serviceInitializeCalled == false) {
            synchronized(rootInitLock) {
                try {
                    Log.i(TAG, "sendE911Notification: : waiting for rootInit Lock ... ");
                    rootInitLock.wait(rootInitLockWaitTime);
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        synchronized (appIdStore) {
            Collection<String> appIds = appIdStore.values();
            if (!appIds.isEmpty()) {
                for (String app : appIds) {
                    // Maps the enum to the wire value: E911_STATE_IN gives 1, and every other
                    // state gives 0.
                    int i_e911State=0;
                    if(e911State == LTEAppHelper.E911State.E911_STATE_IN)
                        i_e911State=1;
                    else
                        i_e911State=0;

                    E911Notification e911Notification = new E911Notification(i_e911State,app);
                    // An app that called initialize with a null callback has an appIdStore entry
                    // but no callback, so it is skipped.
                    ILTERootServiceCallback cb = _callbackMap.get(app);
                    if (null != cb) {
                        Log.i(TAG, "  calling MSDC API e911Notification  ");

                        try {
                            cb.e911Notification(e911Notification);
                        } catch (RemoteException e) {
                            Log.i(TAG, "  RemoteException while calling MSDC API e911Notification  " );
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds a ServiceErrorNotification with an empty message, stores its own JSON form on it, and
     * delivers it to appId's callback. Missing callbacks and any exception are only logged.
     */
    private static void reportErrorNotification(int mspErrorId, String appId) {
        ServiceErrorNotification notification = null;

        if (_callbackMap.get(appId) != null) {
            try {
                Log.i(TAG, "Invoking errorNotification() callback for " + appId);
                notification = new ServiceErrorNotification();
                notification.setErrorId(mspErrorId);
                notification.setErrorMsg("");
                notification.setAppInstanceId(appId);
                String jsonStr = notification.createJSONString();
                Log.i(TAG, "JSON : " + jsonStr);
                notification.setJsonString(jsonStr);

                // Looked up again because the death hook may remove the entry between the check
                // above and this line, hence the null check.
                ILTERootServiceCallback cb = _callbackMap.get(appId);
                Log.i(TAG, "  calling MSDC API errorNotification  ");
                if (null != cb) {
                    cb.errorNotification(notification);
                }
                else {
                    Log.d(TAG, "  root service callback is null  ");
                }
            } catch (RemoteException e) {
                Log.i(TAG, "Exception in errorNotification of LTERootService :");
            } catch (Exception e) {
                Log.e(TAG, "Exception in errorNotification of LTERootService :");
            }
        } else {
            Log.i(TAG, "errorNotification : callbackMap is NULL  " );
        }
    }

    /**
     * Reverse lookup that scans _callbackMap for the first entry whose callback equals the given
     * one and returns its key. It returns null for a null callback, an empty map, no match or any
     * exception.
     */
    private String getAppId(ILTERootServiceCallback callback) {
        Log.i(TAG, "cb value at getIdentifier : ILTERootServiceCallback = "+callback);
        String _identifier = null;
        try {
            if (callback != null) {
                if (_callbackMap != null && !_callbackMap.isEmpty() && _callbackMap.size()!= 0) {
                    Log.i(TAG, "_callbackMap size at getIdentifier= "+_callbackMap.size());
                    synchronized (_callbackMap) {
                        Iterator<Map.Entry<String, ILTERootServiceCallback>> _iteratorMap = _callbackMap.entrySet().iterator();

                        if (_iteratorMap != null) {

                            while (_iteratorMap.hasNext()) {
                                Map.Entry<String, ILTERootServiceCallback> _keyValuePair = _iteratorMap.next();

                                if (_keyValuePair != null) {
                                    if (_keyValuePair.getValue().equals(callback)) {
                                        _identifier = _keyValuePair.getKey();
                                        Log.i(TAG, "ILTERootServiceCallback : _identifier == "+_identifier);
                                        break;
                                    } else {
                                        Log.i(TAG, "ILTERootServiceCallback : _keyValuePair does not find value");
                                    }
                                } else {
                                    Log.i(TAG, "ILTERootServiceCallback : _keyValuePair is null.");
                                }
                            }
                        } else {
                            Log.i(TAG, "ILTERootServiceCallback : _iteratorMap is null.");
                        }
                    }
                }
                else {
                    Log.i(TAG, "ILTERootServiceCallback : _callbackMap is null or empty or of 0 size.");
                }
            }
            else {
                Log.i(TAG, "ILTERootServiceCallback : callback object is null.");
            }
        }
        catch (Exception e) {
            Log.i(TAG, "ILTERootServiceCallback : _keyValuePair exception"+e.toString());
        }

        return _identifier;
    }

    /**
     * Reverse lookup of appIdStore by value, ignoring case. Returns the first matching uid in
     * iteration order, or -1 for a null appid or no match. For example, with {10123 → "AppA"},
     * getUid("appa") returns 10123.
     */
    private int getUid(String appid) {
        int key=-1;
        int newUid = -1;
        String val;
        if(appid!=null) {
            synchronized (appIdStore) {
                Set<Map.Entry<Integer, String>> entries = appIdStore.entrySet();
                Iterator<Map.Entry<Integer,String>> iter = entries.iterator();

                while (iter.hasNext()) {
                    Map.Entry<Integer ,String> entry = iter.next();

                    key = entry.getKey();
                    val = entry.getValue();

                    Log.i(TAG, "ILTERootServiceCallback getUid : key = "+key+"val = "+val);
                    if(val.equalsIgnoreCase(appid)) {
                        newUid = key;
                        Log.i(TAG, "ILTERootServiceCallback getUid matched, newUid = " + newUid);
                        break;
                    }
                }
            }
        }
        Log.i(TAG, "ILTERootServiceCallback return, newUid = " + newUid);
        return newUid;
    }

    /*=========================================================================
      // rootServiceBinder Implementation
    ===========================================================================*/
    public final ILTERootService.Stub rootServiceBinder =  new ILTERootService.Stub() {
        // Records the caller, registers its callback, wakes waiting notifications, then polls
        // until MSP is ready. Returns ROOT_SUCCESS or ROOT_FAILURE; an active E911 state returns
        // success early. The binder call blocks for the whole polling time.
        @Override
        public int initialize(InitializeRoot initRootInfo, ILTERootServiceCallback cb) throws RemoteException {
            Log.i(TAG, "initialize()");

            int _initializeFlag = ROOT_FAILURE;
            // initRootInfo must be non-null.
            String appId = initRootInfo.getAppId();
            int uid = Binder.getCallingUid();
            // A second initialize from the same uid overwrites its app id. A second callback for
            // the same app id replaces the earlier one in _callbackMap.
            appIdStore.put(uid,appId);
            Log.i(TAG, "initialize for appId:" + appId + " uid:" + uid);
            if (cb != null) {
                _callbackMap.put(appId, cb);
                // Registering makes the list's onCallbackDied run when the client process dies,
                // which cleans both maps.
                remoteCallbackList.register(cb);
                Log.i(TAG, "ILTERootServiceCallback : remoteCallbackList.register(cb) called: appInstanceId= " + appId + "cb = " + cb);

                // Logs whichever entry the HashMap yields first, which need not be the callback
                // just added.
                Log.i(TAG, "ILTERootServiceCallback : _callbackMap value at initialize= " + _callbackMap.entrySet().iterator().next().getValue());

                synchronized(rootInitLock) {
                    Log.i(TAG, " Notify   rootInitLock ");
                    // Called only after the callback is in _callbackMap, so woken notification
                    // methods can find it.
                    rootInitLock.notifyAll();
                }
            }
            else {
                Log.i(TAG, "  ILTERootServiceCallback is NULL ");
            }

            // Set even when no callback was given, so waits are skipped from here on.
            serviceInitializeCalled = true;

            Log.d(TAG, "Root initialize()  MSP State : " + LTEAppHelper.getInstance().mspState);

            // Wait & poll for MSP to come up
            int counter = 0;
            // waitTime is an int, so `*= 0.5` turns 100 into 50 on the first pass and then stays
            // at 50. At most 200 passes gives about 100 + 199 × 50 = 10,050 ms. The loop stops
            // early once MSP is initialized or mspInitResult becomes non-zero.
            int waitTime = 100;
            while ((mTheApp.isMSPInitialized() != true) && (counter < 200) && (mTheApp.mspInitResult == 0)) {
                Log.i(TAG, "register : MSP is not initialized, sleeping for " + waitTime + " ms");
                counter++;
                try {
                    Thread.sleep(waitTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (waitTime > 50) {
                    // Decrease wait time on every iteration by 50% till 50ms is reached
                    waitTime *= 0.5;
                }

                // During E911 the call reports success without waiting for MSP. It hands the E911
                // notification to a background task and initializes the authentication store.
                if(LTEAppHelper.getInstance().e911State == LTEAppHelper.E911State.E911_STATE_IN) {
                    Log.i(TAG, "Root initialize() : e911State is E911_STATE_IN and returning ROOT_SUCCESS");
                    // Runs on the thread pool and does not block this binder thread. Because
                    // serviceInitializeCalled is already true, sendE911Notification will not wait
                    // there.
                    new HandleE911Indication().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
                    LTEBCFactory.getInstance().getCarrierInstance().initAuthenticationStore();
                    return ROOT_SUCCESS;
                }
            }

            // Success requires MSP initialized and mspInitResult being neither 0 nor greater than
            // 1. For example, a result of 2 after initialization still returns ROOT_FAILURE.
            if ((mTheApp.isMSPInitialized() != true) || (mTheApp.mspInitResult == 0) || (mTheApp.mspInitResult > 1)) {
                Log.i(TAG, "initialize : MSP is not initialized");
            } else {
                if (mTheApp.isMSPInitialized() == true) {
                    _initializeFlag = ROOT_SUCCESS;
                    // The authentication store is initialized here only when the carrier requires
                    // authentication and its authentication object exists and reports that
                    // authentication is not required.
                    if (LTEBCFactory.getInstance().getCarrierInstance().isCarrierAuthenticationRequired())
                        if (((LTEBCFactory.getInstance().getCarrierInstance().getAuthentication()) != null) && !(LTEBCFactory.getInstance().getCarrierInstance().getAuthentication().isAuthenticationRequired())) {
                            LTEBCFactory.getInstance().getCarrierInstance().initAuthenticationStore();
                        }
                }
            }

            Log.i(TAG, "_initializeFlag : " + _initializeFlag);
            return _initializeFlag;
        }

        @Override
        public boolean setMSDCSCList(SetServiceClassFilter scList) throws RemoteException {
            // The caller's uid is the key under which the carrier authentication stores the
            // service class list.
            int uid = Binder.getCallingUid();

            if ((scList != null) && (scList.getServiceClassList() != null)) {
                Log.i(TAG, "RootService setMSDCSCList uid: " + uid + " : " + scList.getServiceClassList().toString());
                // Stays false when the carrier has no authentication object, so the call then
                // reports failure.
                Boolean _flag = false;
                if (LTEBCFactory.getInstance().getCarrierInstance().getAuthentication() != null) {
                    _flag = LTEBCFactory.getInstance().getCarrierInstance().getAuthentication().setServiceClassList(uid, scList.getServiceClassList());
                    Log.i(TAG, "RootService _flag = " + _flag);
                }
                return _flag;
            } else {
                Log.i(TAG, "RootService setMSDCSCList failed, bad params");
                return false;
            }
        }

        @Override
        public String getVersion() throws RemoteException {
            Log.i(TAG, "RootService getVersion(): 20.10.00");
            return "20.10.00";
        }

        @Override
        public int carrierSpecificRequest(String info) throws RemoteException {
            // Always returns 0, whatever info is passed.
            return 0;
        }

        // Sends the E911_STATE_IN notification off the binder thread after a 20 ms pause.
        class HandleE911Indication extends AsyncTask<String, Void, Void> {

            @Override
            protected Void doInBackground(String... params) {
                Log.i(TAG, "LTERootService HandleE911Indication  : doInBackground");
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                sendE911Notification(LTEAppHelper.E911State.E911_STATE_IN);
                return null;
            }

        }


    };

    /*=========================================================================
      // private class to keep a track of application which get killed.
      ===========================================================================*/
    private class SubRemoteCallbackList<IInterface> extends RemoteCallbackList<ILTERootServiceCallback> {
        @Override
        public void onCallbackDied(ILTERootServiceCallback callback) {
            Log.i(TAG, "SubRemoteCallbackList : onCallbackDied() called for ILTERootServiceCallback");
            super.onCallbackDied(callback);

            String appId = getAppId(callback);

            // reset authentication store
            int uid = getUid(appId);
            Log.i(TAG, "SubRemoteCallbackList : appId = " + appId + ", uid = " + uid);
             // Receives -1 when no uid matched the app id, including when getAppId returned null.
             LTEBCFactory.getInstance().getCarrierInstance().resetAuthenticatioStore(uid);

            if (callback != null) {
                remoteCallbackList.unregister(callback);
                Log.i(TAG, "ILTERootServiceCallback : remoteCallbackList.unregister(callback) called");
            } else {
                Log.i(TAG, "ILTERootServiceCallback : remoteCallbackList.unregister(callback) is not called : cb is null");
            }

            // A null appId means no matching callback was found, so nothing is removed.
            if (appId != null && _callbackMap != null && _callbackMap.size() > 0) {
                Log.i(TAG, "ILTERootServiceCallback : remove " + appId + " from _callbackMap");
                _callbackMap.remove(appId);
            }

            if (uid != -1 && appIdStore != null && appIdStore.size() > 0) {
                Log.i(TAG, "ILTERootServiceCallback : remove " + uid + " from appIdStore");
                appIdStore.remove(uid);
            }
        }
    }

}
