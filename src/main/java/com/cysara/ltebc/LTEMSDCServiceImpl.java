/*
 * Keeps per-client state for the MSDC binder: a map from app id to callback, shared with the
 * helper through LTEClientsDB, and a RemoteCallbackList that watches client processes. initialize
 * records a client and tells it whether the group-call side is ready. That signal comes either at
 * once or later through msdcMessageHandler, and dispose removes the client. addSA writes the
 * announcement content to a file under the caller's uid and sends the path as JSON through the
 * group-call helper. The reply returns via sendAddServiceAnnouncementStatus to the client's
 * addSAResponse. Map lookups and changes run under the map's own lock.
 */
package com.cysara.ltebc;

import android.os.Binder;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.telephony.SubscriptionManager;
import android.telephony.mbms.MbmsErrors;
import android.util.Log;

import com.qualcomm.ltebc.LTEAndroidFrameworkGroupCall;
import com.qualcomm.ltebc.LTEApplication;
import com.qualcomm.ltebc.LTEClientsDB;
import com.qualcomm.ltebc.LTEGroupCallServiceHelper;
import com.qualcomm.ltebc.LTEUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Random;

public class LTEMSDCServiceImpl {

    public static final String CLIENT_ID_PREFIX = "GroupCall-Client-";
    private static final String TAG = "LTE-MSDC Service:";
    /**
     * initialize refuses a new client once the map already holds 100 entries. For example, a 101st
     * app gets ERROR_MIDDLEWARE_TEMPORARILY_UNAVAILABLE and no entry.
     */
    private static final int MAX_MSDC_APPS_ALLOWED = 100;

    public static final int ERROR_LTE_MSDC_SVC_INIT_SUCCESS = 0;
    /**
     * This code is passed to the client's onError when the group-call client for its app id is not
     * registered.
     */
    public static final int ERROR_LTE_MSDC_SVC_INIT_FAILED = 1;

    private LTEClientsDB<ILTEMSDCServiceCallback, Void> clientsDB;
    private Map<String, LTEClientsDB.MbmsAppInfo<ILTEMSDCServiceCallback, Void>> mbmsAppInfoMap;
    /**
     * Also reports client process death; see SubRemoteCallbackList. deinit kills it and init makes
     * a new one, so a service created again still registers its clients.
     */
    SubRemoteCallbackList<ILTEMSDCServiceCallback> remoteCallbackList =
            new SubRemoteCallbackList<ILTEMSDCServiceCallback>();

    /**
     * The map comes from db, so it is the same object the helper clears on destroy and locks on.
     */
    public LTEMSDCServiceImpl(LTEClientsDB<ILTEMSDCServiceCallback, Void> db) {
        clientsDB = db;
        mbmsAppInfoMap = clientsDB.mbmsAppInfoMap;
    }

    public void init() {
        remoteCallbackList = new SubRemoteCallbackList<ILTEMSDCServiceCallback>();
    }

    public void deinit() {
        // kill() unregisters every callback, and later register calls on this list fail until
        // init replaces it.
        remoteCallbackList.kill();
    }

    private boolean isAppRegistered(String strAppId) {
        return LTEUtils.isAppRegistered(mbmsAppInfoMap, strAppId);
    }

    /**
     * @param callback
     * @return status
     * @throws RemoteException
     */
    public int initialize(ILTEMSDCServiceCallback callback) throws RemoteException {
        // Stays at success unless an early return replaces it; a group-call failure reaches the
        // client through onError, not through this value.
        int status = ERROR_LTE_MSDC_SVC_INIT_SUCCESS;
        // register, dispose and addSA all derive the id with the same prefix, so calls from one
        // client share one map key.
        String strAppId = LTEUtils.getAppId(CLIENT_ID_PREFIX);
        Log.i(TAG, "initialize() called [App: " + strAppId + "]");

        // Throws before any state changes, so a null callback leaves the map and callback list
        // untouched.
        if (callback == null) {
            Log.d(TAG, "initialize : Invalid argument for application id: " + strAppId + ". Callback is Null");
            throw new IllegalArgumentException("Invalid argument. Cannot accept a Null callback");
        }

        // The duplicate check, the limit check and the insert run under one lock, so two
        // concurrent calls for the same app id cannot both pass containsKey.
        synchronized (mbmsAppInfoMap) {
            if (mbmsAppInfoMap.containsKey(strAppId)) {
                Log.d(TAG, "initialize : Already initialized for application: " + strAppId);
                return MbmsErrors.InitializationErrors.ERROR_DUPLICATE_INITIALIZE;
            }

            // Limit the number of simultaneous client connections
            if (mbmsAppInfoMap.size() >= MAX_MSDC_APPS_ALLOWED) {
                Log.d(TAG, "initialize : Limit reached for maximum simultaneous client connections. AppId: " + strAppId);
                return MbmsErrors.GeneralErrors.ERROR_MIDDLEWARE_TEMPORARILY_UNAVAILABLE;
            }
            // The app id also goes to register as the cookie, which onCallbackDied later uses to
            // remove this entry.
            mbmsAppInfoMap.put(strAppId, new LTEClientsDB.MbmsAppInfo<ILTEMSDCServiceCallback, Void>(callback, 0));
            remoteCallbackList.register(callback, strAppId);
            // Runs inside the lock, so the client's onMiddlewareReady or onError call is made
            // while the lock is held. The inner methods re-enter the same lock.
            processInitializeMSDCServicesRequest(new InitializeRequestParams(callback, strAppId, 0));
        }
        return status;
    }

    public void dispose() {
        String strAppId = LTEUtils.getAppId(CLIENT_ID_PREFIX);
        Log.i(TAG, "dispose() called [App: " + strAppId + "]");
        cleanupAppData();
    }

    public class InitializeRequestParams {
        public String appId = null;
        public int subId = SubscriptionManager.INVALID_SUBSCRIPTION_ID;
        public ILTEMSDCServiceCallback mgrCallback = null;

        public InitializeRequestParams(ILTEMSDCServiceCallback callback, String appId, int subId) {
            mgrCallback = callback;
            this.appId = appId;
            this.subId = subId;
        }
    }

    /**
     * If the group-call client is not registered yet, the client gets onError(1, ...) now.
     * MSG_MIDDLEWARE_READY in msdcMessageHandler later leads to onMiddlewareReady.
     */
    private void processInitializeMSDCServicesRequest(InitializeRequestParams requestParams) {
        Log.v(TAG, " processInitializeMSDCServicesRequest");
        if (!LTEGroupCallServiceHelper.getInstance().isGCClientRegistered(requestParams.appId)) {
            Log.w(TAG, " GC client has not registered yet");
            handleError(requestParams.appId, ERROR_LTE_MSDC_SVC_INIT_FAILED, "Groupcall not registered.");
        }else {
            notifyInitializationCompleted(requestParams.appId);
        }
    }

    public void cleanupAppData() {
        Binder.getCallingUid();
        String strAppId = LTEUtils.getAppId(CLIENT_ID_PREFIX);
        Log.i(TAG, "cleanupAppData called.. [App: " + strAppId + "]");

        synchronized (mbmsAppInfoMap) {
            // A missing registration is only logged. The lookup below then returns null, and
            // remove has nothing to take out.
            if (!isAppRegistered(strAppId)) {
                Log.d(TAG, "cleanupAppData : Missing registration for App: " + strAppId);
            }
            LTEClientsDB.MbmsAppInfo<ILTEMSDCServiceCallback, Void> appCallback = mbmsAppInfoMap.get(strAppId);

            /* remove callback objects for the application id from the callback map */
            if (appCallback != null) {
                // Unregistering first stops death notices for this callback, so onCallbackDied
                // will not try to remove the entry again later.
                remoteCallbackList.unregister(appCallback.appSessionCb);
            }
            removeAppInfoEntry(strAppId);
        }
    }

    /**
     * Synchronized on its own because onCallbackDied calls it without holding the lock. From
     * cleanupAppData, the lock is already held and is simply re-entered.
     */
    protected void removeAppInfoEntry(String strAppId) {
        synchronized (mbmsAppInfoMap) {
            mbmsAppInfoMap.remove(strAppId);
        }
    }

    private void notifyInitializationCompleted(String strAppId) {
        synchronized (mbmsAppInfoMap) {
            LTEClientsDB.MbmsAppInfo<ILTEMSDCServiceCallback, Void> appCallback = mbmsAppInfoMap.get(strAppId);

            // Any exception from the callback, such as a RemoteException from a dead client, is
            // caught and printed, so it does not propagate out of the locked block.
            if (appCallback != null && appCallback.appSessionCb != null) {
                ILTEMSDCServiceCallback cb = appCallback.appSessionCb;
                try {
                    Log.i(TAG, "notifyInitializationCompleted : Invoking callback 'onMiddlewareReady()' for application id: "
                            + strAppId);
                    cb.onMiddlewareReady();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Log.d(TAG, "notifyInitializationCompleted : Missing callback for application id: " + strAppId);
            }
        }
    }

    private void handleError(String appId, int errorCode, String errorDesc) {
        synchronized (mbmsAppInfoMap) {
            LTEClientsDB.MbmsAppInfo<ILTEMSDCServiceCallback, Void> appCallback = mbmsAppInfoMap.get(appId);

            if (appCallback != null && appCallback.appSessionCb != null) {
                ILTEMSDCServiceCallback cb = appCallback.appSessionCb;
                try {
                    Log.i(TAG, "sendAddServiceAnnouncementStatus : Invoking callback 'addSAResponse' for application id: "
                            + appId);
                    cb.onError(errorCode, errorDesc);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Log.d(TAG, "sendAddServiceAnnouncementStatus : Missing callback for application id: " + appId);
            }
        }
    }

    /**
     * Messages are handled on the group-call request thread's looper, not on binder threads. The
     * handler is built when the impl is constructed, inside the helper's initialiser, so that
     * thread must exist by then.
     */
    public Handler msdcMessageHandler = new Handler(LTEGroupCallServiceHelper.getInstance().
            getGroupCallService().getGCRequestHandlerThread().getLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // middleware ready
                case LTEAndroidFrameworkGroupCall.GCRequestHandlerThread.MSG_MIDDLEWARE_READY:
                    Log.i(TAG, "MSG_MIDDLEWARE_READY");
                    // msg.obj carries the app id as a String, which is then matched against
                    // registered MSDC clients.
                    processGCClientRegisteredMessage((String) msg.obj);
                    break;

                // add SA status
                case 2:
                    break;
                default:
                    Log.e(TAG, "MSDCMessageHandler : Invalid request type.");
            }
            // Called after every case, including the unknown-type log.
            super.handleMessage(msg);
        }
    };


    public int addSA(String str) {
        String strAppId = LTEUtils.getAppId(CLIENT_ID_PREFIX);
        // The content goes to a file, and only the path is sent in the request. A failed write
        // gives no path and fails the call.
        String filepath = writeToSAFile(str);
        // A failed write returns 1. Otherwise the result is whatever sendMSDCServicesRequest
        // returns for the JSON built below.
        if (filepath == null) {
            return 1;
        }
        Log.i(TAG, "addSA() called [App: " + strAppId + ", filepath: " + filepath + "]");
        AddServiceAnnouncementRequest addServiceAnnouncementRequest = new AddServiceAnnouncementRequest(strAppId, filepath);
        return LTEGroupCallServiceHelper.getInstance().sendMSDCServicesRequest(strAppId, addServiceAnnouncementRequest.toJsonString());
    }

    private String writeToSAFile(String str) {
        Log.d(TAG, "writeToSAFile");
        String internaldir = LTEApplication.getInstance().getApplicationContext().getFilesDir().getAbsolutePath();
        // Files go in a directory per calling uid. For example, uid 10123 gives
        // <filesDir>/msc/mcdata/10123.
        internaldir = internaldir + "/msc/mcdata/" + Binder.getCallingUid();
        Random rand = new Random();
        // nextInt can be negative, for example McDataSaFile-42.txt. If the name is already taken,
        // Files.write truncates and overwrites the existing file.
        String filename = "McDataSaFile" + rand.nextInt() + ".txt";
        String filepath = internaldir + "/" + filename;
        // check if received UID dir already exits
        File isDir = new File(internaldir);
        if (!isDir.exists()) {
            Log.v(TAG, "writeToSAFile :: path do not exist..creating one");
            // The result of mkdirs is not checked. If the directory cannot be made, the write
            // below throws IOException and null is returned.
            isDir.mkdirs();
        }
        Log.v(TAG, "writeToSAFile:: write to path - " + filepath);
        try {
            // getBytes uses the platform default charset, so the file holds the content in that
            // encoding.
            Files.write(Paths.get(filepath), str.getBytes());
        } catch (IOException e) {
            e.printStackTrace();
            Log.i(TAG, "IOException while writing to SA file");
            return null;
        }
        return filepath;
    }

    private void processGCClientRegisteredMessage(String strAppId) {
        Log.v(TAG, "processGCClientRegisteredMessage :: appId - " + strAppId);
        // Only apps that already called initialize are notified. A group-call registration for any
        // other app id is logged and dropped.
        if (mbmsAppInfoMap.containsKey(strAppId)) {
            notifyInitializationCompleted(strAppId);
        } else {
            Log.v(TAG, "MSDC Client not registered");
        }
    }

    protected void sendAddServiceAnnouncementStatus(AddServiceAnnouncementStatus addServiceAnnouncementStatus) {
        // Routing uses the id parsed from the reply rather than the binder caller, because this
        // runs outside any client call.
        String strAppId = addServiceAnnouncementStatus.getAppInstanceId();
        Log.v(TAG, "sendAddServiceAnnouncementStatus :: appId - " + strAppId);
        synchronized (mbmsAppInfoMap) {
            LTEClientsDB.MbmsAppInfo<ILTEMSDCServiceCallback, Void> appCallback = mbmsAppInfoMap.get(strAppId);

            if (appCallback != null && appCallback.appSessionCb != null) {
                ILTEMSDCServiceCallback cb = appCallback.appSessionCb;
                try {
                    Log.i(TAG, "sendAddServiceAnnouncementStatus : Invoking callback 'addSAResponse' for application id: "
                            + strAppId);
                    // The code is 0 with an empty reason for a SUCCESS reply, and 1 otherwise,
                    // with the reply value as reason when one was found.
                    cb.addSAResponse(addServiceAnnouncementStatus.getResponseCode(),
                            addServiceAnnouncementStatus.getFailureReason());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Log.d(TAG, "sendAddServiceAnnouncementStatus : Missing callback for application id: " + strAppId);
            }
        }
    }


    /**
     * Subclasses RemoteCallbackList so that a client process dying removes its map entry as well
     * as its callback.
     */
    public class SubRemoteCallbackList<IInterface> extends RemoteCallbackList<ILTEMSDCServiceCallback> {
        @Override
        public void onCallbackDied(ILTEMSDCServiceCallback callback, Object cookie) {
            Log.i(TAG, "SubRemoteCallbackList : onCallbackDied() called for ILTEMSDCServiceCallback ");
            // The superclass drops the callback from the list; the map entry is removed separately
            // below.
            super.onCallbackDied(callback, cookie);
            // The death notice is not a call from the client, so its app id is the one stored at
            // register.
            String strAppId = (String) cookie;
            removeAppInfoEntry(strAppId);
        }
    }
}
