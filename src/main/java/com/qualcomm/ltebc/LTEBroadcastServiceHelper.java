package com.qualcomm.ltebc;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.telephony.mbms.MbmsStreamingSessionCallback;
import android.telephony.mbms.StreamingServiceCallback;
import android.telephony.mbms.vendor.MbmsStreamingServiceBase;
import android.util.Log;

import com.qualcomm.ltebc.aidl.DeregisterStreamingApp;
import com.qualcomm.ltebc.aidl.GetStreamingServices;
import com.qualcomm.ltebc.aidl.JsonUtils;
import com.qualcomm.ltebc.aidl.MpdUpdateNotification;
import com.qualcomm.ltebc.aidl.RegisterStreamingApp;
import com.qualcomm.ltebc.aidl.ServiceErrorNotification;
import com.qualcomm.ltebc.aidl.ServiceStalledNotification;
import com.qualcomm.ltebc.aidl.ServiceStartedNotification;
import com.qualcomm.ltebc.aidl.ServiceStoppedNotification;
import com.qualcomm.ltebc.aidl.ServiceUpdatesAvailable;
import com.qualcomm.ltebc.aidl.SetServiceClassFilter;
import com.qualcomm.ltebc.aidl.SignalLevelNotification;
import com.qualcomm.ltebc.aidl.StartStreamingService;
import com.qualcomm.ltebc.aidl.StopStreamingService;
import com.qualcomm.ltebc.aidl.StreamingServices;
import com.qualcomm.ltebc.connection.ConnectionManager;
import com.qualcomm.ltebc.connection.ISocketCallback;
import com.qualcomm.ltebc.json.parser.StreamingMethodNotification;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.Properties;

/**
 * LTEBC Service that interfaces with Android applications.  LTEBC Service receives calls from the
 * user application, creates a JSON message, sends the message to MSP using a socket, receives
 * the JSON response, and passes the notification to the user application.
 */

public class LTEBroadcastServiceHelper {
    private static final String TAG = "LTE Service";
    private static final String TAG_SOCKET = "LTE Service Socket";

    //caller string to be used in logs
    private static final String CALLER_TAG = "LTE Service : ";
    //MSP host to send socket request.
    private String HOST = "localhost";
    /**
     * Created eagerly when the class loads. getInstance() always returns this single instance.
     */
    private static LTEBroadcastServiceHelper ourInstance = new LTEBroadcastServiceHelper();
    private ConfigurationManager configurationManager = null;
    private Object connectionMonitor = new Object();
    private boolean connectionMonitorFlag = true;
    private boolean permissionCheckSucceeded = false;
    // The ConnectionManager is the class that creates and keeps open a socket between the LTEBroadcast service and MSP.
    // This class handles the logic for writing data over the socket to MSP and receiving JSON data from MSP.
    private ConnectionManager connectionManager = null;
    private static final int SUCCESS = 0;
    private static final int FAILURE = 1;
    /**
     * Counts only waits made outside the permissions-pending state. See register().
     */
    private static final long MAX_REGISTRATION_RETRY_ATTEMPTS = 600;
    private Intent lteBroadcastServiceIntent = null;
    private static final int PERMISSION_FAILURE = 65002;
    private static final int LICENSE_FAILURE = 65004;
    /**
     * Converts shutDownTimerValue from minutes to milliseconds.
     */
    private long CONVERT_TO_MILLI_SECS = 60 * 1000;
    private CountDownTimer shutDownTimerTask = null;
    /**
     * Adaptor that sends streaming requests to MSP
     */
    protected final LTEStreamingServiceMSPAdaptor lteStreamingServiceMSPAdaptor = new LTEStreamingServiceMSPAdaptor();


    /**
     * Private constructor of the singleton.
     */
    private LTEBroadcastServiceHelper() {
    }

    private LTEClientsDB<MbmsStreamingSessionCallback, StreamingServiceCallback> clientsDB = new LTEClientsDB<>();
    /**
     * Refers to clientsDB's own map, so entries added or removed through clientsDB or
     * streamingImpl show up here. Code in this class locks on this map before touching it.
     */
    private Map<String, LTEClientsDB.MbmsAppInfo<MbmsStreamingSessionCallback, StreamingServiceCallback>> mbmsAppInfoMap =
            clientsDB.mbmsAppInfoMap;

    /**
     * Shares clientsDB with this helper, so both work on the same client entries.
     */
    private LTEAndroidFrameworkStreaming streamingImpl = new LTEAndroidFrameworkStreaming(clientsDB);


    /**
     * This static getter returns the singleton instance of the LTEBroadcastServiceHelper
     *
     * @return a reference to LTEBroadcastServiceHelper
     */
    static public LTEBroadcastServiceHelper getInstance() {
        return ourInstance;
    }

    public MbmsStreamingServiceBase getStreamingService() {
        return streamingImpl.mbmsStreamingServiceImpl;
    }

    /**
     * This method sets the service intent, which may be used later
     * to stop the service
     *
     * @param intent   intent to be set
     * @param flags    ignored parameter
     * @param startId  ignored parameter
     */
    public void serviceStartCommand(Intent intent, int flags, int startId) {
        // Stored only so serviceStopSelf can stop the service later. Each call replaces the
        // previous intent.
        lteBroadcastServiceIntent = intent;
    }


    /**
     * This Method returns a Boolean indicating if all permissions required by the broadcast service
     * have been granted or not.
     *
     * @return True if all the permissions have been granted, False otherwise.
     */
    public boolean permissionsGranted() {
      // Only a successful check is cached. While any permission is denied, the carrier's denied
      // list is fetched again on every call. A null or empty list counts as all granted.
      if (!permissionCheckSucceeded) {
        ArrayList<String> deniedPermissionList =
                LTEBCFactory.getInstance().getCarrierInstance().getManifestDeniedPermissionsList();

        if (deniedPermissionList == null || deniedPermissionList.size() == 0) {
            permissionCheckSucceeded = true;
            return permissionCheckSucceeded;
        }
      }

        return permissionCheckSucceeded;
    }

    /**
     * This method checks whether LTEClientsDB is empty or not
     *
     * @return returns true if LTEClientsDB has no entry at all
     */
    public boolean isMbmsAppInfoMapEmpty() {
        // Locks the shared map so the result is consistent with concurrent cleanup in this class.
        synchronized (mbmsAppInfoMap) {
            return mbmsAppInfoMap.isEmpty();
        }
    }

    /**
     * This method gets called from service onCreate
     */
    public void serviceOnCreate() {
        // streamingImpl is initialized even when LTEAppHelper is null. In that case
        // connectionManager stays null and every request through sendJsonRequest returns FAILURE.
        streamingImpl.init();
        // Get instance of the Application helper
        LTEAppHelper lteAppHelper = LTEAppHelper.getInstance();

        if (lteAppHelper != null) {
            // On create, handle KeepALive counter
            int _keepAliveCount = lteAppHelper.shutdownLockOn();
            Log.i(TAG, "LTEBroadcastServiceHelper created : keepAliveCount = " + _keepAliveCount);
            connectionManager = lteAppHelper.getConnectionMgr();

            boolean permissions = permissionsGranted();
            // On a permission failure the method returns before reading configuration, so HOST
            // keeps its previous value.
            if (!permissions) {
                Log.i(TAG, "serviceOnCreate() some of the permissions were not granted stopSelf()");
                serviceStopSelf();
                return;
            }

            //Get handle to the configuration manager from the app helper
            configurationManager = lteAppHelper.getConfigurationManager();
            //Get properties from the config manager
            Properties props = configurationManager.getProperties();
            // The "msi_ip" property overrides the MSP host. If it is missing, the host falls back
            // to localhost.
            if(props.getProperty("msi_ip") != null) {
                HOST = props.getProperty("msi_ip");
            } else {
                HOST = "localhost";
            }
        }
    }

    /**
     * This method gets called in the service OnDestroy
     */
    public void serviceOnDestroy() {
        // Call releaseService on Destroy
        releaseService();
        streamingImpl.deinit();
        synchronized (mbmsAppInfoMap) {
            mbmsAppInfoMap.clear();
        }
        //Decrement the sKeepAlive count
        LTEAppHelper.getInstance().shutdownLockOff();
    }


    /**
     * This method stops the Broadcast service by calling stopService on the broadcast
     * service intent, which was set when the service is created.
     */
    private void serviceStopSelf() {
        Log.d(TAG,"In serviceStopSelf for Streaming");
        // Does nothing if serviceStartCommand has never supplied an intent. A SecurityException
        // from stopService is logged, not rethrown.
        if (lteBroadcastServiceIntent != null) {
            try {
                Log.d(TAG,"Calling stopService for Streaming");
                LTEApplication.getInstance().getApplicationContext().stopService(lteBroadcastServiceIntent);
            } catch (SecurityException e) {
                Log.e(TAG, "SecurityException e = " + e.toString());
            }

        }
    }

    /**
     * This method stops all active streaming services of all clients
     * before terminating broadcast service
     */
    private void releaseService() {
        Log.i(TAG, "releaseService() called");
        // When service is destroyed we need to call back to MSP to
        // remove all active Broadcast services for the clients
        synchronized (mbmsAppInfoMap) {
            // For now, we will stop all Streaming
            for (Map.Entry<String, LTEClientsDB.MbmsAppInfo<MbmsStreamingSessionCallback, StreamingServiceCallback>> entry : mbmsAppInfoMap.entrySet()) {
                // Each stop goes through processBroadcastServiceRequest, so nothing is sent if MSP
                // is not initialized. An exception for one handle does not stop the others from
                // being attempted.
                for (Integer serviceHandle : entry.getValue().activeServiceHandles) {
                    try {
                        Log.d(TAG, "releaseService : stopping DASH Service: " + serviceHandle + " for app instance: " + entry.getKey());
                        lteStreamingServiceMSPAdaptor.stopStreamingService(
                                new StopStreamingService(entry.getKey(), serviceHandle));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * This method closes the MSP connection of all the clients and cleans up their data
     */
    public void closeMSPConnection() {
       synchronized (mbmsAppInfoMap) {
            // Copy the keys first, so the loop does not iterate the live key set while cleanup for
            // each identifier may change the map. The map lock is held for the whole pass.
            String[] identifiers = mbmsAppInfoMap.keySet().toArray(new String[0]);

            for ( String identifier : identifiers) {
               if (identifier != null) {
                  Log.i(TAG, "closeMSPConnection : Closing connection for identifier == " + identifier);
                 try {
                   // An exception for one identifier is logged and the loop goes on to the next
                   // one.
                   closeConnectionAndCleanupAppData(identifier);
                 } catch (Exception e) {
                    Log.i(TAG, "closeMSPConnection : Caught an Exception : " + e.getMessage());
                 }
               }
            }
        }
    }

    /**
     * @param identifier identifier to identify the channel to be unregistered
     */
    public void onAppDied(String identifier) {
        Log.i(TAG, "onAppDied() called for Streaming Session for AppId : " + identifier);
        // When the application died, we close its connection to MSP
        // and remove its data

        synchronized (mbmsAppInfoMap) {
            // A null identifier is ignored. Otherwise the app's MSP connection is closed and its
            // entry cleaned up under the map lock.
            if(identifier != null) {
               try {
                 closeConnectionAndCleanupAppData(identifier);
                } catch (Exception e) {
                    Log.i(TAG, "Exception in onAppDied() call for Streaming Session : " + e.getMessage());
               }
            }
        }
    }

    /**
     *
     * @return boolean representing if permissions are pending
     */
    private boolean arePermissionsPending() {
        // register() uses this so that waiting for permissions is not counted against the retry
        // limit.
        LTEBCInitInterface.LTEBC_STATE_ENUM state =
            LTEBCInitManager.getLTEBCInitInterface().getState();

        if (state == LTEBCInitInterface.LTEBC_STATE_ENUM.LTEBC_PERMISSIONS_PENDING) {
            return true;
        } else {
            return false;
        }
    }

    private void closeConnectionAndCleanupAppData(String identifier) {
        // Reads the field into a local once, so the null check and the close() call act on the
        // same reference.
        ConnectionManager connectionManager = this.connectionManager;
        if (connectionManager != null) {
            connectionManager.close(identifier);
        }
        // Exceptions from removing the app entry are suppressed. The connection has already been
        // closed at this point, and loops in the callers keep going.
        try {
            streamingImpl.removeAppInfoEntry(identifier, null);
        } catch (Exception e) {
            Log.d(TAG, "closeConnectionAndCleanupAppData : Suppressed an exception:  " + e.getMessage());
        }
    }

    /**
     * This method looks up the client identifier of the callback
     *
     * @param callback a callback used to identify the channel
     * @return the client identifier
     */
    private String getIdentifier(MbmsStreamingSessionCallback callback) {
        return LTEUtils.getIdentifier(mbmsAppInfoMap, CALLER_TAG, callback);
    }


    /**
     * This method cancels the shutdown timer if it is running
     */
    public void cancelShutdownTimer() {
        // The field is nulled after cancelling, so a second call only logs.
        if (shutDownTimerTask != null) {
            Log.i(TAG, "shutDownTimerTask is cancelled");
            shutDownTimerTask.cancel();
            shutDownTimerTask = null;
        } else {
            Log.i(TAG, "shutDownTimerTask is null");
        }
    }

    /**
     * This method starts the shutdown timer, or stops the service at once if no
     * shutdown time is configured
     */
    public void initShutdowntimer() {
        // A shutDownTimerValue of zero means no grace period, and the service is stopped at once.
        if(LTEAppHelper.getInstance().shutDownTimerValue != 0) {
            //init shutdown timer
            ShutDownTask shutDownTask = new ShutDownTask();
            shutDownTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            Log.e(TAG, "initShutdowntimer : sKeepAlive is 0 and shut down timer task starts ");
        } else {
            Log.e(TAG, "initShutdowntimer : stopself() ");
            serviceStopSelf();
        }
    }

    /**
     * Callback function to handle Service started notification from MSP
     *
     * @param jsonStr
     */
    private void serviceStarted(String jsonStr) {
        ServiceStartedNotification notification = new ServiceStartedNotification();
        notification.setJsonString(jsonStr);
        streamingImpl.serviceStarted(notification);
    }


    /**
     * Callback function to handle Carrier Specific notification from MSP
     *
     * @param jsonStr
     */
    private void carrierSpecificNotification(String jsonStr) {
        LTEUtils.printlogFeatureNotAvailable(CALLER_TAG + "carrierSpecificNotification()");
    }


    /**
     * Callback function to handle Service Stopped notification from MSP
     *
     * @param jsonStr
     */
    private void serviceStopped(String jsonStr) {
        ServiceStoppedNotification notification = new ServiceStoppedNotification();
        notification.setJsonString(jsonStr);
        streamingImpl.serviceStopped(notification);
    }


    /**
     * Callback function to handle MPD notification from MSP
     *
     * @param jsonStr
     */
    private void mpdUpdated(String jsonStr) {
        MpdUpdateNotification notification = new MpdUpdateNotification();
        notification.setJsonString(jsonStr);
        streamingImpl.mpdUpdated(notification);
    }

    /**
     * Callback function to handle Service Error notification from MSP
     *
     * @param jsonStr
     */
    private void serviceError(String jsonStr) {
        ServiceErrorNotification notification = new ServiceErrorNotification();
        notification.setJsonString(jsonStr);
        streamingImpl.serviceError(notification);
    }

    /**
     * Callback function to handle Service Stalled notification from MSP
     *
     * @param jsonStr
     */
    private void serviceStalled(String jsonStr) {
        ServiceStalledNotification notification = new ServiceStalledNotification();
        notification.setJsonString(jsonStr);
        streamingImpl.serviceStalled(notification);
    }


    /**
     * Callback function to handle Service Initiated notification from MSP
     *
     * @param jsonStr
     */
    private void serviceInitiated(String jsonStr) {
        LTEUtils.printlogFeatureNotAvailable(CALLER_TAG + "serviceInitiated()");
    }


    /**
     * Callback function to handle Service Updates Available notification from MSP
     *
     * @param jsonStr
     */
    private void serviceUpdatesAvailable(String jsonStr) {
        ServiceUpdatesAvailable notification = new ServiceUpdatesAvailable();
        notification.setJsonString(jsonStr);
        streamingImpl.serviceUpdatesAvailable(notification);
    }

    /**
     * Callback function to handle Broadcast Coverage notification from MSP
     *
     * @param jsonStr
     */
    private void broadcastCoverageNotification(String jsonStr) {
        LTEUtils.printlogFeatureNotAvailable(CALLER_TAG + "broadcastCoverageNotification()");
    }


    /**
     * Callback function to handle Signal Level notification from MSP
     *
     * @param jsonStr
     */
    private void signalLevelNotification(String jsonStr) {
        SignalLevelNotification notification = new SignalLevelNotification();
        notification.setJsonString(jsonStr);
        streamingImpl.broadcastSignalStrengthUpdated(notification);
    }


    /**
     * Callback function to handle the Streaming Method notification from MSP
     *
     * @param jsonStr
     */
    private void streamMethodUpdatedNotification(String jsonStr) {
        StreamingMethodNotification notification = new StreamingMethodNotification();
        notification.setJsonString(jsonStr);
        streamingImpl.streamMethodUpdated(notification);
    }

    /**
     * Handles the Success JSON messages received from MSP.
     *
     * @param jsonStr Input JSON msg string
     */
    private void processMsiSuccess(String jsonStr) {
        // Parse the JSON message to get the RequestTypeId
        int requestTypeId = JsonUtils.GetRequestTypeIdOfSuccessMsg(jsonStr);

        Log.i(TAG, "processMsiSuccess : jsonMsg is " + jsonStr);
        Log.i(TAG, "processMsiSuccess : requestTypeId is " + requestTypeId);

        // Only requestTypeId 2 leads to any action. Success replies for every other request type
        // are logged and dropped.
        switch (requestTypeId) {
            // Success of a deregister request: the connection is no longer needed
            case 2:
                String identifier = JsonUtils.GetAppInstanceId(jsonStr);
                // Closing needs both an app instance id parsed from the message and a connection
                // manager. If either is null, the connection stays open.
                if (identifier != null && connectionManager != null) {
                    try {
                        Log.i(TAG, "processMsiSuccess : close connection for " + identifier);
                        connectionManager.close(identifier);
                    } catch (Exception e) {
                        Log.i(TAG,"Exception in processMsiSuccess() while closing connection : " + e.toString());
                    }
                }
               break;
        }
    }

    /**
     * @param jsonMsg json msg received from MSP
     */
    public void processJsonMsg(String jsonMsg) {
        Log.i(TAG, "processJsonMsg" + jsonMsg);

        HandleProcessJsonMsg handleProcessJsonMsg = new HandleProcessJsonMsg();
        // Each message gets its own task on the serial executor, so messages are handled one at a
        // time in the order they arrived on the socket.
        handleProcessJsonMsg.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, jsonMsg);
    }

    private void processServices(String jsonMsg) {
        Log.d(TAG, "processServices");
        StreamingServices streamingServices = new StreamingServices();
        streamingServices.setJsonString(jsonMsg);
        streamingImpl.processGetStreamingServicesResponse(streamingServices);
    }

    /**
     * Sends a JSON message to MSP through the connection manager
     *
     * @param identifier App instance identifier of the connection
     * @param msg        Formatted JSON message to be sent over a socket to MSP
     * @return A non-zero number indicating an error in the message
     */
    private int sendJsonRequest(String identifier, String msg) {
        Log.i(TAG, "sendJsonRequest : Sending msg. Id: " + identifier);

        ConnectionManager connectionManager = this.connectionManager;
        // Check to make sure we have a valid connection manager instance
        if (connectionManager == null) {
            Log.e(TAG, "sendJsonRequest : Unable to get connection manager.");
            return FAILURE;
        }
        //Send the message through the connection manager
        if (connectionManager.write_message(identifier, msg) == true) {
            return SUCCESS;
        } else {
            return FAILURE;
        }
    }

    public void sendLTEBCErrorNotification(int errorId, String errorMsg) {
        Log.i(TAG, "sendLTEBCErrorNotification");
        // Sends one error notification per registered app while holding the map lock. It uses the
        // same streamingImpl path as error notifications parsed from MSP.
        synchronized (mbmsAppInfoMap) {
            for (Map.Entry<String, LTEClientsDB.MbmsAppInfo<MbmsStreamingSessionCallback, StreamingServiceCallback>> entry : mbmsAppInfoMap.entrySet()) {

                Log.i(TAG, "sendLTEBCErrorNotification to app id " + entry.getKey());
                ServiceErrorNotification notification = new ServiceErrorNotification();
                notification.setAppInstanceId(entry.getKey());
                notification.setErrorId(errorId);
                notification.setErrorMsg(errorMsg);


                streamingImpl.serviceError(notification);
            }
        }

    }

    private class HandleProcessJsonMsg extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... jsonMsg) {

            String msg = jsonMsg[0];
            int msgType = JsonUtils.GetMsgTypeId(msg);

            Log.i(TAG, "HandleProcessJsonMsg : Msg is " + msg);
            Log.i(TAG, "HandleProcessJsonMsg : Type is " + msgType);

            // Dispatch on the message type id sent by MSP
            switch (msgType) {
                case 18:
                    processServices(msg);
                    break;
                case 19:
                    serviceStarted(msg);
                    break;
                case 20:
                    serviceStopped(msg);
                    break;
                case 21:
                    mpdUpdated(msg);
                    break;
                case 26:
                    serviceError(msg);
                    break;
                case 25:
                    serviceStalled(msg);
                    break;
                case 23:
                    serviceUpdatesAvailable(msg);
                    break;
                case 28:
                    serviceInitiated(msg);
                    break;
                case 24:
                    broadcastCoverageNotification(msg);
                    break;
                // Signal level updates are forwarded as broadcast signal strength changes.
                case 36:
                    signalLevelNotification(msg);
                    break;
                case 80:
                    streamMethodUpdatedNotification(msg);
                    break;
                case 30:
                    // Success replies are handled in processMsiSuccess, which may close the
                    // connection for the app named in the reply.
                    processMsiSuccess(msg);
                    break;
                case 40:
                case 41:
                    carrierSpecificNotification(msg);
                    break;
            }

            return null;

        }

    }

    /**
     * LTE Android Framework broadcast service relies on message service interface MSP to receive notifications from MBMS service
     * on DASH framework. Since MSP is running as a different process and communications needs to happen with LTE Android Framework broadcast service,
     * sockets are created to enable interprocess communications. LTEBroadcastSocketCallback implements the ISocketCallback which is defined as part
     * of this interprocess communication to handle socket notifications.
     */
    public class LTEBroadcastSocketCallback implements ISocketCallback {
        public LTEBroadcastSocketCallback() {
            Log.d(TAG_SOCKET, "callBackType constructed being Initialized");
        }

        /**
         * Socket Timeout callback
         */
        @Override
        public void timeout() {
            Log.d(TAG_SOCKET, "socket got timed out");
        }


        /**
         * Socket Close callback
         */
        @Override
        public void close_socket() {
            Log.d(TAG_SOCKET, "socket got closed");
        }


        /**
         * Socket Disconnected callback
         */
        @Override
        public void disconnected() {
            Log.d(TAG_SOCKET, "Socket disconnected");
        }


        /**
         * Socket Connected callback
         */
        @Override
        public void connected() {
            Log.d(TAG_SOCKET, "Registering the app with MSP");
            // doSelect() runs once per connection manager. The done flag is set only after
            // doSelect() returns, so an IOException leaves it unset and the next connected()
            // callback tries again.
            if (connectionManager != null && !connectionManager.isDoSelectDone()) {
                try {
                    connectionManager.doSelect();
                    connectionManager.setDoSelectDone(true);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Releases a register() call that is waiting up to 250 ms for this connection before
            // it sends its JSON request.
            synchronized (connectionMonitor){
                connectionMonitorFlag = false;
                connectionMonitor.notifyAll();
            }
        }


        /**
         * Socket Data received callback
         *
         * @param rxMsg
         */
        @Override
        public void receivedData(String rxMsg) {
            Log.d(TAG_SOCKET, "Data has been received : " + rxMsg);
            //Process the message
            processJsonMsg(rxMsg);
        }


        /**
         * Socket Data sent callback
         */
        @Override
        public void datasend() {
            Log.d(TAG_SOCKET, "Data has been send successfully");
        }
    }

    public class LTEStreamingServiceMSPAdaptor {

        public String getVersion() {
            try {
                Log.i(TAG,"StreamingServices: " + "20.10.00");
                // Return the version number
                return "20.10.00";
            } catch (Exception e) {
                Log.i(TAG, "exception in getVersion() : " + e.toString() + " (return empty)");
                e.printStackTrace();
            }

            return "";
        }
        /**
         * MSI will process it and return notification if all requests validated
         *
         * @param registerStreamingApp register broadcast app calls
         * @return operation status
         */
        public int register(RegisterStreamingApp registerStreamingApp) {
            try {
                Log.i(TAG, "register app instance id: " + registerStreamingApp.getAppInstanceId());
                // The first wait is 100 ms. The compound assignment then truncates 100 * 0.5 to
                // 50, and the "> 50" guard holds every later wait at 50 ms. So 600 counted waits
                // take about 100 + 599 * 50 ms, roughly 30 seconds.
                int waitTime = 100;   // Initial sleep time in ms
                long counter = 0;     // Number of times we perform wait
                while (!LTEAppHelper.getInstance().isMSPInitialized()
                    && LTEAppHelper.getInstance().mspInitResult == 0
                    && counter < MAX_REGISTRATION_RETRY_ATTEMPTS) {
                    Log.i(TAG, "register : MSP is not initialized, sleeping for " + waitTime + " ms");
                    // Add to counter if we are not in permissions pending state
                    if (!arePermissionsPending()) {
                        counter++;
                    }
                    // Wait until MSP is initialized
                    try {
                        Thread.sleep(waitTime);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Cut waitTime in half
                    if(waitTime > 50)
                        waitTime *= 0.5;

                    // The license, permission and init-failure checks run only after a sleep
                    // inside the loop. If the loop condition is already false on entry, they are
                    // skipped and the outcome is decided by the check below.
                    if (LTEAppHelper.LICENSE_STATE.LICENSE_STATE_INVALID ==
                            LTEAppHelper.getInstance().getLicenseState()) {
                        return LICENSE_FAILURE;
                    }
                    if (LTEAppHelper.PERMISSION_STATE.PERMISSION_STATE_DENIED ==
                            LTEAppHelper.getInstance().getPermissionState()) {
                        return PERMISSION_FAILURE;
                    }

                    if (LTEAppHelper.getInstance().isLTEBCInitFailed()) {
                        // Returned when LTEBC initialization has failed, separately from the
                        // license and permission failure codes.
                        return LTECommonConstants.LTEBC_ERROR_MSP_INITIALIZATION_FAILED;
                    }
                }

                // Registration goes on only when MSP reports initialized and mspInitResult is
                // non-zero. Leaving the loop by retry exhaustion, or with a zero result, returns
                // FAILURE before any socket is opened.
                if (!(LTEAppHelper.getInstance().isMSPInitialized()
                    && LTEAppHelper.getInstance().mspInitResult != 0)) {
                   Log.i(TAG, "register : MSP is not initialized");
                   return FAILURE;
                }

                if (connectionManager == null) {
                    Log.e(TAG, "register : Unable to get connection manager.");
                    return FAILURE;
                }

                // Setup socket callback
                ISocketCallback sockcb = new LTEBroadcastSocketCallback();
                int portNum = LTEAppHelper.msiPort;

                Log.d(TAG, "register : Trying to connect " + HOST + ":" + portNum + " : " + registerStreamingApp.getAppInstanceId());

                // Reset the flag before connect() so a connected() callback from this attempt,
                // which clears it, is not overwritten afterward.
                synchronized (connectionMonitor){
                    connectionMonitorFlag = true;
                }

                try {
                    //Create socket connection
                    connectionManager.connect(HOST, portNum,
                            registerStreamingApp.getAppInstanceId(),
                            sockcb);
                    Log.d(TAG, "register : Connect to " + HOST + ":" + portNum);
                } catch (IOException e) {
                    Log.e(TAG, "register : Unable to connect.");
                    e.printStackTrace();
                }
                // Waits at most 250 ms, and only when connected() has not yet cleared the flag.
                // Neither a timeout nor a failed connect aborts registration. The request is sent
                // anyway, and any failure shows up as FAILURE from sendJsonRequest.
                synchronized (connectionMonitor) {
                    try {
                        if (connectionMonitorFlag)
                            connectionMonitor.wait(250);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }

                // Get the JSON string
                String jsonStr = registerStreamingApp.toJsonString();
                Log.i(TAG, "register : " + jsonStr);
                //send with the Create appinfo handle
                return sendJsonRequest(registerStreamingApp.getAppInstanceId(), jsonStr);
            } catch (Exception e) {
                Log.i(TAG, "exception in register() : " + e.toString() + " (return FAILURE)");
                e.printStackTrace();
            }

            return FAILURE;
        }


        /**
         * MSI will process it and return notification if all requests validated
         *
         * @param deregisterStreamingApp deregister broadcast app call
         * @return operation status
         */
        public int deregister(DeregisterStreamingApp deregisterStreamingApp) {
            try {
                Log.i(TAG, "deregister app instance id: " + deregisterStreamingApp.getAppInstanceId());
                // While in the E911 state with MSP uninitialized, deregistration reports SUCCESS
                // without sending anything to MSP. Outside that state, an uninitialized MSP gives
                // FAILURE.
                if (!LTEAppHelper.getInstance().isMSPInitialized() && LTEAppHelper.getInstance().e911State == LTEAppHelper.E911State.E911_STATE_IN) {
                    Log.i(TAG, "deregister : E911_STATE_IN State : SUCCESS ");
                    return SUCCESS;
                } else if (!LTEAppHelper.getInstance().isMSPInitialized()) {
                    Log.i(TAG, "deregister : MSP is not initialized");
                    return FAILURE;
                }
                // Get the JSON string
                String jsonStr = deregisterStreamingApp.toJsonString();
                Log.i(TAG, "deregister : " + jsonStr);
                //send based on the app instance id
                return sendJsonRequest(deregisterStreamingApp.getAppInstanceId(), jsonStr);
            } catch (Exception e) {
                Log.i(TAG, "exception in deregister() : " + e.toString() + " (return FAILURE)");
                e.printStackTrace();
            }

            return FAILURE;
        }

        /**
         * This common method for packaging and sending the JSON string to MSP
         *
         * @param appInstanceId   app instance id
         * @param jsonStr         json string
         * @param requestFunction requestFunction
         * @return operation status
         */
        private int processBroadcastServiceRequest(String appInstanceId, String jsonStr, String requestFunction) {
            try {
                Log.i(TAG, "processBroadcastServiceRequest app instance id: " + appInstanceId + ", requestName: " + requestFunction);
                // Shared by setServiceClassFilter, startStreamingService and stopStreamingService.
                // Nothing is written to the socket until MSP is initialized.
                if (!LTEAppHelper.getInstance().isMSPInitialized()) {
                    Log.i(TAG, "processBroadcastServiceRequest : MSP is not initialized");
                    return FAILURE;
                }
                Log.i(TAG, "processBroadcastServiceRequest : " + requestFunction + ":" + jsonStr);
                return sendJsonRequest(appInstanceId, jsonStr);
            } catch (Exception e) {
                Log.i(TAG, "exception in processBroadcastServiceRequest() : " + e.toString() + " (return FAILURE)");
                e.printStackTrace();
            }
            return FAILURE;
        }

        /**
         * This method will set service class filter for a specific broadcast service
         *
         * @param setServiceClassFilter set service class filter
         * @return result code
         */
        public int setServiceClassFilter(SetServiceClassFilter setServiceClassFilter) {
            try {
                Log.i(TAG, "setServiceClassFilter app instance id: " + setServiceClassFilter.getAppInstanceId());
                int result = processBroadcastServiceRequest(setServiceClassFilter.getAppInstanceId(), setServiceClassFilter.toJsonString(),
                        "setServiceClassFilter");
                Log.i(TAG, "setServiceClassFilter : result " + result);
                return result;
            } catch (Exception e) {
                Log.i(TAG, "exception in setServiceClassFilter() : " + e.toString() + " (return FAILURE)");
                e.printStackTrace();
            }
            return FAILURE;
        }

        /**
         * This method will start broadcast service
         *
         * @param startStreamingService start broadcast service
         * @return result code
         */
        public int startStreamingService(StartStreamingService startStreamingService) {
            try {
                Log.i(TAG, "startStreamingService app instance id: " + startStreamingService.getAppInstanceId());
                int result = processBroadcastServiceRequest(startStreamingService.getAppInstanceId(), startStreamingService.toJsonString(),
                        "startStreamingService");
                Log.i(TAG, "startStreamingService : result: " + result);
                return result;
            } catch (Exception e) {
                Log.i(TAG, "exception in startStreamingService() : " + e.toString() + " (return FAILURE)");
                e.printStackTrace();
            }
            return FAILURE;
        }

        /**
         * This method will terminate broadcast service
         *
         * @param stopStreamingService stop broadcast service
         * @return result code
         */
        public int stopStreamingService(StopStreamingService stopStreamingService) {
            try {
                Log.i(TAG, "stopStreamingService app instance id: " + stopStreamingService.getAppInstanceId());
                int result = processBroadcastServiceRequest(stopStreamingService.getAppInstanceId(), stopStreamingService.toJsonString(),
                        "stopStreamingService");
                Log.i(TAG, "stopStreamingService : result: " + result);
                return result;
            } catch (Exception e) {
                Log.i(TAG, "exception in stopStreamingService() : " + e.toString() + " (return FAILURE)");
                e.printStackTrace();
            }
            return FAILURE;
        }


        /*
         * Sends a GetStreamingServices request to MSP
         */
        public int getStreamingServices(GetStreamingServices getStreamingServices) {
            // Stays FAILURE when MSP is not initialized or when building or sending the request
            // throws.
            int result = FAILURE;
            try {
                Log.i(TAG, "getStreamingServices app instance id: " + getStreamingServices.getAppInstanceId());
                if (LTEAppHelper.getInstance().isMSPInitialized()) {
                    String jsonStr = getStreamingServices.toJsonString();
                    Log.i(TAG, "getStreamingServices : " + jsonStr);

                    result = sendJsonRequest(getStreamingServices.getAppInstanceId(), jsonStr);

                    if (result != SUCCESS)
                        Log.e(TAG, "getStreamingServices : Failed to send request to MSP");
                } else {
                    Log.i(TAG, "getStreamingServices : MSP is not initialized");
                }
            } catch (Exception e) {
                Log.i(TAG, "exception in getStreamingServices() : " + e.toString() + " (return null)");
                e.printStackTrace();
            }

            return result;
        }

    }


    private class ShutDownTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.e(TAG, "onPreExecute() shutDownTimer  :" + LTEAppHelper.getInstance().shutDownTimerValue);
            //start shutdown timer
            shutDownTimerTask = new CountDownTimer((long) (LTEAppHelper.getInstance().shutDownTimerValue * CONVERT_TO_MILLI_SECS), 1000) {
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    Log.e(TAG, "ShutDownTask : shut down timer finish ,");
                    serviceStopSelf();
                }
            };
            shutDownTimerTask.start();
            Log.e(TAG, "ShutDownTask : timer is started ");
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            Log.e(TAG, "doInBackground :  shutDownTimer  :" + LTEAppHelper.getInstance().shutDownTimerValue);
            return null;

        }

    }
}
