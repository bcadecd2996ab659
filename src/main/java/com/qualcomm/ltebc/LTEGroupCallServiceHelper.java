/*
 * Runs the group-call side of the service: it handles the service lifecycle, registers client app
 * instances with the MSP over a socket, sends JSON requests, and routes JSON replies back to
 * groupCallImpl. Requests go from the inner adaptor through processGroupCallServicesRequest to
 * sendJsonRequest and the shared ConnectionManager, keyed by app instance id. Replies arrive on
 * the socket callback, are queued on a serial AsyncTask executor and dispatched by message type id
 * to handlers that wrap them in GroupCallNotification. mbmsAppInfoMap is shared with clientsDB and
 * groupCallImpl and is locked around each use here. serviceOnCreate sets HOST before register
 * connects to it, and register waits briefly for the connected callback before sending.
 */
package com.qualcomm.ltebc;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.telephony.mbms.GroupCallCallback;
import android.telephony.mbms.MbmsGroupCallSessionCallback;
import android.util.Log;

import com.cysara.ltebc.AddServiceAnnouncementStatus;
import com.cysara.ltebc.LTEMSDCServiceHelper;
import com.qualcomm.ltebc.aidl.GroupCallNotification;
import com.qualcomm.ltebc.aidl.JsonUtils;
import com.qualcomm.ltebc.connection.ConnectionManager;
import com.qualcomm.ltebc.connection.ISocketCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.Properties;

public class LTEGroupCallServiceHelper {
    private static final String TAG = "LTEBC-GroupCall";
    private static final String TAG_SOCKET = "LTEBC-GroupCall Socket";
    private static final String CALLER_TAG = "LTEBC-GroupCall : ";
    /**
     * Replaced in serviceOnCreate by the msi_ip property when that is set; register connects to
     * this host.
     */
    private String HOST = "localhost";
    /**
     * Handshake between register and the socket callback: register sets connectionMonitorFlag true
     * before connecting, and connected() clears it and calls notifyAll, so register waits only if
     * the callback has not already run.
     */
    private Object connectionMonitor = new Object();
    private boolean connectionMonitorFlag = true;

    private static final int SUCCESS = 0;
    private static final int FAILURE = 1;
    private static final int PERMISSION_FAILURE = 65002;
    private static final int LICENSE_FAILURE = 65004;
    /**
     * Treats shutDownTimerValue as minutes; for example, a value of 2 gives 2 * 60000 = 120000 ms
     * for the countdown.
     */
    private long CONVERT_TO_MILLI_SECS = 60000;
    /**
     * Set by ShutDownTask.onPreExecute and reset to null by cancelShutdownTimer; null means no
     * countdown is pending.
     */
    private CountDownTimer shutDownTimerTask = null;

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static LTEGroupCallServiceHelper ourInstance = new LTEGroupCallServiceHelper();
    /**
     * Limits only the counted passes of register's wait loop. With sleeps of 100 ms, then 50 ms,
     * that is about 100 + 99 * 50 = 5050 ms of sleeping, not counting passes made while
     * permissions are pending.
     */
    private static final long MAX_REGISTRATION_RETRY_ATTEMPTS = 100L;
    private Intent lteGroupCallServiceIntent = null;
    private LTEClientsDB<MbmsGroupCallSessionCallback, GroupCallCallback> clientsDB =
            new LTEClientsDB<MbmsGroupCallSessionCallback, GroupCallCallback>();
    /**
     * The same map object as clientsDB.mbmsAppInfoMap, so entries changed through groupCallImpl
     * show up here. It also serves as the lock for every use of the map in this class.
     */
    private Map<String, LTEClientsDB.MbmsAppInfo<MbmsGroupCallSessionCallback,
            GroupCallCallback>> mbmsAppInfoMap = clientsDB.mbmsAppInfoMap;
    private LTEAndroidFrameworkGroupCall groupCallImpl =
            new LTEAndroidFrameworkGroupCall(clientsDB);
    protected final LTEGroupCallServiceMSPAdaptor lteGroupCallServiceMSPAdaptor =
            new LTEGroupCallServiceMSPAdaptor();
    /**
     * Only a passing check is cached; a failed check is repeated on the next call.
     */
    private boolean isPermissionCheckSucceeded = false;
    private ConfigurationManager configurationManager = null;

    public static LTEGroupCallServiceHelper getInstance() {
        return ourInstance;
    }

    private LTEGroupCallServiceHelper() {
    }

    public LTEAndroidFrameworkGroupCall getGroupCallService() {
        return groupCallImpl;
    }

    /**
     * The shutdown lock taken here is released in serviceOnDestroy. If permissions are missing,
     * the service asks to stop itself, and HOST keeps its default value.
     */
    public void serviceOnCreate() {
        groupCallImpl.init();

        int _keepAliveCount = LTEAppHelper.getInstance().shutdownLockOn();
        Log.i(TAG, "LTEGroupCallServiceHelper" +
                " created : keepAliveCount = " + _keepAliveCount);
        if (!permissionsGranted()) {
            Log.i(TAG, "serviceOnCreate() some of the " +
                    "permissions were not granted" + " stopSelf()");
            serviceStopSelf();
            return;
        }

        configurationManager = LTEAppHelper.getInstance().getConfigurationManager();
        Properties lteBcProps = configurationManager.getProperties();

        // A configured msi_ip takes priority; otherwise the host falls back to localhost.
        if (lteBcProps.getProperty("msi_ip") != null) {
            HOST = lteBcProps.getProperty("msi_ip");
        } else {
            HOST = "localhost";
        }
    }

    public void serviceStartCommand(Intent intent, int flags, int startId) {
        // Stored so that serviceStopSelf can stop this service. Until a start command arrives the
        // intent is null, and serviceStopSelf does nothing.
        lteGroupCallServiceIntent = intent;
    }

    public void serviceOnDestroy()
    {
        // Stop requests go out first, while the active handles and the TMGI lookup are still
        // filled in. Deinit, clearing the TMGI map and clearing the app map come after. Done in
        // the other order, releaseService would find nothing to stop.
        releaseService();
        groupCallImpl.deinit();
        groupCallImpl.clearTmgiServiceHandleMap();
        synchronized (mbmsAppInfoMap) {
            mbmsAppInfoMap.clear();
        }
        LTEAppHelper.getInstance().shutdownLockOff();
    }

    public void serviceStopSelf() {
        Log.d(TAG, "In serviceStopSelf for group call");

        // Does nothing before serviceStartCommand has stored an intent. A SecurityException is
        // only logged.
        if (lteGroupCallServiceIntent != null) {
            try {
                Log.d(TAG, "Calling stopService for group call");
                LTEApplication.getInstance().getApplicationContext()
                        .stopService(lteGroupCallServiceIntent);
            } catch (SecurityException e) {
                Log.e(TAG, "SecurityException e = " +
                        e.toString());
            }
        }
    }

    /**
     * Sends one STOPSERVICE request for each active service handle of each registered app. The
     * TMGI for each handle comes from groupCallImpl.
     */
    private void releaseService() {
        Log.i(TAG, "releaseService() called");

        /*
          On releaseService(), stop all active services
          for all registered applications.
         */
        synchronized (mbmsAppInfoMap) {
            for (Map.Entry<String, LTEClientsDB.MbmsAppInfo<MbmsGroupCallSessionCallback,
                 GroupCallCallback>>
                     entry : mbmsAppInfoMap.entrySet()) {
                for (Integer serviceHandle : entry.getValue().activeServiceHandles) {
                    // The try is per handle, so one failed request does not stop the rest. Results
                    // of the send are not checked.
                    try {
                        Log.d(TAG, "releaseService : stopping GC Service: " +
                                       serviceHandle + " for app instance: " + entry.getKey());
                        lteGroupCallServiceMSPAdaptor.sendGroupCallServicesRequest(
                            new LTEServiceParameter(entry.getKey(),
                                ServiceParametersType.ServiceType.GROUPCALL_SERVICE,
                                ServiceParametersType.ServiceActionType.STOPSERVICE,
                                groupCallImpl.getTmgiFromServiceHandle(serviceHandle),
                                serviceHandle),
                            "stopGroupCallService");

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public boolean permissionsGranted() {
        if (isPermissionCheckSucceeded)
            return isPermissionCheckSucceeded;

        // A null or empty denied list counts as all permissions granted.
        ArrayList<String> denied_permission_list =
                LTEBCFactory.getInstance().getCarrierInstance().
                        getManifestDeniedPermissionsList();

        if (denied_permission_list != null &&
                !denied_permission_list.isEmpty()) {
            return false;
        }

        isPermissionCheckSucceeded = true;

        return isPermissionCheckSucceeded;
    }

    public boolean isMbmsAppInfoMapEmpty()
    {
        synchronized (mbmsAppInfoMap) {
            return mbmsAppInfoMap.isEmpty();
        }
    }

    /**
     * Cancels and clears the pending countdown, so a second call only logs.
     */
    public void cancelShutdownTimer() {
        if (shutDownTimerTask != null) {
            Log.i(TAG, "shutDownTimerTask is cancelled");
            shutDownTimerTask.cancel();
            shutDownTimerTask = null;
        } else {
            Log.i(TAG, "shutDownTimerTask is null");
        }
    }

    public void initShutdowntimer() {
        //If shutDownTimerValue is 0, then make call serviceStopSelf()
        if (LTEAppHelper.getInstance().shutDownTimerValue != 0) {
            ShutDownTask shutdown = new ShutDownTask();
            shutdown.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            Log.e(TAG, "initShutdowntimer : " +
                    "sKeepAlive is 0 and shut down timer task starts ");
        } else {
            Log.e(TAG, "initShutdowntimer : stopself() ");
            serviceStopSelf();
        }
    }

    public void closeMSPConnection() {
        synchronized (mbmsAppInfoMap) {
            // Keys are copied to an array first, so the loop does not depend on the live key set
            // if the cleanup changes the map during the loop.
            String idents[] = mbmsAppInfoMap.keySet().toArray(new String[] {});

            for (String ident : idents) {
                if (ident != null) {
                    Log.i(TAG, "closeMSPConnection : " +
                                "Closing connection for identifier == " + ident);
                    // Each app is handled in its own try, so a failure for one app still lets the
                    // others be closed.
                    try {
                        closeConnectionAndCleanupAppData(ident);
                    } catch (Exception e) {
                        Log.i(TAG, "closeMSPConnection : " +
                                "Caught an Exception : " + e.getMessage());
                    }
                }
            }
        }
    }

    public void onAppDied(String appId) {
        Log.i(TAG, "onAppDied() called for Groupcall Session for AppId : " + appId);

        synchronized (mbmsAppInfoMap) {
            // A null appId is ignored; the cleanup runs while holding the map lock.
            if(appId != null ) {
                try {
                    closeConnectionAndCleanupAppData(appId);
                } catch (Exception e) {
                    Log.i(TAG, "Exception in onAppDied() call for " +
                                   "Groupcall Session : " + e.getMessage());
                }
            }
        }
    }

    private void closeConnectionAndCleanupAppData(String appId) {
        // A failure while removing the app entry is swallowed, so the socket for appId is still
        // closed.
        try {
            groupCallImpl.removeAppInfoEntry(appId);
        } catch (Exception e) {
            Log.d(TAG, "closeConnectionAndCleanupAppData : " +
                        "Suppressed an exception:  " + e.getMessage());
        }

        Log.i(TAG, "closeConnectionAndCleanupAppData - close connection");
        ConnectionManager connectionManager = LTEAppHelper.getInstance().getConnectionMgr();

        if (null != connectionManager) {
            connectionManager.close(appId);
        }
    }

    /**
     * Only connected and receivedData do real work; the other events are just logged.
     */
    private class LTEGroupCallSocketCallback implements ISocketCallback {
        @Override
        public void timeout() {
            Log.d(TAG_SOCKET, "socket got timed out");
        }

        @Override
        public void close_socket() {
            Log.d(TAG_SOCKET, "socket got closed");
        }

        @Override
        public void disconnected() {
            Log.d(TAG_SOCKET, "Socket disconnected");
        }

        @Override
        public void connected() {
            Log.d(TAG_SOCKET, "Registering the app with MSP");

            /* Since now socket is ready to receive data, start listening for incoming data
            otherwise we might miss initial messages of registration */
            if (null != LTEAppHelper.getInstance()) {
                ConnectionManager connectionManager = LTEAppHelper.getInstance().getConnectionMgr();
                if (null != connectionManager) {
                    // Select is started once per connection manager and then marked done. If
                    // doSelect throws, the mark stays false and a later connected() tries again.
                    if (!connectionManager.isDoSelectDone()) {
                        try {
                            connectionManager.doSelect();
                            connectionManager.setDoSelectDone(true);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // Releases register from its wait on the monitor, even when starting select failed.
            synchronized (connectionMonitor) {
                connectionMonitorFlag = false;
                connectionMonitor.notifyAll();
            }
        }

        @Override
        public void receivedData(final String rxMsg) {
            Log.d(TAG_SOCKET, "Data has been received : " + rxMsg);
            // Hands the raw message to the serial queue, so this socket callback returns quickly.
            processJsonMsg(rxMsg);
        }

        @Override
        public void datasend() {
            Log.d(TAG_SOCKET, "Data has been send successfully");
        }
    }

    /**
     * Entry point for client requests. Most methods return SUCCESS (0) or FAILURE (1); register
     * can also return license, permission or MSP-init error codes. Exceptions are logged and
     * turned into FAILURE.
     */
    public class LTEGroupCallServiceMSPAdaptor
    {
        // this function handles the registration of the app ie, it creates the entry or plugin
        // of the app to be able to receive or request the service availability from MSP
        public int register(LTEServiceParameter regInfo) {
            try {
                Log.i(TAG, "register app instance id: " +
                        regInfo.getAppInstanceId());

                // Traced: sleepTime starts at 100, is halved to 50 after the first pass, then
                // stays at 50 because it is halved only while above 50. The int compound
                // assignment turns 100 * 0.5 = 50.0 into 50.
                int counter = 0;
                int sleepTime = 100;

                // Waits for the MSP to finish starting. It stops when it is initialized, when
                // mspInitResult is no longer 0, or after MAX_REGISTRATION_RETRY_ATTEMPTS
                // counted passes. The license, permission and init-failure checks below end it
                // early with their own codes.
                do {
                    if (LTEAppHelper.getInstance().isMSPInitialized() ||
                            LTEAppHelper.getInstance().mspInitResult != 0 ||
                            (counter >= MAX_REGISTRATION_RETRY_ATTEMPTS)) {
                        break;
                    } else {
                        Log.i(TAG, "register : MSP is " +
                                "not initialized, sleeping for " + sleepTime + " ms");

                        // Passes made while LTEBC permissions are pending are not counted, so
                        // waiting for the permission prompt is not limited by the retry cap.
                        if (LTEBCInitManager.getLTEBCInitInterface().
                                getState() != LTEBCInitInterface.LTEBC_STATE_ENUM.
                                LTEBC_PERMISSIONS_PENDING) {
                            counter++;
                        }

                        try {
                            Thread.sleep(sleepTime);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        if (sleepTime > 50) {
                            sleepTime *= 0.5;
                        }

                        // These checks run only after a sleep. A state already set before the
                        // first pass ends the loop at once, through the mspInitResult test above,
                        // and not through these returns.
                        if (LTEAppHelper.LICENSE_STATE.LICENSE_STATE_INVALID == LTEAppHelper.getInstance().
                                getLicenseState()) {
                            return LICENSE_FAILURE;
                        }

                        if (LTEAppHelper.PERMISSION_STATE.PERMISSION_STATE_DENIED
                                == LTEAppHelper.getInstance().getPermissionState()) {
                            return PERMISSION_FAILURE;
                        }

                        if (LTEAppHelper.getInstance().isLTEBCInitFailed()) {
                            return LTECommonConstants.LTEBC_ERROR_MSP_INITIALIZATION_FAILED;
                        }
                    }
                } while (true);

                if (LTEAppHelper.getInstance().isMSPInitialized() && LTEAppHelper.getInstance().
                        mspInitResult != 0) {
                    ConnectionManager connectionManager = LTEAppHelper.getInstance().
                                                          getConnectionMgr();

                    // Without a connection manager nothing can be sent, so registration fails
                    // before any socket is opened.
                    if (null == connectionManager) {
                        Log.e(TAG, "register : Unable " +
                                "to get connection manager.");
                        return FAILURE;
                    }

                    // Each registration gets its own callback instance, tied to this app instance
                    // id by connect.
                    ISocketCallback socketCb = new LTEGroupCallSocketCallback();
                    int msiPort = LTEAppHelper.msiPort;

                    Log.d(TAG, "register : Trying " +
                            "to connect " + HOST + ":" + msiPort + " : " + regInfo.getAppInstanceId());

                    // The flag is reset before connect, so a connected() that fires before the
                    // wait below clears it and the wait is skipped.
                    synchronized (connectionMonitor) {
                        connectionMonitorFlag = true;
                    }

                    // A failed connect is only logged; the registration is still sent, and
                    // write_message decides the result.
                    try {
                        connectionManager.connect(HOST, msiPort, regInfo.getAppInstanceId(), socketCb);
                        Log.d(TAG, "register : " +
                                   "Connect to " + HOST + ":" + msiPort);
                    } catch (IOException e) {
                        Log.e(TAG, "register : " +
                                "Unable to connect.");
                        e.printStackTrace();
                    }

                    // Waits at most 250 ms; if the callback has not come by then, the request is
                    // sent anyway.
                    synchronized (connectionMonitor) {
                        try {
                            if (connectionMonitorFlag) {
                                connectionMonitor.wait(250);
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    // The result of register is just whether the registration JSON was written.
                    // Any reply from the MSP comes later through processJsonMsg.
                    String jsonReq = regInfo.toJsonString();
                    Log.i(TAG, "register : " + jsonReq);
                    return sendJsonRequest(regInfo.getAppInstanceId(), jsonReq);
                } else {
                    // Also reached when the loop stopped at the retry cap.
                    Log.i(TAG, "register : MSP is not " +
                            "initialized");
                    return FAILURE;
                }
            } catch(Exception e) {
                Log.i(TAG, "exception in register() : " +
                        e.toString() + " (return FAILURE)");
                e.printStackTrace();
            }

            return FAILURE;
        }

        /**
         * Returns SUCCESS without sending anything only when the MSP is not initialized and the
         * E911 state is E911_STATE_IN. Otherwise the request goes through the normal send path.
         */
        public int deregister(LTEServiceParameter regInfo) {

            String appInstanceId = regInfo.getAppInstanceId();

            try {
                Log.i(TAG, "deregister app instance id: " +
                             appInstanceId);

                if (!(LTEAppHelper.getInstance().isMSPInitialized()) && (LTEAppHelper.getInstance().
                        e911State == LTEAppHelper.E911State.E911_STATE_IN)) {
                    Log.i(TAG, "deregister : " +
                                "E911_STATE_IN State : SUCCESS ");
                    return SUCCESS;
                } else {
                    return processGroupCallServicesRequest(appInstanceId, regInfo.getJsonString());
                }
            } catch(Exception e) {
                Log.i(TAG, "exception in deregister() : " + e.toString()
                            + " (return FAILURE)");
                e.printStackTrace();
            }

            return FAILURE;
        }

        /**
         * requestName is used only in the log line; what gets sent comes entirely from
         * serviceParameter.
         */
        public int sendGroupCallServicesRequest(LTEServiceParameter serviceParameter, String requestName) {
            try {
                Log.i(TAG, "calling processGroupCallServicesRequest: " +
                        "appId: " + serviceParameter.getAppInstanceId() + "requestName: " + requestName);

                int result = processGroupCallServicesRequest(serviceParameter.getAppInstanceId(),
                        serviceParameter.getJsonString());
                Log.i(TAG, "sendGroupCallServicesRequest : result : " + result);
                return result;
            } catch (Exception e) {
                Log.i(TAG, "exception in sendGroupCallServicesRequest() : "+
                        e.toString() + " (return FAILURE)");
                e.printStackTrace();
            }

            return FAILURE;
        }

        /**
         * Performs no registration check itself; the outer sendMSDCServicesRequest does that check
         * before calling this.
         */
        public int sendMSDCServicesRequest(String appId, String jsonReq) {
            return processGroupCallServicesRequest(appId, jsonReq);
        }

        /**
         * An empty appId or request, or an uninitialized MSP, gives FAILURE. A null argument
         * throws inside the try and also ends as FAILURE.
         */
        private int processGroupCallServicesRequest(String appId, String jsonReq) {
            Log.i(TAG, "processGroupCallServicesRequest: appId: " +
                        appId);

            try {
                if (!appId.isEmpty() && !jsonReq.isEmpty()) {
                    if (LTEAppHelper.getInstance().isMSPInitialized()) {
                        Log.i(TAG, "sendJsonRequest");
                        return sendJsonRequest(appId, jsonReq);
                    } else {
                        Log.i(TAG, "MSP not initialized");
                        return FAILURE;
                    }
                } else {
                    Log.i(TAG, "appId or JsonReq is empty");
                    return FAILURE;
                }
            } catch (Exception e) {
                Log.i(TAG, "Exception in processGroupCallServicesRequest: "+
                        e.toString());
                e.printStackTrace();
                return FAILURE;
            }
        }
    }

    /**
     * SUCCESS means only that write_message accepted the message for this app instance id. It
     * gives no sign of whether the MSP acted on it.
     */
    private int sendJsonRequest(String appInstanceId, String jsonReq) {
            Log.i(TAG, "sendJsonRequest : Sending msg. Id: "
                    + appInstanceId);
            int res = FAILURE;
            ConnectionManager connectionManager = LTEAppHelper.getInstance().getConnectionMgr();

            if (null == connectionManager) {
                Log.e(TAG, "sendJsonRequest : Unable to get " +
                            "connection manager.");
                return FAILURE;
            }

            if (connectionManager.write_message(appInstanceId, jsonReq)) {
                res = SUCCESS;
            }

            return res;
    }

    /**
     * Reads the numeric message type from the JSON and calls the matching handler. Ids not listed
     * are logged and dropped. Because it runs on SERIAL_EXECUTOR, handlers never overlap and see
     * messages in the order they were queued.
     */
    private class HandleJsonMessage extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            String msg = params[0];
            int msgTypeId = JsonUtils.GetMsgTypeId(msg);

            Log.i(TAG, "HandleProcessJsonMsg : Msg is " + msg);
            Log.i(TAG, "HandleProcessJsonMsg : Type is " +
                          msgTypeId);
            switch (msgTypeId) {
            case 19:
                serviceStarted(msg);
                break;
            case 20:
                serviceStopped(msg);
                break;
            case 24:
                broadcastCoverageNotification(msg);
                break;
            case 25:
                serviceStalled(msg);
                break;
            case 26:
                serviceError(msg);
                break;
            case 30:
                processMsiSuccess(msg);
                break;
            case 61:
                interfaceIndication(msg);
                break;
            case 62:
                saiListUpdate(msg);
                break;
            case 63:
                //Add service response handle.
                updateServiceHandle(msg);
                break;
            case 82:
                addServiceAnnouncementStatus(msg);
                break;
            default:
                Log.i(TAG_SOCKET, "JSON message not supported");
            }
            return null;
        }
    }

    void processJsonMsg(String rxMsg) {
        // Minimal analysis in this function; the work is done off this thread, one message at a
        // time in arrival order
        new HandleJsonMessage().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, rxMsg);
    }

    private void saiListUpdate(String jsonString) {
        Log.i(TAG, "saiListUpdate");

        // Each handler below follows the same pattern: it builds a GroupCallNotification, fills it
        // from the raw JSON with a setter for that message type, and passes it to the matching
        // groupCallImpl method.
        GroupCallNotification gcNotification = new GroupCallNotification();
        gcNotification.setJsonStringForSaiListUpdate(jsonString);

        groupCallImpl.saiListUpdate(gcNotification);
    }

    /**
     * Same pattern, for interface indications.
     */
    private void interfaceIndication(String jsonString) {
        Log.i(TAG, "interfaceIndication");

        GroupCallNotification gcNotification = new GroupCallNotification();
        gcNotification.setJsonStringForInterfaceIndication(jsonString);

        groupCallImpl.interfaceIndication(gcNotification);
    }

    /**
     * Unlike the other handlers, this forwards to LTEMSDCServiceHelper, not to groupCallImpl.
     */
    private void addServiceAnnouncementStatus(String jsonString) {
        Log.i(TAG, "addServiceAnnouncementStatus");
        AddServiceAnnouncementStatus serviceAnnouncementStatus =
                new AddServiceAnnouncementStatus();
        serviceAnnouncementStatus.setJsonString(jsonString);
        LTEMSDCServiceHelper.getInstance().sendAddServiceAnnouncementStatus(
                serviceAnnouncementStatus);
    }

    /**
     * Handles responses to add-service requests, letting groupCallImpl record the service handle.
     */
    private void updateServiceHandle(String jsonString) {
        Log.i(TAG, "updateServiceHandle");

        GroupCallNotification gcNotification = new GroupCallNotification();
        gcNotification.setJsonStringForUpdateServiceHandle(jsonString);

        groupCallImpl.updateServiceHandle(gcNotification);
    }

    /**
     * Same pattern, for service-started messages.
     */
    private void serviceStarted(String jsonString) {
        Log.i(TAG, "serviceStarted");

        GroupCallNotification gcNotification = new GroupCallNotification();
        gcNotification.setJsonStringForServiceStarted(jsonString);

        groupCallImpl.serviceStarted(gcNotification);
    }

    /**
     * Same pattern, for service-stopped messages.
     */
    private void serviceStopped(String jsonString) {
        Log.i(TAG, "serviceStopped");

        GroupCallNotification gcNotification = new GroupCallNotification();
        gcNotification.setJsonStringServiceStopped(jsonString);

        groupCallImpl.serviceStopped(gcNotification);
    }

    /**
     * Same pattern, for service-stalled messages.
     */
    private void serviceStalled(String jsonString) {
        Log.i(TAG, "serviceStalled");

        GroupCallNotification gcNotification = new GroupCallNotification();
        gcNotification.setJsonStringServiceStalled(jsonString);

        groupCallImpl.serviceStalled(gcNotification);
    }

    /**
     * Same pattern, for service-error messages. sendLTEBCErrorNotification also reaches
     * groupCallImpl.serviceError, with notifications built locally.
     */
    private void serviceError(String jsonString) {
        Log.i(TAG, "serviceError");

        GroupCallNotification gcNotification = new GroupCallNotification();
        gcNotification.setJsonStringServiceError(jsonString);

        groupCallImpl.serviceError(gcNotification);
    }

    private void broadcastCoverageNotification(String jsonString) {
        // Coverage notifications are not supported; only logged.
        LTEUtils.printlogFeatureNotAvailable(CALLER_TAG + "broadcastCoverageNotification()");
    }

    /**
     * Only success replies for request type 57 lead to any action; all other request types are
     * just logged.
     */
    private void processMsiSuccess(String msg) {
        int requestTypeId = JsonUtils.GetRequestTypeIdOfSuccessMsg(msg);


        Log.i(TAG, "processMsiSuccess jsonMsg is " + msg);
        Log.i(TAG, "processMsiSuccess requstTypeId is " + requestTypeId);

        // 57: success response to a deregister request
        if (requestTypeId == 57) {
            String appInstanceId = JsonUtils.GetAppInstanceId(msg);
            // The connection for this app instance is closed once the MSP confirms the
            // deregistration. If no app instance id can be read, nothing is closed.
            if (null != appInstanceId) {
                try {
                    Log.i(TAG, "deregister : close connection for " +
                            appInstanceId);
                    ConnectionManager connectionManager = LTEAppHelper.getInstance().
                            getConnectionMgr();

                    if (null != connectionManager) {
                        connectionManager.close(appInstanceId);
                    }
                } catch(Exception e) {
                    Log.i(TAG, "Exception in deregister() while closing " +
                            "connection : " + e.toString());
                }
            }
        }
    }

    /**
     * An app counts as registered as long as its identifier is a key in the shared map.
     */
    public boolean isGCClientRegistered(String identifier) {
        synchronized (mbmsAppInfoMap) {
            return mbmsAppInfoMap.containsKey(identifier);
        }
    }

    /**
     * The map lock is held only for the membership check and is released before the socket write.
     * An unknown appId gives FAILURE without any traffic.
     */
    public int sendMSDCServicesRequest(String appId, String jsonReq) {
        Log.v(TAG, "sendMSDCServicesRequest");

        synchronized (mbmsAppInfoMap) {
            if (!(mbmsAppInfoMap.containsKey(appId))) {
                return FAILURE;
            }
        }

        return lteGroupCallServiceMSPAdaptor.sendMSDCServicesRequest(appId, jsonReq);
    }

    /**
     * Sends nothing over the socket. Instead, each registered app gets a serviceError notification
     * carrying this error id and message. The loop runs under the map lock.
     */
    public void sendLTEBCErrorNotification(int errorId, String errorMsg) {
        Log.i(TAG, "sendLTEBCErrorNotification");

        synchronized (mbmsAppInfoMap) {
            for (Map.Entry<String, LTEClientsDB.MbmsAppInfo<MbmsGroupCallSessionCallback,
                 GroupCallCallback>> entry : mbmsAppInfoMap.entrySet()) {
                Log.i(TAG, "sendLTEBCErrorNotification to app id " +
                        entry.getKey());

                GroupCallNotification gcNotification = new GroupCallNotification();
                gcNotification.setAppInstanceId(entry.getKey());
                gcNotification.setErrorId(errorId);
                gcNotification.setErrorMsg(errorMsg);

                groupCallImpl.serviceError(gcNotification);
            }
        }
    }

    /**
     * The CountDownTimer is built in onPreExecute, which runs on the thread that called
     * executeOnExecutor, so the timer's callbacks are tied to that thread's looper. doInBackground
     * only logs.
     */
    private class ShutDownTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            Log.e(TAG, "onPreExecute() shutDownTimer  :" +
                    LTEAppHelper.getInstance().shutDownTimerValue);
            // For example, a shutDownTimerValue of 5 gives 5 * 60000 = 300000 ms, with a tick
            // every 1000 ms that does nothing.
            shutDownTimerTask = new CountDownTimer((long) (LTEAppHelper.getInstance().shutDownTimerValue * CONVERT_TO_MILLI_SECS),
                    1000L) {

                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    Log.e(TAG, "ShutDownTask : shut down timer finish ,");
                    // When the countdown ends the service stops itself; shutDownTimerTask is not
                    // reset to null here.
                    serviceStopSelf();
                }
            };

            shutDownTimerTask.start();
            Log.e(TAG, "ShutDownTask : timer is started ");
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            Log.e(TAG, "doInBackground :  shutDownTimer  :" +
                        LTEAppHelper.getInstance().shutDownTimerValue);

            return null;
        }
    }
}
