/*
 * Bridges the Android MBMS group-call API to a lower-level adaptor. Apps register through
 * initialize, then start, update and stop group calls keyed by TMGI, and finally dispose to
 * deregister. Per-app state lives in mbmsAppInfoMap, which is shared with the clients database and
 * guarded by synchronizing on that map. Each entry holds the app's session callback, a map from
 * TMGI string to call callback, and the set of active service handles. Registration finishes
 * asynchronously on a handler thread, which registers the app with the adaptor and then reports
 * middleware ready or an error. Incoming notifications are turned into app callbacks, using
 * tmgiServiceHandleMap to link each TMGI to the service handle the adaptor assigned; init must run
 * first so the adaptor field is set.
 */
package com.qualcomm.ltebc;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.RemoteException;
import android.telephony.mbms.GroupCall;
import android.telephony.mbms.GroupCallCallback;
import android.telephony.mbms.MbmsErrors;
import android.telephony.mbms.MbmsGroupCallSessionCallback;
import android.util.Log;

import com.cysara.ltebc.LTEMSDCServiceHelper;
import com.qualcomm.ltebc.aidl.GroupCallNotification;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class LTEAndroidFrameworkGroupCall {

    private static final String TAG = "LTE-GC Service:";
    private static final String CALLER_TAG = TAG + " : ";
    private static final String CLIENT_ID_PREFIX = "GroupCall-Client-";
    private static final int SUCCESS = 0;
    private static final int FAILURE = 1;
    /**
     * Besides FAILURE, processInitializeGCServicesRequest compares the register result against
     * these two codes, and serviceError also accepts them as error ids to map.
     */
    private static final int PERMISSION_FAILURE = 65002;
    private static final int LICENSE_FAILURE = 65004;
    /**
     * The limit is counted over every entry in mbmsAppInfoMap, so initialize refuses a new app
     * once 100 entries exist and returns middleware-temporarily-unavailable.
     */
    private static final int MAX_GC_APPS_ALLOWED = 100;

    /**
     * The clients database passed to the constructor; its mbmsAppInfoMap is the object this class
     * locks for every change to app state.
     */
    private LTEClientsDB<MbmsGroupCallSessionCallback, GroupCallCallback> clientsDB;
    /**
     * Fetched from the helper singleton in init and still null before init runs, so any request
     * that reaches the adaptor needs init to have been called.
     */
    private LTEGroupCallServiceHelper.LTEGroupCallServiceMSPAdaptor lteGCServiceMSPAdaptor;
    private Map<String, LTEClientsDB.MbmsAppInfo<MbmsGroupCallSessionCallback, GroupCallCallback>> mbmsAppInfoMap;
    /**
     * Maps TMGI to service handle and is filled only by updateServiceHandle. Lookups that iterate
     * the map synchronize on it explicitly, because the synchronized wrapper does not make
     * iteration atomic.
     */
    private Map<Long, Integer> tmgiServiceHandleMap = Collections.synchronizedMap(new HashMap<Long, Integer>());
    /**
     * Created lazily under requestHandlerLock and set to null by deinit. While it is null, posting
     * fails and initialize reports the middleware as temporarily unavailable.
     */
    private GCRequestHandlerThread requestHandlerThread;
    private Object requestHandlerLock = new Object();
    private boolean isPermissionGranted = false;

    /**
     * The map reference is taken from the clients database rather than copied, so entries added or
     * removed here are the ones the database sees.
     */
    public LTEAndroidFrameworkGroupCall(LTEClientsDB<MbmsGroupCallSessionCallback, GroupCallCallback> clientDB) {
        this.clientsDB = clientDB;
        this.mbmsAppInfoMap = clientDB.mbmsAppInfoMap;
    }

    /**
     * Repeated calls keep an existing request thread and only refresh the adaptor reference from
     * the helper.
     */
    public void init() {
        lteGCServiceMSPAdaptor = LTEGroupCallServiceHelper.getInstance().lteGroupCallServiceMSPAdaptor;

        synchronized (requestHandlerLock) {
            if (requestHandlerThread == null) {
                requestHandlerThread = new GCRequestHandlerThread("GCRequestHandlerThread");
            }
        }
    }

    /**
     * HandlerThread.quit ends the looper without running messages still queued, so pending
     * initialize requests are dropped. Those apps keep their map entries but never get a ready or
     * error callback.
     */
    public void deinit() {
        synchronized (requestHandlerLock) {
            if (requestHandlerThread != null) {
                requestHandlerThread.quit();
                requestHandlerThread = null;
            }
        }
    }

    /**
     * Wraps the shared validation with this class's log tag. Callers treat any result other than
     * SUCCESS as a status to return, or as a reason to return silently. The two flags choose
     * whether the init state and permissions are checked.
     */
    private int doStandardValidationChecks(String caller, String appId, boolean doInitValidation, boolean doPermissionsCheck) {
        Log.i(TAG, "doStandardValidationChecks() called [App: " + appId + "]");
        String callerTag = CALLER_TAG + caller;
        return LTEUtils.doStandardValidationChecks(mbmsAppInfoMap, this, callerTag, appId, doInitValidation, doPermissionsCheck);
    }

    /**
     * Lookup goes through LTEUtils with the tagged caller name. Callers run this only after
     * validation has passed under the map lock, so they use the result without a null check.
     */
    private LTEClientsDB.MbmsAppInfo<MbmsGroupCallSessionCallback, GroupCallCallback> getAppInfo(String caller, String appId) {
        String callerTag = CALLER_TAG + caller;
        return LTEUtils.getAppInfo(mbmsAppInfoMap, callerTag, appId);
    }

    private boolean isAppRegistered(String appId) {
        return LTEUtils.isAppRegistered(mbmsAppInfoMap, appId);
    }

    private void handleUnrecoverableError() {
        LTEUtils.handleUnrecoverableError(CALLER_TAG);
    }

    /**
     * Identifies the caller through an app id built from the binder identity. It records the
     * caller's label, authenticates, and checks the callback, then creates the map entry and
     * queues registration. The returned status covers only that queuing step; the app learns the
     * real outcome later through onMiddlewareReady or onError.
     */
    public int initialize(MbmsGroupCallSessionCallback mgrCallback, int subscriptionId) throws RemoteException {
        int statusCode = SUCCESS;
        int uid = Binder.getCallingUid();
        String appId = LTEUtils.getAppId(CLIENT_ID_PREFIX);

        Log.i(TAG, "initialize() called [App: " + appId + "]");

        try {
            Context context = LTEApplication.getInstance().getApplicationContext();
            PackageManager packageManager = context.getPackageManager();
            // Uses the calling uid while still on the binder thread. An unknown package, or any
            // other exception in this block, is printed and ignored, so initialization goes on
            // without a stored label.
            String packageName = packageManager.getNameForUid(Binder.getCallingUid());
            ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);
            // LTEAppHelper.appName is static, so each initialize overwrites the label that the
            // previous caller stored.
            LTEAppHelper.appName = packageManager.getApplicationLabel(info).toString();

            Log.i(TAG,"appName: "+LTEAppHelper.appName);
            SharedPreferences sp = context.getSharedPreferences("com.cysara.ltebc.ClientApp", Context.MODE_PRIVATE);
            Editor editor = sp.edit();
            editor.putString("app_name", LTEAppHelper.appName);
            // commit writes synchronously, so the preference is on disk before the app is
            // registered.
            editor.commit();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Authentication runs before the null-callback check, so an unauthenticated caller gets a
        // SecurityException even when it passes a null callback.
        if (!LTEUtils.isAppAuthenticated(TAG)) {
            Log.d(TAG, "initialize : App Authentication failed (App: " + appId + ")");
            throw new SecurityException("Authentication failed for Application UID: " + uid);
        }

        if (null == mgrCallback) {
            Log.d(TAG, "initialize : Invalid argument for application id: " + appId + ". Callback is Null");
            throw new IllegalArgumentException("Invalid argument. Cannot accept a Null callback");
        }

        // The containsKey, size check and put all happen under one lock, so two concurrent
        // initialize calls from the same app cannot both insert an entry.
        synchronized (mbmsAppInfoMap) {
            if (!mbmsAppInfoMap.containsKey(appId)) {
                if (mbmsAppInfoMap.size() < MAX_GC_APPS_ALLOWED) {
                    // Set callbacks and add app info
                    LTEClientsDB.MbmsAppInfo<MbmsGroupCallSessionCallback,GroupCallCallback> appInfo =
                        new LTEClientsDB.MbmsAppInfo<MbmsGroupCallSessionCallback,GroupCallCallback>(mgrCallback, subscriptionId);

                    // The entry goes in before posting so the handler thread finds the app when it
                    // runs. It is removed again if posting fails, so a later retry is not rejected
                    // as a duplicate.
                    mbmsAppInfoMap.put(appId, appInfo);
                    // Posting fails when the request thread is gone after deinit, or when 30
                    // requests are already pending.
                    boolean posted = postMessageToRequestHandler(GCRequestHandlerThread.MSG_INITIALIZE_REQUEST,
                            new InitializeRequestParams(mgrCallback, appId, subscriptionId));
                    if (!posted) {
                        Log.d(TAG, "initialize : Failed to post request for application id: " + appId);
                        statusCode = MbmsErrors.GeneralErrors.ERROR_MIDDLEWARE_TEMPORARILY_UNAVAILABLE;
                        mbmsAppInfoMap.remove(appId);
                    }
                } else {
                    Log.d(TAG, "initialize : Limit reached for maximum simultaneous client connections. AppId: " + appId);
                    statusCode = MbmsErrors.GeneralErrors.ERROR_MIDDLEWARE_TEMPORARILY_UNAVAILABLE;
                }
            } else {
                // Init already called
                Log.d(TAG, "initialize : Already initialized for application: " + appId);
                // An existing entry counts as a duplicate even when its earlier registration is
                // still waiting on the handler thread.
                statusCode = MbmsErrors.InitializationErrors.ERROR_DUPLICATE_INITIALIZE;
            }
        }

        return statusCode;
    }

    /**
     * Records the call callback under the TMGI string and asks the adaptor to start the service.
     * Success here only means the request was sent; the STARTED state arrives later through
     * serviceStarted, and an adaptor error arrives through serviceError.
     */
    public int startGroupCall(int subId, long tmgi, List<Integer> saiList, List<Integer> frequencyList, GroupCallCallback callback) {
        int statusCode = SUCCESS;
        String appId = LTEUtils.getAppId(CLIENT_ID_PREFIX);

        Log.i(TAG, "startGroupCall() called [App: " + appId + ", tmgi: " + tmgi + "]");

        // Validate params
        if (null == callback || saiList.isEmpty() || frequencyList.isEmpty() || tmgi == 0) {
            Log.d(TAG, "startGroupCall : Invalid Arguments for application id: " + appId + ". One or more arguments are null.");
            throw new IllegalArgumentException("Invalid argument. Cannot accept a Null argument");
        }

        synchronized (mbmsAppInfoMap) {
            // Validation and the later getAppInfo run under the same lock, so dispose cannot
            // remove the entry between them.
            statusCode = doStandardValidationChecks("startGroupCall", appId, true, true);
            if (statusCode != SUCCESS) {
                return statusCode;
            }
            LTEClientsDB.MbmsAppInfo<MbmsGroupCallSessionCallback, GroupCallCallback> appInfo = getAppInfo("startGroupCall", appId);

            // The key is the decimal string of the TMGI; for example, 12345 becomes "12345".
            // serviceStarted, serviceStopped and serviceStalled rebuild the same string from the
            // handle mapping to find this callback.
            if (!appInfo.serviceIdsCbMap.containsKey(Long.toString(tmgi))) {
                // No group call started yet for this TMGI
                appInfo.serviceIdsCbMap.put(Long.toString(tmgi), callback);

                // Send request to MSP for starting group call services
                LTEServiceParameter params = new LTEServiceParameter(appId,
                                                            ServiceParametersType.ServiceType.GROUPCALL_SERVICE,
                                                            ServiceParametersType.ServiceActionType.STARTSERVICE,
                                                            tmgi,
                                                            saiList,
                                                            frequencyList);
                int ret = lteGCServiceMSPAdaptor.sendGroupCallServicesRequest(params, "startGroupCallService");
                // Only the value FAILURE rolls back the stored callback. Any other adaptor result
                // leaves the callback in place, and the method returns SUCCESS.
                if (ret == FAILURE) {
                    Log.e(TAG, "startGroupCall : Unrecoverable error when trying to start group call for app id: " + appId);
                    statusCode = MbmsErrors.GroupCallErrors.ERROR_UNABLE_TO_START_SERVICE;
                    appInfo.serviceIdsCbMap.remove(Long.toString(tmgi));
                }
            } else {
                // Already called
                Log.d(TAG, "startGroupCall : Already called for application: " + appId);
                statusCode = MbmsErrors.GroupCallErrors.ERROR_DUPLICATE_START_GROUP_CALL;
            }
        }
        return statusCode;
    }

    /**
     * Fails silently. The method returns nothing, and a failed validation, an inactive service or
     * an adaptor failure are only logged.
     */
    public void updateGroupCall(int subId, long tmgi, List<Integer> saiList, List<Integer> frequencyList) {
        String appId = LTEUtils.getAppId(CLIENT_ID_PREFIX);
        int serviceHandle = 0;

        Log.i(TAG, "updateGroupCall() called [App: " + appId + ", tmgi: " + tmgi + "]");

        // Validate params
        if (tmgi == 0) {
            Log.d(TAG, "updateGroupCall : Invalid Arguments for application id: " + appId + ". One or more arguments are null.");
            throw new IllegalArgumentException("Invalid argument. Cannot accept a Null argument");
        }

        // The handle is read before the map lock is taken. A TMGI with no mapping yields
        // INVALID_SERVICE_HANDLE.
        serviceHandle = getServiceHandleForTMGI(tmgi);

        synchronized (mbmsAppInfoMap) {
            if (doStandardValidationChecks("updateGroupCall", appId, true, true) != SUCCESS) {
                return;
            }

            LTEClientsDB.MbmsAppInfo<MbmsGroupCallSessionCallback, GroupCallCallback> appInfo = getAppInfo("updateGroupCall", appId);
            // Handles enter the active set only through serviceStarted or serviceStalled, so an
            // update sent before the start notification arrives is dropped with a log message.
            if (appInfo.activeServiceHandles.contains(serviceHandle)) {
                // Send request to MSP for updating group call services
                LTEServiceParameter params = new LTEServiceParameter(appId,
                                                            ServiceParametersType.ServiceType.GROUPCALL_SERVICE,
                                                            ServiceParametersType.ServiceActionType.UPDATESERVICE,
                                                            saiList,
                                                            frequencyList,
                                                            serviceHandle);
                int ret = lteGCServiceMSPAdaptor.sendGroupCallServicesRequest(params, "updateGroupCallService");
                if (ret == FAILURE) {
                    Log.e(TAG, "updateGroupCall : Unrecoverable error when trying to update group call for app id: " + appId);
                }
            } else {
                Log.i(TAG, "Service is not started yet.");
            }
        }
    }

    /**
     * Unlike updateGroupCall, an inactive or unknown handle throws. The callback stays stored
     * until the adaptor's stop notification reaches serviceStopped, which removes it.
     */
    public void stopGroupCall(int subscriptionId, long tmgi) {
        String appId = LTEUtils.getAppId(CLIENT_ID_PREFIX);

        Log.i(TAG, "stopGroupCall() called [App: " + appId + ", tmgi: " + tmgi + "]");

        // Validate params
        if (tmgi == 0) {
            throw new IllegalArgumentException("Invalid argument. Cannot accept a Null TMGI");
        }

        synchronized (mbmsAppInfoMap) {
            if (doStandardValidationChecks("stopGroupCall", appId, true, true) != SUCCESS) {
                return;
            }

            LTEClientsDB.MbmsAppInfo<MbmsGroupCallSessionCallback, GroupCallCallback> appInfo = getAppInfo("stopGroupCall", appId);
            int serviceHandle = getServiceHandleForTMGI(tmgi);
            if (appInfo.activeServiceHandles.contains(serviceHandle)) {
                // Send request to MSP for stoping group call services
                LTEServiceParameter params = new LTEServiceParameter(appId,
                                                                ServiceParametersType.ServiceType.GROUPCALL_SERVICE,
                                                                ServiceParametersType.ServiceActionType.STOPSERVICE,
                                                                tmgi,
                                                                serviceHandle);
                int ret = lteGCServiceMSPAdaptor.sendGroupCallServicesRequest(params, "stopGroupCallService");
                if (ret == FAILURE) {
                    Log.e(TAG, "stopGroupCall : Unrecoverable error when stopping GC service for application id: " + appId);
                }
            } else {
                Log.d(TAG, "stopGroupCall : Invalid Service handle for app : " + appId);
                throw new IllegalArgumentException("Bad argument. Invalid service requested");
            }
        }
    }

    /**
     * Deregisters the app with the adaptor and, only if that does not return FAILURE, stops its
     * calls and deletes its entry. Calling dispose without a prior initialize throws
     * IllegalStateException instead of returning a status.
     */
    public void dispose(int subscriptionId) {
        int uid = Binder.getCallingUid();
        String appId = LTEUtils.getAppId(CLIENT_ID_PREFIX);

        Log.i(TAG, "dispose() called [App: " + appId + "]");

        synchronized (mbmsAppInfoMap) {
            if (!isAppRegistered(appId)) {
                Log.d(TAG, "dispose : Missing registration for App: " + appId);
                throw new IllegalStateException("Missing callback registration. Cannot find registration for Application UID: " + uid);
            }

            LTEServiceParameter param = new LTEServiceParameter(appId,
                                                                ServiceParametersType.ServiceType.GROUPCALL_SERVICE,
                                                                ServiceParametersType.ServiceActionType.DEREGISTER);
            int ret = lteGCServiceMSPAdaptor.deregister(param);
            if (ret == FAILURE) {
                Log.e(TAG, "dispose : Cannot deregister application id: " + appId);
            } else {
                removeAppInfoEntry(appId);
            }
        }
    }

    /**
     * Builds the app id from the given uid rather than the binder caller, because the app whose
     * callback died is not the one making this call. Cleanup is left to the group call helper.
     */
    public void onAppCallbackDied(int uid, int subscriptionId) {
        Log.i(TAG, "onAppCallbackDied() called [Uid: " + uid + "]");
        LTEGroupCallServiceHelper.getInstance().onAppDied(LTEUtils.getAppId(CLIENT_ID_PREFIX, Integer.toString(uid)));
    }

    /**
     * Holding requestHandlerLock keeps deinit from clearing the thread between the null check and
     * the post, and it serializes the pending-count check in postMessage.
     */
    private boolean postMessageToRequestHandler(int requestType, Object requestInfo) {
        boolean posted = false;

        synchronized (requestHandlerLock) {
            if (requestHandlerThread != null) {
                posted = requestHandlerThread.postMessage(requestType, requestInfo);
            }
        }

        return posted;
    }

    /**
     * Runs on the request thread and holds the map lock for the whole sequence, including the
     * adaptor register call, so binder calls that need the map wait until it finishes. Checks run
     * in order: global init failure, then FAILURE, license, permission and the init-failure code.
     * Only a result that passes all of them reports middleware ready.
     */
    private void processInitializeGCServicesRequest(InitializeRequestParams initRequest) {
        synchronized (mbmsAppInfoMap) {

            // When middleware initialization has already failed, the app gets an initialization
            // error through its session callback without being registered with the adaptor.
            if(LTEAppHelper.getInstance().isLTEBCInitFailed()) {
                handleError(initRequest.appId, LTECommonConstants.LTEBC_ERROR_MSP_INITIALIZATION_FAILED, "MBMS Initialization Failed.");
                return;
            }

            // Register the app with the MSP
            LTEServiceParameter params = new LTEServiceParameter(initRequest.appId,
                                                                ServiceParametersType.ServiceType.GROUPCALL_SERVICE,
                                                                ServiceParametersType.ServiceActionType.REGISTER);
            int ret = lteGCServiceMSPAdaptor.register(params);
            if (ret == FAILURE) {
                Log.d(TAG, "processInitializeGCServicesRequest : MSP initialization failed during app registration.");
                handleError(initRequest.appId, LTECommonConstants.LTEBC_ERROR_MSP_INITIALIZATION_FAILED, "MBMS Initialization Failed.");
                return;
            }

            // A license failure is only logged: the app gets no callback, and its entry stays in
            // the map.
            if (LICENSE_FAILURE == ret) {
                Log.e(TAG, "processInitializeGCServicesRequest : license error.");
                return;
            }

            // Permissions are checked even when register returned success, so revoked permissions
            // still end in an error callback.
            if (PERMISSION_FAILURE == ret || !isPermissionGranted()) {
                Log.d(TAG, "processInitializeGCServicesRequest : MSP initialization failed because permissions were not granted.");
                handleError(initRequest.appId, PERMISSION_FAILURE, "MBMS Initialization Failed. Permissions not granted.");
                return;
            }

            // This result code is only logged, with no callback to the app, unlike the FAILURE
            // path above, which reports an error.
            if (ret == LTECommonConstants.LTEBC_ERROR_MSP_INITIALIZATION_FAILED) {
                Log.e(TAG, "processInitializeGCServicesRequest : MSP initialization failed");
            } else {
                // Passes this class's MSG_MIDDLEWARE_READY code, with the app id as payload, to
                // the other service's handler before the app itself is notified.
                LTEMSDCServiceHelper.getInstance().getMSDCServiceImpl().msdcMessageHandler.obtainMessage(
                        GCRequestHandlerThread.MSG_MIDDLEWARE_READY, initRequest.appId).sendToTarget();
                notifyInitializationCompleted(initRequest.appId);
            }
        }
    }

    public boolean isPermissionGranted() {
        return LTEUtils.isPermissionGranted(this, CALLER_TAG);
    }

    /**
     * Sends a stop request for every TMGI the app has requested, whether or not it started, and
     * suppresses per-TMGI errors, including a key that Long.valueOf cannot parse. The app entry is
     * then removed whether or not any stops succeeded.
     */
    protected void removeAppInfoEntry(String appId) {
        synchronized (mbmsAppInfoMap) {
            LTEClientsDB.MbmsAppInfo<MbmsGroupCallSessionCallback, GroupCallCallback> appInfo = mbmsAppInfoMap.get(appId);
            if (appInfo != null) {
                for (String tmgi : appInfo.serviceIdsCbMap.keySet()) {
                    if(tmgi != null) {
                        Log.i(TAG, "removeAppInfoEntry - Stop group call for TMGI: " + tmgi);
                        try {
                            stopGroupCallAndRemoveAppInfo(appId, Long.valueOf(tmgi));
                        } catch (Exception ex) {
                            Log.d(TAG, "removeAppInfoEntry : Suppressed an exception:  " + ex.getMessage());
                        }
                    } else {
                        Log.i(TAG, "removeAppInfoEntry - TMGI is invalid");
                    }
                    // The session callback is cleared only inside the loop, so for an app with no
                    // TMGIs it is cleared only by removing the entry below.
                    appInfo.appSessionCb = null;
                    appInfo.serviceIdsCbMap.remove(tmgi);
                }
            }

            mbmsAppInfoMap.remove(appId);
        }
    }

    /**
     * Unlike stopGroupCall, this skips the active-handle check and ignores the adaptor result. A
     * TMGI with no mapping sends INVALID_SERVICE_HANDLE.
     */
    private void stopGroupCallAndRemoveAppInfo(String appId, long tmgi) {
        Log.i(TAG, "stopGroupCallAndRemoveAppInfo appId: " + appId + " TMGI: " + tmgi);
        int serviceHandle = getServiceHandleForTMGI(tmgi);
        Log.i(TAG, "stopGroupCallAndRemoveAppInfo: send STOPSERVICE to MSP ServiceHandle: " + serviceHandle);
        LTEServiceParameter params = new LTEServiceParameter(appId,
                                                                ServiceParametersType.ServiceType.GROUPCALL_SERVICE,
                                                                ServiceParametersType.ServiceActionType.STOPSERVICE,
                                                                tmgi,
                                                                serviceHandle);
        lteGCServiceMSPAdaptor.sendGroupCallServicesRequest(params, "stopGroupCallService");
    }

    /**
     * Called from the request thread while the map lock is already held; Java monitors are
     * reentrant, so locking again here does not block. Exceptions thrown by the app callback are
     * printed and do not propagate.
     */
    private void notifyInitializationCompleted(String appId) {
        synchronized (mbmsAppInfoMap) {
            LTEClientsDB.MbmsAppInfo<MbmsGroupCallSessionCallback, GroupCallCallback> appInfo = mbmsAppInfoMap.get(appId);
            if (null != appInfo) {
                MbmsGroupCallSessionCallback appCb = appInfo.appSessionCb;
                if (null != appCb) {
                    try {
                        Log.i(TAG, "notifyInitializationCompleted : Invoking callback 'onMiddlewareReady()' for application id: " + appId);
                        appCb.onMiddlewareReady();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Suppress error
                    Log.d(TAG, "notifyInitializationCompleted : Missing callback for application id: " + appId);
                }
            } else {
                // Suppress error
                Log.d(TAG, "notifyInitializationCompleted : Missing callback for application id: " + appId);
            }
        }
    }

    /**
     * Builds a notification with no service handle and routes it through serviceError. Both codes
     * used here are mapped as manager-level, so they reach the session callback.
     */
    private void handleError (String appId, int errorCode, String errorMsg) {
        GroupCallNotification notificationInfo = new GroupCallNotification();
        notificationInfo.setAppInstanceId(appId);
        notificationInfo.setErrorId(errorCode);
        notificationInfo.setErrorMsg(errorMsg==null? "" : errorMsg);
        serviceError(notificationInfo);
    }

    /**
     * Maps the error id to an MBMS code and chooses the target callback. Manager-level errors go
     * to the session callback, and the rest go to the call callback found through the service
     * handle. For example, PERMISSION_FAILURE becomes ERROR_APP_PERMISSIONS_NOT_GRANTED on the
     * session callback. An unknown id keeps code 0 and is treated as service-level.
     */
    public void serviceError(GroupCallNotification notificationInfo) {
        int serviceHandle = notificationInfo.getServiceHandle();
        int errorId = notificationInfo.getErrorId();
        String errMsg = notificationInfo.getErrorMsg() == null? "": notificationInfo.getErrorMsg();
        int mappedErrorCode = 0;
        boolean isMgrErr = false;

        String appId = notificationInfo.getAppInstanceId();
        if (appId == null) {
            Log.d(TAG, "serviceError : " + errorId + ". Invalid application id....ignoring error notification");
            return;
        }

        Log.i(TAG, "serviceError : Id: " + errorId + ", Msg: " + errMsg + ", for application id : " + appId);

        // translate from MSP error to MBMS error
        switch(errorId) {
            case LTECommonConstants.MSP_ERROR_INVALID_SERVICE:
                mappedErrorCode = MbmsErrors.GroupCallErrors.ERROR_UNABLE_TO_START_SERVICE;
                isMgrErr = false;
                break;
            case LTECommonConstants.LTEBC_ERROR_MSP_INITIALIZATION_FAILED:
                mappedErrorCode = MbmsErrors.InitializationErrors.ERROR_UNABLE_TO_INITIALIZE;
                isMgrErr = true;
                break;
            case PERMISSION_FAILURE:
                mappedErrorCode = MbmsErrors.InitializationErrors.ERROR_APP_PERMISSIONS_NOT_GRANTED;
                isMgrErr = true;
                break;
            case LTECommonConstants.E911_STATE_IN:
                mappedErrorCode = MbmsErrors.GeneralErrors.ERROR_IN_E911;
                isMgrErr = true;
                break;
            case LICENSE_FAILURE:
                mappedErrorCode = MbmsErrors.InitializationErrors.ERROR_UNABLE_TO_INITIALIZE;
                isMgrErr = true;
                break;
            default:
                Log.i(TAG, "serviceError : Unhandled Error. Unknown mapping for error id: " + errorId);
                break;
        }

        synchronized (mbmsAppInfoMap) {
            LTEClientsDB.MbmsAppInfo<MbmsGroupCallSessionCallback, GroupCallCallback> appInfo =
                    mbmsAppInfoMap.get(appId);
            if (appInfo != null) {
                // If a manager-level error arrives while the session callback is null, flow falls
                // into the else branch. There srvcId is forced to null, so the error is only
                // logged.
                if (isMgrErr && appInfo.appSessionCb != null) {
                    // manager level error, no need to check for service
                    Log.i(TAG, "serviceError : Invoking manager callback for application id: " + appId);
                    try {
                        appInfo.appSessionCb.onError(mappedErrorCode, errMsg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // deliver service level errors to service level callback
                    String srvcId = isMgrErr ? null : getServiceId(appId, serviceHandle, appInfo);
                    if (srvcId != null) {
                        GroupCallCallback appCb = appInfo.serviceIdsCbMap.get(srvcId);
                        if (null != appCb) {
                            Log.i(TAG, "serviceError : Invoking service callback for application id: " + appId);
                            try {
                                appCb.onError(mappedErrorCode, notificationInfo.getErrorMsg());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Suppress error
                            Log.d(TAG, "serviceError : Invalid callback for application id: " + appId);
                        }
                    } else {
                        // Suppress error
                        Log.d(TAG, "serviceError : Invalid callback for application id: " + appId);
                    }
                }
            } else {
                // Suppress error
                Log.d(TAG, "serviceError : Missing Application info for application id: " + appId);
            }
        }
    }

    /**
     * The map lock is taken again, so this is also correct when called outside serviceError.
     */
    private String getServiceId(String appId, Integer serviceHandle, LTEClientsDB.MbmsAppInfo<MbmsGroupCallSessionCallback, GroupCallCallback> appInfo) {
        synchronized (mbmsAppInfoMap) {
            return LTEUtils.getServiceId(TAG, appId, serviceHandle, appInfo, mbmsAppInfoMap);
        }
    }

    /**
     * After clearing, every TMGI resolves to INVALID_SERVICE_HANDLE and every reverse lookup
     * returns 0, until updateServiceHandle refills the map.
     */
    public void clearTmgiServiceHandleMap() {
        synchronized (tmgiServiceHandleMap) {
            tmgiServiceHandleMap.clear();
        }
    }

    /**
     * A linear scan that returns the first entry whose value equals the one given, in the map's
     * iteration order. It returns null when nothing matches, and value must be non-null.
     */
    private <K, V> K getKeyByValue(Map<K,V> map, V value) {
        for (Map.Entry<K,V> entry : map.entrySet()) {
            if (value.equals(entry.getValue())) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * Returns INVALID_SERVICE_HANDLE when the TMGI has never been mapped or the map has been
     * cleared.
     */
    private int getServiceHandleForTMGI(long tmgi) {
        Integer serviceHandle = LTECommonConstants.INVALID_SERVICE_HANDLE;

        Log.i(TAG, "getServiceHandleForTMGI for tmgi " + tmgi);
        synchronized (tmgiServiceHandleMap) {
            if(tmgiServiceHandleMap != null) {
                Integer handle = tmgiServiceHandleMap.get(tmgi);
                // Unknown TMGI keeps the invalid handle
                if (handle != null) {
                    serviceHandle = handle;
                }
            }
        }
        return serviceHandle;
    }

    /**
     * The handle is boxed to Integer, so matching uses equals on its value. A handle with no TMGI
     * returns 0, which the notification handlers treat as unknown.
     */
    public long getTmgiFromServiceHandle(int serviceHandle) {
        Long tmgi;
        Log.i(TAG, "getTMGIForServiceHandle for Service Handle " + serviceHandle);
        synchronized (tmgiServiceHandleMap) {
            if (tmgiServiceHandleMap != null) {
                try {
                    tmgi = getKeyByValue(tmgiServiceHandleMap, serviceHandle);
                    Log.i(TAG, "getTMGIForServiceHandle tmgi is " + tmgi);
                    if(tmgi != null) {
                        return tmgi;
                    } else {
                        Log.i(TAG, "getTMGIForServiceHandle - TMGI not found");
                    }
                } catch (Exception e) {
                    Log.i(TAG, "Exception in getTMGIForServiceHandle " + serviceHandle + " Exception " +e.getMessage());
                }
            }else {
                Log.i(TAG, "getTMGIForServiceHandle tmgiServiceHandleMap is null");
            }
        }

        return 0;
    }

    /**
     * Runs without the map lock. A missing app entry or a null session callback causes a
     * NullPointerException, which is caught and printed.
     */
    public void interfaceIndication(GroupCallNotification notificationInfo){
        String interfaceName = notificationInfo.getInterfaceName();
        int idx = notificationInfo.getInterfaceIndex();
        Log.i(TAG, "interfaceIndication Interface Name: " + interfaceName + " Interface Index: " + idx);
        try {
            mbmsAppInfoMap.get(notificationInfo.getAppInstanceId()).appSessionCb.onServiceInterfaceAvailable(interfaceName, idx);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saiListUpdate(GroupCallNotification notificationInfo){
        // The group info is read outside the try block, so a notification without group info
        // throws to the caller instead of being caught.
        List<Integer> currentSaiList = notificationInfo.getGroupInfo().getCurrentGroup().getServiceAreaIdList();
        List<List<Integer>> availableSaiList = notificationInfo.getGroupInfo().getAvailableSAIList();
        try {
            Log.i(TAG, "saiListUpdate Current SaiList: " + currentSaiList.toString());
            Log.i(TAG, "saiListUpdate Available SaiList: " + availableSaiList.toString());
            // Delivers both the current SAI list and the list of available SAI lists to the app's
            // session callback, with no map lock held.
            mbmsAppInfoMap.get(notificationInfo.getAppInstanceId()).appSessionCb.onAvailableSaisUpdated(currentSaiList, availableSaiList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A newer notification for the same TMGI replaces its handle. This must arrive before the
     * start, stop or stall notifications, or they cannot resolve the TMGI.
     */
    public void updateServiceHandle(GroupCallNotification notificationInfo){
        synchronized (tmgiServiceHandleMap) {
            Log.i(TAG, "updateServiceHandle TMGI: " + notificationInfo.getTmgi() + " ServiceHandle: " + notificationInfo.getServiceHandle());
            tmgiServiceHandleMap.put(notificationInfo.getTmgi(), notificationInfo.getServiceHandle());
        }
    }

    /**
     * Resolves the TMGI from the handle to find the call callback, then reports STARTED. With no
     * mapping the TMGI is 0, the key "0" finds no callback, and only an error is logged.
     */
    public void serviceStarted(GroupCallNotification notificationInfo){
        String appId = notificationInfo.getAppInstanceId();
        if (appId == null) {
            Log.d(TAG, "serviceStarted : Invalid application id....ignoring notification");
            // Suppress error
            return;
        }
        int serviceHandle = notificationInfo.getServiceHandle();
        GroupCallCallback appCb;

        long tmgi = getTmgiFromServiceHandle(serviceHandle);

        synchronized (mbmsAppInfoMap) {
            if (mbmsAppInfoMap.containsKey(appId)) {

                LTEClientsDB.MbmsAppInfo<MbmsGroupCallSessionCallback, GroupCallCallback> mbmsAppInfo = mbmsAppInfoMap.get(appId);
                // The handle is marked active before the callback lookup, so it counts as active
                // for update and stop even when no callback is found.
                mbmsAppInfo.activeServiceHandles.add(serviceHandle);
                appCb = mbmsAppInfo.serviceIdsCbMap.get(Long.toString(tmgi));
                if (appCb != null) {
                    try {
                        // Invoke service callback with state STARTED
                        Log.i(TAG, "serviceStarted : Invoking callback 'onGroupCallStateChanged' for application id: " + appId + ", service handle: " + serviceHandle + " TMGI: " + tmgi + ", state: STARTED");
                        // Fetches the callback from the map again instead of reusing appCb; under
                        // the map lock both give the same object.
                        mbmsAppInfo.serviceIdsCbMap.get(Long.toString(tmgi)).onGroupCallStateChanged(GroupCall.STATE_STARTED, GroupCall.REASON_NONE);
                    } catch (Exception e) {
                        // Suppress error
                        Log.e(TAG, "serviceStarted : Exception encountered invoking callback for application id: " + appId + ". Exception Message: " + e.getMessage());
                    }
                } else {
                    // Suppress error
                    Log.e(TAG, "serviceStarted : callback is invalid for application id: " + appId);
                }
            } else {
                // Suppress error
                Log.e(TAG, "serviceStarted : missing application info for application id: " + appId);
            }
        }
    }

    public void serviceStopped(GroupCallNotification notificationInfo){
        String appId = notificationInfo.getAppInstanceId();
        int serviceHandle = notificationInfo.getServiceHandle();
        long tmgi = getTmgiFromServiceHandle(serviceHandle);
        GroupCallCallback appCb;
        Log.i(TAG, "serviceStopped: appId: " + appId + "TMGI: " + tmgi);
        synchronized (mbmsAppInfoMap) {
            // A TMGI of 0 means the handle was never mapped, and the notification is logged as
            // missing app info.
            if (mbmsAppInfoMap.containsKey(appId) && tmgi != 0) {
                LTEClientsDB.MbmsAppInfo<MbmsGroupCallSessionCallback, GroupCallCallback> mbmsAppInfo = mbmsAppInfoMap.get(appId);
                appCb = mbmsAppInfo.serviceIdsCbMap.get(Long.toString(tmgi));
                if (appCb != null) {
                    // The handle leaves the active set only when a callback exists, so stop
                    // notifications for unknown TMGIs leave the active set unchanged.
                    mbmsAppInfo.activeServiceHandles.remove(serviceHandle);

                    try {
                        // Invoke service callback with state STOPPED
                        Log.i(TAG, "serviceStopped : Invoking callback 'onGroupCallStateChanged' for application id: " + appId + ", service handle: " + serviceHandle + " TMGI: " + tmgi + ", state: STOPPED");
                        appCb.onGroupCallStateChanged(GroupCall.STATE_STOPPED, GroupCall.REASON_NONE);
                        // The TMGI key is removed only after the callback returns normally. If the
                        // callback throws, the key stays, and a new startGroupCall for that TMGI
                        // returns a duplicate error.
                        mbmsAppInfo.serviceIdsCbMap.remove(Long.toString(tmgi));
                    } catch (Exception e) {
                        // Suppress error
                        Log.e(TAG, "serviceStopped : Exception encountered invoking callback for application id: " + appId + ". Exception Message: " + e.getMessage());
                    }
                } else {
                    // Suppress error
                    Log.e(TAG, "serviceStopped : callback is invalid for application id: " + appId);
                }
            } else {
                // Suppress error
                Log.e(TAG, "serviceStopped : missing application info for application id: " + appId);
            }
        }
    }

    /**
     * Marks the handle active again and reports STALLED with a converted reason. Because the
     * handle is active, updateGroupCall and stopGroupCall still accept a stalled call.
     */
    public void serviceStalled(GroupCallNotification notificationInfo){
        String appId = notificationInfo.getAppInstanceId();
        int serviceHandle = notificationInfo.getServiceHandle();
        long tmgi = getTmgiFromServiceHandle(serviceHandle);

        Log.i(TAG, "serviceStalled : appId " + appId + ", ErrorId: " + notificationInfo.getErrorId() + ", ErrorMsg: " + notificationInfo.getErrorMsg());
        synchronized (mbmsAppInfoMap) {
            LTEClientsDB.MbmsAppInfo<MbmsGroupCallSessionCallback, GroupCallCallback> appInfo = mbmsAppInfoMap.get(appId);
            if (appInfo != null) {
                // String.valueOf gives the same decimal string as Long.toString, so this matches
                // the key stored by startGroupCall.
                GroupCallCallback appCb = appInfo.serviceIdsCbMap.get(String.valueOf(tmgi));
                int reason = convertStalledReasonCode(notificationInfo.getErrorId());
                if (appCb != null) {
                    if (!appInfo.activeServiceHandles.contains(serviceHandle)) {
                        appInfo.activeServiceHandles.add(serviceHandle);
                    }
                    try {
                        // Invoke service callback with state STALLED
                        Log.i(TAG, "serviceStalled : Invoking callback 'onGroupCallStateChanged' for application id: " + appId + ", service handle: " + serviceHandle + " TMGI: " + tmgi + ", state: STALLED");
                        appCb.onGroupCallStateChanged(GroupCall.STATE_STALLED, reason);
                    } catch (Exception e) {
                        // Suppress error
                        Log.e(TAG, "serviceStalled : Exception encountered invoking callback for application id: " + appId + ". Exception Message: " + e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Only the radio-conflict code maps to REASON_FREQUENCY_CONFLICT. Every other code, listed or
     * not, returns REASON_NONE.
     */
    private int convertStalledReasonCode(int reasonCode) {
        int reason = GroupCall.REASON_NONE;

        switch (reasonCode) {
            case LTECommonConstants.MSP_ERROR_RADIO_CONFLICT:
                reason = GroupCall.REASON_FREQUENCY_CONFLICT;
                break;
            // No specific mapping is defined for these codes
            case LTECommonConstants.MSP_ERROR_BEARER_NOT_AVAILABLE:
            case LTECommonConstants.MSP_ERROR_END_OF_SESSION:
            case LTECommonConstants.MSP_ERROR_INSUFFICIENT_DATA_RECEIVED:
            case LTECommonConstants.MSP_ERROR_BEARER_UNAVAILABLE_AT_INITIATION:
                Log.d(TAG, "convertStalledReasonCode : Unhandled stalled reason. No mapping for reason code: " + reasonCode);
                break;
            default:
                // Need new mapping
                Log.d(TAG, "convertStalledReasonCode : Unhandled stalled reason. Unknown reason code: " + reasonCode);
                break;
        }

        return reason;
    }

    /**
     * Carries registration data from the binder thread to the request thread as the message
     * object; processInitializeGCServicesRequest reads its appId.
     */
    public class InitializeRequestParams {

        public String appId;
        public int subId;
        public MbmsGroupCallSessionCallback mgrCallback;

        public InitializeRequestParams(MbmsGroupCallSessionCallback mgrCallback, String appId, int subId) {
            this.mgrCallback = mgrCallback;
            this.appId = appId;
            this.subId = subId;
        }
    }

    /**
     * Starts itself in the constructor, and its handler runs registration requests one at a time
     * on the thread's looper, off the binder thread.
     */
    public class GCRequestHandlerThread extends HandlerThread {

        public static final int MSG_BASE = 0;
        public static final int MSG_INITIALIZE_REQUEST = 1;
        public static final int MSG_MSDC_INITIALIZE_REQUEST = 2;
        /**
         * Not handled by this thread's handler; processInitializeGCServicesRequest sends it as the
         * message code to the other service's handler.
         */
        public static final int MSG_MIDDLEWARE_READY = 3;

        /**
         * Caps queued requests at 30; postMessage refuses more until the handler has taken some
         * off the queue.
         */
        private final int MAX_PENDING_MESSAGES_LIMIT = 30;
        // Posted on binder threads and taken on the handler thread, so it is atomic.
        private final AtomicInteger pendingMsgCount = new AtomicInteger();

        private Handler requestHandler;

        public GCRequestHandlerThread(String name) {
            super(name);

            // start must run before getLooper, because HandlerThread.getLooper returns null for a
            // thread that is not alive.
            start();

            requestHandler = new Handler(getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    // Decremented first, so a request counts as pending only while it waits in the
                    // queue.
                    pendingMsgCount.decrementAndGet();

                    switch (msg.what) {
                        case MSG_INITIALIZE_REQUEST:
                            processInitializeGCServicesRequest((InitializeRequestParams) msg.obj);
                            break;
                        default:
                            Log.e(TAG, "GCRequestHandlerThread : Invalid request type.");
                            break;
                    }

                    // The base Handler.handleMessage does nothing, so this call has no effect on
                    // the outcome.
                    super.handleMessage(msg);
                }
            };
        }

        /**
         * Through postMessageToRequestHandler, requestHandlerLock serializes the check and the
         * increment across binder threads. The handler may decrement before the increment runs,
         * leaving the count briefly at -1, but the net change per message is zero.
         */
        public boolean postMessage(int messageId, Object msgObj) {
            boolean posted = false;

            if (pendingMsgCount.get() < MAX_PENDING_MESSAGES_LIMIT) {
                Message msg = Message.obtain(requestHandler, messageId, msgObj);
                requestHandler.sendMessage(msg);

                pendingMsgCount.incrementAndGet();
                posted = true;
            } else {
                // Queue is full
                Log.d(TAG, "postMessage : Reached max queue size for pending messages.");
            }

            return posted;
        }
    }

    /**
     * Recreates the thread after deinit, the same way init does, so the returned value is never
     * null.
     */
    public GCRequestHandlerThread getGCRequestHandlerThread() {
        synchronized (requestHandlerLock) {
            if (requestHandlerThread == null) {
                requestHandlerThread = new GCRequestHandlerThread("GCRequestHandlerThread");
            }
        }

        return (requestHandlerThread);
    }
}
