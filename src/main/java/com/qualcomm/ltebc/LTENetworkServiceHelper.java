/*
 * Bridges bound clients of ILTENetworkService to per-client socket connections opened through
 * ConnectionManager, and also handles the service's create, start and destroy steps and its
 * delayed self-stop. A client first gets an app instance id from createAppInstanceId, then calls
 * register, which waits for the MSP to be initialized, connects a socket under that id, stores the
 * callback and sends the JSON registration request. Later requests go out through processRequest
 * on the same id. Each message received on a socket is parsed on a pool thread and routed to the
 * callback stored under the app instance id it carries. The static _callbackMap is the shared
 * state: it is keyed by app instance id, and createAppInstanceId, register, deregister,
 * onCallbackDied and serviceOnDestroy all change it.
 */
package com.qualcomm.ltebc;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.RemoteCallbackList;
import android.util.Log;

import com.qualcomm.ltebc.aidl.BroadcastCoverageNotification;
import com.qualcomm.ltebc.aidl.DeregisterNetwork;
import com.qualcomm.ltebc.aidl.DisableSignalLevelMonitoring;
import com.qualcomm.ltebc.aidl.EnableSignalLevelMonitoring;
import com.qualcomm.ltebc.aidl.ILTENetworkService;
import com.qualcomm.ltebc.aidl.ILTENetworkServiceCallback;
import com.qualcomm.ltebc.aidl.JsonUtils;
import com.qualcomm.ltebc.aidl.RegisterNetwork;
import com.qualcomm.ltebc.aidl.RoamingNotification;
import com.qualcomm.ltebc.aidl.SignalLevelNotification;
import com.qualcomm.ltebc.connection.ConnectionManager;
import com.qualcomm.ltebc.connection.ISocketCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public class LTENetworkServiceHelper {

    private static final String TAG = "LTE-Network Service:";
    private static final String TAG_SOCKET = "LTE Network Socket";
    /**
     * Static, so the host read from the "msi_ip" property in serviceOnCreate applies to every
     * later connect; it is reset to "localhost" whenever that property is absent.
     */
    private static String HOST = "localhost";
    // Binder threads change the map while pool threads read it; iterations hold its lock.
    private static Map<String, ILTENetworkServiceCallback> _callbackMap = Collections.synchronizedMap(new HashMap<>());
    /**
     * These are the int results the binder methods return to clients: 0 means the request was
     * written to the socket, and 1 means any rejection or error.
     */
    private static final int NETWORK_SUCCESS = 0;
    private static final int NETWORK_FAILURE = 1;

    private static LTENetworkServiceHelper ourInstance = new LTENetworkServiceHelper();

    private ConfigurationManager configurationManager = null;
    private final Object connectionMonitor = new Object();
    /**
     * True while register is waiting for the socket; connected() sets it to false so that a
     * connect which finishes before register starts to wait is not missed.
     */
    private boolean connectionMonitorFlag = true;
    private Intent lteNetworkServiceIntent = null;
    /**
     * Multiplies the timer value, which is in minutes, into the milliseconds CountDownTimer
     * expects. For example, a value of 2 gives 120000 ms.
     */
    private long CONVERT_TO_MILLI_SECS = 60 * 1000;
    /**
     * Holds the pending self-stop timer so that cancelShutdownTimer can stop it; it is null when
     * no timer is pending.
     */
    private CountDownTimer shutDownTimerTask = null;
    private ConnectionManager connectionManager = null;
    /**
     * Tracks client callback binders so that onCallbackDied runs when a client process dies;
     * _callbackMap, not this list, is what notifications are sent through.
     */
    SubRemoteCallbackList<ILTENetworkServiceCallback> remoteCallbackList = new SubRemoteCallbackList<>();

    public static LTENetworkServiceHelper getInstance(){
        return ourInstance;
    }

    private LTENetworkServiceHelper() {
    }

    /**
     * Keeps the start intent because serviceStopSelf can only stop the service with it; if the
     * service was never started this way, stopping does nothing.
     */
    public void serviceStartCommand(Intent intent, int flags, int startId){
        lteNetworkServiceIntent = intent;
    }

    /**
     * Takes a keep-alive lock, picks up the shared connection manager, and then either stops the
     * service when the carrier reports denied manifest permissions or loads the host setting. If
     * LTEAppHelper has no instance, none of this runs and connectionManager stays null, so
     * register later fails.
     */
    public void serviceOnCreate() {
        // The list that an earlier destroy killed refuses registrations.
        remoteCallbackList = new SubRemoteCallbackList<>();
        LTEAppHelper lteAppHelper = LTEAppHelper.getInstance();
        if (lteAppHelper != null) {
            int _keepAliveCount = lteAppHelper.shutdownLockOn();
            Log.i(TAG, "LTENetworkService created : keepAliveCount = " + _keepAliveCount);
            connectionManager = lteAppHelper.getConnectionMgr();
            // This return happens before the configuration is read, so HOST keeps whatever value
            // it had from an earlier creation.
            ArrayList myPermissionList = LTEBCFactory.getInstance().getCarrierInstance().getManifestDeniedPermissionsList();
            if(myPermissionList != null && myPermissionList.size()>0){
                Log.i(TAG, "onCreate() some of the permissions were not granted stopSelf()");
                serviceStopSelf();
                return;
            }
            configurationManager = lteAppHelper.getConfigurationManager();
            Properties properties = configurationManager.getProperties();
            if (properties.getProperty("msi_ip") != null) {
                HOST = properties.getProperty("msi_ip");
            } else {
                HOST = "localhost";
            }
        }
    }

    /**
     * Releases the keep-alive lock taken in serviceOnCreate and drops every stored callback.
     * Killing the list unregisters all binders, which is why serviceOnCreate builds a new one.
     */
    public void serviceOnDestroy() {
        _callbackMap.clear();
        LTEAppHelper.getInstance().shutdownLockOff();
        remoteCallbackList.kill();
        Log.i(TAG, "remoteCallbackList.kill() called");
    }

    /**
     * The SecurityException is caught and only logged, so a refused stop leaves the service
     * running.
     */
    private void serviceStopSelf(){
        if(lteNetworkServiceIntent != null) {
            try{
                LTEApplication.getInstance().getApplicationContext().stopService(lteNetworkServiceIntent);
            }
            catch (SecurityException e){
                Log.e(TAG,"SecurityException e = "+e.toString());
            }
        }
    }


    /**
     * Closes the socket for every key in the map while holding the map's lock, so binder threads
     * cannot change it during the pass. Entries are not removed. The first exception ends the pass
     * and is logged, not thrown.
     */
    public void closeMSPConnection() {
        if (_callbackMap != null) {
            synchronized (_callbackMap) {
                Iterator<Map.Entry<String , ILTENetworkServiceCallback>> _iteratorMap  = _callbackMap.entrySet().iterator();
                if (_iteratorMap != null) {
                    try {
                        while(_iteratorMap.hasNext()) {
                            Map.Entry<String, ILTENetworkServiceCallback> _keyValuePair = _iteratorMap.next();
                            if (_keyValuePair != null) {
                                String _identifier = _keyValuePair.getKey();
                                if ((_identifier != null) && (connectionManager != null)) {
                                    Log.i(TAG , "closeMSPConnection : _identifier == " + _identifier);
                                    connectionManager.close(_identifier);
                                }
                            }
                            else {
                                Log.i(TAG , "closeMSPConnection : _keyValuePair is null.");
                            }
                        }
                    }
                    catch (Exception e) {
                        Log.i(TAG, "closeMSPConnection : Exception is : " + e.getMessage());
                    }
                }
                else {
                    Log.i(TAG , "closeMSPConnection : _iteratorMap is NULL ");
                }
            }
        }
        else {
            Log.i(TAG , "closeMSPConnection : _callbackMap is NULL ");
        }
    }

    /**
     * Finds the key by a linear scan under the map lock and returns the first key whose stored
     * callback equals the argument. It returns null for a null callback, an empty map or no match;
     * onCallbackDied uses it to find which connection to close.
     */
    public String getIdentifier(ILTENetworkServiceCallback callback) {
        String _identifier = null;
        Log.i(TAG, "cb value at getIdentifier : ILTENetworkServiceCallback = " + callback);

        if (callback != null) {
            if (_callbackMap != null && !_callbackMap.isEmpty() && (_callbackMap.size() != 0)) {
                Log.i(TAG , "_callbackMap size at getIdentifier= " + _callbackMap.size());
                synchronized (_callbackMap) {
                    Iterator<Map.Entry<String,ILTENetworkServiceCallback>> _iteratorMap  = _callbackMap.entrySet().iterator();
                    if (_iteratorMap != null) {
                        try {
                            while(_iteratorMap.hasNext()) {
                                Map.Entry<String, ILTENetworkServiceCallback> _keyValuePair = _iteratorMap.next();
                                if (_keyValuePair != null) {
                                    // Entries created by createAppInstanceId may still hold a null callback
                                    if (callback.equals(_keyValuePair.getValue())) {
                                        _identifier = _keyValuePair.getKey();
                                        Log.i(TAG, "ILTENetworkServiceCallback : _identifier == " + _identifier);
                                        break;
                                    }
                                    else {
                                    Log.i(TAG , "ILTENetworkServiceCallback : _keyValuePair does not find value");
                                    }
                                }
                                else {
                                    Log.i(TAG , "ILTENetworkServiceCallback : _keyValuePair is null.");
                                }
                            }
                        }
                        catch (Exception e) {
                            Log.i(TAG , "ILTENetworkServiceCallback : _keyValuePair exception" + e.toString());
                        }
                        Log.i(TAG , "_callbackMap size : " + _callbackMap.size());
                    }
                    else {
                        Log.i(TAG , "ILTENetworkServiceCallback : _iteratorMap is null.");
                    }
                }
            }
            else {
                Log.i(TAG , "ILTENetworkServiceCallback : _callbackMap is null or empty or of 0 size.");
            }
        }
        else {
            Log.i(TAG , "ILTENetworkServiceCallback : callback object is null.");
        }
        return _identifier;
    }

    /**
     * Setting the field to null after cancelling means a repeated call only logs.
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

    /**
     * onPreExecute runs on the thread that calls executeOnExecutor, so the countdown is created
     * and started there, not on a pool thread. doInBackground only logs. When the countdown ends,
     * the service is stopped through serviceStopSelf.
     */
    private class ShutDownTask extends AsyncTask<Void, Void, Void> {


        public ShutDownTask(){
        }

        protected void onPreExecute(){
            super.onPreExecute();
            Log.e(TAG , "onPreExecute() shutDownTimer  :"+LTEAppHelper.getInstance().shutDownTimerValue);
            // The tick interval is one second, but onTick is empty; only onFinish has an effect.
            shutDownTimerTask = new CountDownTimer((long) (LTEAppHelper.getInstance().shutDownTimerValue*CONVERT_TO_MILLI_SECS),1000) {
                @Override
                public void onTick(long l) {

                }
                @Override
                public void onFinish() {
                    Log.e(TAG,"ShutDownTask : shut down timer finish ,");
                    serviceStopSelf();
                }
            };
            shutDownTimerTask.start();
            Log.e(TAG,"ShutDownTask : timer is started ");
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            Log.e(TAG , "doInBackground() shutDownTimer  :"+LTEAppHelper.getInstance().shutDownTimerValue);
            return null;
        }
    }

    /**
     * A timer value of zero stops the service at once. Any other value delays the stop by that
     * many minutes, unless cancelShutdownTimer runs first.
     */
    public void initShutdowntimer() {
        if ( LTEAppHelper.getInstance().shutDownTimerValue != 0) {
            ShutDownTask task = new ShutDownTask();
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            Log.e(TAG,"sKeepAlive is 0 and shut down timer task starts ");
        } else {
            Log.e(TAG , "stopself() ");
            serviceStopSelf();
        }
    }

    /**
     * Parses the JSON into a notification object and delivers it to the callback stored under its
     * app instance id. The call runs on a pool thread from HandleProcessJsonMsg.
     */
    public static void broadcastCoverageNotification(String jsonMsg) {
        Log.i(TAG, "LTENetworkService::broadcastCoverageNotification()");
        BroadcastCoverageNotification broadcastCoverageNotification = new BroadcastCoverageNotification();
        broadcastCoverageNotification.setJsonString(jsonMsg);
        // A null result covers both an unknown id and a placeholder entry from
        // createAppInstanceId, so neither gets a call. If the entry is removed between this check
        // and the call below, the exception is caught and logged.
        if (_callbackMap.get(broadcastCoverageNotification.getAppInstanceId()) != null) {
            try {
                Log.i(TAG, "Invoking broadcastCoverageNotification() callback  app instance id: " + broadcastCoverageNotification.getAppInstanceId());
                _callbackMap.get(broadcastCoverageNotification.getAppInstanceId()).broadcastCoverageNotification(broadcastCoverageNotification);
            } catch (Exception e) {
                Log.e(TAG, "Exception in LTENetworkService::broadcastCoverageNotification() " + e.getMessage());
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "Client has not registered a callback for this service app instance id: " + broadcastCoverageNotification.getAppInstanceId());
        }
    }

    /**
     * Same lookup-and-deliver path as broadcastCoverageNotification, but for signal level
     * messages.
     */
    public static void signalLevelNotification(String jsonMsg) {
        Log.i(TAG, "LTENetworkService::signalLevelNotification()");
        SignalLevelNotification signalLevelNotification = new SignalLevelNotification();
        signalLevelNotification.setJsonString(jsonMsg);
        if (_callbackMap.get(signalLevelNotification.getAppInstanceId()) != null) {
            try {
                Log.i(TAG, "Invoking signalLevelNotification() callback  app instance id: " + signalLevelNotification.getAppInstanceId());
                _callbackMap.get(signalLevelNotification.getAppInstanceId()).signalLevelNotification(signalLevelNotification);
            } catch (Exception e) {
                Log.e(TAG, "Exception in LTENetworkService::signalLevelNotification() " + e.getMessage());
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "Client has not registered a callback for this service app instance id: " + signalLevelNotification.getAppInstanceId());
        }
    }

    /**
     * Only one request type id is acted on; for that one, the socket kept open by deregister is
     * closed now. Any other id is logged and ignored.
     */
    private void processMsiSuccess(String jsonMsg) {
        int requestTypeId = JsonUtils.GetRequestTypeIdOfSuccessMsg(jsonMsg);
        Log.i(TAG, "processMsiSuccess requestTypeId is " + requestTypeId);
        switch(requestTypeId) {
            // deregister request acknowledged
            case 38: {
                String identifier = JsonUtils.GetAppInstanceId(jsonMsg);
                if ((identifier != null) && (connectionManager != null)) {
                    try {
                        Log.i(TAG, "deregister : close connection for " + identifier);
                        connectionManager.close(identifier);
                    }
                    catch (Exception e) {
                        Log.i(TAG, "Exception in deregister() while closing connection : " + e.toString());
                    }
                }
                break;
            }
        }
    }

    /**
     * Same lookup-and-deliver path as the other notifications; a missing or placeholder callback
     * only produces an error log.
     */
    private void processRoamingNotification(String jsonMsg) {
        Log.i(TAG, "LTENetworkService::processRoamingNotification()");
        RoamingNotification roamingNotification = new RoamingNotification();
        roamingNotification.setJsonString(jsonMsg);
        if (_callbackMap.get(roamingNotification.getAppInstanceId()) != null) {
            try {
                Log.i(TAG, "Invoking RoamingNotification() callback  app instance id: " + roamingNotification.getAppInstanceId());
                _callbackMap.get(roamingNotification.getAppInstanceId()).roamingNotification(roamingNotification);
            } catch (Exception e) {
                Log.e(TAG, "Exception in LTENetworkService::RoamingNotification() " + e.getMessage());
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "Client has not registered a callback for this service app instance id: " + roamingNotification.getAppInstanceId());
        }
    }

    /**
     * Runs on AsyncTask.THREAD_POOL_EXECUTOR, one task per received message, so messages can be
     * handled at the same time and finish out of order.
     */
    private class HandleProcessJsonMsg extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            String msg = params[0];
            int typeId = JsonUtils.GetMsgTypeId(msg);
            Log.i(TAG, "LTENetworkService ProcessJsonMsg : Type is " + typeId);
            // Routes on the message type id read from the JSON; a type id not listed here is
            // dropped without a log.
            switch(typeId) {

                case 24:
                    broadcastCoverageNotification(msg);
                    break;

                case 36:
                    signalLevelNotification(msg);
                    break;

                case 30:
                    processMsiSuccess(msg);
                    break;

                case 43:
                    processRoamingNotification(msg);
                    break;
            }
            return null;
        }
    }

    /**
     * Returns at once; the socket callback thread does not wait for the message to be parsed or
     * delivered.
     */
    public void ProcessJsonMsg(String msg) {
        Log.i(TAG, "ProcessJsonMsg" + msg);
        new HandleProcessJsonMsg().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, msg);
    }

    // *********** Socket Interface function starts here  ********************
    public class LTENetworkSocketCallback implements ISocketCallback {
        /**
         * One instance is made for each register call and handed to connect. Only connected and
         * receivedData have effects; the other events are just logged.
         */
        public LTENetworkSocketCallback() {
            Log.d(TAG_SOCKET, "callBackType constructed being Initialized");
        }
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
            // isDoSelectDone makes doSelect run once per connection manager even though each
            // register opens another socket. If doSelect throws, the flag stays false and the next
            // connection tries again.
            if (connectionManager != null && !connectionManager.isDoSelectDone()) {
                try {
                    connectionManager.doSelect();
                    connectionManager.setDoSelectDone(true);
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Clearing the flag and notifying under the same lock register waits on lets register
            // resume before its 250 ms limit.
            synchronized (connectionMonitor) {
                connectionMonitorFlag = false;
                connectionMonitor.notifyAll();
            }
        }
        @Override
        public void receivedData(String rxMsg) {
            // Hands the raw text to ProcessJsonMsg, so parsing happens off this callback's thread.
            Log.d(TAG_SOCKET, "LTENetworkSocketCallback, Data has been received : " + rxMsg);
            ProcessJsonMsg(rxMsg);
        }
        @Override
        public void datasend() {
            Log.d(TAG_SOCKET, "Data has been send successfully");
        }
    }

    /**
     * Returns NETWORK_SUCCESS only when write_message reports true for the connection under this
     * id; a null connection manager counts as failure.
     */
    private int sendJsonRequest(String id, String msg) {
        int res = NETWORK_FAILURE;
        Log.e(TAG, "sendJsonRequest: Sending msg. Id: " + id);
        if(connectionManager == null)
        {
            Log.e(TAG, "sendJsonRequest: Unable to get connection manager.");
            return res;
        }
        if (connectionManager.write_message(id, msg))
            res = NETWORK_SUCCESS;
        return res;
    }

    /**
     * Checks run in this order: a stored non-null callback for the id, then MSP initialization,
     * which is skipped when LTEAppHelper has no instance, and only then the send. The first failed
     * check returns NETWORK_FAILURE without writing anything.
     */
    private int processRequest(String appInstanceId, String jsonReq, String requestName)
    {
        Log.i(TAG, requestName + ": callbacks app instance id: "+appInstanceId);
        if (_callbackMap.get(appInstanceId) == null){
            Log.i(TAG, "No callbacks have been registered. Ignoring request");
            return NETWORK_FAILURE;
        }
        if (LTEAppHelper.getInstance() != null){
            if (!LTEAppHelper.getInstance().isMSPInitialized()) {
                Log.i(TAG, "MSP is not initialized");
                return NETWORK_FAILURE;
            }
        }
        Log.i(TAG, "requestName: " + jsonReq);
        return sendJsonRequest(appInstanceId, jsonReq);
    }

    /**
     * RemoteCallbackList calls onCallbackDied when a registered client's process dies. This
     * override then closes that client's socket and removes its map entry.
     */
    public class SubRemoteCallbackList<IInterface> extends RemoteCallbackList<ILTENetworkServiceCallback> {

        @Override
        public void onCallbackDied(ILTENetworkServiceCallback callback) {
            Log.i(TAG, "SubRemoteCallbackList : onCallbackDied() called for ILTENetworkServiceCallback");
            super.onCallbackDied(callback);
            // The map entry is removed only after close succeeds; if close throws, the entry stays
            // and the exception is only logged.
            String _identifier = getIdentifier(callback);
            if (_identifier != null && connectionManager != null) {
                try {
                    connectionManager.close(_identifier);
                    _callbackMap.remove(_identifier);
                } catch (Exception e) {
                    Log.i(TAG, "Exception in onCallbackDied() call for ILTENetworkServiceCallback : " + e.toString());
                }
            }
        }
    }

    //  Impl class
    public final ILTENetworkService.Stub networkServiceBinder = new ILTENetworkService.Stub() {

        // Blocks the binder thread while it waits for the MSP and for the socket. The callback is
        // stored even if connect threw, and the return value is the result of writing the
        // registration JSON.
        @Override
        public int register(RegisterNetwork regInfo, ILTENetworkServiceCallback cb) {
            int retval = NETWORK_SUCCESS;
            try {
                Log.i(TAG, "register ILTENetworkService callbacks app instance id: " + regInfo.getAppInstanceId());
                int counter = 0;
                int waitTime = 100;
                // The wait ends when the MSP is initialized, mspInitResult becomes nonzero, the
                // E911 state is E911_STATE_IN, or 200 rounds have passed. The first sleep is 100
                // ms and every later one is 50 ms, so the longest wait is 100 + 199 × 50 = 10050
                // ms.
                while (!LTEAppHelper.getInstance().isMSPInitialized() && LTEAppHelper.getInstance().mspInitResult == 0  &&
                        (counter < 200) && LTEAppHelper.getInstance().e911State != LTEAppHelper.E911State.E911_STATE_IN) {
                    Log.i(TAG, "register : MSP is not initialized, sleeping for " + waitTime + " ms");
                    counter++;
                    try {
                        Thread.sleep(waitTime);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // Halving happens only once: 100 becomes 50, and 50 is not greater than 50, so
                    // the sleep stays at 50 ms.
                    if (waitTime > 50) {
                        waitTime *= 0.5;
                    }
                }
                // Registration goes ahead only when both conditions hold. A wait that ended on the
                // E911 state or the round limit without them returns failure.
                if (!LTEAppHelper.getInstance().isMSPInitialized() || LTEAppHelper.getInstance().mspInitResult == 0) {
                    Log.i(TAG, "register : MSP is not initialized");
                    return NETWORK_FAILURE;
                }

                if(connectionManager != null) {
                    LTENetworkSocketCallback socketCb = new LTENetworkSocketCallback();
                    int msiPort = LTEAppHelper.msiPort;
                    Log.d(TAG, "Trying to connect " + HOST + ":" + msiPort+" : "+regInfo.getAppInstanceId());
                    // The flag is set before connect so that a connected() call made during
                    // connect can clear it.
                    synchronized (connectionMonitor) {
                        connectionMonitorFlag = true;
                    }
                    try {
                        connectionManager.connect(HOST, msiPort, regInfo.getAppInstanceId(), socketCb);
                        Log.d(TAG, "Connect to " +HOST + ":" + msiPort);
                    } catch (IOException e) {
                        Log.e(TAG, "Unable to connect.");
                        e.printStackTrace();
                    }
                    // Waits at most once for up to 250 ms, and only if connected() has not already
                    // run; after that, registration goes on whether or not the socket is
                    // connected.
                    synchronized(connectionMonitor) {
                        try {
                            if (connectionMonitorFlag) {
                                connectionMonitor.wait(250);
                            }
                        } catch(InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    String jsonReq = regInfo.getJsonString();
                    Log.i(TAG, "register: " + jsonReq);
                    // Adding callback to map
                    _callbackMap.put(regInfo.getAppInstanceId(), cb);
                    // A null callback is still put in the map, where processRequest and the
                    // notification methods treat it as unregistered; only non-null binders can be
                    // watched for death.
                    if(cb!=null) {
                        remoteCallbackList.register(cb);
                        Log.i(TAG, "ILTENetworkServiceCallback : remoteCallbackList.register(cb) called: appInstanceId= "+regInfo.getAppInstanceId()+"cb = "+cb);
                        Log.i(TAG, "ILTENetworkServiceCallback : _callbackMap value at register= " + _callbackMap.entrySet().iterator().next().getValue());
                    }else {
                        Log.i(TAG, "ILTENetworkServiceCallback : remoteCallbackList.register(cb) is not called : cb is null");
                    }
                    // Sent with the same app instance id the socket was opened under, so
                    // write_message uses that connection.
                    retval = sendJsonRequest(regInfo.getAppInstanceId(), jsonReq);
                }
                else
                {
                    Log.e(TAG, "Unable to get connection manager.");
                    retval = NETWORK_FAILURE;
                }
            } catch (Exception e) {
                Log.i(TAG, "exception in register ILTENetworkService callback : " + e.toString() + " (return NETWORK_FAILURE)");
                e.printStackTrace();
                retval = NETWORK_FAILURE;
            }
            return retval;
        }

        @Override
        public int deregister(DeregisterNetwork regInfo, ILTENetworkServiceCallback cb) {
            int retval = NETWORK_SUCCESS;
            try {
                Log.i(TAG, "deregister ILTENetworkService app instance id: " + regInfo.getAppInstanceId());
                if(!LTEAppHelper.getInstance().isMSPInitialized()&&
                        LTEAppHelper.getInstance().e911State == LTEAppHelper.E911State.E911_STATE_IN) {
                    Log.i(TAG, "deregister : E911_STATE_IN State : SUCCESS ");
                    return NETWORK_SUCCESS;
                }
                if(cb!=null) {
                    remoteCallbackList.unregister(cb);
                    Log.i(TAG, "LTENetworkService : remoteCallbackList.unregister(cb) called");
                }else {
                    Log.i(TAG, "LTENetworkService : remoteCallbackList.unregister(cb) is not called : cb is null");
                }
                // Will still send the request to msi receiver
                // but we won't close the socket until we hear back from the msi
                retval = processRequest(regInfo.getAppInstanceId(), regInfo.getJsonString(), "deregister");
                // Removed only after processRequest, which needs the entry to pass its callback
                // check. It is removed whether the send succeeded or not, so later notifications
                // for this id are dropped.
                _callbackMap.remove(regInfo.getAppInstanceId());
            } catch (Exception e) {
                Log.i(TAG, "exception in deregister ILTENetworkService callback : " + e.toString() + " (return NETWORK_FAILURE)");
                e.printStackTrace();
                retval = NETWORK_FAILURE;
            }
            return retval;
        }

        // Forwards the client's JSON through processRequest; any exception becomes
        // NETWORK_FAILURE.
        @Override
        public int disableSignalLevelMonitoring(DisableSignalLevelMonitoring info){
            int retval = NETWORK_SUCCESS;
            try {
                retval = processRequest(info.getAppInstanceId(), info.getJsonString(), "disableSignalLevelMonitoring");
            } catch (Exception e) {
                Log.i(TAG, "exception in disableSignalLevelMonitoring ILTENetworkService callback : " + e.toString() + " (return NETWORK_FAILURE)");
                e.printStackTrace();
                retval = NETWORK_FAILURE;
            }
            return retval;
        }

        // Same path as disableSignalLevelMonitoring, with its own request JSON.
        @Override
        public int enableSignalLevelMonitoring(EnableSignalLevelMonitoring info) {
            int retval = NETWORK_SUCCESS;
            try {
                retval = processRequest(info.getAppInstanceId(), info.getJsonString(), "enableSignalLevelMonitoring");
            } catch (Exception e) {
                Log.i(TAG, "exception in enableSignalLevelMonitoring ILTENetworkService callback : " + e.toString() + " (return NETWORK_FAILURE)");
                e.printStackTrace();
                retval = NETWORK_FAILURE;
            }
            return retval;
        }

        // Builds an id of the form appId + "_NET_" + the current time in milliseconds and writes
        // it into slot 0 of the array.
        @Override
        public int createAppInstanceId(String appId, String[] appInstanceId) {
            int retval = NETWORK_SUCCESS;
            try{
                if (appInstanceId == null) {
                    appInstanceId = new String[1];
                    appInstanceId[0] = "";
                }
                // Two calls with the same appId in the same millisecond yield the same id, and the
                // second put replaces the first entry.
                appInstanceId[0] = appId + "_NET_" + System.currentTimeMillis();
                Log.i(TAG, "createAppInstanceId: " + appInstanceId[0]);
                // The null value reserves the id until register stores the real callback under it.
                _callbackMap.put(appInstanceId[0], null);
            } catch (Exception e) {
                Log.i(TAG, "exception in createAppInstanceId ILTENetworkService callback : " + e.toString() + " (return NETWORK_FAILURE)");
                e.printStackTrace();
                retval = NETWORK_FAILURE;
            }
            return retval;
        }

        // Returns a fixed string. The try only guards the log call, and an exception there makes
        // the result empty.
        @Override
        public String getVersion() {
            String version = "20.10.00";
            try {
                Log.i(TAG, "StreamingServices: " + version);
            } catch (Exception e) {
                Log.i(TAG, "exception in getVersion ILTENetworkService callback : " + e.toString() + " (return empty)");
                e.printStackTrace();
                version = "";
            }
            return version;
        }
    };
}
