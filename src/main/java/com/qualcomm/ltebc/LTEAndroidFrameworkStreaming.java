/*
 * Connects the Android MBMS streaming API to the broadcast middleware adaptor.
 * MbmsStreamingServiceImpl takes binder calls from client apps, checks them, records each app's
 * callbacks in the per-app map it shares with the clients database, and forwards the requests to
 * the adaptor. Initialization is asynchronous: initialize() stores the app entry and queues a
 * request on a dedicated handler thread, which registers the app and answers with
 * onMiddlewareReady() or onError(). Middleware notifications (services list, started, stopped,
 * stalled, MPD, signal, method, error) arrive through the public methods, are mapped to platform
 * constants and routed to the session callback or to the listener for one service. Most of this
 * work runs under the map's monitor, and init() must run before initialize() can queue anything.
 */
package com.qualcomm.ltebc;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.RemoteException;
import android.telephony.SubscriptionManager;
import android.telephony.mbms.MbmsErrors;
import android.telephony.mbms.MbmsStreamingSessionCallback;
import android.telephony.mbms.StreamingService;
import android.telephony.mbms.StreamingServiceCallback;
import android.telephony.mbms.StreamingServiceInfo;
import android.telephony.mbms.vendor.MbmsStreamingServiceBase;
import android.util.Log;

import com.qualcomm.ltebc.aidl.DeregisterStreamingApp;
import com.qualcomm.ltebc.aidl.GetStreamingServices;
import com.qualcomm.ltebc.aidl.MpdUpdateNotification;
import com.qualcomm.ltebc.aidl.RegisterStreamingApp;
import com.qualcomm.ltebc.aidl.ServiceErrorNotification;
import com.qualcomm.ltebc.aidl.ServiceInfoExtended;
import com.qualcomm.ltebc.aidl.ServiceStalledNotification;
import com.qualcomm.ltebc.aidl.ServiceStartedNotification;
import com.qualcomm.ltebc.aidl.ServiceStoppedNotification;
import com.qualcomm.ltebc.aidl.ServiceUpdatesAvailable;
import com.qualcomm.ltebc.aidl.SetServiceClassFilter;
import com.qualcomm.ltebc.aidl.SignalLevelNotification;
import com.qualcomm.ltebc.aidl.StartStreamingService;
import com.qualcomm.ltebc.aidl.StopStreamingService;
import com.qualcomm.ltebc.aidl.StreamingServices;
import com.qualcomm.ltebc.json.base.MsdcJsonStatus;
import com.qualcomm.ltebc.json.parser.StreamingMethodNotification;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class LTEAndroidFrameworkStreaming {

    /* Variable initialization */
    private static final int FAILURE = 1;
    private static final int SUCCESS = 0;
    /**
     * CALLER_TAG is prefixed to the caller names passed to the LTEUtils helpers, so their log
     * lines show which method asked; TAG is used for this class's own logs.
     */
    private static final String CALLER_TAG = "LTEBC-AndroidStreaming : ";
    private static final String TAG = "LTEBC-"+"AndroidStreaming";
    // Represents an invalid streaming method type.
    private static final int INVALID_STREAMING_METHOD = -1;
    /**
     * Returned by adaptor registration when permissions are missing, and also used as a
     * serviceError id, where it maps to ERROR_APP_PERMISSIONS_NOT_GRANTED on the session callback.
     */
    private static final int PERMISSION_FAILURE = 65002;
    /**
     * When registration returns this value, the initialize request ends without any callback to
     * the app; as a serviceError id it maps to ERROR_UNABLE_TO_INITIALIZE.
     */
    private static final int LICENSE_FAILURE = 65004;

    /* Explicit streaming service intializers */
    private final int STREAMING_SERVICE_NOT_AVAILABLE = 2;

    /* LTE Broadcast MSP streaming service adaptor helper class */
    private LTEBroadcastServiceHelper.LTEStreamingServiceMSPAdaptor lteStreamingServiceMSPAdaptor;

    /* Streaming service implementation object */
    public final MbmsStreamingServiceBase mbmsStreamingServiceImpl = new MbmsStreamingServiceImpl();

    /* Container for streaming service specific callbacks */
    private LTEClientsDB<MbmsStreamingSessionCallback,StreamingServiceCallback> clientsDB;
    /**
     * Per-app state keyed by app id, shared with the clients database. Its monitor is the lock the
     * API and notification methods take before they read or change app entries, listeners and
     * service lookups.
     */
    private Map<String, LTEClientsDB.MbmsAppInfo<MbmsStreamingSessionCallback,StreamingServiceCallback>> mbmsAppInfoMap;
    /**
     * Once the map holds this many entries, initialize() refuses new apps with
     * ERROR_MIDDLEWARE_TEMPORARILY_UNAVAILABLE. With 100 apps registered, the 101st app is
     * refused.
     */
    private static final int MAX_STREAMING_APPS_ALLOWED = 100;

    /**
     * Passed to LTEUtils.getAppId to form the key that each binder call uses to find its entry in
     * mbmsAppInfoMap.
     */
    private static final String CLIENT_ID_PREFIX = "Streaming-Client-";

    /**
     * Created by init() and set to null by deinit(). It is null between those calls, so reads and
     * writes of the field go through requestHandlerLock.
     */
    private StreamingRequestHandlerThread requestHandlerThread;
    private Object requestHandlerLock = new Object();
    /**
     * Set by InitCallback from the reported broadcast state: true only for LTEBC_MSP_INIT_DONE,
     * false for any other state.
     */
    private Boolean initCompleted = false;

    /**
     * Initialization Callback implementation class
     */
    private class InitCallback implements LTEBCInitCallBack {
        @Override
        public void initStateChanged(LTEBCInitInterface.LTEBC_STATE_ENUM state) {
            synchronized (initCompleted) {
                if (state == LTEBCInitInterface.LTEBC_STATE_ENUM.LTEBC_MSP_INIT_DONE) {
                    initCompleted = true;
                } else {
                    initCompleted = false;
                }
            }
        }
    }

    /**
     * Carries an initialize() call to the handler thread, which uses appId both to register the
     * app and to route the outcome to it.
     */
    private class InitializeRequestParams {
        public String appId = null;
        public int subId = SubscriptionManager.INVALID_SUBSCRIPTION_ID;
        public MbmsStreamingSessionCallback mgrCallback = null;
        public InitializeRequestParams(MbmsStreamingSessionCallback mgrCallback, String appId, int subId) {
            this.mgrCallback = mgrCallback;
            this.appId = appId;
            this.subId = subId;
        }
    }

    /**
     * Carries a services request to the handler thread. When serviceClasses is null,
     * sendGetStreamingServicesRequest skips the class filter.
     */
    private class GetServicesRequestParams {
        public String appId = null;
        public int subId = SubscriptionManager.INVALID_SUBSCRIPTION_ID;
        public List<String> serviceClasses = null;
        public GetServicesRequestParams(String appId, int subId, List<String> serviceClasses) {
            this.appId = appId;
            this.subId = subId;
            this.serviceClasses = serviceClasses;
        }
    }

    /**
     * Runs initialize and services requests one at a time on its own looper, away from the binder
     * threads, and limits how many requests may wait in its queue.
     */
    private class StreamingRequestHandlerThread extends HandlerThread {
        private Handler requestHandler;
        /**
         * postMessage refuses new work when this many messages are still waiting. With 30 pending,
         * the 31st post returns false.
         */
        private final int MAX_PENDING_MESSAGES_LIMIT = 30;
        // Posted on binder threads and taken on the handler thread, so it is atomic.
        private final AtomicInteger pendingMsgCount = new AtomicInteger();

        /**
         * Message codes for msg.what. handleMessage logs any other value and does nothing else
         * with it.
         */
        public static final int MSG_BASE = 0;
        public static final int MSG_INITIALIZE_REQUEST = MSG_BASE + 1;
        public static final int MSG_GET_SERVICES_REQUEST = MSG_BASE + 2;

        public StreamingRequestHandlerThread(String name) {
            // start() runs before getLooper(), which waits until the new thread has prepared its
            // looper. This binds the Handler to this thread instead of the caller's.
            super(name);
            start();
            requestHandler = new Handler(getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    // The count drops as soon as a message is taken, so its slot under the pending
                    // limit frees before the request itself runs.
                    pendingMsgCount.decrementAndGet();
                    switch(msg.what) {
                        case MSG_INITIALIZE_REQUEST: {
                            processInitializeStreamingServicesRequest((InitializeRequestParams)msg.obj);
                            break;
                        }
                        case MSG_GET_SERVICES_REQUEST: {
                            processGetStreamingServicesRequest((GetServicesRequestParams) msg.obj);
                            break;
                        }
                        default: {
                            Log.e(TAG, "StreamingRequestHandlerThread : Invalid request type. Nothing to do for request id: " + msg.what);
                            break;
                        }
                    }
                    super.handleMessage(msg);
                }
            };
        }

        /**
         * Returns false instead of queuing when the limit is reached. initialize() turns that
         * false into ERROR_MIDDLEWARE_TEMPORARILY_UNAVAILABLE and removes the new app entry.
         */
        public boolean postMessage(int what, Object obj) {
            if(pendingMsgCount.get() >= MAX_PENDING_MESSAGES_LIMIT) {
                Log.d(TAG, "postMessage : Reached max queue size for pending messages.");
                return false;
            }
            Message msg = Message.obtain(requestHandler, what, obj);
            requestHandler.sendMessage(msg);
            pendingMsgCount.incrementAndGet();
            return true;
        }

        /**
         * Registers the app with the adaptor and reports the outcome through the session callback,
         * under the map lock. A failed overall init is reported before register() is attempted.
         * FAILURE gives onError(ERROR_UNABLE_TO_INITIALIZE) through handleError and serviceError.
         * LICENSE_FAILURE and LTEBC_ERROR_MSP_INITIALIZATION_FAILED only log. PERMISSION_FAILURE,
         * or a failing permission check for any other result, gives
         * onError(ERROR_APP_PERMISSIONS_NOT_GRANTED). Any remaining value gives
         * onMiddlewareReady().
         */
        private void processInitializeStreamingServicesRequest(InitializeRequestParams params) {
            synchronized (mbmsAppInfoMap) {
                // Check for Mbms Initialization Failure
                if (LTEAppHelper.getInstance().isLTEBCInitFailed()) {
                    // handleError re-enters the map monitor through serviceError. Java monitors
                    // are reentrant, so the thread that already holds the lock does not block.
                    handleError(params.appId, LTECommonConstants.LTEBC_ERROR_MSP_INITIALIZATION_FAILED, "MBMS Initialization Failed.");
                    return;
                }

                int ret = lteStreamingServiceMSPAdaptor.register(new RegisterStreamingApp(params.appId));
                if (FAILURE == ret) {
                    Log.d(TAG, "processInitializeStreamingServicesRequest : MSP initialization failed during app registration.");
                    handleError(params.appId, LTECommonConstants.LTEBC_ERROR_MSP_INITIALIZATION_FAILED, "MBMS Initialization Failed.");
                    return;
                }

                if (LICENSE_FAILURE == ret) {
                    // License failure: no further action is taken here.
                    Log.e(TAG, "processInitializeStreamingServicesRequest : license error.");
                    return;
                }

                // The permission check runs after register(), so even a successful registration
                // ends in the permissions error when permissions are not granted.
                if ((PERMISSION_FAILURE == ret) || !isPermissionGranted()) {
                    // Handle Permission Error
                    Log.d(TAG, "processInitializeStreamingServicesRequest : MSP initialization failed because permissions were not granted.");
                    handleError(params.appId, PERMISSION_FAILURE, "MBMS Initialization Failed. Permissions not granted.");
                    return;
                }

                if (LTECommonConstants.LTEBC_ERROR_MSP_INITIALIZATION_FAILED == ret) {
                    // Handle any other type of initialization error
                    Log.e(TAG, "processInitializeStreamingServicesRequest : MSP initialization failed");
                    return;
                }

                // Registration was successful
                notifyInitializationCompleted(params.appId);
            }
        }

        /**
         * Checks initialization first, then permissions. Because this runs on the handler thread,
         * failures go to the session callback as onError instead of being thrown.
         */
        private void processGetStreamingServicesRequest(GetServicesRequestParams params) {
            synchronized (mbmsAppInfoMap) {
                if (!isInitialized()) {
                    Log.d(TAG, "processGetStreamingServicesRequest : Ignoring call because MSP initialization failed");
                    handleError(params.appId, LTECommonConstants.LTEBC_ERROR_MSP_INITIALIZATION_FAILED, "MBMS Initialization Failed.");
                    return;
                }

                if (!isPermissionGranted()) {
                    Log.d(TAG, "processGetStreamingServicesRequest : Ignoring call because Permissions have not been granted");
                    handleError(params.appId, PERMISSION_FAILURE, "MBMS Initialization Failed. Permissions not granted.");
                    return;
                }
                sendGetStreamingServicesRequest(params);
            }
        }

    }

    /**
     * LTEAndroidFrameworkStreaming class constructor.
     * @param clientsDB Clients database holding the application info map.
     */
    public LTEAndroidFrameworkStreaming(LTEClientsDB<MbmsStreamingSessionCallback,StreamingServiceCallback> clientsDB) {
        this.clientsDB = clientsDB;
        // Keeps a direct reference to the database's map, so this class and the database work on
        // the same app entries.
        this.mbmsAppInfoMap = clientsDB.mbmsAppInfoMap;
    }

    /**
     * Must run before initialize(). It takes the adaptor from the helper singleton and creates the
     * request thread, whose constructor starts it.
     */
    public void init() {
        lteStreamingServiceMSPAdaptor = LTEBroadcastServiceHelper.getInstance().lteStreamingServiceMSPAdaptor;
        synchronized (requestHandlerLock) {
            requestHandlerThread = new StreamingRequestHandlerThread("StreamingRequestHandlerThread");
        }
    }

    /**
     * quit() stops the looper without running messages still in its queue. Later posts return
     * false until init() runs again.
     */
    public void deinit() {
        synchronized (requestHandlerLock) {
            if(requestHandlerThread != null) {
                requestHandlerThread.quit();
                requestHandlerThread = null;
            }
        }
    }

    private boolean postMessageToRequestHandler(int what, Object obj) {
        boolean result = false;
        // Holding the lock makes the null check and the post one step, so a concurrent deinit()
        // cannot clear the thread between them.
        synchronized (requestHandlerLock) {
            // Between deinit() and the next init() there is no thread, and every post returns
            // false.
            if (requestHandlerThread != null) {
                result = requestHandlerThread.postMessage(what, obj);
            }
        }
        return result;
    }

    /* Streaming Service  APIs for the MDH application to invoke */
    /**
     * The framework uses this method to notify the MBMS client that it has
     * finished initializing and can start making requests.
     *
     * @param appId Application id of the client app.
     */
    public void notifyInitializationCompleted(String appId) {
        // Calls onMiddlewareReady() only when the app still has an entry with a session callback;
        // an app disposed while its request waited is just logged. Exceptions from the callback
        // are printed and swallowed, so the handler thread keeps running.
        synchronized (mbmsAppInfoMap) {
            LTEClientsDB.MbmsAppInfo<MbmsStreamingSessionCallback, StreamingServiceCallback> appInfo =
                    mbmsAppInfoMap.get(appId);
            MbmsStreamingSessionCallback appSessionCb;
            if ((appInfo != null) && ((appSessionCb = appInfo.appSessionCb) != null)) {
                try {
                    Log.i(TAG, "notifyInitializationCompleted : Invoking callback 'onMiddlewareReady()' for application id: " + appId);
                    appSessionCb.onMiddlewareReady();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Log.d(TAG, "notifyInitializationCompleted : Missing callback for application id: " + appId);
            }
        }
    }

    /**
     * The fw might notify the client if the getstreamingservice list has been updated
     * @param serviceUpdatesAvailable serviceUpdatesAvailable data object
     */
    public void serviceUpdatesAvailable(ServiceUpdatesAvailable serviceUpdatesAvailable){
        // Does not notify the app directly. It asks the adaptor for a fresh services list, and a
        // FAILURE from that call goes to the shared unrecoverable-error handler.
        synchronized (mbmsAppInfoMap) {
            String appId = serviceUpdatesAvailable.getAppInstanceId();
            if (appId == null) {
                Log.d(TAG, "serviceUpdatesAvailable : Invalid application id....ignoring notification");
                return;
            }
            MbmsStreamingSessionCallback appSessionCb;
            LTEClientsDB.MbmsAppInfo<MbmsStreamingSessionCallback, StreamingServiceCallback> appInfo =
                    mbmsAppInfoMap.get(appId);
            if ((appInfo != null) && ((appSessionCb = appInfo.appSessionCb) != null)) {
                Log.i(TAG, "serviceUpdatesAvailable : Triggering an internal call to get updated Services for application id: " + appId);
                int ret = lteStreamingServiceMSPAdaptor.getStreamingServices(new GetStreamingServices(appId));
                if(FAILURE == ret) {
                    Log.e(TAG, "serviceUpdatesAvailable : Unrecoverable error when trying to post GET_SERVICES request for application id: "+appId);
                    handleUnrecoverableError();
                    return;
                }
            } else {
                Log.d(TAG, "serviceUpdatesAvailable : Missing callback for application id: " + appId);
            }
        }
    }

    /**
     * get parsed services data and invoke callback
     * @param mspServicesData List StreamingServices data
     */
    public void processGetStreamingServicesResponse(StreamingServices mspServicesData){

        // Converts the middleware list into platform StreamingServiceInfo objects, rebuilding the
        // app's lookup map along the way, and then delivers the list. For an unknown app the list
        // stays empty, and streamingServicesUpdated then finds no callback and only logs.
        String appId = mspServicesData.getAppInstanceId();
        if (appId == null) {
            Log.d(TAG, "processGetStreamingServicesResponse : Invalid application id....ignoring notification");
            return;
        }
        Log.i(TAG, "processGetStreamingServicesResponse() invoked [App: "+appId+"]");
        List<StreamingServiceInfo> platformServicesInfoList = new ArrayList<StreamingServiceInfo>();
        mspServicesDataToServicesInfoList(mspServicesData, platformServicesInfoList);
        streamingServicesUpdated(appId,platformServicesInfoList);
    }

    /* Invokes the streamingServicesUpdated callback of FW */
    private void streamingServicesUpdated(String appId, List<StreamingServiceInfo> services)  {
        // Looks the app up again under the lock, because processGetStreamingServicesResponse holds
        // no lock between building the list and delivering it, so the entry may be gone by now.
        synchronized (mbmsAppInfoMap) {
            LTEClientsDB.MbmsAppInfo<MbmsStreamingSessionCallback, StreamingServiceCallback> appInfo =
                    mbmsAppInfoMap.get(appId);
            MbmsStreamingSessionCallback appSessionCb;
            if ((appInfo != null) && ((appSessionCb = appInfo.appSessionCb) != null)) {
                try {
                    Log.i(TAG, "streamingServicesUpdated : Invoking callback 'onStreamingServicesUpdated()' for application id: " + appId);
                    appSessionCb.onStreamingServicesUpdated(services);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Log.d(TAG, "streamingServicesUpdated : Missing callback for application id: " + appId);
            }
        }
    }

    /**
     * get indication that streaming for serviceID has started
     * @param serviceStartedNotification serviceStartedNotification data object
     */
    public void serviceStarted(ServiceStartedNotification serviceStartedNotification) {
        String appId = serviceStartedNotification.getAppInstanceId();
        if (appId == null) {
            Log.d(TAG, "serviceStarted : Invalid application id....ignoring notification");
            return;
        }
        synchronized (mbmsAppInfoMap) {
            LTEClientsDB.MbmsAppInfo<MbmsStreamingSessionCallback, StreamingServiceCallback> appInfo =
                    mbmsAppInfoMap.get(appId);
            if (appInfo == null) {
                Log.d(TAG, "serviceStarted : missing application info for application id: " + appId);
                return;
            }

            // The handle is recorded as active even when the service id or listener lookup below
            // fails.
            appInfo.activeServiceHandles.add(serviceStartedNotification.getServiceHandle());

            StreamingServiceCallback callback;
            String serviceId;
            // Routing has two steps: getServiceId maps the handle to a service id, then
            // serviceIdsCbMap maps that id to the listener that startStreaming stored.
            if (((serviceId = getServiceId(appId, serviceStartedNotification.getServiceHandle(), appInfo)) != null) &&
                    ((callback = appInfo.serviceIdsCbMap.get(serviceId)) != null)) {
                try {
                    Log.i(TAG, "serviceStarted : Invoking callback 'onStreamStateUpdated' for application id: " + appId
                            + ", service id: " + serviceId
                            + ", service handle: " + serviceStartedNotification.getServiceHandle()
                            + ", state: " + "STARTED");
                    callback.onStreamStateUpdated(
                            StreamingService.STATE_STARTED,
                            StreamingService.REASON_NONE);
                } catch (Exception e) {
                    Log.e(TAG, "serviceStarted : Exception encountered invoking callback for application id: " + appId + ". Exception Message: " + e.getMessage() );
                }
            } else {
                Log.d(TAG, "serviceStarted : callback is invalid for application id: " + appId);
            }
        }
    }

    /**
     * get indication that streaming for serviceID has stopped
     * @param serviceStoppedNotification serviceStoppedNotification data object
     */
    public void serviceStopped(ServiceStoppedNotification serviceStoppedNotification) {
        String appId = serviceStoppedNotification.getAppInstanceId();
        if (appId == null) {
            Log.d(TAG, "serviceStopped : Invalid application id....ignoring notification");
            return;
        }
        synchronized (mbmsAppInfoMap) {
            LTEClientsDB.MbmsAppInfo<MbmsStreamingSessionCallback, StreamingServiceCallback> appInfo =
                    mbmsAppInfoMap.get(appId);
            if (appInfo == null) {
                Log.d(TAG, "serviceStopped : missing application info for application id: " + appId);
                return;
            }

            appInfo.activeServiceHandles.remove(serviceStoppedNotification.getServiceHandle());

            StreamingServiceCallback callback;
            String serviceId;
            if(((serviceId = getServiceId(appId, serviceStoppedNotification.getServiceHandle(), appInfo)) != null) &&
                    ((callback = appInfo.serviceIdsCbMap.get(serviceId)) != null)) {
                try {
                    Log.i(TAG, "serviceStopped : Invoking callback 'onStreamStateUpdated' for application id: " + appId
                            + ", service id: " + serviceId
                            + ", service handle: " + serviceStoppedNotification.getServiceHandle()
                            + ", state: " + "STOPPED");
                    callback.onStreamStateUpdated(
                            StreamingService.STATE_STOPPED,
                            StreamingService.REASON_NONE
                    );
                    // The listener is dropped only after STOPPED is delivered, which lets
                    // startStreaming accept this service id again. If the callback throws, the
                    // listener stays registered.
                    appInfo.serviceIdsCbMap.remove(serviceId);
                } catch (Exception e) {
                    Log.e(TAG, "serviceStopped : Exception encountered invoking callback for " + appId + ". Exception Message: " + e.getMessage() );
                }
            } else {
                Log.d(TAG, "serviceStopped : callback is invalid for application id: " + appId);
            }
        }
    }


    /**
     * get indication that streaming for serviceID has stalled
     * @param serviceStalledNotification serviceStalledNotification data object
     */
    public void serviceStalled(ServiceStalledNotification serviceStalledNotification) {
        String appId = serviceStalledNotification.getAppInstanceId();
        if (appId == null) {
            Log.d(TAG, "serviceStalled : Invalid application id....ignoring notification");
            return;
        }
        synchronized (mbmsAppInfoMap) {
            StreamingServiceCallback callback;
            // This notification finds the listener through LTEUtils.getServiceCallback by handle,
            // not through the two-step lookup used for started and stopped.
            if ((callback = LTEUtils.getServiceCallback(CALLER_TAG, appId, serviceStalledNotification.getServiceHandle(),
                    mbmsAppInfoMap)) != null) {

                try {
                    // Converted before logging, so the log shows the platform reason.
                    // MSP_ERROR_END_OF_SESSION becomes REASON_END_OF_SESSION.
                    int reason = convertStalledReasonCode(serviceStalledNotification.getErrorId());
                    Log.i(TAG, "serviceStalled : Invoking callback 'onStreamStateUpdated' for application id: " + appId
                            + ", service id: " + getServiceId(appId, serviceStalledNotification.getServiceHandle(), null)
                            + ", service handle: " + serviceStalledNotification.getServiceHandle()
                            + ", state: " + "STALLED"
                            + ", reason: "+ reason);
                    callback.onStreamStateUpdated(
                            StreamingService.STATE_STALLED,
                            /* reason */ reason
                    );
                } catch (Exception e) {
                    Log.e(TAG, "serviceStalled : Exception encountered invoking callback for " + appId + ". Exception Message: " + e.getMessage() );
                }
            } else {
                Log.d(TAG, "serviceStalled : callback is invalid for application id: " + appId);
            }
        }
    }

    /**
     * get indication that streaming for serviceID mpd was updated
     * @param mpdUpdateNotification mpdUpdateNotification data object
     */
    public void mpdUpdated(MpdUpdateNotification mpdUpdateNotification) {
        String appId = mpdUpdateNotification.getAppInstanceId();
        if (appId == null) {
            Log.d(TAG, "mpdUpdated : Invalid application id....ignoring notification");
            return;
        }
        synchronized (mbmsAppInfoMap) {
            StreamingServiceCallback callback;
            // The callback carries no data; it only tells the listener that the media description
            // for this handle changed.
            if ((callback = LTEUtils.getServiceCallback(CALLER_TAG, appId, mpdUpdateNotification.getServiceHandle(),
                    mbmsAppInfoMap)) != null) {
                try {
                    Log.i(TAG, "mpdUpdated : Invoking callback 'onMediaDescriptionUpdated()' for application id:" + appId
                            + ", service id: " + getServiceId(appId, mpdUpdateNotification.getServiceHandle(), null)
                            + ", service handle: " + mpdUpdateNotification.getServiceHandle());
                    callback.onMediaDescriptionUpdated();
                } catch (Exception e) {
                    Log.e(TAG, "mpdUpdated : Exception encountered invoking callback for " + appId + ". Exception Message: " + e.getMessage() );
                }
            } else {
                Log.d(TAG, "mpdUpdated : callback is invalid for application id: " + appId);
            }
        }
    }

    /**
     * get service error indication
     * @param serviceErrorNotification serviceErrorNotification data object
     */
    public void serviceError(ServiceErrorNotification serviceErrorNotification) {

        int serviceHandle = serviceErrorNotification.getServiceHandle();
        int errorId = serviceErrorNotification.getErrorId();
        String errorMsg = (serviceErrorNotification.getErrorMsg() == null) ? "" : serviceErrorNotification.getErrorMsg();
        // These are the values used for an id the switch does not know: mappedErrorCode stays 0
        // and the error is treated as service-level.
        int mappedErrorCode = 0;
        boolean isManagerLevelError = false;

        String appId = serviceErrorNotification.getAppInstanceId();
        if (appId == null) {
            Log.d(TAG, "serviceError : " + errorId + ". Invalid application id....ignoring error notification");
            return;
        }

        Log.i(TAG, "serviceError : Id: " + errorId + ", Msg: " + errorMsg + ", for application id : " + appId);

        /* Error IDs 1005, 1007 are reported to the service callback; 6xxxx to the manager callback */

        switch (errorId) {
        case LTECommonConstants.MSP_ERROR_MAX_CONCURRENT_DASH_SERVICE:
            isManagerLevelError = false;
            mappedErrorCode = MbmsErrors.StreamingErrors.ERROR_CONCURRENT_SERVICE_LIMIT_REACHED;
            break;
        case LTECommonConstants.MSP_ERROR_INVALID_SERVICE:
            isManagerLevelError = false;
            mappedErrorCode = MbmsErrors.StreamingErrors.ERROR_UNABLE_TO_START_SERVICE;
            break;
        case LTECommonConstants.LTEBC_ERROR_MSP_INITIALIZATION_FAILED:
            isManagerLevelError = true;
            mappedErrorCode = MbmsErrors.InitializationErrors.ERROR_UNABLE_TO_INITIALIZE;
            break;
        case PERMISSION_FAILURE:
            isManagerLevelError = true;
            mappedErrorCode = MbmsErrors.InitializationErrors.ERROR_APP_PERMISSIONS_NOT_GRANTED;
            break;
        case LTECommonConstants.E911_STATE_IN:
            isManagerLevelError = true;
            mappedErrorCode = MbmsErrors.GeneralErrors.ERROR_IN_E911;
            break;
        case LICENSE_FAILURE:
            isManagerLevelError = true;
            mappedErrorCode = MbmsErrors.InitializationErrors.ERROR_UNABLE_TO_INITIALIZE;
            break;
        default:
            Log.i(TAG, "serviceError : Unhandled Error. Unknown mapping for error id: " + errorId);
            break;
        }

        synchronized (mbmsAppInfoMap) {
            LTEClientsDB.MbmsAppInfo<MbmsStreamingSessionCallback, StreamingServiceCallback> appInfo =
                    mbmsAppInfoMap.get(appId);

            if (appInfo == null) {
                Log.d(TAG, "serviceError : Missing Application info for application id: " + appId);
                return;
            }
            StreamingServiceCallback callback;
            String serviceId;
            // A manager-level error is never sent to a service listener. If the session callback
            // is null, it falls through to the final log branch.
            if(isManagerLevelError && (appInfo.appSessionCb != null)) {
                Log.i(TAG, "serviceError : Invoking manager callback for application id: " + appId);
                try {
                    appInfo.appSessionCb.onError(mappedErrorCode, errorMsg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if(!isManagerLevelError &&
                    ((serviceId = getServiceId(appId, serviceHandle, appInfo)) != null) &&
                    ((callback = appInfo.serviceIdsCbMap.get(serviceId)) != null)) {
                Log.i(TAG, "serviceError : Invoking service callback for application id: " + appId);
                try {
                    callback.onError(mappedErrorCode, serviceErrorNotification.getErrorMsg());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Log.d(TAG, "serviceError : Invalid callback for application id: " + appId);
            }
        }
    }

    public void broadcastSignalStrengthUpdated(SignalLevelNotification broadcastSignalLevelNotification){
        String appId = broadcastSignalLevelNotification.getAppInstanceId();
        if (appId == null) {
            Log.d(TAG, "broadcastSignalStrengthUpdated : Invalid application id....ignoring notification");
            return;
        }
        synchronized (mbmsAppInfoMap) {
            StreamingServiceCallback callback;
            if ((callback = LTEUtils.getServiceCallback(CALLER_TAG, appId, broadcastSignalLevelNotification.getServiceHandle(),
                    mbmsAppInfoMap)) != null) {
                // A level of 3 is passed through unchanged; a level of -1 is replaced by
                // SIGNAL_STRENGTH_UNAVAILABLE.
                int signalStrength = broadcastSignalLevelNotification.getSignalLevel();
                if (signalStrength < 0) {
                    // Negative levels are reported as unavailable
                    signalStrength = StreamingServiceCallback.SIGNAL_STRENGTH_UNAVAILABLE;
                }
                try {
                    Log.i(TAG, "broadcastSignalStrengthUpdated : Invoking callback 'onBroadcastSignalStrengthUpdated' for application id:" + appId
                            + ", service id: " + getServiceId(appId, broadcastSignalLevelNotification.getServiceHandle(), null)
                            + ", service handle: " + broadcastSignalLevelNotification.getServiceHandle()
                            + ", signal strength: "+ signalStrength );
                    callback.onBroadcastSignalStrengthUpdated(signalStrength);
                } catch (Exception e) {
                    Log.e(TAG, "broadcastSignalStrengthUpdated: Exception encountered invoking callback for " + appId + ". Exception Message: " + e.getMessage() );
                }
            } else {
                Log.d(TAG, "broadcastSignalStrengthUpdated : callback is invalid for application id: " + appId);
            }
        }
    }

    public void streamMethodUpdated(StreamingMethodNotification streamingMethodNotification) {
        String appId = streamingMethodNotification.getAppInstanceId();
        if (appId == null) {
            Log.d(TAG, "streamMethodUpdated : Invalid application id....ignoring notification");
            return;
        }
        synchronized (mbmsAppInfoMap) {
            // The status is converted before the listener lookup, so an unknown method is dropped
            // at once. Only AVAILABLE_BC and AVAILABLE_UC get through.
            int methodType = convertStreamingMethod(streamingMethodNotification.getStatus());
            if(methodType == INVALID_STREAMING_METHOD) {
                Log.d(TAG, "streamMethodUpdated : Ignoring notification for invalid method type '"+streamingMethodNotification.getStatus()+"', for application id: " + appId);
                return;
            }
            StreamingServiceCallback callback;
            if ((callback = LTEUtils.getServiceCallback(CALLER_TAG, appId, streamingMethodNotification.getServiceHandle(),
                    mbmsAppInfoMap)) != null) {
                try {
                    Log.i(TAG, "streamMethodUpdated : Invoking callback 'onStreamMethodUpdated' for application id:" + appId
                            + ", service id: " + getServiceId(appId, streamingMethodNotification.getServiceHandle(), null)
                            + ", service handle: " + streamingMethodNotification.getServiceHandle()
                            + ", method type: "+ methodType );
                    callback.onStreamMethodUpdated(methodType);
                } catch (Exception e) {
                    Log.e(TAG, "streamMethodUpdated: Exception encountered invoking callback for " + appId + ". Exception Message: " + e.getMessage() );
                }
            } else {
                Log.d(TAG, "streamMethodUpdated : callback is invalid for application id: " + appId);
            }
        }
    }

    /**
     * get Streaming services data and cache it
     * @param mspServicesData List StreamingServices data
     */
    private void mspServicesDataToServicesInfoList(StreamingServices mspServicesData, List<StreamingServiceInfo> platformServicesInfoList) {
        String appId;
        StreamingServiceInfo svcInfo;

        if(mspServicesData == null) {
            Log.d(TAG, "mspServicesDataToServicesInfoList : No Streaming services data to process");
            return;
        }

        appId = mspServicesData.getAppInstanceId();
        synchronized (mbmsAppInfoMap) {
            LTEClientsDB.MbmsAppInfo<MbmsStreamingSessionCallback, StreamingServiceCallback> appInfo =
                    mbmsAppInfoMap.get(appId);

            if(appInfo != null) {
                // The lookup map is rebuilt from scratch on each response, so a service missing
                // from the latest list no longer has a stored handle or URI for this app.
                appInfo.serviceIdToServiceDataLookupMap.clear();
                for (ServiceInfoExtended mspSvc : mspServicesData.getServiceinfoList()) {
                    // Entries with no service info or no service id are skipped; they add nothing
                    // to the lookup map or to the output list.
                    if ((mspSvc != null ) && (mspSvc.serviceInfo != null) && (mspSvc.serviceInfo.serviceId != null)) {
                        /* Services with availability 2 are only exposed when eMBMS simulation is enabled */
                        if ((mspSvc.serviceInfo.serviceAvailability != STREAMING_SERVICE_NOT_AVAILABLE) || LTEAppHelper.enableEmbmsSim) {
                            // A null MPD URI is parsed as an empty string, so the lookup entry
                            // always holds a Uri object. The entry is stored before the
                            // adjustments below, keyed by the raw service id.
                            Uri platformURI = Uri.parse(mspSvc.serviceInfo.mpdUri == null ? "" : mspSvc.serviceInfo.mpdUri);
                            appInfo.serviceIdToServiceDataLookupMap.put(mspSvc.serviceInfo.serviceId,
                                    new LTEClientsDB.ServiceData(mspSvc.serviceInfo.serviceHandle, platformURI));

                            Map<Locale, String> svcNamesMap =
                                    LTEUtils.convertServiceNamesToLocales(CALLER_TAG+"mspServicesDataToServicesInfoList",
                                            mspSvc.serviceInfo.serviceNameList);
                            List<Locale> serviceLocalesList =
                                    LTEUtils.convertServiceLanguagesToLocales(CALLER_TAG+"mspServicesDataToServicesInfoList",
                                            mspSvc.serviceInfo.serviceLanguageList);

                            /* Workaround: when the service class is empty, a default dummy value is used */
                            if(mspSvc.serviceInfo.serviceClass.isEmpty()) {
                                Log.i(TAG, "MK_TEST (Workaround) : mspServicesDataToServicesInfoList : Service Class is empty. Adding a default value");
                                mspSvc.serviceInfo.serviceClass = " ";
                            }

                            /* Workaround: default value for an empty service id */
                            if(mspSvc.serviceInfo.serviceId.isEmpty()) {
                                Log.i(TAG, "MK_TEST (Workaround) : mspServicesDataToServicesInfoList : Service Id is empty. Adding a default value");
                                mspSvc.serviceInfo.serviceId = " ";
                                // The entry was stored under "" above. This moves it to " " so the
                                // lookup key matches the id passed to the client in
                                // StreamingServiceInfo.
                                appInfo.serviceIdToServiceDataLookupMap.put(" ", appInfo.serviceIdToServiceDataLookupMap.remove(""));
                            }

                            /* Workaround: default entry for an empty list of locales (service languages) */
                            if(serviceLocalesList.isEmpty()) {
                                Locale locale = Locale.getDefault();
                                Log.i(TAG, "MK_TEST (Workaround) : mspServicesDataToServicesInfoList : Locale is empty. Adding a default entry" +
                                        ", language : " + locale.getLanguage()+", country : "+ locale.getCountry());
                                serviceLocalesList.add(locale);
                            }

                            /* Workaround: default entry for empty service names */
                            if(svcNamesMap.isEmpty()) {
                                Locale locale = Locale.getDefault();
                                Log.i(TAG, "MK_TEST (Workaround) : mspServicesDataToServicesInfoList : Service Names is empty. Adding a default entry" +
                                        ", language : " + locale.getLanguage());
                                svcNamesMap.put(locale, "");
                            }
                            // Missing session times become new Date(0), the Unix epoch.
                            Date sessionStartDate = (mspSvc.serviceInfo.sessionStartTime == null) ? new Date(0) : mspSvc.serviceInfo.sessionStartTime;
                            Date sessionEndDate = (mspSvc.serviceInfo.sessionEndTime == null) ? new Date(0) : mspSvc.serviceInfo.sessionEndTime;
                            try {
                                // If construction throws, the service is left out of the list sent
                                // to the client, but its lookup entry, added above, stays.
                                svcInfo = new StreamingServiceInfo(svcNamesMap,
                                        mspSvc.serviceInfo.serviceClass,
                                        serviceLocalesList,
                                        mspSvc.serviceInfo.serviceId,
                                        sessionStartDate,
                                        sessionEndDate);
                                platformServicesInfoList.add(svcInfo);

                            } catch(IllegalArgumentException e) {
                                e.printStackTrace();
                            } catch(RuntimeException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        Log.i(TAG, "mspServicesDataToServicesInfoList : Found an invalid service info entry. Ignoring the service entry.");
                    }
                }
            } else {
                Log.d(TAG, "mspServicesDataToServicesInfoList : Missing Application info for application id: " + appId);
                return;
            }
        }
    }

    /**
     * Description: Get all the streaming service list data.
     * @param params GetServicesRequestParams request object
     */
    private void sendGetStreamingServicesRequest(GetServicesRequestParams params) {
        GetStreamingServices request = new GetStreamingServices(params.appId);
        // The class filter, when given, is sent first; a FAILURE there stops before the services
        // request is issued. An empty list is still sent as a filter.
        if(params.serviceClasses != null) {
            int ret = lteStreamingServiceMSPAdaptor.setServiceClassFilter(new SetServiceClassFilter(params.appId, params.serviceClasses));
            if(FAILURE == ret) {
                Log.e(TAG, "sendGetStreamingServicesRequest : Unrecoverable error when setting the service class filter for application id: "+params.appId);
                handleUnrecoverableError();
                return;
            }
        }

        int ret = lteStreamingServiceMSPAdaptor.getStreamingServices(request);
        if(FAILURE == ret) {
            Log.e(TAG, "sendGetStreamingServicesRequest : Unrecoverable error when trying to get streaming services for application id: " + params.appId);
            handleUnrecoverableError();
            return;
        }
    }

    /**
     * used to stop currently playing service
     * @param appId      Application id of client request
     * @param serviceId  serviceId used from above list
     */
    private void stopStreamingService(String appId, String serviceId){
        // Translates the service id into the middleware handle and asks the adaptor to stop it. An
        // unknown id throws IllegalArgumentException to the caller. The STOPPED callback to the
        // client comes from serviceStopped, not from here.
        synchronized (mbmsAppInfoMap) {
            int ret = SUCCESS;
            LTEClientsDB.MbmsAppInfo<MbmsStreamingSessionCallback, StreamingServiceCallback> appInfo =
                    getAppInfo("stopStreamingService", appId);
            int handle = getServiceHandle(appId, serviceId, appInfo);
            if(handle == LTECommonConstants.INVALID_SERVICE_HANDLE) {
                Log.d(TAG, "stopStreamingService : Invalid Service Id : "+serviceId+", for app : " + appId);
                throw new IllegalArgumentException("Bad argument. Invalid service requested");
            }
            ret = lteStreamingServiceMSPAdaptor.stopStreamingService(new StopStreamingService(appId, handle));
            if(FAILURE == ret) {
                Log.e(TAG, "stopStreamingService : Unrecoverable error when stopping streaming service for application id: " + appId);
                handleUnrecoverableError();
                return;
            }
        }
    }

    private void stopStreamingAndRemoveStreamInfo(String appId, String serviceId) {
        synchronized (mbmsAppInfoMap) {
            LTEClientsDB.MbmsAppInfo<MbmsStreamingSessionCallback, StreamingServiceCallback> appInfo =
                    getAppInfo("stopStreamingAndRemoveStreamInfo", appId);
            // Requires a prior startStreaming for this id. A service that is in the list but was
            // never started is rejected here even though it has a handle.
            if(!appInfo.serviceIdsCbMap.containsKey(serviceId)) {
                Log.d(TAG, "stopStreamingAndRemoveStreamInfo : Invalid Service Id : "+serviceId+", for app : " + appId);
                throw new IllegalArgumentException("Bad argument. Invalid service requested");
            }
            stopStreamingService(appId, serviceId); /* Exceptions isn't handled and allowed to percolate upwards */
        }
    }

    /* Looks up the app info when none is passed in */
    protected void removeAppInfoEntry(String appId, LTEClientsDB.MbmsAppInfo<MbmsStreamingSessionCallback, StreamingServiceCallback> appInfo) {
        synchronized (mbmsAppInfoMap) {

            appInfo = (appInfo == null) ? getAppInfo("removeAppInfoEntry", appId) : appInfo;
            appInfo.appSessionCb = null;
            // Each started service is stopped in turn. An exception for one is logged and the loop
            // moves on, so one bad service id does not keep the app entry in the map.
            for (String serviceId : appInfo.serviceIdsCbMap.keySet()) {
                try {
                    stopStreamingAndRemoveStreamInfo(appId, serviceId);
                } catch (Exception e) {
                    Log.d(TAG, "removeAppInfoEntry : Suppressed an exception:  " + e.getMessage());
                }
            }
            // The entry is removed last, after the stop requests have used it to look up service
            // handles.
            mbmsAppInfoMap.remove(appId);
        }
    }

    /**
     * Builds a notification as if the middleware had sent it and runs it through serviceError, so
     * internal failures get the same mapping. LTEBC_ERROR_MSP_INITIALIZATION_FAILED reaches the
     * session callback as ERROR_UNABLE_TO_INITIALIZE. The callers here pass only manager-level
     * ids, so no service handle is set.
     */
    private void handleError(String appId, int errorId, String errorMsg) {
        ServiceErrorNotification serviceErrorNotification = new ServiceErrorNotification();
        serviceErrorNotification.setAppInstanceId(appId);
        serviceErrorNotification.setErrorId(errorId);
        serviceErrorNotification.setErrorMsg((errorMsg == null) ? "" : errorMsg);
        serviceError(serviceErrorNotification);
    }

    private void handleUnrecoverableError() { LTEUtils.handleUnrecoverableError(CALLER_TAG); }

    private boolean isPermissionGranted() {
        return LTEUtils.isPermissionGranted(this, CALLER_TAG);
    }

    /* Function checks if the code can proceed with API calls or if it must wait */
    private boolean isInitialized() {
        return LTEUtils.isInitialized();
    }

    /* Function checks if initialization is still pending */
    private boolean isInitializationPending() {
        return LTEUtils.isInitializationPending();
    }

    private boolean isAppAuthenticated() {
        return LTEUtils.isAppAuthenticated(CALLER_TAG);
    }

    private boolean isAppRegistered(String appId) {
        return LTEUtils.isAppRegistered(mbmsAppInfoMap, appId);
    }

    private LTEClientsDB.MbmsAppInfo<MbmsStreamingSessionCallback, StreamingServiceCallback> getAppInfo(String callerName, String appId) {
        return LTEUtils.getAppInfo(mbmsAppInfoMap, CALLER_TAG + callerName, appId);
    }

    /**
     * Shared gate for the binder APIs. Callers compare the result with MbmsErrors.SUCCESS and
     * return any other code unchanged; the booleans choose whether initialization and permissions
     * are checked.
     */
    private int doStandardValidationChecks(String callerName, String appId, boolean doInitCheck, boolean doPermissionsCheck) {
        String callerTag = CALLER_TAG + callerName;
        return LTEUtils.doStandardValidationChecks(mbmsAppInfoMap, this, callerTag, appId, doInitCheck, doPermissionsCheck);
    }

    private int getServiceHandle(String appId, String serviceId, LTEClientsDB.MbmsAppInfo<MbmsStreamingSessionCallback, StreamingServiceCallback>appInfo) {
        // The lookup helpers take the map monitor themselves, so they also work from code that
        // does not already hold it.
        synchronized (mbmsAppInfoMap) {
            return LTEUtils.getServiceHandle(CALLER_TAG, appId, serviceId, appInfo, mbmsAppInfoMap);
        }
    }

    private Uri getServiceUri(String appId, String serviceId, LTEClientsDB.MbmsAppInfo<MbmsStreamingSessionCallback, StreamingServiceCallback> appInfo) {
        synchronized (mbmsAppInfoMap) {
            return LTEUtils.getServiceUri(CALLER_TAG, appId, serviceId, appInfo, mbmsAppInfoMap);
        }
    }

    /**
     * Maps a middleware handle back to the service id. Notification log lines pass null for
     * appInfo.
     */
    private String getServiceId(String appId, Integer serviceHandle, LTEClientsDB.MbmsAppInfo<MbmsStreamingSessionCallback, StreamingServiceCallback>appInfo) {
        synchronized (mbmsAppInfoMap) {
            return LTEUtils.getServiceId(CALLER_TAG, appId, serviceHandle, appInfo, mbmsAppInfoMap);
        }
    }

    /**
     * Only radio conflict and end of session have platform equivalents. Bearer and data errors,
     * and unknown codes, are logged and reported as REASON_NONE.
     */
    private int convertStalledReasonCode(int stalledReason) {
        int retCode = StreamingService.REASON_NONE;
        switch(stalledReason) {
        case LTECommonConstants.MSP_ERROR_RADIO_CONFLICT:
            retCode = StreamingService.REASON_FREQUENCY_CONFLICT;
            break;
        case LTECommonConstants.MSP_ERROR_BEARER_NOT_AVAILABLE:
            Log.d(TAG, "convertStalledReasonCode : Unhandled stalled reason. No mapping for reason code: " + stalledReason);
            break;
        case LTECommonConstants.MSP_ERROR_END_OF_SESSION:
            retCode = StreamingService.REASON_END_OF_SESSION;
            break;
        case LTECommonConstants.MSP_ERROR_INSUFFICIENT_DATA_RECEIVED:
        case LTECommonConstants.MSP_ERROR_BEARER_UNAVAILABLE_AT_INITIATION:
            Log.d(TAG, "convertStalledReasonCode : Unhandled stalled reason. No mapping for reason code: " + stalledReason);
            break;
        default:
            Log.d(TAG, "convertStalledReasonCode : Unhandled stalled reason. Unknown reason code: " + stalledReason);
            break;
        }
        return retCode;
    }

    /* Mapping of streaming methodType to Streaming Service values */
    /* broadcast (1)  =  MsdcJsonStatus.AVAILABLE_BC
     * unicast (2)    =  MsdcJsonStatus.AVAILABLE_UC
     */
    private int convertStreamingMethod(MsdcJsonStatus methodType) {
        // Any status other than the two available states gives INVALID_STREAMING_METHOD, which
        // streamMethodUpdated drops.
        int retCode = INVALID_STREAMING_METHOD;
        switch(methodType) {
        case AVAILABLE_BC:
            retCode = StreamingService.BROADCAST_METHOD;
            break;
        case AVAILABLE_UC:
            retCode = StreamingService.UNICAST_METHOD;
            break;
        default:
            Log.d(TAG, "convertStreamingMethod : Unhandled streaming method. Unknown status code: " + methodType);
            break;
        }
        return retCode;
    }

    /**
     * Streaming APIs implementation class.
     */
    private class MbmsStreamingServiceImpl extends MbmsStreamingServiceBase {

        @Override
        public int initialize(final MbmsStreamingSessionCallback callback, final int subscriptionId)
                throws RemoteException {

            // SUCCESS here means only that the request was queued. The app receives the real
            // outcome later as onMiddlewareReady() or onError() from the handler thread.
            int ret = android.telephony.mbms.MbmsErrors.SUCCESS;
            int uid = android.os.Binder.getCallingUid();
            String appId = LTEUtils.getAppId(CLIENT_ID_PREFIX);

            Log.i(TAG, "initialize() called [App: " + appId + "]");

            // Get the app name
            try {
                // Looks up the calling app's label from its uid and stores it in
                // LTEAppHelper.appName and in private shared preferences. Any failure is printed
                // and initialization goes on.
                Context context = LTEApplication.getInstance().getApplicationContext();
                PackageManager pm = context.getPackageManager();
                LTEAppHelper.appName = pm.getApplicationLabel(pm.getApplicationInfo(pm.getNameForUid(Binder.getCallingUid()), 0)).toString();
                Log.i(TAG, "appName: " + LTEAppHelper.appName);

                // Cache the app name in SharedPreferences.
                context.getSharedPreferences("com.cysara.ltebc.ClientApp", Context.MODE_PRIVATE)
                        .edit()
                        .putString("app_name", LTEAppHelper.appName)
                        .commit();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The authentication and null-callback checks run before the lock and throw to the
            // binder caller. The checks that follow return error codes instead.
            if (!isAppAuthenticated()) {
                Log.d(TAG, "initialize : App Authentication failed (App: " + appId + ")");
                throw new SecurityException("Authentication failed for Application UID: " + uid);
            }

            if (callback == null) {
                Log.d(TAG, "initialize : Invalid argument for application id: " + appId + ". Callback is Null");
                throw new IllegalArgumentException("Invalid argument. Cannot accept a Null callback");
            }

            synchronized (mbmsAppInfoMap) {
                // Another initialize under the same app id returns ERROR_DUPLICATE_INITIALIZE
                // until dispose() removes the entry.
                if (mbmsAppInfoMap.containsKey(appId)) {
                    Log.d(TAG, "initialize : Already initialized for application: " + appId);
                    return MbmsErrors.InitializationErrors.ERROR_DUPLICATE_INITIALIZE;
                }

                if (mbmsAppInfoMap.size() >= MAX_STREAMING_APPS_ALLOWED) {
                    Log.d(TAG, "initialize : Limit reached for maximum simultaneous client connections. AppId: " + appId);
                    return MbmsErrors.GeneralErrors.ERROR_MIDDLEWARE_TEMPORARILY_UNAVAILABLE;
                }

                /* Create application instance data and store it in the clients DB */
                mbmsAppInfoMap.put(appId, new LTEClientsDB.MbmsAppInfo<MbmsStreamingSessionCallback, StreamingServiceCallback>(callback, subscriptionId));

                // The entry is added before posting so the request finds it. The handler thread
                // cannot run the request until this lock is released, because it takes the same
                // monitor.
                boolean success = postMessageToRequestHandler(StreamingRequestHandlerThread.MSG_INITIALIZE_REQUEST, new InitializeRequestParams(callback, appId, subscriptionId));
                if (!success) {
                    Log.d(TAG, "initialize : Failed to post request for application id: " + appId);
                    ret = MbmsErrors.GeneralErrors.ERROR_MIDDLEWARE_TEMPORARILY_UNAVAILABLE;
                    // If the post is refused (queue full, or init() not yet run or deinit() already
                    // run), the entry is removed and 203 is returned, so the app can call
                    // initialize again.
                    mbmsAppInfoMap.remove(appId);
                }
            }
            return ret;
        }

        @Override
        public int requestUpdateStreamingServices(int subscriptionId, List<String> serviceClasses) throws RemoteException {

            String appId = LTEUtils.getAppId(CLIENT_ID_PREFIX);
            int ret;

            Log.i(TAG, "requestUpdateStreamingServices() called [App: " + appId + "]");

            if(serviceClasses == null) {
                Log.d(TAG, "requestUpdateStreamingServices : Invalid argument for application Id: " + appId + ". Service Class list is Null");
                throw new IllegalArgumentException("Invalid argument. Cannot accept a Null service class list");
            }

            // The services request is sent from the binder thread while the lock is held, not
            // through the handler thread. The subscription id only travels in the params object.
            synchronized (mbmsAppInfoMap) {
                if ((ret = doStandardValidationChecks("requestUpdateStreamingServices", appId, /* doInitCheck: */ true, /* doPermissionsCheck: */ true)) != android.telephony.mbms.MbmsErrors.SUCCESS) {
                    return ret;
                }
                sendGetStreamingServicesRequest(new GetServicesRequestParams(appId, subscriptionId, serviceClasses));
                return ret; /* There are no errors now, but returning the ret value for convenience */
            }
        }

        @Override
        public int startStreaming(int subscriptionId, String serviceId, StreamingServiceCallback listener) throws RemoteException {

            String appId = LTEUtils.getAppId(CLIENT_ID_PREFIX);
            int ret;

            Log.i(TAG, "startStreaming() called [App: " + appId + ", serviceId: " + serviceId + "]");

            if (serviceId == null || listener == null) {
                Log.d(TAG, "startStreaming : Invalid Arguments for application id: " + appId + ". One or more arguments are null. Service id: " + serviceId + ", callback: " + listener);
                throw new IllegalArgumentException("Invalid argument. Cannot accept a Null argument");
            }

            synchronized (mbmsAppInfoMap) {
                if ((ret = doStandardValidationChecks("startStreaming", appId, /* doInitCheck: */ true, /* doPermissionsCheck: */ true)) != android.telephony.mbms.MbmsErrors.SUCCESS) {
                    return ret;
                }
                LTEClientsDB.MbmsAppInfo<MbmsStreamingSessionCallback, StreamingServiceCallback> appInfo =
                        getAppInfo("startStreaming", appId);
                // An unknown service id gives INVALID_SERVICE_HANDLE and throws; the validation
                // checks above return codes instead.
                int handle = getServiceHandle(appId, serviceId, appInfo);
                if (handle == LTECommonConstants.INVALID_SERVICE_HANDLE) {
                    Log.d(TAG, "startStreaming : Invalid Service Id : " + serviceId + ", for app : " + appId);
                    throw new IllegalArgumentException("Bad argument. Invalid service requested");
                }
                if (appInfo.serviceIdsCbMap.containsKey(serviceId)) {
                    Log.d(TAG, "startStreaming : Already called for application: " + appId + ", service id: " + serviceId);
                    return MbmsErrors.StreamingErrors.ERROR_DUPLICATE_START_STREAM;
                }

                // The listener is stored before the start request and removed again on FAILURE, so
                // a retry is not refused as ERROR_DUPLICATE_START_STREAM.
                appInfo.serviceIdsCbMap.put(serviceId, listener);
                int retInt = lteStreamingServiceMSPAdaptor.startStreamingService(new StartStreamingService(appId, handle));
                if (FAILURE == retInt) {
                    Log.e(TAG, "startStreaming : Unrecoverable error when trying to start streaming service for application id: " + appId);
                    appInfo.serviceIdsCbMap.remove(serviceId);
                    handleUnrecoverableError();
                    ret = MbmsErrors.StreamingErrors.ERROR_UNABLE_TO_START_SERVICE;
                }
            }
            // ret is still SUCCESS from the validation checks unless the adaptor reported FAILURE.
            return ret;
        }

        @Override
        public Uri getPlaybackUri(int subscriptionId, String serviceId) throws RemoteException {
            String appId = LTEUtils.getAppId(CLIENT_ID_PREFIX);

            Log.i(TAG, "getPlaybackUri() called [App: " + appId + ", serviceId: " + serviceId + "]");

            if(serviceId == null) {
                Log.d(TAG, "getPlaybackUri : Invalid Argument for application id: " + appId + ". Service id is Null.");
                throw new IllegalArgumentException("Invalid argument. Cannot accept a Null service id");
            }

            synchronized (mbmsAppInfoMap) {
                // No playback uri is returned when the validation checks fail.
                if (doStandardValidationChecks("getPlaybackUri", appId, /* doInitCheck: */ true, /* doPermissionsCheck: */ true) != android.telephony.mbms.MbmsErrors.SUCCESS) {
                    Log.d(TAG, "getPlaybackUri : Validation checks failed for application id: " + appId);
                    return null;
                }
                LTEClientsDB.MbmsAppInfo<MbmsStreamingSessionCallback, StreamingServiceCallback> appInfo =
                        getAppInfo("getPlaybackUri", appId);
                return getServiceUri(appId, serviceId, appInfo);
            }
        }


        @Override
        public void stopStreaming(int subscriptionId, String serviceId) throws RemoteException {
            String appId = LTEUtils.getAppId(CLIENT_ID_PREFIX);

            Log.i(TAG, "stopStreaming() called [App: " + appId + ", serviceId: " + serviceId + "]");

            if(serviceId == null) {
                Log.d(TAG, "stopStreaming : Invalid Argument for application id: " + appId + ". Service id is Null");
                throw new IllegalArgumentException("Invalid argument. Cannot accept a Null service id");
            }

            synchronized (mbmsAppInfoMap) {
                if (doStandardValidationChecks("stopStreaming", appId, /* doInitCheck: */ true, /* doPermissionsCheck: */ true) != android.telephony.mbms.MbmsErrors.SUCCESS) {
                    Log.d(TAG, "stopStreaming : Validation checks failed for application id: " + appId);
                    return;
                }
                // Only requests the stop. The listener stays in serviceIdsCbMap until
                // serviceStopped delivers STOPPED, and the exception for an unknown or unstarted
                // id reaches the caller.
                stopStreamingAndRemoveStreamInfo(appId, serviceId);
            }
        }

        @Override
        public void dispose(/*unused*/int subscriptionId) throws RemoteException {

            int uid = android.os.Binder.getCallingUid();
            String appId = LTEUtils.getAppId(CLIENT_ID_PREFIX);

            Log.i(TAG, "dispose() called [App: " + appId + ", Uid: " + uid + "]");

            synchronized (mbmsAppInfoMap) {
                // An app that never initialized, or was already disposed, gets
                // IllegalStateException instead of an error code.
                if (!isAppRegistered(appId)) {
                    Log.d(TAG, "dispose : Missing registration for App: " + appId);
                    throw new IllegalStateException("Missing callback registration. Cannot find registration for Application UID: " + uid);
                }

                LTEClientsDB.MbmsAppInfo<MbmsStreamingSessionCallback, StreamingServiceCallback> appInfo =
                        getAppInfo("dispose", appId);

                // If deregistration fails, the app entry is kept and the method returns without
                // error, so dispose can be called again.
                int ret = lteStreamingServiceMSPAdaptor.deregister(new DeregisterStreamingApp(appId));
                if (FAILURE == ret) {
                    Log.e(TAG, "dispose : Cannot deregister application id: " + appId);
                    return;
                }
                // appInfo is passed in, so removeAppInfoEntry does not look it up again.
                removeAppInfoEntry(appId, appInfo);
            }
        }


        /**
         * Called when a client app's callback has died.
         *
         * @param uid The uid of the app's callback that has died.
         * @param subscriptionId The subscription id used to create this service.
         */
        @Override
        public void onAppCallbackDied(int uid, int subscriptionId) {
            Log.i(TAG, "onAppCallbackDied() called [Uid: " + uid + "]");
            /* All the states nested within all applications of type AppInfo() within mbmsAppInfoMap must be destroyed */
            LTEBroadcastServiceHelper.getInstance().onAppDied(LTEUtils.getAppId(CLIENT_ID_PREFIX, Integer.toString(uid)));
        }
    }

}
