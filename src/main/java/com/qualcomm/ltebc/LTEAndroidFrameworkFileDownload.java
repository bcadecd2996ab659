/*
 * Connects the Android MBMS file-download service API to a middleware adaptor, keeping
 * per-application state in a shared mbmsAppInfoMap that every binder entry point and every
 * middleware notification locks. init() must run first: it fetches the adaptor and starts a
 * handler thread that takes queued initialize requests off the binder thread. Calls that need an
 * answer first register a waiter in SyncApiCallDBManager, then send an asynchronous request, then
 * block in syncApiResultWait and map the returned JSON status to a platform code. Middleware
 * notifications come back keyed by app id and service handle. They are resolved to the app's
 * session callback or to the listener pair stored under a service id and source URI key.
 */
package com.qualcomm.ltebc;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.RemoteException;
import android.telephony.MbmsDownloadSession;
import android.telephony.SubscriptionManager;
import android.telephony.mbms.DownloadProgressListener;
import android.telephony.mbms.DownloadRequest;
import android.telephony.mbms.DownloadStatusListener;
import android.telephony.mbms.FileInfo;
import android.telephony.mbms.FileServiceInfo;
import android.telephony.mbms.MbmsDownloadSessionCallback;
import android.telephony.mbms.MbmsErrors;
import android.telephony.mbms.vendor.MbmsDownloadServiceBase;
import android.util.Log;

import com.qualcomm.ltebc.LTEClientsDB.MbmsAppInfo;
import com.qualcomm.ltebc.LTEClientsDB.ServiceData;
import com.qualcomm.ltebc.aidl.DeregisterFdApp;
import com.qualcomm.ltebc.aidl.FdServices;
import com.qualcomm.ltebc.aidl.FileDownloadProgress;
import com.qualcomm.ltebc.aidl.GetFileDeliveryServices;
import com.qualcomm.ltebc.aidl.RegisterFdApp;
import com.qualcomm.ltebc.aidl.ServiceErrorNotification;
import com.qualcomm.ltebc.aidl.ServiceInfo;
import com.qualcomm.ltebc.aidl.ServiceUpdatesAvailable;
import com.qualcomm.ltebc.aidl.SetServiceClassFilter;
import com.qualcomm.ltebc.aidl.StartCapture;
import com.qualcomm.ltebc.aidl.StopCapture;
import com.qualcomm.ltebc.json.base.MsdcJsonStatus;
import com.qualcomm.ltebc.json.data.PendingDownloadData;
import com.qualcomm.ltebc.json.generator.GetDownloadStatusRequestGenerator;
import com.qualcomm.ltebc.json.generator.ListPendingDownloadsRequestGenerator;
import com.qualcomm.ltebc.json.generator.ReportDownloadProgressRequestGenerator;
import com.qualcomm.ltebc.json.generator.ResetDownloadKnowledgeRequestGenerator;
import com.qualcomm.ltebc.json.generator.SetTempFileRootDirectoryRequestGenerator;
import com.qualcomm.ltebc.json.parser.GetDownloadStatusNotificationParser;
import com.qualcomm.ltebc.json.parser.GetDownloadStatusResponseParser;
import com.qualcomm.ltebc.json.parser.ListPendingDownloadsResponseParser;
import com.qualcomm.ltebc.json.parser.ReportDownloadProgressResponseParser;
import com.qualcomm.ltebc.json.parser.ResetDownloadKnowledgeResponseParser;
import com.qualcomm.ltebc.json.parser.SetTempFileRootDirectoryResponseParser;
import com.qualcomm.ltebc.syncapi.SyncApiCallDBManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public class LTEAndroidFrameworkFileDownload {

    /**
     * Used both as the log tag and, through CALLER_TAG, as a prefix identifying this class to the
     * LTEUtils helpers.
     */
    private static final String TAG = "LTEBC-AndroidFD";
    private static final String CALLER_TAG = TAG + " : ";
    /**
     * Prefix passed to LTEUtils.getAppId, so every client of this class gets an app id in a
     * namespace of its own; onAppCallbackDied rebuilds the same form of id from a uid.
     */
    private static final String CLIENT_ID_PREFIX = "FD-Client-";
    /**
     * initialize refuses a new client once mbmsAppInfoMap already holds this many entries,
     * returning ERROR_MIDDLEWARE_TEMPORARILY_UNAVAILABLE instead of registering it.
     */
    private static final int MAX_FILE_DOWNLOAD_APPS_ALLOWED = 100;

    /**
     * Set only in init(); every method that talks to the middleware dereferences it, so those
     * paths need init() to have run first.
     */
    private LTEFileDeliveryServiceHelper.LTEFileDeliveryServiceMSPAdaptor lteFileDeliveryServiceMSPAdaptor = null;

    /**
     * Created by init() and cleared by deinit(); it is read and written only under
     * requestHandlerLock.
     */
    private FileDownloadRequestHandlerThread requestHandlerThread = null;
    /**
     * Guards requestHandlerThread alone and is separate from the mbmsAppInfoMap lock, so posting a
     * message never waits on application state.
     */
    private Object requestHandlerLock = new Object();
    private Boolean initCompleted = false;

    /**
     * SUCCESS and FAILURE are compared against the int results of the adaptor calls (register,
     * startCapture, stopCapture and others); only an exact FAILURE counts as an unrecoverable
     * adaptor error.
     */
    private static final int SUCCESS = 0;
    private static final int FAILURE = 1;
    /**
     * PERMISSION_FAILURE and LICENSE_FAILURE can be returned by register and are also error ids
     * accepted by serviceError, which maps them to platform error codes.
     */
    private static final int PERMISSION_FAILURE = 65002;
    private static final int LICENSE_FAILURE = 65004;

    /**
     * Carries the callback, app id and subscription of one initialize call from the binder thread
     * to the handler thread as Message.obj.
     */
    private class InitializeRequestParams {
        public MbmsDownloadSessionCallback mgrCallback = null;
        public String appId = null;
        public int subId = SubscriptionManager.INVALID_SUBSCRIPTION_ID;

        public InitializeRequestParams(MbmsDownloadSessionCallback callback, String id, int subscriptionId) {
            mgrCallback = callback;
            appId = id;
            subId = subscriptionId;
        }
    }

    /**
     * Carries the app id, subscription and optional service-class filter of a services request; a
     * null serviceClasses list means no filter is sent.
     */
    private class GetServicesRequestParams {
        public String appId = null;
        public int subId = SubscriptionManager.INVALID_SUBSCRIPTION_ID;
        public List<String> serviceClasses = null;

        public GetServicesRequestParams(String id, int subscriptionId, List<String> svcClasses) {
            appId = id;
            subId = subscriptionId;
            serviceClasses = svcClasses;
        }
    }

    /**
     * Client registry handed in by the constructor; only its mbmsAppInfoMap is used directly here.
     */
    private LTEClientsDB<MbmsDownloadSessionCallback, DownloadStateCallback> clientsDB = null;
    /**
     * Maps app id to that app's session callback, service lookup table and listener map. It
     * doubles as the single monitor for all of that state, and binder calls, the handler thread
     * and middleware notifications all synchronize on it.
     */
    private Map<String, MbmsAppInfo<MbmsDownloadSessionCallback, DownloadStateCallback>> mbmsAppInfoMap = null;

    /**
     * Holds the waiters of blocking calls: an *Async helper adds an entry keyed by app id (and
     * service handle, URIs where relevant) plus the calling thread id, and the matching response
     * is then delivered to that entry.
     */
    private SyncApiCallDBManager syncApiCallDBManager = new SyncApiCallDBManager();

    /* constructor */
    public LTEAndroidFrameworkFileDownload (LTEClientsDB<MbmsDownloadSessionCallback, DownloadStateCallback> clientDB) {
        // The map is taken by reference, not copied, so entries added here are visible through
        // clientDB as well.
        clientsDB = clientDB;
        mbmsAppInfoMap = clientDB.mbmsAppInfoMap;
    }

    /**
     * Exposes the pending-call records so code outside this class can hand responses to the
     * threads waiting in syncApiResultWait.
     */
    public SyncApiCallDBManager getSyncApiCallDBManager (){
        return syncApiCallDBManager;
    }

    /**
     * Background looper that serialises initialize and services requests so the slow register call
     * does not run on the binder thread that received initialize.
     */
    private class FileDownloadRequestHandlerThread extends HandlerThread {

        /**
         * Message codes stored in Message.what; the handler dispatches on them and logs anything
         * else.
         */
        public static final int MSG_BASE = 0;
        public static final int MSG_INITIALIZE_REQUEST = MSG_BASE + 1;
        public static final int MSG_GET_SERVICES_REQUEST = MSG_BASE + 2;
        /**
         * Upper bound on queued but not yet handled messages; postMessage refuses new work at this
         * count, which surfaces to the app as ERROR_MIDDLEWARE_TEMPORARILY_UNAVAILABLE.
         */
        private final int MAX_PENDING_MESSAGES_LIMIT = 30;
        // Posted on binder threads and taken on the handler thread, so it is atomic.
        private final AtomicInteger pendingMsgCount = new AtomicInteger();

        /**
         * Bound to this thread's looper, so handleMessage always runs on this thread regardless of
         * which binder thread posted.
         */
        private Handler requestHandler;

        public FileDownloadRequestHandlerThread(String name) {
            super(name);
            // start() must come before getLooper(), because HandlerThread only provides a looper
            // once the thread is running; getLooper then blocks until the looper is ready.
            start();

            requestHandler = new Handler(getLooper()) {
                @Override
                public void handleMessage(Message msg) {

                    // Decremented as soon as a message is taken, so the limit in postMessage
                    // counts only messages still waiting in the queue.
                    pendingMsgCount.decrementAndGet();

                    switch(msg.what) {
                        case MSG_INITIALIZE_REQUEST:
                            processInitializeFileDeliveryServicesRequest((InitializeRequestParams)msg.obj);
                            break;

                        case MSG_GET_SERVICES_REQUEST:
                            processGetFileDeliveryServicesRequest((GetServicesRequestParams)msg.obj);
                            break;

                        default:
                            Log.e(TAG, "FileDownloadRequestHandlerThread : Invalid request type. Nothing to do....");
                            break;
                    }
                    // The default Handler.handleMessage does nothing, so this call adds no
                    // behaviour after the switch.
                    super.handleMessage(msg);
                }
            };
        }

        /**
         * Returns false without queuing when the pending count has reached the limit; otherwise
         * queues the message and counts it. With 30 messages waiting, a 31st call returns false
         * and nothing is sent.
         */
        public boolean postMessage(int messageType, Object data) {

            if(pendingMsgCount.get() >= MAX_PENDING_MESSAGES_LIMIT) {
                Log.d(TAG, "postMessage : Reached max queue size for pending messages.");
                return false;
            }

            // Message.obtain reuses a pooled Message and sets its target to requestHandler, so
            // sendMessage delivers it to this thread.
            Message msg = Message.obtain(requestHandler, messageType, data);
            requestHandler.sendMessage(msg);
            pendingMsgCount.incrementAndGet();
            return true;
        }

        /**
         * Runs on the handler thread under the mbmsAppInfoMap lock. Because initialize holds that
         * lock while posting, this method cannot run until initialize has finished adding or
         * removing the app entry.
         */
        private void processInitializeFileDeliveryServicesRequest(InitializeRequestParams initData) {
            synchronized(mbmsAppInfoMap) {
                // First check if the MBMS Initialization itself failed
                if (LTEAppHelper.getInstance().isLTEBCInitFailed()) {
                    // Notify a uniform unrecoverable error
                    handleError(initData.appId, LTECommonConstants.LTEBC_ERROR_MSP_INITIALIZATION_FAILED,
                            "MBMS Initialization Failed.");
                    return;
                }

                // Registers the app with the middleware; the returned code chooses which of the
                // branches below runs, and only an unlisted code leads to onMiddlewareReady.
                int resultErrorId = lteFileDeliveryServiceMSPAdaptor.register(
                        new RegisterFdApp(initData.appId));

                // Checked in order: FAILURE reports an initialization error; LICENSE_FAILURE only
                // logs; PERMISSION_FAILURE, or a successful code while permissions are missing,
                // reports a permission error; LTEBC_ERROR_MSP_INITIALIZATION_FAILED only logs; any
                // other code, such as SUCCESS, tells the app the middleware is ready.
                if (resultErrorId == FAILURE) {
                    Log.d(TAG, "processInitializeFileDeliveryServicesRequest : MSP initialization "
                            + "failed during app registration.");
                    // Notify a uniform unrecoverable error
                    handleError(initData.appId, LTECommonConstants.LTEBC_ERROR_MSP_INITIALIZATION_FAILED,
                            "MBMS Initialization Failed.");
                } else if (LICENSE_FAILURE == resultErrorId) {
                    Log.e(TAG, "processInitializeFileDeliveryServicesRequest : license error.");
                }  else if (PERMISSION_FAILURE == resultErrorId || !isPermissionGranted()) {
                    // handleError routes through serviceError, so the app receives onError with
                    // ERROR_APP_PERMISSIONS_NOT_GRANTED for this id.
                    Log.d(TAG, "processInitializeFileDeliveryServicesRequest : MSP initialization "
                            + "failed because permissions were not granted.");
                    // Notify the error to the application
                    handleError(initData.appId, PERMISSION_FAILURE,
                            "MBMS Initialization Failed. Permissions not granted.");
                } else if (resultErrorId == LTECommonConstants.LTEBC_ERROR_MSP_INITIALIZATION_FAILED) {
                    // MSP initialization failed
                    Log.e(TAG, "processInitializeFileDeliveryServicesRequest : MSP initialization "
                            + "failed");
                } else {
                    // Invokes onMiddlewareReady on the stored session callback; the entry is still
                    // present because initialize added it before posting.
                    notifyInitializationCompleted(initData.appId);
                }
            }
        }

        /**
         * Handler-thread counterpart of requestUpdateFileServices: it checks global
         * initialization, then permissions, and only then sends the filter and services requests
         * to the middleware.
         */
        private void processGetFileDeliveryServicesRequest(GetServicesRequestParams svcData) {
            synchronized(mbmsAppInfoMap) {
                // Check if MBMS initialization is done before continuing
                if (!(isInitialized())) {
                    // Both early exits report through handleError, so the app gets onError rather
                    // than a silent drop.
                    Log.d(TAG, "processGetFileDeliveryServicesRequest : Ignoring call because MSP "
                            + "initialization failed");
                    // Notify a uniform unrecoverable error
                    handleError(svcData.appId, LTECommonConstants.LTEBC_ERROR_MSP_INITIALIZATION_FAILED,
                            "MBMS Initialization Failed.");
                    return;
                }

                // Check if permissions have been granted before we send the request
                if (!isPermissionGranted()) {
                    Log.d(TAG, "processGetFileDeliveryServicesRequest : Ignoring call because "
                            + "Permissions have not been granted");
                    // Notify the error to the application
                    handleError(svcData.appId, PERMISSION_FAILURE,
                            "MBMS Initialization Failed. Permissions not granted.");
                    return;
                }

                // Called with the map lock still held, so no other thread can dispose the app
                // while its request is being sent.
                sendGetFileDeliveryServicesRequest(svcData);
            }
        }
    }

    /**
     * Binder-side implementation handed to the platform. Each method derives the calling app's id
     * from LTEUtils.getAppId, validates it, and then either calls the middleware directly or
     * blocks for a synchronous reply.
     */
    private class MbmsDownloadServiceImpl extends MbmsDownloadServiceBase {

        public MbmsDownloadServiceImpl() {

        }

        /**
         * Registers the calling app and queues the middleware registration; the result is returned
         * before registration finishes, and readiness arrives later through onMiddlewareReady or
         * onError.
         */
        @Override
        public int initialize(int subscriptionId, MbmsDownloadSessionCallback callback) throws RemoteException{

            int ret = MbmsErrors.SUCCESS;
            // Captured for the exception messages; the app id used for all lookups comes from
            // LTEUtils.getAppId instead.
            int uid = Binder.getCallingUid();
            final String appId = LTEUtils.getAppId(CLIENT_ID_PREFIX);

            Log.i(TAG, "initialize() called [App: " + appId + "]");

            // Resolves the caller's label from its uid and saves it in shared preferences. Any
            // exception is printed and ignored, so a failed lookup never stops initialization.
            try {
                Context afContext = LTEApplication.getInstance().getApplicationContext();
                PackageManager packageManager = afContext.getPackageManager();
                LTEAppHelper.appName = packageManager
                                            .getApplicationLabel(packageManager.getApplicationInfo(
                                            packageManager.getNameForUid(Binder.getCallingUid()),
                                                    0)).toString();

                Log.i(TAG, "appName: " + LTEAppHelper.appName);
                String PREFS_NAME = "com.cysara.ltebc.ClientApp";
                SharedPreferences appNameSharedPref = afContext.getSharedPreferences(PREFS_NAME,
                                                        Context.MODE_PRIVATE);
                /* Save the application name to shared preferences */
                appNameSharedPref.edit().putString("app_name", LTEAppHelper.appName).commit();

           } catch (Exception e) {
                e.printStackTrace();
           }

            // Authenticate the request
            if(!isAppAuthenticated()) {
                // Authentication failure is reported by throwing SecurityException rather than by
                // an error code, so no map entry is created.
                Log.d(TAG, "initialize : App Authentication failed (App: " + appId + ")");
                throw new SecurityException("Authentication failed for Application UID: " + uid);
            }

            // Validate input parameters
            if(callback == null) {
                Log.d(TAG, "initialize : Invalid argument for application id: " + appId +
                        ". Callback is Null");
                // Throw an illegal argument exception back to the application
                throw new IllegalArgumentException(
                        "Invalid argument. Cannot accept a Null callback");
            }

            // Duplicate check, capacity check, insert and post happen under one lock, so two
            // concurrent initialize calls from the same app cannot both register.
            synchronized(mbmsAppInfoMap) {
                // First Check if already initialized for the application
                if(mbmsAppInfoMap.containsKey(appId)) {
                    // A second initialize from an app that already has an entry returns
                    // ERROR_DUPLICATE_INITIALIZE and leaves the existing registration unchanged.
                    Log.d(TAG, "initialize : Already initialized for application: " + appId);
                    ret = MbmsErrors.InitializationErrors.ERROR_DUPLICATE_INITIALIZE;
                    return ret;
                }

                // Preloaded so the capacity branch below returns this code: with 100 apps
                // registered, the 101st gets ERROR_MIDDLEWARE_TEMPORARILY_UNAVAILABLE.
                ret = MbmsErrors.GeneralErrors.ERROR_MIDDLEWARE_TEMPORARILY_UNAVAILABLE;
                // Limit the number of maximum clients allowed
                if(mbmsAppInfoMap.size() >= MAX_FILE_DOWNLOAD_APPS_ALLOWED) {
                    Log.d(TAG, "initialize : Limit reached for maximum simultaneous client " +
                            "connections. AppId: " + appId);
                    return ret;
                }

                ret = MbmsErrors.SUCCESS;

                // Place call in a verified application information
                mbmsAppInfoMap.put(appId, new MbmsAppInfo<MbmsDownloadSessionCallback,
                        DownloadStateCallback>(callback, subscriptionId));

                // The entry is added before posting so the handler thread can find the callback
                // once it runs.
                boolean posted = postMessageToRequestHandler(FileDownloadRequestHandlerThread.
                        MSG_INITIALIZE_REQUEST, new InitializeRequestParams(callback, appId,
                        subscriptionId));

                // If failure to queue the message, return failure
                if(!posted) {
                    // The entry is removed again so a rejected initialize leaves no registration,
                    // and the app can retry without hitting the duplicate check.
                    Log.d(TAG, "initialize : Failed to post request for application id: " +
                            appId);
                    ret = MbmsErrors.GeneralErrors.ERROR_MIDDLEWARE_TEMPORARILY_UNAVAILABLE;
                    mbmsAppInfoMap.remove(appId);
                }

                return ret;
            }
        }

        /**
         * Checks registration, initialization and permissions, then sends the service-class filter
         * and services request directly on this binder thread; the service list reaches the app
         * later through onFileServicesUpdated.
         */
        @Override
        public int requestUpdateFileServices(int subscriptionId, java.util.List<java.lang.String> serviceClassList) throws RemoteException {
            final String appId = LTEUtils.getAppId(CLIENT_ID_PREFIX);

            Log.i(TAG, "requestUpdateFileServices() called [App: " + appId + "]");

            // A null list is rejected by throwing; an empty list is non-null and is therefore sent
            // as a filter.
            if (serviceClassList == null) {
                Log.d(TAG, "requestUpdateFileServices : Invalid argument for application Id: " + appId +
                        ". Service Class list is Null");
                // Throw an illegal argument exception back to the application
                throw new IllegalArgumentException(
                        "Invalid argument. Cannot accept a Null service class list");
            }

            int ret = 0;
            synchronized(mbmsAppInfoMap) {
                ret = doStandardValidationChecks("requestUpdateFileServices", appId, true, true);
                if(ret != MbmsErrors.SUCCESS) {
                    return ret;
                }


                // At this stage, the application is an authenticated and verified
                // Pass the request on the queue
                sendGetFileDeliveryServicesRequest(new GetServicesRequestParams(appId,
                        subscriptionId, serviceClassList));

            }
            // Holds the value from doStandardValidationChecks, which is SUCCESS on this path;
            // failures while sending are reported through handleUnrecoverableError, not through
            // the return value.
            return ret;
        }

        /**
         * Blocking call: it registers a waiter, asks the middleware to change the temp file root,
         * and returns the mapped status, such as ERROR_CANNOT_CHANGE_TEMP_FILE_ROOT for
         * CANNOT_CHANGE.
         */
        @Override
        public int setTempFileRootDirectory(int subscriptionId, String rootDirectoryPath) throws RemoteException {
            Log.i(TAG, "setTempFileRootDirectory");
            final String appId = LTEUtils.getAppId(CLIENT_ID_PREFIX);

            int returnResult = 0;
            if(rootDirectoryPath == null) {
                Log.d(TAG, "setTempFileRootDirectory: Invalid Argument for application id: "
                        + appId + ". Argument is null");
                // Throw an illegal argument exception to the application
                throw new IllegalArgumentException ("Invalid argument. Cannot accept a Null "
                        + "argument");
            }

            // Unlike most entry points, validation here is not wrapped in
            // synchronized(mbmsAppInfoMap) by this method.
            returnResult = doStandardValidationChecks("setTempFileRootDirectory",
                    appId, true, true);
            if (returnResult != MbmsErrors.SUCCESS) {
                return returnResult;
            }

            // The AtomicReference is the handle the waiter blocks on; the same object is stored
            // with the pending-call entry so the response can be matched to it.
            AtomicReference<Object> waitOnSyncApiLock = new AtomicReference<Object>();
            setTempFileRootDirectoryAsync (appId, subscriptionId, rootDirectoryPath, waitOnSyncApiLock);
            // This blocks the binder thread until a reply arrives or syncApiResultWait gives up. A
            // null result or one of another type is treated as a timeout.
            Object syncApiResult = syncApiCallDBManager.syncApiResultWait(waitOnSyncApiLock);
            // Only a SetTempFileRootDirectoryResponseParser is accepted as a reply; for example, a
            // SUCCESS status returns MbmsErrors.SUCCESS and NOT_READY returns
            // ERROR_MIDDLEWARE_NOT_YET_READY.
            if(syncApiResult != null && syncApiResult instanceof SetTempFileRootDirectoryResponseParser) {
                SetTempFileRootDirectoryResponseParser setTempFileRootDirectoryResponseParser =
                        (SetTempFileRootDirectoryResponseParser)syncApiResult;
                returnResult = getDownloadStateIntFromJsonStatusEnum(setTempFileRootDirectoryResponseParser.getStatus());
            } else {
                Log.e(TAG, "setTempFileRootDirectory : Response not received, TIMEOUT");
                //Clean the response hash
                syncApiCallDBManager.getSetTempFileRootDirectoryCb(appId);
                returnResult = MbmsErrors.GeneralErrors.ERROR_MIDDLEWARE_TEMPORARILY_UNAVAILABLE; //TIMEOUT
            }
            return returnResult;
        }

        /**
         * Starts a capture for the requested file service. A null request, a null service id or a
         * service id absent from the app's service lookup table is rejected by throwing
         * IllegalArgumentException.
         */
        @Override
        public int download(DownloadRequest downloadRequest) throws RemoteException {
            final String appId = LTEUtils.getAppId(CLIENT_ID_PREFIX);

            // Throws before any state is touched; the log and key building below need a non-null
            // request.
            checkNullAndThrowException(downloadRequest, appId, "download");
            String serviceId = downloadRequest.getFileServiceId();
            // A request with no source URI is treated as the empty string everywhere, so it is
            // logged and sent as "".
            String sourceUriStr = getSourceUriStringNotNull(downloadRequest);
            Log.i(TAG, "download() called [App: " + appId + ", serviceId: " + serviceId +
                    ", source uri: " + sourceUriStr + "]");

            int returnResult = 0;
            synchronized(mbmsAppInfoMap) {
                returnResult = doStandardValidationChecks("download", appId, true, true);
                if (returnResult != MbmsErrors.SUCCESS) {
                    return returnResult;
                }

                // Fetch the application information
                MbmsAppInfo<MbmsDownloadSessionCallback, DownloadStateCallback> appInfo =
                        getAppInfo("download", appId);

                // Check if service exists
                int serviceHandle = LTECommonConstants.INVALID_SERVICE_HANDLE;
                // The handle is assigned inside the condition; short-circuiting means a null
                // service id throws without any lookup. The handle comes from the lookup table
                // that mspServicesDataToServicesInfoList rebuilds on each services update.
                if((serviceId == null) ||
                        ((serviceHandle = getServiceHandle(appId, serviceId, appInfo)) == LTECommonConstants.INVALID_SERVICE_HANDLE)) {
                    Log.d(TAG, "download : Invalid Service id : " + serviceId + ", for app : " +
                            appId);
                    // Throw a Invalid arguments exception
                    throw new IllegalArgumentException (
                            "Bad argument. Invalid service requested");
                }

                // Pass in client supplied DownloadRequest as is
                String base64EncodedOpaqueDataStr =
                        LTEUtils.byteArrayToBase64String(downloadRequest.toByteArray());

                // The whole DownloadRequest travels as base64 of toByteArray(), so later progress
                // and status notifications and listPendingDownloads can rebuild the app's original
                // request with LTEUtils.getManagerDownloadRequest.
                StartCapture info = new StartCapture(appId, serviceHandle, sourceUriStr,
                        "", false, base64EncodedOpaqueDataStr, downloadRequest.getSubscriptionId());

                // Start the file delivery service
                if(lteFileDeliveryServiceMSPAdaptor.startCapture(info) == FAILURE) {
                    // Only an exact FAILURE from startCapture is reported; the app gets
                    // ERROR_MIDDLEWARE_TEMPORARILY_UNAVAILABLE and the global unrecoverable-error
                    // handling runs.
                    Log.e(TAG, "download : Unrecoverable error when trying to start file "
                            + "delivery service for application id: " + appId);

                    // Notify a uniform unrecoverable error
                    handleUnrecoverableError();
                    returnResult = MbmsErrors.GeneralErrors.ERROR_MIDDLEWARE_TEMPORARILY_UNAVAILABLE;
                }
            }
            // SUCCESS here means the capture request was accepted by the adaptor, not that any
            // file has been downloaded.
            return returnResult;
        }

        /**
         * Enables progress reporting at the middleware, then stores the status listener under the
         * key of service id and source URI, sharing one DownloadStateCallback with any progress
         * listener for the same key.
         */
        @Override
        public int addStatusListener(DownloadRequest downloadRequest, DownloadStatusListener callback) throws RemoteException {
            final String appId = LTEUtils.getAppId(CLIENT_ID_PREFIX);

            if(downloadRequest == null || callback == null) {
                Log.d(TAG, "addStatusListener : Invalid Arguments for application id: " + appId +
                        ". One or more arguments are null. Download request: " + downloadRequest +
                        ", callback: " + callback);
                // Throw an illegal argument exception to the application
                throw new IllegalArgumentException ("Invalid argument. Cannot accept a Null " +
                        "argument");
            }

            String serviceId = downloadRequest.getFileServiceId();

            // Needed only for logging here; the map key is built from the Uri object itself.
            String sourceUriStr = getSourceUriStringNotNull(downloadRequest);

            Log.i(TAG, "addStatusListener() called [App: " + appId + ", service id: " + serviceId +
                    ", source uri: " + sourceUriStr + "]");

            int returnResult = 0;
            // Lock to preserve dispose related stuff
            synchronized(mbmsAppInfoMap) {
                // Validation, the service check, the blocking reportDownloadProgress wait and the
                // map update all run inside one synchronized block, so notification handlers that
                // lock mbmsAppInfoMap wait until this returns or the wait gives up.
                returnResult = doStandardValidationChecks("addStatusListener", appId, true, true);
                if (returnResult != MbmsErrors.SUCCESS) {
                    return returnResult;
                }

                // Fetch the application information
                MbmsAppInfo<MbmsDownloadSessionCallback, DownloadStateCallback> appInfo =
                        getAppInfo("addStatusListener", appId);

                // Check if service exists
                if((serviceId == null) ||
                        (getServiceHandle(appId, serviceId, appInfo) == LTECommonConstants.INVALID_SERVICE_HANDLE)) {
                    Log.d(TAG, "addStatusListener : Invalid Service id : " + serviceId +
                            ", for app : " + appId);
                    // Throw a Invalid arguments exception
                    throw new IllegalArgumentException (
                            "Bad argument. Invalid service requested");
                }

                // Validation already ran above, so false skips repeating it; if the middleware
                // does not confirm, the listener is not stored and the error code is returned.
                returnResult = reportDownloadProgressRequest(downloadRequest, /*enable*/true,
                        /*doStandardValidation*/false);

                if (returnResult != MbmsErrors.SUCCESS) {
                    return returnResult;
                }

                // Add the callback
                String serviceIdCbMapKey = generateServiceIdCbMapKey(serviceId,
                        downloadRequest.getSourceUri());

                // A second add for the same key replaces the earlier status listener in place;
                // both branches below set the new listener and differ only in what they log.
                DownloadStateCallback downloadStateCallback = null;
                // A new DownloadStateCallback is created only when neither listener kind exists
                // yet for this key.
                if(appInfo.serviceIdsCbMap.containsKey(serviceIdCbMapKey)) {
                    downloadStateCallback = appInfo.serviceIdsCbMap.get(serviceIdCbMapKey);
                    if (downloadStateCallback.getDownloadStatusListener() != null) {
                        Log.d(TAG, "addStatusListener : Already called for application: " +
                                appId + ", service id: " + serviceId + ", source uri: " +
                                sourceUriStr + " , hence over riding the existing listener");
                        downloadStateCallback.setDownloadStatusListener(callback);
                    } else {
                        Log.i(TAG, "addStatusListener : downloadStateCallback has been already " +
                                "added in the map, not creating again");
                        downloadStateCallback.setDownloadStatusListener(callback);
                    }

                } else {
                    Log.i(TAG, "addStatusListener : downloadStateCallback is not availble, hence " +
                            "creating the downloadStateCallback object");
                    downloadStateCallback = new DownloadStateCallback();
                    downloadStateCallback.setDownloadStatusListener(callback);
                    appInfo.serviceIdsCbMap.put(serviceIdCbMapKey, downloadStateCallback);
                }
            }
            return returnResult;
        }

        /**
         * Clears the status listener for this key, drops the whole entry when no progress listener
         * remains, and only then asks the middleware to stop reporting.
         */
        @Override
        public int removeStatusListener(DownloadRequest downloadRequest, DownloadStatusListener
                callback) throws RemoteException {
            final String appId = LTEUtils.getAppId(CLIENT_ID_PREFIX);
            if(downloadRequest == null || callback == null) {
                Log.d(TAG, "removeStatusListener : Invalid Arguments for application id: " + appId +
                        ". One or more arguments are null. Download request: " + downloadRequest +
                        ", callback: " + callback );
                // Throw an illegal argument exception to the application
                throw new IllegalArgumentException ("Invalid argument. Cannot accept a Null " +
                        "argument");
            }

            String serviceId = downloadRequest.getFileServiceId();
            String sourceUriStr = getSourceUriStringNotNull(downloadRequest);

            Log.i(TAG, "removeStatusListener() called [App: " + appId + ", service id: " + serviceId +
                    ", source uri: " + sourceUriStr + "]");

            int returnResult = 0;
            // Lock to preserve dispose related stuff
            synchronized(mbmsAppInfoMap) {
                // Rejects, with ERROR_UNKNOWN_DOWNLOAD_REQUEST, a request whose key has no
                // listener entry, so removing a listener that was never added changes nothing.
                returnResult = doValidationsAndDownloadRequestChecks (appId,
                        downloadRequest, "removeStatusListener");
                if (returnResult != MbmsErrors.SUCCESS) {
                    return returnResult;
                }

                // Fetch the application information
                MbmsAppInfo<MbmsDownloadSessionCallback, DownloadStateCallback> appInfo =
                        getAppInfo("removeStatusListener", appId);

                // Remove the callback
                //Set downloadStatusListener to null
                try {
                    // The callback argument is not compared with the stored one; whatever status
                    // listener is stored under this key is removed.
                    String serviceIdCbMapKey = generateServiceIdCbMapKey(serviceId,
                            downloadRequest.getSourceUri());
                    DownloadStateCallback downloadStateCallback = appInfo.serviceIdsCbMap.
                            get(serviceIdCbMapKey);
                    if (downloadStateCallback != null) {
                        // With a progress listener still present only the status half is cleared,
                        // and the entry stays so progress updates keep arriving.
                        if (downloadStateCallback.getDownloadProgressListener () != null) {
                            downloadStateCallback.setDownloadStatusListener(null);
                        } else {
                            //Remove the downloadStateCallback object from the map as both DownloadStatousListener
                            //and DownloadProgressListener are null now
                            appInfo.serviceIdsCbMap.remove(serviceIdCbMapKey);
                        }
                    } else {
                        Log.i(TAG, "downloadStateCallback is null");
                    }
                } catch (Exception e) {
                    Log.i(TAG, "Failed to remove the DownloadStatusListener callback " + e.getMessage());
                }

                // Reporting is switched off at the middleware only when no progress listener for
                // the same key is left.
                if (!appInfo.serviceIdsCbMap.containsKey(generateServiceIdCbMapKey(serviceId,
                        downloadRequest.getSourceUri()))) {
                    returnResult = reportDownloadProgressRequest(downloadRequest, /*enable*/false,
                            /*doStandardValidation*/false);
                }
            }
            return returnResult;
        }

        /**
         * Mirror of addStatusListener for progress listeners: reporting is enabled first, then the
         * progress half of the shared DownloadStateCallback is set or created.
         */
        @Override
        public int addProgressListener(DownloadRequest downloadRequest,
                DownloadProgressListener callback) throws RemoteException {
            final String appId = LTEUtils.getAppId(CLIENT_ID_PREFIX);
            if(downloadRequest == null || callback == null) {
                Log.d(TAG, "addProgressListener : Invalid Arguments for application id: " + appId +
                        ". One or more arguments are null. Download request: " + downloadRequest +
                        ", callback: " + callback);
                // Throw an illegal argument exception to the application
                throw new IllegalArgumentException ("Invalid argument. Cannot accept a Null " +
                        "argument");
            }

            String serviceId = downloadRequest.getFileServiceId();

            String sourceUriStr = getSourceUriStringNotNull(downloadRequest);

            Log.i(TAG, "addProgressListener() called [App: " + appId + ", service id: " + serviceId +
                    ", source uri: " + sourceUriStr + "]");

            int returnResult = 0;
            // Lock to preserve dispose related stuff
            synchronized(mbmsAppInfoMap) {
                returnResult = doStandardValidationChecks("addProgressListener", appId, true, true);
                if (returnResult != MbmsErrors.SUCCESS) {
                    return returnResult;
                }

                // Fetch the application information
                MbmsAppInfo<MbmsDownloadSessionCallback, DownloadStateCallback> appInfo =
                        getAppInfo("addProgressListener", appId);

                // Check if service exists
                if((serviceId == null) ||
                        (getServiceHandle(appId, serviceId, appInfo) == LTECommonConstants.INVALID_SERVICE_HANDLE)) {
                    Log.d(TAG, "addProgressListener : Invalid Service id : " + serviceId +
                            ", for app : " + appId);
                    // Throw a Invalid arguments exception
                    throw new IllegalArgumentException (
                            "Bad argument. Invalid service requested");
                }

                // If enabling fails, no listener is stored, so a later removeProgressListener for
                // this key returns ERROR_UNKNOWN_DOWNLOAD_REQUEST.
                returnResult = reportDownloadProgressRequest(downloadRequest, /*enable*/true,
                        /*doStandardValidation*/false);

                if (returnResult != MbmsErrors.SUCCESS) {
                    return returnResult;
                }

                // Add the callback
                String serviceIdCbMapKey = generateServiceIdCbMapKey(serviceId,
                        downloadRequest.getSourceUri());

                DownloadStateCallback downloadStateCallback = null;
                if(appInfo.serviceIdsCbMap.containsKey(serviceIdCbMapKey)) {
                    downloadStateCallback = appInfo.serviceIdsCbMap.get(serviceIdCbMapKey);
                    if (downloadStateCallback.getDownloadProgressListener() != null) {
                        Log.d(TAG, "addProgressListener : Already called for application: " + appId +
                                ", service id: " + serviceId + ", source uri: " + sourceUriStr +
                                " , hence over riding the existing listener");
                        downloadStateCallback.setDownloadProgressListener (callback);
                    } else {
                        Log.i(TAG, "addProgressListener : downloadStateCallback has been already " +
                                "added in the map, not creating again");
                        downloadStateCallback.setDownloadProgressListener (callback);
                    }

                } else {
                    Log.i(TAG, "addProgressListener : downloadStateCallback is not availble, hence creating");
                    downloadStateCallback = new DownloadStateCallback();
                    downloadStateCallback.setDownloadProgressListener (callback);
                    appInfo.serviceIdsCbMap.put(serviceIdCbMapKey, downloadStateCallback);
                }
            }
            return returnResult;
        }

        /**
         * Mirror of removeStatusListener: the progress half is cleared, the entry is dropped once
         * no status listener remains, and reporting is disabled only after the entry is gone.
         */
        @Override
        public int removeProgressListener(DownloadRequest downloadRequest,
                DownloadProgressListener callback) throws RemoteException {
            final String appId = LTEUtils.getAppId(CLIENT_ID_PREFIX);
            if(downloadRequest == null || callback == null) {
                Log.d(TAG, "removeProgressListener : Invalid Arguments for application id: " + appId +
                        ". One or more arguments are null. Download request: " + downloadRequest +
                        ", callback: " + callback);
                // Throw an illegal argument exception to the application
                throw new IllegalArgumentException ("Invalid argument. Cannot accept a Null " +
                        "argument");
            }

            String serviceId = downloadRequest.getFileServiceId();

            String sourceUriStr = getSourceUriStringNotNull(downloadRequest);

            Log.i(TAG, "removeProgressListener() called [App: " + appId + ", service id: " + serviceId +
                    ", source uri: " + sourceUriStr + "]");

            int returnResult = 0;
            // Lock to preserve dispose related stuff
            synchronized(mbmsAppInfoMap) {
                // The same known-request check as removeStatusListener; the callback argument
                // itself is only checked for null.
                returnResult = doValidationsAndDownloadRequestChecks (appId,
                        downloadRequest, "removeProgressListener");
                if (returnResult != MbmsErrors.SUCCESS) {
                    return returnResult;
                }

                // Fetch the application information
                MbmsAppInfo<MbmsDownloadSessionCallback, DownloadStateCallback> appInfo =
                        getAppInfo("removeProgressListener", appId);

                // Remove the callback
                //Set downloadProgressListener to null
                try {
                    String serviceIdCbMapKey = generateServiceIdCbMapKey(serviceId,
                            downloadRequest.getSourceUri());
                    DownloadStateCallback downloadStateCallback = appInfo.serviceIdsCbMap.
                            get(serviceIdCbMapKey);

                    // A missing entry is ignored silently here, unlike removeStatusListener, which
                    // logs it.
                    if (downloadStateCallback != null) {
                        if (downloadStateCallback.getDownloadStatusListener() != null) {
                            downloadStateCallback.setDownloadProgressListener(null);
                        } else {
                            //Remove the downloadStateCallback object from the map as both DownloadStatousListener
                            //and DownloadProgressListener are null now
                            appInfo.serviceIdsCbMap.remove(serviceIdCbMapKey);
                        }
                    }
                } catch (Exception e) {
                    Log.i(TAG, "Failed to remove the DownloadProgressListener callback " + e.getMessage());
                }

                // Disable progress reporting at middleware once no status listener is left either
                if (!appInfo.serviceIdsCbMap.containsKey(generateServiceIdCbMapKey(serviceId,
                        downloadRequest.getSourceUri()))) {
                    returnResult = reportDownloadProgressRequest(downloadRequest, /*enable*/false,
                            /*doStandardValidation*/false);
                }
            }
            return returnResult;
        }

        /**
         * Blocking call that asks the middleware for this app's pending downloads and rebuilds
         * each one from the opaque data stored when download() started it.
         */
        @Override
        public List<DownloadRequest> listPendingDownloads(int subscriptionId) throws RemoteException {
            final String appId = LTEUtils.getAppId(CLIENT_ID_PREFIX);
            ArrayList<DownloadRequest> returnResult = new ArrayList<DownloadRequest>();

            synchronized(mbmsAppInfoMap) {
                // Only the validation is locked; the blocking wait below runs outside the lock, so
                // notifications are not held up by it.
                int ret = doStandardValidationChecks("listPendingDownloads", appId, true,
                        true);
                if (ret != MbmsErrors.SUCCESS) {
                    // Validation failures are not reported as codes: the caller receives an empty
                    // list.
                    return returnResult;
                }
            }

            // The waiter is registered inside listPendingDownloadsAsync before the request is
            // sent, so a fast reply still finds it.
            AtomicReference<Object> waitOnSyncApiLock = new AtomicReference<Object>();
            listPendingDownloadsAsync(appId, subscriptionId, waitOnSyncApiLock);
            Object syncApiResult = syncApiCallDBManager.syncApiResultWait(waitOnSyncApiLock);
            if(syncApiResult != null && syncApiResult instanceof ListPendingDownloadsResponseParser) {
                ListPendingDownloadsResponseParser listPendingDownloadsResponseParser =
                        (ListPendingDownloadsResponseParser)syncApiResult;
                ArrayList<PendingDownloadData> pendingDownloadList =
                        listPendingDownloadsResponseParser.getPendingDownloadDataList();
                // Each entry's opaqueData is the base64 DownloadRequest written by download(),
                // decoded back into the app's own request object.
                for(PendingDownloadData pendingDownloadData : pendingDownloadList) {
                    DownloadRequest downloadRequest = LTEUtils.getManagerDownloadRequest(pendingDownloadData. opaqueData);
                    returnResult.add(downloadRequest);
                }
            } else {
                // On timeout or an unexpected reply type the method still returns the empty list,
                // so the app cannot tell this apart from having nothing pending.
                Log.e(TAG, "listPendingDownloads : Response not received, TIMEOUT");
                syncApiCallDBManager.getListPendingDownloadsCb(appId);
            }
            return returnResult;
        }

        /**
         * Stops the capture and forgets both listeners for this service id and source URI. No
         * known-request check is made, so a download without listeners can still be cancelled.
         */
        @Override
        public int cancelDownload(DownloadRequest downloadRequest) throws RemoteException {
            final String appId = LTEUtils.getAppId(CLIENT_ID_PREFIX);

            checkNullAndThrowException(downloadRequest, appId, "cancelDownload");
            String serviceId = downloadRequest.getFileServiceId();
            String sourceUriStr  = getSourceUriStringNotNull(downloadRequest);
            Log.i(TAG, "cancelDownload() called [App: " + appId + ", service id: " + serviceId +
                    ", source uri: " + sourceUriStr + "]");

            int returnResult = 0;
            synchronized(mbmsAppInfoMap) {
                returnResult = doStandardValidationChecks("cancelDownload", appId, true, true);
                if (returnResult != MbmsErrors.SUCCESS) {
                    return returnResult;
                }

                // The listener entry is removed before stopCapture is sent; if the service id is
                // invalid, stopDownload throws after that removal.
                stopDownloadAndRemoveDownloadInfo(appId, serviceId, downloadRequest.getSourceUri());

            }
            // SUCCESS is returned even when stopCapture reports FAILURE; that case goes through
            // handleUnrecoverableError instead.
            return returnResult;
        }

        /**
         * Blocking query of one file's state within a known download request; the result is a
         * download status such as STATUS_PENDING_DOWNLOAD or an error code.
         */
        @Override
        public int requestDownloadState(DownloadRequest downloadRequest, FileInfo fileInfo ) throws RemoteException{
            final String appId = LTEUtils.getAppId(CLIENT_ID_PREFIX);

            if(downloadRequest == null || fileInfo == null) {
                Log.d(TAG, "requestDownloadState: Invalid Arguments for application id: " + appId +
                        ". One or more arguments are null. Download request: " + downloadRequest +
                        ", File Info: " + fileInfo);
                // Throw an illegal argument exception to the application
                throw new IllegalArgumentException ("Invalid argument. Cannot accept a Null " +
                        "argument");
            }

            // This call locks mbmsAppInfoMap internally, so the wait further down runs without the
            // lock held.
            int returnResult = doValidationsAndDownloadRequestChecks (appId,
                    downloadRequest, "requestDownloadState");
            if (returnResult != MbmsErrors.SUCCESS) {
                return returnResult;
            }

            AtomicReference<Object> waitOnSyncApiLock = new AtomicReference<Object>();

            // Passing null lets LTEUtils look the app up in mbmsAppInfoMap itself;
            // getServiceHandle takes the map lock for the lookup.
            int serviceHandle = getServiceHandle(appId,
                    downloadRequest.getFileServiceId(), null);

            String sourceUriStr = getSourceUriStringNotNull (downloadRequest);

            getDownloadStatusAsync (appId, serviceHandle, sourceUriStr, fileInfo.getUri().toString(),
                    waitOnSyncApiLock);
            Object syncApiResult = syncApiCallDBManager.syncApiResultWait(waitOnSyncApiLock);
            if(syncApiResult != null && syncApiResult instanceof GetDownloadStatusResponseParser) {
                GetDownloadStatusResponseParser getDownloadStatusResponseParser = (GetDownloadStatusResponseParser)syncApiResult;
                // For example, an IN_PROGRESS reply returns STATUS_ACTIVELY_DOWNLOADING and
                // REQUEST_INVALID returns ERROR_UNKNOWN_DOWNLOAD_REQUEST.
                returnResult = getDownloadStateIntFromJsonStatusEnum(getDownloadStatusResponseParser.getStatus());
            } else {
                Log.e(TAG, "requestDownloadState : Response not received, TIMEOUT");
                // The lookup uses the same app id, handle and both URI strings as the entry added
                // in getDownloadStatusAsync, so it addresses exactly that pending call.
                syncApiCallDBManager.getGetDownloadStatusCb(appId, serviceHandle, sourceUriStr, fileInfo.getUri().toString());
                returnResult = MbmsErrors.GeneralErrors.ERROR_MIDDLEWARE_TEMPORARILY_UNAVAILABLE; //TIMEOUT
            }
            return returnResult;
        }

        /**
         * Blocking request that makes the middleware forget what it knows about one download; only
         * standard validation is applied, with no check that the request has listeners.
         */
        @Override
        public int resetDownloadKnowledge(DownloadRequest downloadRequest)  throws RemoteException{
            final String appId = LTEUtils.getAppId(CLIENT_ID_PREFIX);

            checkNullAndThrowException (downloadRequest, appId, "resetDownloadKnowledge");

            synchronized(mbmsAppInfoMap) {
                int ret = doStandardValidationChecks("resetDownloadKnowledge", appId, true,
                        true);
                if (ret != MbmsErrors.SUCCESS) {
                    return ret;
                }
            }

            AtomicReference<Object> waitOnSyncApiLock = new AtomicReference<Object>();
            // The handle is used as returned; with an unknown service id the request is still sent
            // with whatever handle getServiceHandle produced.
            int serviceHandle = getServiceHandle(appId,
                    downloadRequest.getFileServiceId(), null);
            String sourceUriStr = getSourceUriStringNotNull(downloadRequest);
            resetDownloadKnowledgeAsync(appId, serviceHandle, sourceUriStr, waitOnSyncApiLock);
            Object syncApiResult = syncApiCallDBManager.syncApiResultWait(waitOnSyncApiLock);
            // Overwritten on both branches below; the initial value has no effect on the result.
            int returnResult = MbmsErrors.GeneralErrors.ERROR_MIDDLEWARE_TEMPORARILY_UNAVAILABLE;
            if(syncApiResult != null && syncApiResult instanceof ResetDownloadKnowledgeResponseParser) {
                ResetDownloadKnowledgeResponseParser resetDownloadKnowledgeResponseParser = (ResetDownloadKnowledgeResponseParser)syncApiResult;
                returnResult = getDownloadStateIntFromJsonStatusEnum(resetDownloadKnowledgeResponseParser.getStatus());
            } else {
                Log.e(TAG, "resetDownloadKnowledge : Response not received, TIMEOUT");
                syncApiCallDBManager.getResetDownloadKnowledgeCb(appId, serviceHandle, sourceUriStr);
                returnResult = MbmsErrors.GeneralErrors.ERROR_MIDDLEWARE_TEMPORARILY_UNAVAILABLE; //TIMEOUT
            }
            return returnResult;
        }

        /**
         * Tears down the caller's registration. It throws IllegalStateException when the app never
         * initialized, so a second dispose after a successful one also throws.
         */
        @Override
        public void dispose(int subscriptionId) throws RemoteException {
            int uid = Binder.getCallingUid();
            final String appId = LTEUtils.getAppId(CLIENT_ID_PREFIX);

            Log.i(TAG, "dispose() called [App: " + appId + ", Uid: " + uid + "]");

            synchronized(mbmsAppInfoMap) {
                // Validate registration.
                // If the app has not Called initialize, then throw IllegalStateException
                if(!isAppRegistered(appId)) {
                    Log.d(TAG, "dispose : Missing registration for App: " + appId);
                    // The uid appears only in the message; registration is looked up by app id.
                    throw new IllegalStateException("Missing callback registration. Cannot find " +
                            "registration for Application UID: " + uid);
                }

                // Fetch the client app info from list
                final MbmsAppInfo<MbmsDownloadSessionCallback, DownloadStateCallback> appInfo =
                        getAppInfo("dispose", appId);

                // Do middleware specific clean up
                int res = lteFileDeliveryServiceMSPAdaptor.deregister(
                        new DeregisterFdApp(appId));
                // On FAILURE the method returns with the entry still in mbmsAppInfoMap, so
                // callbacks can keep reaching the app and a later dispose may be retried.
                if(res == FAILURE) {
                    Log.e(TAG, "dispose : Cannot deregister application id: " + appId);
                    return;
                }

                // Finally, Tear down registration by clearing the local entry
                // In addition, any pending callbacks are not sent to the application
                removeAppInfoEntry(appId, appInfo);
            }
        }

        /**
         * Called by the platform when an app's callback binder dies; there is no binder call from
         * that app, so the id is rebuilt from the uid given as an argument.
         */
        @Override
        public void onAppCallbackDied(int uid, int subscriptionId) {
            Log.i(TAG, "onAppCallbackDied() called [Uid: " + uid + "]");

            // Uses the two-argument form of getAppId so the id is built from this uid instead of
            // Binder.getCallingUid.
            String appId = LTEUtils.getAppId(CLIENT_ID_PREFIX, Integer.toString(uid));

            // Invoke LTE helper's "app died" routine
            LTEFileDeliveryServiceHelper.getInstance().onAppDied(appId);
        }
    }

    /**
     * The binder-side object handed to the platform; it is created with this instance and uses
     * this instance's state and adaptor.
     */
    public final MbmsDownloadServiceBase mbmsDownloadServiceImpl = new MbmsDownloadServiceImpl();

    /**
     * Must run before the binder object is used: it fetches the adaptor and starts the request
     * thread. Without it, initialize fails to post and the other entry points dereference a null
     * adaptor.
     */
    public void init() {
        lteFileDeliveryServiceMSPAdaptor = LTEFileDeliveryServiceHelper.getInstance().lteFileDeliveryServiceMSPAdaptor;
        synchronized(requestHandlerLock) {
            // Calling init twice replaces the reference without quitting the earlier thread.
            requestHandlerThread = new FileDownloadRequestHandlerThread("FileDownloadRequestHandlerThread");
        }
    }

    /**
     * Stops the request thread; after this, initialize returns
     * ERROR_MIDDLEWARE_TEMPORARILY_UNAVAILABLE because postMessageToRequestHandler finds no
     * thread.
     */
    public void deinit() {
        synchronized(requestHandlerLock) {
            if (requestHandlerThread != null) {
                // HandlerThread.quit ends the loop without handling queued messages, so apps whose
                // initialize request was still queued receive neither onMiddlewareReady nor
                // onError.
                requestHandlerThread.quit();
                requestHandlerThread = null;
            }
        }
    }

    /**
     * requestHandlerLock keeps the null check and the post together, so deinit cannot clear the
     * thread between them.
     */
    private boolean postMessageToRequestHandler (int messageType, Object data) {
        boolean posted = false;
        synchronized(requestHandlerLock) {
            if (requestHandlerThread != null) {
                posted = requestHandlerThread.postMessage(messageType, data);
            }
        }
        return posted;
    }

    // Notifies the application that the middleware is ready
    public void notifyInitializationCompleted(String appId) {
        // The entry can vanish between posting and handling, for example after dispose, in which
        // case only a log line is written.
        synchronized(mbmsAppInfoMap) {
            MbmsAppInfo<MbmsDownloadSessionCallback, DownloadStateCallback> appInfo =
                    mbmsAppInfoMap.get(appId);
            if (appInfo != null && appInfo.appSessionCb != null) {
                try {
                    Log.i(TAG, "notifyInitializationCompleted : Invoking 'onMiddlewareReady()' callback for application id: " + appId);
                    appInfo.appSessionCb.onMiddlewareReady();
                } catch(Exception e) {
                    e.printStackTrace();
                }
            } else {
                Log.d(TAG, "notifyInitializationCompleted : Missing callback for application id: " + appId);
            }
        }
    }

    /**
     * Handles the middleware's notice that services changed by requesting the service list again
     * for the same app; the fresh list reaches the app through onFileServicesUpdated.
     */
    public void serviceUpdatesAvailable(ServiceUpdatesAvailable svcUpdate) {
        synchronized(mbmsAppInfoMap) {
            String appId = svcUpdate.getAppInstanceId();
            if(appId == null) {
                Log.d(TAG, "serviceUpdatesAvailable : Invalid application id....ignoring " +
                        "notification");
                return;
            }

            MbmsAppInfo<MbmsDownloadSessionCallback, DownloadStateCallback> appInfo =
                    mbmsAppInfoMap.get(appId);
            if (appInfo != null && appInfo.appSessionCb != null) {
                Log.i(TAG, "serviceUpdatesAvailable : Triggering an internal call to get updated Services for application id: " + appId);
                // Sent without a service-class filter; only the app id is passed, whereas
                // requestUpdateFileServices may set a filter first.
                int res = lteFileDeliveryServiceMSPAdaptor.getFileDeliveryServices(
                        new GetFileDeliveryServices(appId));
                if(res == FAILURE) {
                    Log.e(TAG, "serviceUpdatesAvailable : Unrecoverable error when trying to " +
                            "post GET_SERVICES request for application id: " + appId);

                    // Notify a uniform unrecoverable error
                    handleUnrecoverableError();
                }
            } else {
                Log.d(TAG, "serviceUpdatesAvailable : Missing callback for application id: " + appId);
            }
        }
    }

    /**
     * Converts the middleware's service list into platform FileServiceInfo objects, rebuilding the
     * app's service lookup table along the way, then delivers the list to the app.
     */
    public void processGetFileDeliveryServicesResponse (FdServices pData) {
        String appId = pData.getAppInstanceId();
        if(appId == null) {
            Log.d(TAG, "processGetFileDeliveryServicesResponse : Invalid application id....ignoring " +
                    "notification");
            return;
        }

        Log.i(TAG, "processGetFileDeliveryServicesResponse() invoked [App: " + appId + "]");

        List<FileServiceInfo> platformServicesInfoList = new ArrayList<FileServiceInfo>();
        // Conversion and delivery each take the map lock separately, so a dispose between them
        // means the list is built but not delivered.
        mspServicesDataToServicesInfoList(pData, platformServicesInfoList);

        // An app that has no entry, or whose entry has no session callback, is skipped with a log
        // line and receives nothing.
        fileDeliveryServicesUpdated(appId, platformServicesInfoList);
    }

    /**
     * Delivers the converted list through onFileServicesUpdated; an exception thrown by the
     * callback is printed and does not propagate.
     */
    private void fileDeliveryServicesUpdated(String appId, List<FileServiceInfo>
            serviceInfoList) {
        synchronized(mbmsAppInfoMap) {
            MbmsAppInfo<MbmsDownloadSessionCallback, DownloadStateCallback> appInfo =
                    mbmsAppInfoMap.get(appId);
            if (appInfo != null && appInfo.appSessionCb != null) {
                try {
                    Log.i(TAG, "fileDeliveryServicesUpdated : Invoking callback 'onFileServicesUpdated()' for application id: " + appId);
                    appInfo.appSessionCb.onFileServicesUpdated(serviceInfoList);
                } catch(Exception e) {
                    e.printStackTrace();
                }
            } else {
                Log.d(TAG, "fileDeliveryServicesUpdated : Missing callback for application id: "
                        + appId);
            }
        }
    }

    /**
     * Invoked when File Download progress update is received from Platform.
     * If the Application has registered to receive these notifications, then
     * forward this notification with information received from middle ware to
     * application
     */
    public void fileDownloadProgress(FileDownloadProgress update) {
        // A notification without an app id cannot be routed and is dropped before the lock is
        // taken.
        String appId = update.getAppInstanceId();
        if(appId == null) {
            Log.d(TAG, "fileDownloadProgress : Invalid application id....ignoring " +
                    "notification");
            return;
        }

        synchronized(mbmsAppInfoMap) {

            String sourceUriStr = "";
            if (update.getSourceUri() != null) {
                sourceUriStr = update.getSourceUri();
            }

            Log.i(TAG, "fileDownloadProgress() called [App: " + appId +
                    ", service handle: " + update.getServiceHandle() + ", source uri: " +
                    sourceUriStr + "]");

            // The middleware reports a service handle; getFdServiceCallback maps it back to a
            // service id and combines it with the source URI to find the same key that
            // addProgressListener stored.
            DownloadStateCallback downloadStateCallback = getFdServiceCallback(CALLER_TAG, appId,
                    update.getServiceHandle(), sourceUriStr);
            if (downloadStateCallback != null) {
                DownloadRequest downloadRequest = LTEUtils.getManagerDownloadRequest(update.getOpaqueData());
                FileInfo fileInfo = new FileInfo(LTEUtils.getUriObject(update.getFileDownloadProgressInfo().fileUri), "");
                // Each count is narrowed with intValue(), so values outside the int range are not
                // kept intact.
                int currentDownloadSize = update.getFileDownloadProgressInfo().receivedBytes.intValue();
                int totalDownloadSize = update.getFileDownloadProgressInfo().receivedBytesTarget.intValue();
                int currentDecodedSize = update.getFileDownloadProgressInfo().decodedBytes.intValue();
                int totalDecodedSize = update.getFileDownloadProgressInfo().decodedBytesTarget.intValue();

                try {
                    // An entry may exist only because of a status listener; in that case no
                    // progress is sent, which is logged as an error.
                    if (downloadStateCallback.getDownloadProgressListener() != null) {
                        Log.i(TAG, "fileDownloadProgress : Invoking callback for " +
                                "application id: " + appId + ", service id: " +
                                getServiceId (appId, update.getServiceHandle(), null) + ", service handle: " + update.getServiceHandle()
                                + ", file: " + update.getFileDownloadProgressInfo().fileUri + ", progress: " + update.getFileDownloadProgressInfo().toString());

                        downloadStateCallback.getDownloadProgressListener().onProgressUpdated(downloadRequest,
                                fileInfo, currentDownloadSize, totalDownloadSize,
                                currentDecodedSize, totalDecodedSize);
                    } else {
                        Log.e(TAG, "getDownloadProgressListener() is null. Not sending fileDownloadProgress");
                    }
                } catch (Exception e) {
                    Log.e(TAG, "fileDownloadProgress : Exception encountered "
                            + "invoking callback for application id: "
                            + appId + ". Exception Message: " + e.getMessage());
                }

            } else {
                Log.d(TAG, "fileDownloadProgress : callback is invalid for application id: " + appId);
            }
        }
    }

    /**
     * Routes a middleware status notification to the app's status listener for the matching
     * service handle and source URI, after mapping the JSON status to a platform state.
     */
    public void getDownloadStatusNotification (GetDownloadStatusNotificationParser
            getDownloadStatusNotificationParser) {
        String appId = getDownloadStatusNotificationParser.getAppInstanceId();
        if(appId == null) {
            Log.d(TAG, "GetDownloadStatusNotification : Invalid application id....ignoring " +
                    "notification");
            return;
        }

        synchronized(mbmsAppInfoMap) {

            String sourceUriStr = "";
            if (getDownloadStatusNotificationParser.getSourceUri() != null) {
                sourceUriStr = getDownloadStatusNotificationParser.getSourceUri();
            }

            Log.i(TAG, "getDownloadStatusNotification() called [App: " + appId +
                    ", service handle: " + getDownloadStatusNotificationParser.getServiceHandle() + ", source uri: " +
                    sourceUriStr + "]");

            DownloadStateCallback downloadStateCallback = getFdServiceCallback(CALLER_TAG, appId,
                    getDownloadStatusNotificationParser.getServiceHandle(), sourceUriStr);

            if (downloadStateCallback != null) {
                DownloadRequest downloadRequest = LTEUtils.getManagerDownloadRequest(getDownloadStatusNotificationParser.getOpaqueData());
                FileInfo fileInfo = new FileInfo(LTEUtils.getUriObject(getDownloadStatusNotificationParser.getFileUri()), "");
                // For example, PENDING becomes STATUS_PENDING_DOWNLOAD; an unmapped or null status
                // becomes STATUS_UNKNOWN.
                int state = getDownloadStateIntFromJsonStatusEnum(getDownloadStatusNotificationParser.getStatus());
                try {
                    if (downloadStateCallback.getDownloadStatusListener() != null) {
                        Log.i(TAG, "GetDownloadStatusNotification : Invoking callback for " +
                                "application id: " + appId + ", service id: " +
                                getServiceId (appId, getDownloadStatusNotificationParser.getServiceHandle(), null) + ", service handle: " +
                                getDownloadStatusNotificationParser.getServiceHandle() + ", uri: " + getDownloadStatusNotificationParser.getSourceUri() +
                                ", state: " + state);

                        downloadStateCallback.getDownloadStatusListener().onStatusUpdated(downloadRequest,
                                fileInfo, state);
                    } else {
                        Log.e(TAG, "getDownloadStatusListener() is null. Not triggering onStatusUpdated()");
                    }
                } catch (Exception e) {
                    Log.e(TAG, "GetDownloadStatusNotification : Exception encountered "
                            + "invoking callback for application id: "
                            + appId + ". Exception Message: " + e.getMessage());
                }
            } else {
                Log.d(TAG, "GetDownloadStatusNotification : callback is invalid for application id: " + appId);
            }
        }
    }

    /**
     * Invoked when the middle async error callback is invoked from
     * middleware. This method will look up the application information
     * in the local map and forward the notification to the application.
     */
    public void serviceError(ServiceErrorNotification svcError) {
        // Receives middleware errors and locally generated ones from handleError, translates the
        // id to a platform error code and calls onError on the app's session callback.
        int errorId = svcError.getErrorId();
        String errorMsg = svcError.getErrorMsg() == null ? ""
                : svcError.getErrorMsg();

        // Stays 0 for ids not listed in the switch, so onError is called with 0 for those.
        int managerErrorCode = 0;

        String appId = svcError.getAppInstanceId();
        if(appId == null) {
            Log.d(TAG, "serviceError : " + errorId + ". Invalid application id....ignoring error " +
                    "notification");
            return;
        }

        Log.i(TAG, "serviceError : Id: " + errorId + ", Msg: " + errorMsg + ", for application id : "
                + appId);

        // Map platform service defined error id to manager defined error id
        switch(errorId) {
            // Initialization failure and LICENSE_FAILURE both become ERROR_UNABLE_TO_INITIALIZE,
            // so the app cannot distinguish them by code, only by message.
            case LTECommonConstants.LTEBC_ERROR_MSP_INITIALIZATION_FAILED: {
                managerErrorCode = MbmsErrors.InitializationErrors.ERROR_UNABLE_TO_INITIALIZE;
                break;
            }

            case PERMISSION_FAILURE: {
                managerErrorCode = MbmsErrors.InitializationErrors.ERROR_APP_PERMISSIONS_NOT_GRANTED;
                break;
            }

            case LTECommonConstants.E911_STATE_IN: {
                managerErrorCode = MbmsErrors.GeneralErrors.ERROR_IN_E911;
                break;
            }

            case LICENSE_FAILURE: {
                managerErrorCode = MbmsErrors.InitializationErrors.ERROR_UNABLE_TO_INITIALIZE;
                break;
            }

            // Unknown ids are still forwarded to the app, with code 0 and the original message.
            default: {
                Log.i(TAG, "serviceError : Unhandled Error. Unknown mapping for error id: "
                        + errorId);
                break;
            }
        }

        // The map is read only after the mapping, under the lock, so a dispose already done means
        // the error is dropped with a log line.
        synchronized(mbmsAppInfoMap) {
            // Get application info from map
            MbmsAppInfo<MbmsDownloadSessionCallback, DownloadStateCallback> appInfo =
                    mbmsAppInfoMap.get(appId);
            if (appInfo == null) {
                Log.d(TAG, "serviceError : Missing Application info for application id: "
                        + appId);
                return;
            }

            if(appInfo.appSessionCb != null) {
                Log.i(TAG, "serviceError : Invoking manager callback for application id: "
                        + appId);
                try {
                    // Exceptions from the app's callback are printed and swallowed, so a failing
                    // callback does not break the notification path.
                    appInfo.appSessionCb.onError(managerErrorCode, errorMsg);
                } catch(Exception e) {
                    e.printStackTrace();
                }
            } else {
                Log.d(TAG, "serviceError : Invalid callback for application id: "
                        + appId);
            }
        }
    }

    /**
     * Builds FileServiceInfo objects into the caller's list and replaces the app's
     * service-id-to-handle table with the contents of this update.
     */
    private void mspServicesDataToServicesInfoList(FdServices pData,
            List<FileServiceInfo> platformServicesInfoList) {
        // Check input data
        if(pData == null) {
            Log.d(TAG, "mspServicesDataToServicesInfoList : No File Delivery services data to " +
                    "process");
            return;
        }

        // Check if the application is valid
        String appId = pData.getAppInstanceId();
        // An update for an app that is no longer registered produces an empty list and leaves no
        // table behind.
        synchronized(mbmsAppInfoMap) {
            MbmsAppInfo<MbmsDownloadSessionCallback, DownloadStateCallback> appInfo =
                    mbmsAppInfoMap.get(appId);
            if(appInfo != null) {
                // The table is cleared first, so a service missing from this update no longer
                // resolves; download and the listener calls then throw for its id.
                Map<String, ServiceData> serviceIdToServiceDataLookupMap =
                        appInfo.serviceIdToServiceDataLookupMap;

                // Reset the lookup map before adding the received services
                serviceIdToServiceDataLookupMap.clear();

                // Iterate each service in update
                List<ServiceInfo> serviceinfoList = pData.getServiceinfoList();
                // Entries without a service id are skipped, so they appear neither in the table
                // nor in the list given to the app.
                for(ServiceInfo pSvc: serviceinfoList) {
                    if(pSvc == null || pSvc.serviceId == null) {
                        Log.i(TAG, "mspServicesDataToServicesInfoList : Found an invalid service "
                                + "info entry. Ignoring the service entry.");
                        continue;
                    }

                    // Add to hash map, with an empty file URI
                    serviceIdToServiceDataLookupMap.put(pSvc.serviceId,
                            new ServiceData(pSvc.serviceHandle, Uri.parse("")));

                    // Get service names
                    Map<Locale, String> serviceNamesMap = LTEUtils.convertServiceNamesToLocales(
                            CALLER_TAG + "mspServicesDataToServicesInfoList",
                            pSvc.serviceNameList);

                    // Get service languages
                    List<Locale> servicesLocalesList =
                            LTEUtils.convertServiceLanguagesToLocales(
                                    CALLER_TAG + "mspServicesDataToServicesInfoList",
                                    pSvc.serviceLanguageList);

                    // Empty strings are replaced with a single space on the received object
                    // itself. The table above was filled earlier, so an id of "" is looked up as
                    // "" but reported to the app as " ".
                    if(pSvc.serviceClass.isEmpty()) {
                        Log.i(TAG, "MK_TEST (Workaround) : mspServicesDataToServicesInfoList : " +
                                "Service Class is empty. Adding a default value");
                        pSvc.serviceClass = " ";
                    }

                    if(pSvc.serviceId.isEmpty()) {
                        Log.i(TAG, "MK_TEST (Workaround) : mspServicesDataToServicesInfoList : " +
                                "Service Id is empty. Adding a default value");
                        pSvc.serviceId = " ";
                    }

                    // An empty language list or names map gets one entry for the device's default
                    // locale, so the app always receives at least one locale.
                    if(servicesLocalesList.isEmpty()) {
                        // Build the default locale
                        Locale defaultLocale = java.util.Locale.getDefault();
                        Log.i(TAG, "MK_TEST (Workaround) : mspServicesDataToServicesInfoList : " +
                                "Locale is empty. Adding a default entry, language : " +
                                defaultLocale.getLanguage() + ", country : "
                                + defaultLocale.getCountry());
                        servicesLocalesList.add(defaultLocale);
                    }

                    if(serviceNamesMap.isEmpty()) {
                        // Build the default locale
                        Locale defaultLocale = java.util.Locale.getDefault();
                        Log.i(TAG, "MK_TEST (Workaround) : mspServicesDataToServicesInfoList : " +
                                "Service Names is empty. Adding a default entry, language : " +
                                defaultLocale.getLanguage());
                        serviceNamesMap.put(defaultLocale, "");
                    }

                    // A missing start or end time becomes new Date(0), the epoch, rather than
                    // null.
                    Date sessionStartTime = (pSvc.sessionStartTime == null) ? new Date(0) :
                            pSvc.sessionStartTime;

                    Date sessionEndTime = (pSvc.sessionEndTime == null) ? new Date(0) :
                            pSvc.sessionEndTime;

                    // Add file uris to build list
                    List<FileInfo> fileInfos = new ArrayList<FileInfo>();
                    // Null URIs in the file list are skipped; each remaining string is parsed with
                    // Uri.parse and wrapped with an empty content type.
                    for(String fileUriStr : pSvc.fileUriList) {
                        if(fileUriStr == null) {
                            continue;
                        }
                        Uri uri = Uri.parse(fileUriStr);
                        fileInfos.add(new FileInfo(uri, ""));
                    }

                    // Exceptions from the FileServiceInfo constructor are caught per service, so
                    // one rejected service does not stop the others from being added.
                    try {
                        // Save the information to the data structure which will be used later
                        platformServicesInfoList.add(new FileServiceInfo(serviceNamesMap,
                                pSvc.serviceClass,
                                servicesLocalesList,
                                pSvc.serviceId,
                                sessionStartTime,
                                sessionEndTime,
                                fileInfos));
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                Log.d(TAG, "mspServicesDataToServicesInfoList : Missing Application info for " +
                        "application id: " + appId);
            }
        }
    }

    /**
     * Sends the optional service-class filter and then the services request. Neither waits for a
     * reply; adaptor FAILURE on either triggers handleUnrecoverableError.
     */
    private void sendGetFileDeliveryServicesRequest(GetServicesRequestParams params) {
        GetFileDeliveryServices request = new GetFileDeliveryServices(params.appId);
        // The filter goes first so the following services request is made with it in place; a null
        // class list sends no filter, which leaves any earlier filter untouched.
        if(params.serviceClasses != null) {
            // Set the service class filter only if service classes are present
            if(lteFileDeliveryServiceMSPAdaptor.setServiceClassFilter(
                    new SetServiceClassFilter(params.appId, params.serviceClasses)) == FAILURE) {
                Log.e(TAG, "sendGetFileDeliveryServicesRequest : Unrecoverable error when " +
                        "setting the service class filter for application id: " + params.appId);

                // Notify a uniform unrecoverable error
                handleUnrecoverableError();
                return;
            }
        }

        // Fetch file delivery services from platform
        if(lteFileDeliveryServiceMSPAdaptor.getFileDeliveryServices(request)
                == FAILURE) {
            // Only an exact FAILURE return is treated as an error; other codes are accepted
            // silently.
            Log.e(TAG, "sendGetFileDeliveryServicesRequest : Unrecoverable error when trying " +
                    "to get file delivery services for application id: " + params.appId);

            // Notify a uniform unrecoverable error
            handleUnrecoverableError();
            return;
        }
    }

    /**
     * Resolves the handle for the service id and sends StopCapture; an unknown or null service id
     * throws IllegalArgumentException, as in download().
     */
    private void stopDownload(String appId, String serviceId,
            Uri sourceUri) {

        synchronized(mbmsAppInfoMap) {
            MbmsAppInfo<MbmsDownloadSessionCallback, DownloadStateCallback> appInfo =
                    getAppInfo("stopDownload", appId);

            // Check if service exists
            int serviceHandle = LTECommonConstants.INVALID_SERVICE_HANDLE;
            if((serviceId == null) ||
                    ((serviceHandle = getServiceHandle(appId, serviceId, appInfo)) == LTECommonConstants.INVALID_SERVICE_HANDLE)) {
                Log.d(TAG, "stopDownload : Invalid Service id : " + serviceId + ", for app : " +
                        appId);
                // Throw a Invalid arguments exception
                throw new IllegalArgumentException (
                        "Bad argument. Invalid service requested");
            }

            // A null source URI is sent as "", the same form getSourceUriStringNotNull produced
            // when the capture was started.
            String uriString = "";
            if (sourceUri != null) {
                uriString = sourceUri.toString();
            }
            // Stop capture at middleware
            StopCapture stopCaptureReqObj = new StopCapture(appId, serviceHandle, uriString);
            // Adaptor FAILURE is reported through handleUnrecoverableError only; callers get no
            // return value to check.
            if (lteFileDeliveryServiceMSPAdaptor.stopCapture(stopCaptureReqObj)
                    == FAILURE) {
                Log.e(TAG, "stopDownload : Unrecoverable error when stopping download for " +
                        "application id: " + appId);

                // Notify a uniform unrecoverable error
                handleUnrecoverableError();
            }

        }
    }

    /**
     * Forgets the listener entry and then stops the capture; both steps share the caller's map
     * lock, so no notification sees a half-updated state.
     */
    private void stopDownloadAndRemoveDownloadInfo(String appId, String serviceId,
            Uri sourceUri) {

        synchronized(mbmsAppInfoMap) {
            // The key comes from the service id and source URI, so only the listeners of this one
            // download are dropped; others for the same service remain.
            MbmsAppInfo<MbmsDownloadSessionCallback, DownloadStateCallback> appInfo =
                    getAppInfo("stopDownloadAndRemoveDownloadInfo", appId);
            //Remove the callback from serviceIdsCbMap
            appInfo.serviceIdsCbMap.remove(generateServiceIdCbMapKey (serviceId, sourceUri));

            //Stop Download and remove localcapture
            stopDownload(appId, serviceId, sourceUri);
        }
    }

    // Utility Functions
    protected void removeAppInfoEntry(String appId, MbmsAppInfo<MbmsDownloadSessionCallback,
            DownloadStateCallback> appInfo) {
        // Clearing appSessionCb first means every callback path that checks it skips this app even
        // while holding a stale reference to appInfo.
        synchronized(mbmsAppInfoMap) {

            if(appInfo == null) {
                appInfo = getAppInfo("removeAppInfoEntry", appId);
            }

            // The appInfo object is emptied as well as removed from the map, so notification paths
            // that obtained it earlier find no callbacks.
            appInfo.appSessionCb = null;
            appInfo.serviceIdsCbMap.clear();

            mbmsAppInfoMap.remove(appId);
        }
    }

    /**
     * Builds a ServiceErrorNotification and passes it through serviceError, so locally detected
     * errors use the same id-to-code mapping and lookup as middleware errors.
     */
    private void handleError(String appId, int errorId, String errorMsg) {
        ServiceErrorNotification errorObj = new ServiceErrorNotification();
        errorObj.setAppInstanceId(appId);
        errorObj.setErrorId(errorId);
        errorObj.setErrorMsg(errorMsg == null ? "" : errorMsg);

        // serviceError drops the notification when the app has no entry in mbmsAppInfoMap.
        serviceError(errorObj);
    }

    /**
     * Delegates to LTEUtils with this class's tag; the handling itself is not per app.
     */
    private void handleUnrecoverableError() {
        LTEUtils.handleUnrecoverableError(CALLER_TAG);
    }

    /**
     * Passes this instance to LTEUtils, which decides whether the required permissions are held.
     */
    private boolean isPermissionGranted() {
        return LTEUtils.isPermissionGranted(this, CALLER_TAG);
    }

    private boolean isInitialized() {
        return LTEUtils.isInitialized();
    }

    private boolean isInitializationPending() {
        return LTEUtils.isInitializationPending();
    }

    private boolean isAppAuthenticated() {
        return LTEUtils.isAppAuthenticated(CALLER_TAG);
    }

    private boolean isAppRegistered(String appId) {
        return LTEUtils.isAppRegistered(mbmsAppInfoMap, appId);
    }

    /**
     * The caller name is appended to the tag so LTEUtils log lines show which entry point made the
     * lookup.
     */
    private MbmsAppInfo<MbmsDownloadSessionCallback, DownloadStateCallback>
        getAppInfo(String caller, String appId) {
        return LTEUtils.getAppInfo(mbmsAppInfoMap, CALLER_TAG + caller, appId);
    }

    /**
     * Returns MbmsErrors.SUCCESS when the checks pass; every binder entry point returns any other
     * result to the app unchanged.
     */
    private int doStandardValidationChecks(String caller, String appId,
            boolean initializationCheck, boolean permissionCheck) {
        String tag = CALLER_TAG + caller;
        return LTEUtils.doStandardValidationChecks(mbmsAppInfoMap, this, tag, appId,
                initializationCheck, permissionCheck);
    }

    /**
     * The lock is re-entrant, so callers already holding mbmsAppInfoMap can call this without
     * deadlock; a null appInfo lets LTEUtils use the map.
     */
    private int getServiceHandle(String appId, String serviceId,
            MbmsAppInfo<MbmsDownloadSessionCallback, DownloadStateCallback> appInfo) {
        synchronized(mbmsAppInfoMap) {
            return LTEUtils.getServiceHandle(CALLER_TAG, appId, serviceId,
                    appInfo, mbmsAppInfoMap);
        }
    }

    private Uri getServiceUri(String appId, String serviceId,
            MbmsAppInfo<MbmsDownloadSessionCallback, DownloadStateCallback> appInfo) {
        synchronized(mbmsAppInfoMap) {
            return LTEUtils.getServiceUri(CALLER_TAG, appId, serviceId,
                    appInfo, mbmsAppInfoMap);
        }
    }

    private String getServiceId(String appId, Integer serviceHandle,
            MbmsAppInfo<MbmsDownloadSessionCallback, DownloadStateCallback> appInfo) {
        synchronized(mbmsAppInfoMap) {
            return LTEUtils.getServiceId(CALLER_TAG, appId, serviceHandle,
                    appInfo, mbmsAppInfoMap);
        }
    }

    /**
     * The key under which listener pairs are stored; add, remove, cancel and the notification
     * paths all build it the same way so they address the same entry.
     */
    private String generateServiceIdCbMapKey (String serviceId,
            Uri sourceUri) {
        return LTEUtils.generateDownloadRequestId(serviceId, sourceUri);
    }

    /**
     * Maps a middleware JSON status to either an MbmsErrors code or a download status. SUCCESS and
     * REQUEST_VALID both give MbmsErrors.SUCCESS; URI_INVALID, null and unlisted values give
     * STATUS_UNKNOWN.
     */
    private int getDownloadStateIntFromJsonStatusEnum (MsdcJsonStatus status) {
        int enumVal = MbmsDownloadSession.STATUS_UNKNOWN;
        if (status == MsdcJsonStatus.SUCCESS) {
            Log.d(TAG, "getDownloadStateIntFromJsonStatusEnum() : MbmsErrors.SUCCESS");
            enumVal = MbmsErrors.SUCCESS;
        } else if (status == MsdcJsonStatus.CANNOT_CHANGE) {
            Log.e(TAG, "getDownloadStateIntFromJsonStatusEnum() : MbmsErrors.DownloadErrors.ERROR_CANNOT_CHANGE_TEMP_FILE_ROOT");
            enumVal = MbmsErrors.DownloadErrors.ERROR_CANNOT_CHANGE_TEMP_FILE_ROOT;
        } else if (status == MsdcJsonStatus.NOT_READY) {
            Log.e(TAG, "getDownloadStateIntFromJsonStatusEnum() : MbmsErrors.GeneralErrors.ERROR_MIDDLEWARE_NOT_YET_READY");
            enumVal = MbmsErrors.GeneralErrors.ERROR_MIDDLEWARE_NOT_YET_READY;
        } else if (status == MsdcJsonStatus.REQUEST_VALID) {
            Log.d(TAG, "getDownloadStateIntFromJsonStatusEnum() : MbmsErrors.SUCCESS");
            enumVal = MbmsErrors.SUCCESS;
        } else if (status == MsdcJsonStatus.REQUEST_INVALID) {
            Log.e(TAG, "getDownloadStateIntFromJsonStatusEnum() : MbmsErrors.DownloadErrors.ERROR_UNKNOWN_DOWNLOAD_REQUEST");
            enumVal = MbmsErrors.DownloadErrors.ERROR_UNKNOWN_DOWNLOAD_REQUEST;
        } else if (status == MsdcJsonStatus.URI_INVALID) {
            Log.e(TAG, "getDownloadStateIntFromJsonStatusEnum() : MbmsDownloadSession.STATUS_UNKNOWN");
            enumVal = MbmsDownloadSession.STATUS_UNKNOWN;
        } else if (status == MsdcJsonStatus.IN_PROGRESS) {
            Log.d(TAG, "getDownloadStateIntFromJsonStatusEnum() : MbmsDownloadSession.STATUS_ACTIVELY_DOWNLOADING");
            enumVal = MbmsDownloadSession.STATUS_ACTIVELY_DOWNLOADING;
        } else if (status == MsdcJsonStatus.PENDING) {
            Log.d(TAG, "getDownloadStateIntFromJsonStatusEnum() : MbmsDownloadSession.STATUS_PENDING_DOWNLOAD");
            enumVal = MbmsDownloadSession.STATUS_PENDING_DOWNLOAD;
        } else {
            Log.e(TAG, "getDownloadStateIntFromJsonStatusEnum() : MbmsDownloadSession.STATUS_UNKNOWN");
            enumVal = MbmsDownloadSession.STATUS_UNKNOWN;
        }
        return enumVal;
    }

    /**
     * Records the waiter under the app id and the current thread id, then sends the request; the
     * order matters so a reply arriving straight away still has a waiter to find.
     */
    private void setTempFileRootDirectoryAsync (String appId, int subscriptionId,
            String rootDirectoryPath, AtomicReference lock) throws RemoteException{

        syncApiCallDBManager.addToSetTempFileRootDirectoryQ(appId,
                Thread.currentThread().getId(), lock);
        SetTempFileRootDirectoryRequestGenerator setTempFileRootDirectoryRequestGenerator =
                new SetTempFileRootDirectoryRequestGenerator(appId, rootDirectoryPath);
        lteFileDeliveryServiceMSPAdaptor.setTempFileRootDirectory(setTempFileRootDirectoryRequestGenerator);
    }

    /**
     * Turns progress reporting at the middleware on or off for one download request and blocks for
     * the reply. The listener methods pass false for the last argument because they have already
     * validated.
     */
    private int reportDownloadProgressRequest (DownloadRequest
            downloadRequest, boolean enable, boolean doStandardValidationChecks)
            throws RemoteException {

        final String appId = LTEUtils.getAppId(CLIENT_ID_PREFIX);
        int returnResult = MbmsErrors.SUCCESS;
        // Only this branch checks for a null request; with validation skipped, the caller must
        // supply a non-null one.
        if (doStandardValidationChecks) {
            checkNullAndThrowException(downloadRequest, appId, "reportDownloadProgressRequest");
            synchronized(mbmsAppInfoMap) {
                returnResult = doStandardValidationChecks("reportDownloadProgressRequest", appId,
                        true, true);
                if (returnResult != MbmsErrors.SUCCESS) {
                    return returnResult;
                }
            }
        }
        AtomicReference<Object> waitOnSyncApiLock = new AtomicReference<Object>();

        // The handle is looked up by service id and the source URI is normalised to "", matching
        // the key the reply will be filed under.
        int serviceHandle = getServiceHandle (appId, downloadRequest.getFileServiceId(), null);
        String sourceUriStr = getSourceUriStringNotNull (downloadRequest);

        reportDownloadProgressRequestAsync (appId, serviceHandle, sourceUriStr, enable,
                waitOnSyncApiLock);

        // Timeout or a reply of the wrong type yields ERROR_MIDDLEWARE_TEMPORARILY_UNAVAILABLE,
        // which makes add*Listener return without storing the listener.
        Object syncApiResult = syncApiCallDBManager.syncApiResultWait(waitOnSyncApiLock);
        if(syncApiResult != null && syncApiResult instanceof ReportDownloadProgressResponseParser) {
            ReportDownloadProgressResponseParser reportDownloadProgressResponseParser =
                    (ReportDownloadProgressResponseParser)syncApiResult;
            returnResult = getDownloadStateIntFromJsonStatusEnum(reportDownloadProgressResponseParser.getStatus());
        } else {
            Log.e(TAG, "reportDownloadProgressRequest : Response not received, TIMEOUT");
            //Clean the response hash
            syncApiCallDBManager.getReportDownloadProgressRequestCb(appId, serviceHandle, sourceUriStr);
            returnResult = MbmsErrors.GeneralErrors.ERROR_MIDDLEWARE_TEMPORARILY_UNAVAILABLE; //TIMEOUT
        }
        return returnResult;
    }

    /**
     * The pending entry is keyed by app, handle and source URI, so two apps or two downloads can
     * wait at the same time without taking each other's replies.
     */
    private void reportDownloadProgressRequestAsync (String appId, int serviceHandle,
            String sourceUriStr, boolean enable, AtomicReference lock) {

        syncApiCallDBManager.addToReportDownloadProgressRequestQ(appId, serviceHandle,
                sourceUriStr, Thread.currentThread().getId(), lock);
        ReportDownloadProgressRequestGenerator reportDownloadProgressRequestGenerator =
                new ReportDownloadProgressRequestGenerator(appId, serviceHandle,
                        sourceUriStr, enable);
        lteFileDeliveryServiceMSPAdaptor.reportDownloadProgressRequest(reportDownloadProgressRequestGenerator);
    }

    /**
     * The subscription id is not sent; the request carries only the app id, so the pending list is
     * looked up per app.
     */
    private void listPendingDownloadsAsync (String appId, int subscriptionId, AtomicReference lock) {

        syncApiCallDBManager.addToListPendingDownloadsQ(appId,
                Thread.currentThread().getId(), lock);
        ListPendingDownloadsRequestGenerator listPendingDownloadsRequestGenerator =
                new ListPendingDownloadsRequestGenerator(appId);
        lteFileDeliveryServiceMSPAdaptor.listPendingDownloads(listPendingDownloadsRequestGenerator);
    }

    /**
     * The key also includes the file URI, so queries for different files of one download wait
     * separately.
     */
    private void getDownloadStatusAsync (String appId, int serviceHandle, String sourceUriStr,
            String fileUriStr, AtomicReference lock) throws RemoteException {

        syncApiCallDBManager.addToGetDownloadStatusQ(appId, serviceHandle,
                sourceUriStr, fileUriStr, Thread.currentThread().getId(), lock);
        GetDownloadStatusRequestGenerator getDownloadStatusRequestGenerator =
                new GetDownloadStatusRequestGenerator(appId, serviceHandle,
                        sourceUriStr, fileUriStr);
        lteFileDeliveryServiceMSPAdaptor.getDownloadStatus(getDownloadStatusRequestGenerator);
    }

    /**
     * Standard validation plus a check that the request's key exists in the listener map. Entries
     * are created only by add*Listener, so a download started with no listeners counts as unknown
     * here.
     */
    private int doValidationsAndDownloadRequestChecks (String appId, DownloadRequest
            downloadRequest, String apiName) {
        synchronized(mbmsAppInfoMap) {
            int returnResult = doStandardValidationChecks(apiName, appId, true, true);
            if (returnResult != MbmsErrors.SUCCESS) {
                return returnResult;
            }

            // Fetch the application information
            MbmsAppInfo<MbmsDownloadSessionCallback, DownloadStateCallback> appInfo =
                    getAppInfo(apiName, appId);

            // A null service id throws IllegalArgumentException rather than returning a code,
            // unlike an unknown key, which returns ERROR_UNKNOWN_DOWNLOAD_REQUEST.
            String serviceId = downloadRequest.getFileServiceId();

            // Check if service exists
            if(serviceId == null) {
                Log.d(TAG, apiName + " : Invalid Service id : " + serviceId +
                        ", for app : " + appId);
                // Throw a Invalid arguments exception
                throw new IllegalArgumentException (
                        "Bad argument. Invalid service requested");
            }

            // Check that the download request is known
            String serviceIdCbMapKey = generateServiceIdCbMapKey(serviceId,
                    downloadRequest.getSourceUri());

            String sourceUriStr = getSourceUriStringNotNull (downloadRequest);

            // The key is checked only in the listener map, not against the service table, so this
            // is a check on listeners rather than on services.
            if(!appInfo.serviceIdsCbMap.containsKey(serviceIdCbMapKey)) {
                Log.d(TAG, apiName + " : Unknown download request for application: " + appId +
                        ", service id: " + serviceId + ", source uri: " + sourceUriStr);
                returnResult = MbmsErrors.DownloadErrors.ERROR_UNKNOWN_DOWNLOAD_REQUEST;
            }
            return returnResult;
        }
    }

    /**
     * The waiter key matches the one resetDownloadKnowledge uses for cleanup on timeout: app id,
     * handle and source URI.
     */
    private void resetDownloadKnowledgeAsync (String appId, int serviceHandle,
            String sourceUriStr, AtomicReference lock) {

        syncApiCallDBManager.addToResetDownloadKnowledgeQ(appId, serviceHandle, sourceUriStr,
                Thread.currentThread().getId(), lock);
        ResetDownloadKnowledgeRequestGenerator requestGenerator =
                new ResetDownloadKnowledgeRequestGenerator(appId, serviceHandle, sourceUriStr);
        lteFileDeliveryServiceMSPAdaptor.resetDownloadKnowledge(requestGenerator);
    }

    /**
     * A null source URI becomes "", which every middleware request and pending-call key uses in
     * its place.
     */
    private String getSourceUriStringNotNull (DownloadRequest downloadRequest) {
        return ((downloadRequest.getSourceUri() != null) ?
                        downloadRequest.getSourceUri().toString() : "");
    }

    /**
     * Shared null check for the entry points that take only a DownloadRequest; it logs with the
     * caller's name and throws IllegalArgumentException.
     */
    private void checkNullAndThrowException (DownloadRequest downloadRequest,
            String appId, String caller) {
        if(downloadRequest == null) {
            Log.d(TAG, caller + " : Invalid Argument for application id: " + appId +
                    ". Argument is null");
            // Throw an illegal argument exception to the application
            throw new IllegalArgumentException ("Invalid argument. Cannot accept a Null " +
                    "argument");
        }
    }

    /**
     * Takes no lock itself; every caller here already holds mbmsAppInfoMap. Returns null when the
     * app, the handle or the listener entry is missing.
     */
    private DownloadStateCallback getFdServiceCallback(String callerTag, String appId,
            Integer serviceHandle, String sourceUriStr) {

        DownloadStateCallback downloadStateCallback = null;

        MbmsAppInfo<MbmsDownloadSessionCallback, DownloadStateCallback> appInfo;

        // Retrieve service Id
        String serviceId = null;
        // Each assignment happens inside the condition, so the lookup stops at the first missing
        // piece: no app id, no app entry, or no service id for the handle.
        if(appId == null || (appInfo = mbmsAppInfoMap.get(appId)) == null ||
                (serviceId = LTEUtils.getServiceId(callerTag, appId,
                        serviceHandle,
                        appInfo, mbmsAppInfoMap)) == null) {
            return  downloadStateCallback;
        }

        // The URI string from the notification is turned back into a Uri so the key is built the
        // same way as when add*Listener stored the entry.
        String cbMapKey = generateServiceIdCbMapKey(serviceId, LTEUtils.getUriObject(sourceUriStr));
        downloadStateCallback = appInfo.serviceIdsCbMap.get(cbMapKey);

        return downloadStateCallback;
    }
}
