/*
 * Connects MBMS file-download client apps to the MSP middleware. The inner
 * LTEFileDeliveryServiceMSPAdaptor turns request objects into JSON and sends them through
 * sendJsonRequest. Incoming socket data arrives at LTEFileDeliverySocketCallback.receivedData, and
 * processJsonMsg dispatches each message by its type id to handlers. Those handlers forward to
 * LTEAndroidFrameworkFileDownload or the intent sender, or wake a caller blocked on a
 * SyncApiResultNotifier. A single instance is shared through getInstance, and mbmsAppInfoMap, the
 * same map clientsDB and fileDownloadImpl use, is the lock for every map access here. register
 * opens an app's socket connection; later requests for that app write to it and fall back to JNI
 * when the write fails.
 */
package com.qualcomm.ltebc;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.telephony.mbms.MbmsDownloadSessionCallback;
import android.telephony.mbms.vendor.MbmsDownloadServiceBase;
import android.util.Log;

import com.qualcomm.ltebc.aidl.DeregisterFdApp;
import com.qualcomm.ltebc.aidl.FdServices;
import com.qualcomm.ltebc.aidl.FileDownloadProgress;
import com.qualcomm.ltebc.aidl.GetFileDeliveryServices;
import com.qualcomm.ltebc.aidl.JsonUtils;
import com.qualcomm.ltebc.aidl.RegisterFdApp;
import com.qualcomm.ltebc.aidl.ServiceErrorNotification;
import com.qualcomm.ltebc.aidl.ServiceUpdatesAvailable;
import com.qualcomm.ltebc.aidl.SetServiceClassFilter;
import com.qualcomm.ltebc.aidl.StartCapture;
import com.qualcomm.ltebc.aidl.StopCapture;
import com.qualcomm.ltebc.connection.ConnectionManager;
import com.qualcomm.ltebc.connection.ISocketCallback;
import com.qualcomm.ltebc.json.generator.FileDownloadResultResponseGenerator;
import com.qualcomm.ltebc.json.generator.GetDownloadStatusRequestGenerator;
import com.qualcomm.ltebc.json.generator.ListPendingDownloadsRequestGenerator;
import com.qualcomm.ltebc.json.generator.ReportDownloadProgressRequestGenerator;
import com.qualcomm.ltebc.json.generator.ResetDownloadKnowledgeRequestGenerator;
import com.qualcomm.ltebc.json.generator.SetTempFileRootDirectoryRequestGenerator;
import com.qualcomm.ltebc.json.generator.TempFileResponseJsonGenerator;
import com.qualcomm.ltebc.json.parser.GetDownloadStatusNotificationParser;
import com.qualcomm.ltebc.json.parser.GetDownloadStatusResponseParser;
import com.qualcomm.ltebc.json.parser.ListPendingDownloadsResponseParser;
import com.qualcomm.ltebc.json.parser.ReportDownloadProgressResponseParser;
import com.qualcomm.ltebc.json.parser.ResetDownloadKnowledgeResponseParser;
import com.qualcomm.ltebc.json.parser.SetTempFileRootDirectoryResponseParser;
import com.qualcomm.ltebc.syncapi.SyncApiResultNotifier;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.Properties;

/*
 * File Download Service
 */

public class LTEFileDeliveryServiceHelper {
    /**
     * Log tag for general messages; the socket callback logs under TAG_SOCKET instead.
     */
    private static final String TAG = "LTE-FD Service:";
    /**
     * Status codes returned by the adaptor methods; register can also return FD_LICENSE_FAILURE,
     * FD_PERMISSION_FAILURE or the LTECommonConstants init-failure code instead.
     */
    private static final int FD_SUCCESS = 0;
    private static final int FD_FAILURE = 1;
    /**
     * Returned by register when the license state reads LICENSE_STATE_INVALID while it is waiting
     * for MSP initialization.
     */
    private static final int FD_LICENSE_FAILURE = 65004;
    /**
     * Returned by register when the permission state reads PERMISSION_STATE_DENIED while it is
     * waiting for MSP initialization.
     */
    private static final int FD_PERMISSION_FAILURE = 65002;
    /**
     * Prefix passed to LTEUtils helpers so their log lines can be traced back to this class.
     */
    private static final String CALLER_TAG = "LTE-FD Service: : ";
    /**
     * Upper bound on counted wait iterations in register; iterations spent while permissions are
     * pending do not count toward it.
     */
    private static final long MAX_REGISTRATION_RETRY_ATTEMPTS = 600;

    /**
     * Taken once from LTEAppHelper in the private constructor and never reassigned; when it is
     * null, register fails and sendJsonRequest sends nothing.
     */
    private ConnectionManager connectionManager = null;
    /**
     * Created eagerly when the class loads, so the constructor's LTEAppHelper lookup happens at
     * that point.
     */
    private static LTEFileDeliveryServiceHelper ourInstance = new LTEFileDeliveryServiceHelper();
    /**
     * Stored by serviceStartCommand; serviceStopSelf can only stop the service after this has been
     * set.
     */
    private Intent lteFileDeliveryServiceIntent = null;
    /**
     * Minutes-to-milliseconds factor for the shutdown timer, e.g. a shutDownTimerValue of 5 gives
     * 5 * 60000 = 300000 ms.
     */
    private long CONVERT_TO_MILLI_SECS = 60 * 1000;
    /**
     * Request-sending facade; each instance of the inner class is bound to this singleton's
     * connection and state.
     */
    protected final LTEFileDeliveryServiceMSPAdaptor lteFileDeliveryServiceMSPAdaptor = new LTEFileDeliveryServiceMSPAdaptor();
    /**
     * Set in serviceOnCreate only after the permission check passes.
     */
    private ConfigurationManager configurationManager = null;
    private static final String TAG_SOCKET = "LTE FD Socket";
    /**
     * Lock and flag that register and the socket callback use to hand off the "connected" event;
     * the flag is true while register is still waiting.
     */
    private Object connectionMonitor = new Object();
    private boolean connectionMonitorFlag = true;
    /**
     * Caches only a successful permission check; a failed check is repeated on the next call.
     */
    private boolean permissionCheckSucceeded = false;
    /**
     * Non-null only between ShutDownTask.onPreExecute and cancelShutdownTimer.
     */
    private CountDownTimer shutDownTimerTask = null;
    /**
     * Client registry shared with fileDownloadImpl, which is built from the same object.
     */
    private LTEClientsDB<MbmsDownloadSessionCallback, DownloadStateCallback> clientsDB = new LTEClientsDB<>();
    /**
     * Refers to the map object held by clientsDB, so entries fileDownloadImpl adds or removes show
     * up here; it doubles as the lock for all map access in this class.
     */
    private Map<String, LTEClientsDB.MbmsAppInfo<MbmsDownloadSessionCallback, DownloadStateCallback>> mbmsAppInfoMap = clientsDB.mbmsAppInfoMap;
    private LTEAndroidFrameworkFileDownload fileDownloadImpl = new LTEAndroidFrameworkFileDownload(clientsDB);
    /**
     * MSP host used by register; serviceOnCreate replaces it with the "msi_ip" property or resets
     * it to localhost.
     */
    private static String HOST = "localhost";

    /**
     * check whether the MSI file download obj map is empty
     */
    public boolean isMbmsAppInfoMapEmpty() {
        // Locks the shared map so that fileDownloadImpl cannot change it in the middle of the
        // check.
        synchronized(mbmsAppInfoMap) {
            return mbmsAppInfoMap.isEmpty();
        }
    }

    /**
     * Checks whether all permissions requested in the manifest were granted
     */
    public boolean permissionsGranted() {
        /**
         * Check this variable to avoid multiple checks and just a bit of bookkeeping.
         */
        if (permissionCheckSucceeded){
            return true;
        }
        // Only reached until a check succeeds; a null or empty denied list counts as all
        // permissions granted.
        ArrayList<String> deniedPermissions = LTEBCFactory.getInstance().getCarrierInstance().getManifestDeniedPermissionsList();
        /**
         * Return the status of the permissions check and record it.
         */
        permissionCheckSucceeded =  ((deniedPermissions == null) || (deniedPermissions.size() == 0));
        return permissionCheckSucceeded;
    }

    /**
     * Lifecycle entry point: it initializes fileDownloadImpl before anything else, so the download
     * implementation exists even when the steps below return early.
     */
    public void serviceOnCreate() {
        fileDownloadImpl.init();

        LTEAppHelper appHelper = LTEAppHelper.getInstance();
        // With no LTEAppHelper, no keep-alive lock is taken and the configuration is not read.
        if (null == appHelper)
            return;

        // Takes a keep-alive lock that serviceOnDestroy releases with shutdownLockOff; the
        // returned count is only logged.
        int keepAliveCount = appHelper.shutdownLockOn();
        Log.i(TAG, "LTEFileDeliveryServiceHelper created : keepAliveCount = " + keepAliveCount);

        if (!permissionsGranted()) {
            Log.i(TAG,"serviceOnCreate() some of the permissions were not granted stopSelf()");
            // Stops the service only if serviceStartCommand has already stored an intent;
            // otherwise serviceStopSelf just logs.
            serviceStopSelf();
            return;
        }

        this.configurationManager = appHelper.getConfigurationManager();
        Properties properties = this.configurationManager.getProperties();
        // A missing "msi_ip" property makes the host localhost, even if an earlier call had set
        // another value in the static field.
        if (properties.getProperty("msi_ip") != null) {
            HOST = properties.getProperty("msi_ip");
        } else {
            HOST = "localhost";
        }
    }

    /**
     * Tears down in reverse: deinitializes fileDownloadImpl, clears every registered app under the
     * map lock, then releases the keep-alive lock taken in serviceOnCreate.
     */
    public void serviceOnDestroy() {
        fileDownloadImpl.deinit();
        synchronized(mbmsAppInfoMap) {
            mbmsAppInfoMap.clear();
        }
        LTEAppHelper.getInstance().shutdownLockOff();
    }

    /**
     * Close the MSP connection of every registered app
     */
    public void closeMSPConnection () {

        // Holds the map lock for the whole loop, so no app can register or be removed while its
        // connection is being closed.
        synchronized(mbmsAppInfoMap) {

            // create a local clone of the map entry set so we can remove
            // elements of the map while we are looping through it
            String[] appInfoKeys = mbmsAppInfoMap.keySet().toArray(
                    new String[0]);

            // Each close is wrapped in its own try, so an exception for one app does not stop the
            // remaining apps from being closed.
            for (String identifier : appInfoKeys) {
                if (null == identifier)
                    continue;
                Log.i(TAG,"closeMSPConnection : Closing connection for identifier == " + identifier);

                try {
                    closeConnectionAndCleanupAppData(identifier);
                } catch (Exception e) {
                    Log.i(TAG,"closeMSPConnection : Caught an Exception : " + e.getMessage());
                }
            }
        }

    }

    /**
     * We close the connection to the MSP upon applications dying callbacks
     */
    public void onAppDied(String identifier) {

        // Called when a client app process dies; it closes that app's MSP connection and drops its
        // entry, the same cleanup closeMSPConnection does for all apps.
        Log.i(TAG,"onAppDied() called for File Download Session for AppId : " + identifier);

        synchronized(mbmsAppInfoMap) {
            // A null identifier is ignored, because there is no entry to close for it.
            if (null != identifier) {
                try {
                    closeConnectionAndCleanupAppData(identifier);
                } catch (Exception e) {
                    Log.i(TAG,"Exception in onAppDied() call for File Download Session : " + e.getMessage());
                }
            }
        }
    }

    /**
     * True while the init state machine is still waiting on the user's permission choice; register
     * uses it to decide whether a wait iteration counts.
     */
    private boolean arePermissionsPending() {
        return LTEBCInitManager.getLTEBCInitInterface().getState() == LTEBCInitInterface.LTEBC_STATE_ENUM.LTEBC_PERMISSIONS_PENDING;
    }

    /**
     * Callers hold the mbmsAppInfoMap lock. The socket is closed before the app entry is removed,
     * and either step is skipped or suppressed on failure so that cleanup always reaches the end.
     */
    private void closeConnectionAndCleanupAppData(String identifier) {

        // close the connection to the MSI
        if (null != connectionManager)
            connectionManager.close(identifier);

        // remove the identifier app data from the file download implementation
        try {
            fileDownloadImpl.removeAppInfoEntry(identifier, null);
        } catch (Exception e) {
            // Suppress the exception thrown in the removeAppInfoEntry()
            Log.d(TAG,"closeConnectionAndCleanupAppData : Suppressed an exception:  " + e.getMessage());
        }
    }

    /**
     * Reverse lookup from a client callback to its app identifier, delegated to LTEUtils over the
     * shared map.
     */
    private String getIdentifier(MbmsDownloadSessionCallback cb) {
        return LTEUtils.getIdentifier(mbmsAppInfoMap, CALLER_TAG, cb);
    }

    /**
     * Returns the eagerly created singleton.
     */
    public static LTEFileDeliveryServiceHelper getInstance() {
        return ourInstance;
    }

    /** return fdServiceHandle
     *
     * Usage:
     * LTEFileDeliveryServiceHelper.getInstance().getFdServiceHandle()
     */
    public int getFdServiceHandle(String appInstanceId, String serviceId,
            LTEClientsDB.MbmsAppInfo<MbmsDownloadSessionCallback, DownloadStateCallback> appInfo) {
        // Takes the map lock so the handle lookup sees a consistent map while LTEUtils searches
        // it.
        synchronized(mbmsAppInfoMap) {
            return LTEUtils.getServiceHandle(CALLER_TAG, appInstanceId, serviceId, appInfo, mbmsAppInfoMap);
        }
    }

    /** return fdServiceId
     *
     * Usage:
     * LTEFileDeliveryServiceHelper.getInstance().getFdServiceId()
     */
    public String getFdServiceId(String appInstanceId, Integer serviceHandle,
            LTEClientsDB.MbmsAppInfo<MbmsDownloadSessionCallback, DownloadStateCallback> appInfo) {
        // Inverse of getFdServiceHandle: it maps a handle back to its service id under the same
        // lock.
        synchronized(mbmsAppInfoMap) {
            return LTEUtils.getServiceId(CALLER_TAG, appInstanceId, serviceHandle, appInfo, mbmsAppInfoMap);
        }
    }

    public MbmsDownloadServiceBase getFileDownloadService() {
        // Exposes the framework-facing service object held by fileDownloadImpl.
        return fileDownloadImpl.mbmsDownloadServiceImpl;
    }

    /*
     * Remembers the intent the service was started with so it can be stopped later.
     * */
    public void serviceStartCommand(Intent intent, int flags, int startId) {
        // Only stores the intent; a later intent replaces the earlier one, and it is used only by
        // serviceStopSelf.
        lteFileDeliveryServiceIntent = intent;
        return;
    }

    public void initShutdowntimer() {
        // A nonzero timer value starts ShutDownTask; a value of 0 means stop at once rather than
        // wait.
        if (LTEAppHelper.getInstance().shutDownTimerValue != 0) {
            ShutDownTask shutDownTask = new ShutDownTask();
            shutDownTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            Log.e(TAG, "sKeepAlive is 0 and shut down timer task starts ");
        } else {
            Log.e(TAG, "stopself() ");
            serviceStopSelf();
        }
    }

    /*
     * Stops the service once the shutdown timer expires.
     * */
    private class ShutDownTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.e(TAG, "onPreExecute() shutDownTimer  :" + LTEAppHelper.getInstance().shutDownTimerValue);
            // The duration is shutDownTimerValue minutes converted to ms, with a 1 s tick that
            // does nothing; the timer is created here, before the background step, and stored in
            // shutDownTimerTask so cancelShutdownTimer can stop it.
            shutDownTimerTask = new CountDownTimer((long) (LTEAppHelper.getInstance().shutDownTimerValue * CONVERT_TO_MILLI_SECS), 1000) {
                @Override
                public void onTick(long millisUntilFinished) {}

                @Override
                public void onFinish() {
                    Log.e(TAG, "ShutDownTask : shut down timer finish ,");
                    // When the countdown finishes without being cancelled, the service is stopped
                    // through the stored intent.
                    serviceStopSelf();
                }
            };
            shutDownTimerTask.start();
            Log.e(TAG, "ShutDownTask : timer is started ");
        }
        @Override
        protected Void doInBackground(Void... voids) {
            // The background step only logs; the countdown itself is driven by the CountDownTimer
            // started in onPreExecute.
            Log.e(TAG, "doInBackground() shutDownTimer  :" + LTEAppHelper.getInstance().shutDownTimerValue);
            return null;
        }
    }

    /**
     * Stops the service through the application context using the intent from serviceStartCommand;
     * it does nothing when no intent has been stored.
     */
    private void serviceStopSelf() {
        Log.d(TAG, "In serviceStopSelf for FD");
        try {
            if (lteFileDeliveryServiceIntent != null) {
                Log.d(TAG, "Calling stopService for FD");
                LTEApplication.getInstance().getApplicationContext().stopService(lteFileDeliveryServiceIntent);
            }
        } catch (SecurityException e) {
            Log.e(TAG, "SecurityException e = " +e.toString());
        }
    }

    public void cancelShutdownTimer() {
        // Nulls the field after cancelling, so a second call finds null and only logs.
        if (shutDownTimerTask != null) {
            Log.i(TAG, "shutDownTimerTask is cancelled");
            shutDownTimerTask.cancel();
            shutDownTimerTask = null;
        } else {
            Log.i(TAG, "shutDownTimerTask is null");
        }
    }

    /**
     * Request-side facade: each method logs, serializes its request object to JSON and sends it.
     * Every method except getVersion, register and deregister goes through
     * processFileDeliveryServiceRequest, so all of them share its MSP-initialized check.
     */
    public class LTEFileDeliveryServiceMSPAdaptor {

        public String getVersion() {
            try {
                // Returns a fixed literal version string.
                String version = "20.10.00";
                Log.i(TAG, "FDServices: " + version);
                return version;
            } catch (Exception e) {
                Log.i(TAG, "exception in getVersion() : " + e.toString() + " (return empty)");
                e.printStackTrace();
                return "";
            }
        }

        /**
         * Registration waits for MSP initialization, checking license, permission and init failure
         * on each pass. It then opens the app's socket, waits up to 250 ms for the connected
         * callback, and sends the registration JSON whether or not that callback arrived.
         */
        public int register(RegisterFdApp registerFdApp) {
            try {
                Log.i(TAG, "register app instance id: " + registerFdApp.getAppInstanceId());
                int cntr = 0;
                int sleepInterval = 100;
                // Waits only while the MSP is uninitialized, mspInitResult is 0 and the counted
                // attempts are under 600.
                while (LTEAppHelper.getInstance().isMSPInitialized() == false && LTEAppHelper.getInstance().mspInitResult == 0 && cntr < MAX_REGISTRATION_RETRY_ATTEMPTS) {
                    Log.i(TAG, "register : MSP is not initialized, sleeping for " + sleepInterval + " ms");
                    // Pending-permission iterations add 0, so the loop can run without limit until
                    // the user decides.
                    cntr += (!arePermissionsPending() ? 1 : 0);  // retry attempts are not consumed while permissions are pending, so we keep retrying until the user makes a choice.

                    try {
                        Thread.sleep(sleepInterval);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    /**
                     * Start as 100 and keep decreasing to check frequently.
                     */
                    if ( 50 < sleepInterval ) {
                        // The int compound assignment truncates the result: 100 becomes 50, then
                        // 50 is no longer greater than 50, so the waits are 100 ms once and 50 ms
                        // after that. 600 counted attempts therefore take about 100 + 599 * 50 =
                        // 30050 ms.
                        sleepInterval *= 0.5;
                    }
                    // These three checks run after every sleep, so a license, permission or init
                    // failure ends the wait early with its own code.
                    if (LTEAppHelper.LICENSE_STATE.LICENSE_STATE_INVALID == LTEAppHelper.getInstance().getLicenseState()) {
                      return FD_LICENSE_FAILURE;
                    }
                    if (LTEAppHelper.PERMISSION_STATE.PERMISSION_STATE_DENIED == LTEAppHelper.getInstance().getPermissionState()) {
                        return FD_PERMISSION_FAILURE;
                    }
                    if(LTEAppHelper.getInstance().isLTEBCInitFailed()) {
                        return LTECommonConstants.LTEBC_ERROR_MSP_INITIALIZATION_FAILED;
                    }
                }
                // Goes on only when the MSP reports initialized and mspInitResult is nonzero; any
                // other outcome of the wait returns the generic FD_FAILURE.
                if (!(LTEAppHelper.getInstance().isMSPInitialized() && LTEAppHelper.getInstance().mspInitResult != 0)) {
                    Log.i(TAG, "register : MSP is not initialized");
                    // If MSP registration failure is due to any reason apart from license or permission related, return generic failure.
                    return FD_FAILURE;
                }

                if (connectionManager == null) {
                    Log.e(TAG, "Unable to get connection manager.");
                    return FD_FAILURE;
                }

                LTEFileDeliverySocketCallback socketCallback = new LTEFileDeliverySocketCallback();
                int port = LTEAppHelper.msiPort;
                Log.d(TAG, "register : Trying to connect " + LTEFileDeliveryServiceHelper.HOST  + ":" + port + " : " + registerFdApp.getAppInstanceId());
                try {
                    // The flag is raised before connect, so a connected callback that fires during
                    // connect clears it, and the wait below is then skipped instead of missing the
                    // notify.
                    synchronized (connectionMonitor) {
                        connectionMonitorFlag = true;
                    }
                    // An IOException here is only logged; the registration JSON is still sent
                    // below, and sendJsonRequest falls back to JNI if the socket write fails.
                    connectionManager.connect(LTEFileDeliveryServiceHelper.HOST , port, registerFdApp.getAppInstanceId(), socketCallback);
                    Log.d(TAG, "register : Connect to " + LTEFileDeliveryServiceHelper.HOST  + ":" + port);
                } catch (IOException e) {
                    Log.e(TAG, "register : Unable to connect.");
                    e.printStackTrace();
                }
                /**
                 * Wait briefly for the socket callback to report the connection.
                 */
                synchronized(connectionMonitor) {
                    try {
                        // Waits at most 250 ms, and only if connected() has not already cleared
                        // the flag; a timeout just lets registration continue.
                        if(connectionMonitorFlag == true) {
                            connectionMonitor.wait(250);
                        }
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                }

                String jsonString = registerFdApp.toJsonString();
                Log.i(TAG, "register : " +  jsonString);
                // The result is sendJsonRequest's status, which is FD_SUCCESS unless something
                // above throws.
                return sendJsonRequest(registerFdApp.getAppInstanceId(), jsonString);
            } catch (Exception e) {
                Log.i(TAG, "exception in register() : " + e.toString() + " (return FD_FAILURE)");
                e.printStackTrace();
                return FD_FAILURE;
            }
        }

        public int deregister(DeregisterFdApp deregisterFdApp) {
            try {
                Log.i(TAG, "deregister app instance id: " + deregisterFdApp.getAppInstanceId());
                // When the MSP is not initialized, deregistration reports success during an E911
                // session without sending anything, and fails otherwise.
                if (LTEAppHelper.getInstance().isMSPInitialized() == false) {
                    if(LTEAppHelper.getInstance().e911State == LTEAppHelper.E911State.E911_STATE_IN) {
                        Log.i(TAG, "deregister : E911_STATE_IN State : SUCCESS ");
                        return FD_SUCCESS;
                    }
                    // Re-reads the MSP state, which may have changed since the outer check; only a
                    // still-uninitialized MSP returns FD_FAILURE.
                    if(LTEAppHelper.getInstance().isMSPInitialized() == false ) {
                        Log.e(TAG, "deregister : MSP is not initialized");
                        return FD_FAILURE;
                    }
                }
                String jsonString = deregisterFdApp.toJsonString();
                Log.i(TAG, "deregister: " +  jsonString);
                // A successful deregister reply later reaches processMsiSuccess, which closes this
                // app's socket.
                return sendJsonRequest(deregisterFdApp.getAppInstanceId() , jsonString);
            } catch (Exception e) {
                Log.i(TAG, "exception in deregister() : " + e.toString() + " (return FD_FAILURE)");
                e.printStackTrace();
                return FD_FAILURE;
            }
        }

        /**
         * Shared send path for the non-registration requests: it refuses with FD_FAILURE while the
         * MSP is uninitialized, otherwise returns sendJsonRequest's status. requestName is used
         * only in the logs.
         */
        private int processFileDeliveryServiceRequest(String appInstanceId, String jsonRequest, String requestName) {
            try {
                Log.i(TAG, "processFileDeliveryServiceRequest: app instance id: " + appInstanceId
                        + ", requestName: " + requestName);
                if (LTEAppHelper.getInstance().isMSPInitialized() == false) {
                    Log.i(TAG, "processFileDeliveryServiceRequest : MSP is not initialized");
                    return FD_FAILURE;
                }
                Log.i(TAG, "processFileDeliveryServiceRequest: " + requestName + ":" + jsonRequest);
                return sendJsonRequest(appInstanceId, jsonRequest);
            } catch (Exception e) {
                Log.i(TAG, "exception in processFileDeliveryServiceRequest() : " + e.toString() + " (return FD_FAILURE)");
                e.printStackTrace();
                return FD_FAILURE;
            }
        }

        public int setServiceClassFilter(SetServiceClassFilter setServiceClassFilter) {
            try {
                Log.i(TAG, "setServiceClassFilter app instance id: " + setServiceClassFilter.getAppInstanceId());
                String jsonString = setServiceClassFilter.toJsonString();
                // The returned status only says whether the request was sent; any reply comes back
                // asynchronously through processJsonMsg.
                int res = processFileDeliveryServiceRequest(setServiceClassFilter.getAppInstanceId(), jsonString, "setServiceClassFilter");
                Log.i(TAG, "setServiceClassFilter : result: " +  res);
                return res;
            } catch (Exception e) {
                Log.i(TAG, "exception in setServiceClassFilter() : " + e.toString() + " (return FD_FAILURE)");
                e.printStackTrace();
                return FD_FAILURE;
            }
        }

        public int startCapture(StartCapture startCapture) {
            try {
                Log.i(TAG, "startCapture: app instance id: " + startCapture.getAppInstanceId());
                String jsonString = startCapture.toJsonString();
                int res = processFileDeliveryServiceRequest(startCapture.getAppInstanceId(), jsonString, "startCapture");
                Log.i(TAG, "startCapture : result: " +  res);
                return res;
            } catch (Exception e) {
                Log.i(TAG, "exception in startCapture() : " + e.toString() + " (return FD_FAILURE)");
                e.printStackTrace();
                return FD_FAILURE;
            }
        }

        public int stopCapture(StopCapture stopCapture) {
            try {
                Log.i(TAG, "stopCapture: app instance id: " + stopCapture.getAppInstanceId());
                String jsonString = stopCapture.toJsonString();
                int res = processFileDeliveryServiceRequest(stopCapture.getAppInstanceId(), jsonString, "stopCapture");
                Log.i(TAG, "stopCapture: result: " +  res);
                return res;
            } catch (Exception e) {
                Log.i(TAG, "exception in stopCapture() : " + e.toString() + " (return FD_FAILURE)");
                e.printStackTrace();
                return FD_FAILURE;
            }
        }

        public int getFileDeliveryServices(GetFileDeliveryServices getFileDeliveryServices) {
            try {
                Log.i(TAG, "getFileDeliveryServices: app instance id: " + getFileDeliveryServices.getAppInstanceId());
                String jsonString = getFileDeliveryServices.toJsonString();
                int res = processFileDeliveryServiceRequest(getFileDeliveryServices.getAppInstanceId(), jsonString, "getFileDeliveryServices");
                Log.i(TAG, "getFileDeliveryServices : result: " + res);
                return res;
            } catch (Exception e) {
                // The log text says null, but the method returns FD_FAILURE like the other catch
                // blocks.
                Log.i(TAG, "exception in getFileDeliveryServices() : " + e.toString() + " (return null)");
                e.printStackTrace();
                return FD_FAILURE;
            }
        }

        /**
         * The result of this and the following void request methods is only logged; their replies
         * arrive later through processJsonMsg.
         */
        public void tempFileResponse(TempFileResponseJsonGenerator tempFileResponseJson) {
            try {
                Log.i(TAG, "tempFileResponse app instance id: " + tempFileResponseJson.getAppInstanceId());
                int res = processFileDeliveryServiceRequest(tempFileResponseJson.getAppInstanceId(),
                                                            tempFileResponseJson.getJsonString(),
                                                            "tempFileResponse");
                Log.i(TAG, "tempFileResponse : result: " + res);
            } catch (Exception e) {
                Log.i(TAG, "exception in tempFileResponse() : " + e.toString() );
                e.printStackTrace();
            }
        }

        public void setTempFileRootDirectory(SetTempFileRootDirectoryRequestGenerator setTempFileRootDirectoryRequestGenerator) {
            try {
                Log.i(TAG, "setTempFileRootDirectory app instance id: " + setTempFileRootDirectoryRequestGenerator.getAppInstanceId());
                int res = processFileDeliveryServiceRequest(setTempFileRootDirectoryRequestGenerator.getAppInstanceId(),
                                                            setTempFileRootDirectoryRequestGenerator.getJsonString(),
                                                            "setTempFileRootDirectory");
                Log.i(TAG, "setTempFileRootDirectory : result: " + res);
            } catch (Exception e) {
                Log.i(TAG, "exception in setTempFileRootDirectory() : " + e.toString() );
                e.printStackTrace();
            }
        }

        /**
         * The reply is matched in getDownloadStatusResponse by app instance id, service handle,
         * source URI and file URI, and it wakes the caller blocked on the matching
         * SyncApiResultNotifier.
         */
        public void getDownloadStatus(GetDownloadStatusRequestGenerator getDownloadStatus) {
            try {
                Log.i(TAG, "getDownloadStatus app instance id: " + getDownloadStatus.getAppInstanceId());
                int res = processFileDeliveryServiceRequest(getDownloadStatus.getAppInstanceId(),
                                                            getDownloadStatus.getJsonString(),
                                                            "getDownloadStatus");
                Log.i(TAG, "getDownloadStatus : result: " + res);
            } catch (Exception e) {
                Log.i(TAG, "exception in getDownloadStatus() : " + e.toString() );
                e.printStackTrace();
            }
        }

        /**
         * The reply is routed by processJsonMsg to resetDownloadKnowledgeResponse, which wakes the
         * caller registered under the same app id, service handle and source URI.
         */
        public void resetDownloadKnowledge(ResetDownloadKnowledgeRequestGenerator resetDownloadKnowledgeRequestGenerator) {
            try {
                Log.i(TAG, "resetDownloadKnowledge app instance id: " + resetDownloadKnowledgeRequestGenerator.getAppInstanceId());
                int res = processFileDeliveryServiceRequest(resetDownloadKnowledgeRequestGenerator.getAppInstanceId(),
                                                            resetDownloadKnowledgeRequestGenerator.getJsonString(),
                                                            "resetDownloadKnowledge");
                Log.i(TAG, "resetDownloadKnowledge : result: " + res);
            } catch (Exception e) {
                Log.i(TAG, "exception in resetDownloadKnowledge() : " + e.toString() );
                e.printStackTrace();
            }
        }

        /**
         * The reply is routed to reportDownloadProgressResponse and matched by app id, service
         * handle and source URI.
         */
        public void reportDownloadProgressRequest(ReportDownloadProgressRequestGenerator reportDownloadProgressRequestGenerator) {
            try {
                Log.i(TAG, "reportDownloadProgressRequest app instance id: " + reportDownloadProgressRequestGenerator.getAppInstanceId());
                int res = processFileDeliveryServiceRequest(reportDownloadProgressRequestGenerator.getAppInstanceId(),
                                                            reportDownloadProgressRequestGenerator.getJsonString(),
                                                            "reportDownloadProgressRequest");
                Log.i(TAG, "reportDownloadProgressRequest : result: " + res);
            } catch (Exception e) {
                Log.i(TAG, "exception in reportDownloadProgressRequest : " + e.toString() );
                e.printStackTrace();
            }
        }

        /**
         * The reply is routed to listPendingDownloadsResponse and matched by app instance id
         * alone.
         */
        public void listPendingDownloads(ListPendingDownloadsRequestGenerator listPendingDownloadsRequestGenerator) {
            try {
                Log.i(TAG, "listPendingDownloads app instance id: " + listPendingDownloadsRequestGenerator.getAppInstanceId());
                int res = processFileDeliveryServiceRequest(listPendingDownloadsRequestGenerator.getAppInstanceId(),
                                                            listPendingDownloadsRequestGenerator.getJsonString(),
                                                            "listPendingDownloads");
                Log.i(TAG, "listPendingDownloads : result: " + res);
            } catch (Exception e) {
                Log.i(TAG, "exception in listPendingDownloads() : " + e.toString() );
                e.printStackTrace();
            }
        }

        public void fileDownloadResultResponse(FileDownloadResultResponseGenerator fileDownloadResultResponseGenerator) {
            try {
                Log.i(TAG, "fileDownloadResultResponse app instance id: " + fileDownloadResultResponseGenerator.getAppInstanceId());
                int res = processFileDeliveryServiceRequest(fileDownloadResultResponseGenerator.getAppInstanceId(),
                                                            fileDownloadResultResponseGenerator.getJsonString(),
                                                            "fileDownloadResultResponse");
                Log.i(TAG, "fileDownloadResultResponse : result: " + res);
            } catch (Exception e) {
                Log.i(TAG, "exception in fileDownloadResultResponse() : " + e.toString() );
                e.printStackTrace();
            }
        }

    }

    /**
     * Receives ConnectionManager socket events; only connected and receivedData act, and the other
     * events just log.
     */
    public class LTEFileDeliverySocketCallback implements ISocketCallback {
        public LTEFileDeliverySocketCallback() {
            Log.d(TAG_SOCKET, "callBackType constructed being Initialized");
        }

        public void timeout() {
            Log.d(TAG_SOCKET, "socket got timed out");
        }

        public void close_socket() {
            Log.d(TAG_SOCKET, "socket got closed");
        }

        public void disconnected() {
            Log.d(TAG_SOCKET, "Socket disconnected");
        }

        public void connected() {
            Log.d(TAG_SOCKET, "Registering the app with MSP");
            // doSelect runs at most once per ConnectionManager, because the done flag is checked
            // and then set. If doSelect throws, the flag stays false and the next connected event
            // tries again.
            if ( connectionManager != null  && !connectionManager.isDoSelectDone() ) {
                try {
                    connectionManager.doSelect();
                    connectionManager.setDoSelectDone(true);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Clears the flag and wakes register's bounded wait; if register has not started
            // waiting yet, the cleared flag makes it skip the wait.
            synchronized(connectionMonitor) {
                connectionMonitorFlag = false;
                connectionMonitor.notifyAll();
            }
        }

        public void receivedData(String str) {
            Log.d(TAG_SOCKET, "LTEFileDeliverySocketCallback, Data has been received : " + str);
            // Hands the raw JSON to processJsonMsg, which parses it on a pool thread rather than
            // the socket thread.
            processJsonMsg(str);
        }

        public void datasend() {
            Log.d(TAG_SOCKET, "Data has been send successfully");
        }
    }

    private void fileAvailable(String msg) {
        Log.i(TAG, "fileAvailable()");
        // Forwards the raw message to the intent sender, which notifies the framework of an
        // available file.
        LTEAndroidFrameworkIntentSender.getInstance().fileAvailable(msg);
    }

    private void fileDownloadFailure(String msg) {
        Log.i(TAG, "fileDownloadFailure()");
        LTEAndroidFrameworkIntentSender.getInstance().fileDownloadFailure(msg);
    }

    private void insufficientStorage(String msg) {
        // These handlers only log that the feature is unavailable; the message content is ignored.
        LTEUtils.printlogFeatureNotAvailable(CALLER_TAG + "insufficientStorage()");
    }

    private void inaccessibleLocation(String msg) {
        LTEUtils.printlogFeatureNotAvailable(CALLER_TAG + "inaccessibleLocation()");
    }

    private void fileDownloadState(String msg) {
        LTEUtils.printlogFeatureNotAvailable(CALLER_TAG + "fileDownloadState()");
    }

    private void setTempFileRootResponse(String jsonString) {
        Log.i(TAG, "LTEFileDeliveryServiceHelper::setTempFileRootResponse()");
        SetTempFileRootDirectoryResponseParser setTempFileRootParser = new SetTempFileRootDirectoryResponseParser();
        setTempFileRootParser.setJsonString(jsonString);
        // Parses the reply, then looks up the caller blocked on this app's set-temp-root request
        // and passes it the parsed result.
        SyncApiResultNotifier cb = fileDownloadImpl.getSyncApiCallDBManager().getSetTempFileRootDirectoryCb(setTempFileRootParser.getAppInstanceId());
        notifySyncThread(setTempFileRootParser, cb);
    }

    private void listPendingDownloadsResponse(String jsonString) {
        Log.i(TAG, "LTEFileDeliveryServiceHelper::listPendingDownloadsResponse()");
        ListPendingDownloadsResponseParser listPendingDownloadsResponseParser = new ListPendingDownloadsResponseParser();
        listPendingDownloadsResponseParser.setJsonString(jsonString);
        SyncApiResultNotifier cb = fileDownloadImpl.getSyncApiCallDBManager().getListPendingDownloadsCb(listPendingDownloadsResponseParser.getAppInstanceId());
        notifySyncThread(listPendingDownloadsResponseParser, cb);
    }

    /**
     * Wakes the blocked synchronous caller with the parsed reply; with no matching callback,
     * nothing is woken and only an error is logged.
     */
    private void notifySyncThread(Object jsonParser, SyncApiResultNotifier cb) {
        if (cb != null) {
            cb.setResultAndNotify(jsonParser);
        } else {
            Log.e(TAG, "Callback is NULL, SYNC API ERROR)");
            /**
             * We should report an error back to the caller. We can also broadcast to any pending
             * requests that we are getting shut down.
             */
        }
    }

    private void getDownloadStatusResponse(String jsonString) {
        Log.i(TAG, "LTEFileDeliveryServiceHelper::getDownloadStatusResponse()");
        GetDownloadStatusResponseParser getDownloadStatusResponseParser = new GetDownloadStatusResponseParser();
        getDownloadStatusResponseParser.setJsonString(jsonString);
        // Matching needs all four keys from the reply, so a reply whose keys differ from the
        // request's finds no callback.
        SyncApiResultNotifier cb = fileDownloadImpl.getSyncApiCallDBManager().getGetDownloadStatusCb(getDownloadStatusResponseParser.getAppInstanceId(),
                                                                            getDownloadStatusResponseParser.getServiceHandle(),
                                                                            getDownloadStatusResponseParser.getSourceUri(),
                                                                            getDownloadStatusResponseParser.getFileUri());
        notifySyncThread(getDownloadStatusResponseParser, cb);
    }

    private void getDownloadStatusNotification(String jsonString) {
        Log.i(TAG, "LTEFileDeliveryServiceHelper::getDownloadStatusNotification()");
        GetDownloadStatusNotificationParser getDownloadStatusNotificationParser = new GetDownloadStatusNotificationParser();
        getDownloadStatusNotificationParser.setJsonString(jsonString);
        // Unlike the response handlers, this notification is not matched to a waiting caller;
        // fileDownloadImpl handles it directly.
        fileDownloadImpl.getDownloadStatusNotification(getDownloadStatusNotificationParser);
    }

    private void resetDownloadKnowledgeResponse(String jsonString) {
        Log.i(TAG, "LTEFileDeliveryServiceHelper::resetDownloadKnowledgeResponse()");
        ResetDownloadKnowledgeResponseParser resetDownloadKnowledgeResponseParser = new ResetDownloadKnowledgeResponseParser();
        resetDownloadKnowledgeResponseParser.setJsonString(jsonString);
        // Matched by app id, service handle and source URI; there is no file URI key here, unlike
        // getDownloadStatusResponse.
        SyncApiResultNotifier cb = fileDownloadImpl.getSyncApiCallDBManager().getResetDownloadKnowledgeCb(resetDownloadKnowledgeResponseParser.getAppInstanceId(),
                                                                            resetDownloadKnowledgeResponseParser.getServiceHandle(),
                                                                            resetDownloadKnowledgeResponseParser.getSourceUri());
        notifySyncThread(resetDownloadKnowledgeResponseParser, cb);
    }

    private void reportDownloadProgressResponse(String jsonString) {
        Log.i(TAG, "LTEFileDeliveryServiceHelper::reportDownloadProgressResponse()");
        ReportDownloadProgressResponseParser reportDownloadProgressResponseParser = new ReportDownloadProgressResponseParser();
        reportDownloadProgressResponseParser.setJsonString(jsonString);
        SyncApiResultNotifier cb = fileDownloadImpl.getSyncApiCallDBManager().getReportDownloadProgressRequestCb(reportDownloadProgressResponseParser.getAppInstanceId(),
                                                                            reportDownloadProgressResponseParser.getServiceHandle(),
                                                                            reportDownloadProgressResponseParser.getSourceUri());
        notifySyncThread(reportDownloadProgressResponseParser, cb);
    }

    private void fileDownloadStateUpdatesAvailable(String msg) {
        LTEUtils.printlogFeatureNotAvailable(CALLER_TAG + "fileDownloadStateUpdatesAvailable()");
    }

    private void fileDownloadProgress(String jsonString) {
        Log.i(TAG, "fileDownloadProgress()");
        FileDownloadProgress fileDownloadProgress = new FileDownloadProgress();
        fileDownloadProgress.setJsonString(jsonString);
        // Parses the progress message and passes it to fileDownloadImpl, which reports it to the
        // apps.
        fileDownloadImpl.fileDownloadProgress(fileDownloadProgress);
    }

    private void fileDownloadProgressSuspended(String msg) {
        LTEUtils.printlogFeatureNotAvailable(CALLER_TAG + "fileDownloadProgressSuspended()");
    }

    private void broadcastCoverageNotification(String msg) {
        LTEUtils.printlogFeatureNotAvailable(CALLER_TAG + "broadcastCoverageNotification()");
    }

    private void serviceUpdatesAvailable(String jsonString) {
        Log.i(TAG, "serviceUpdatesAvailable()");
        ServiceUpdatesAvailable serviceUpdatesAvailable = new ServiceUpdatesAvailable();
        serviceUpdatesAvailable.setJsonString(jsonString);
        // Parsed service updates are passed to fileDownloadImpl.
        fileDownloadImpl.serviceUpdatesAvailable(serviceUpdatesAvailable);
    }

    private void serviceError(String jsonString) {
        ServiceErrorNotification serviceErrorNotification = new ServiceErrorNotification();
        serviceErrorNotification.setJsonString(jsonString);
        Log.i(TAG, " serviceError " +serviceErrorNotification.getErrorId());
        // MSP-reported errors go through the same fileDownloadImpl.serviceError path that
        // sendLTEBCErrorNotification uses for locally raised errors.
        fileDownloadImpl.serviceError(serviceErrorNotification);
    }

    /**
     * Only a success reply to request type 4 acts: it closes the socket of the app named in the
     * message. Other request types are logged and ignored.
     */
    public void processMsiSuccess(String jsonString) {
        int requestTypeId = JsonUtils.GetRequestTypeIdOfSuccessMsg(jsonString);
        Log.i(TAG, "processMsiSuccess requestTypeId is " + requestTypeId);
        // request type 4 is the deregister request
        if (4 == requestTypeId) {
            String appInstanceId = JsonUtils.GetAppInstanceId(jsonString);
            // A missing app id or connection manager skips the close; an exception from close is
            // logged and not rethrown, so the pool thread is not affected.
            if (null != appInstanceId && null != connectionManager) {
                try {
                    Log.i(TAG,"processMsiSuccess : deregister message detected - closing connection for " + appInstanceId );
                    connectionManager.close(appInstanceId);
                } catch(Exception e) {
                    Log.i(TAG,"Exception in processMsiSuccess() while closing connection : " + e.toString());
                }
            }
        }
    }

    /**
     * Each incoming message gets its own task, and they run on the shared thread pool, so handlers
     * for messages that arrive close together may run concurrently and in any order.
     */
    private class HandleProcessJsonMsg extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... strings) {
            String msg = strings[0];
            // The numeric message type id read from the JSON selects the handler below; handlers
            // that parse take the raw string and do their own parsing.
            int type = JsonUtils.GetMsgTypeId(msg);
            Log.i(TAG, "HandleProcessJsonMsg : msg is " + msg);
            Log.i(TAG, "HandleProcessJsonMsg : Type is " + type);
            // dispatch on the MSI message type id
            switch(type) {

                case 17:
                    processServices(msg);
                    break;

                case 33:
                    processRunningFdServicesMsg(msg);
                    break;

                case 29:
                    processFileListMsg(msg);
                    break;

                case 64:
                    LTEAndroidFrameworkIntentSender.getInstance().processTempFileRequest(msg);
                    break;

                case 74:
                    resetDownloadKnowledgeResponse(msg);
                    break;

                case 22:
                    fileAvailable(msg);
                    break;

                case 26:
                    serviceError(msg);
                    break;

                case 30:
                    processMsiSuccess(msg);
                    break;

                case 78:
                    reportDownloadProgressResponse(msg);
                    break;

                case 23:
                    serviceUpdatesAvailable(msg);
                    break;

                case 45:
                    insufficientStorage(msg);
                    break;

                case 39:
                    fileDownloadFailure(msg);
                    break;

                case 54:
                    fileDownloadProgress(msg);
                    break;

                case 46:
                    inaccessibleLocation(msg);
                    break;

                case 55:
                    fileDownloadProgressSuspended(msg);
                    break;

                case 48:
                    fileDownloadState(msg);
                    break;

                case 24:
                    broadcastCoverageNotification(msg);
                    break;

                case 49:
                    fileDownloadStateUpdatesAvailable(msg);
                    break;

                case 67:
                    setTempFileRootResponse(msg);
                    break;

                case 69:
                    listPendingDownloadsResponse(msg);
                    break;

                case 76:
                    LTEAndroidFrameworkIntentSender.getInstance().cleanupRequest(msg);
                    break;

                case 71:
                    getDownloadStatusResponse(msg);
                    break;

                case 72:
                    getDownloadStatusNotification(msg);
                    break;

                default:
                    // Unknown type ids are only logged and the message is dropped.
                    Log.e(TAG, "default case ERROR HandleProcessJsonMsg :" + msg);
                    break;
            }
            return null;
        }
    }

    /**
     * Called from the socket callback; dispatching on THREAD_POOL_EXECUTOR keeps JSON parsing and
     * the callbacks off the socket thread.
     */
    public void processJsonMsg(String msg) {
        Log.i(TAG, "processJsonMsg" + msg);
        HandleProcessJsonMsg handleProcessJsonMsg = new HandleProcessJsonMsg();
        handleProcessJsonMsg.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, msg);
    }

    private void processServices(String msg) {
        Log.d(TAG, "processServices");
        FdServices fdServices = new FdServices();
        fdServices.setJsonString(msg);
        // Parses the service list reply and passes it to fileDownloadImpl as the answer to
        // getFileDeliveryServices.
        fileDownloadImpl.processGetFileDeliveryServicesResponse(fdServices);
    }

    private void processFileListMsg(String msg) {
        LTEUtils.printlogFeatureNotAvailable(CALLER_TAG + "processFileListMsg");
    }

    private void processRunningFdServicesMsg(String msg) {
        LTEUtils.printlogFeatureNotAvailable(CALLER_TAG + "processRunningFdServicesMsg");
    }

    private int sendJsonRequest(String appInstanceId, String jsonString) {
        // Returns FD_SUCCESS in every case, including when connectionManager is null and neither
        // send path runs.
        Log.e(TAG, "sendJsonRequest: Sending msg. Id: " + appInstanceId);
        /**
         * Send the json request through the connection manager; if writing through it fails,
         * get the message over to the MSP directly via JNI.
         */
        if ((null != connectionManager) && !connectionManager.write_message(appInstanceId,jsonString)) {
            Log.e(TAG, "sendJsonRequest: Unable to send using connection manager, sending via JNI");
            // Reached only when a connection manager exists but write_message returns false for
            // this app id; the same JSON then goes to the MSP through the application's native
            // bridge.
            LTEApplication.getInstance().jmessageToMSP(jsonString);
        }
        return FD_SUCCESS;
    }

    public void sendLTEBCErrorNotification(int errorCode, String errorDescription) {
        Log.i(TAG, "sendLTEBCErrorNotification");
        // Fans one error out to every registered app under the map lock; with no registered apps,
        // nothing is sent.
        synchronized(mbmsAppInfoMap) {
            for (Map.Entry<String, LTEClientsDB.MbmsAppInfo<MbmsDownloadSessionCallback, DownloadStateCallback>> appInfo : mbmsAppInfoMap.entrySet()) {
                Log.i(TAG, "sendLTEBCErrorNotification to app id " + appInfo.getKey());
                ServiceErrorNotification serviceErrorNotification = new ServiceErrorNotification();
                // Builds the notification locally with the app id, code and text, since there is
                // no MSP JSON here.
                serviceErrorNotification.setAppInstanceId(appInfo.getKey());
                serviceErrorNotification.setErrorId(errorCode);
                serviceErrorNotification.setErrorMsg(errorDescription);
                fileDownloadImpl.serviceError(serviceErrorNotification);
            }
        }
    }

    /**
     * Private, so getInstance is the only way in. If LTEAppHelper has no instance when the class
     * loads, connectionManager stays null for the life of the singleton.
     */
    private LTEFileDeliveryServiceHelper() {
        // init connection manager
        LTEAppHelper appHelper = LTEAppHelper.getInstance();
        if (null != appHelper) {
            connectionManager = appHelper.getConnectionMgr();
            Log.i(TAG,"LTEFileDeliveryServiceHelper get connection manager : " + connectionManager);
        }
    }
}
