/*
 * Holds a single connection to the embmssl HIDL service and relays its callbacks into the init
 * state machine and the app helpers. connectToEmbms fetches the service, records which interface
 * version ("0.0", "1.0" or "1.1") it supports and notifies the init manager;
 * onEmbmsServiceConnected then links a death recipient and registers the response and indication
 * stubs. When the service dies, the reference is cleared and a reconnect message is posted after
 * 1000 ms, with a static flag telling the next registration not to report a fresh register result.
 * Request methods return REQ_* codes, while radio, RAT and E911 indications update state that
 * other classes read.
 */
package com.qualcomm.ltebc;

import android.os.AsyncTask;
import android.os.Build;
import android.os.IHwBinder;
import android.os.RemoteException;
import android.util.Log;

import com.qualcomm.ltebc.embmslinkasync.ProcessRadioStateNotification;

import java.util.ArrayList;
import java.util.NoSuchElementException;

import vendor.qti.hardware.embmssl.V1_0.IEmbms;
import vendor.qti.hardware.embmssl.V1_1.EmbmsTuneawayDataInfo;
import vendor.qti.hardware.embmssl.V1_1.IEmbmsIndication;
import vendor.qti.hardware.embmssl.V1_1.IEmbmsResponse;

public class LTEQMILink {

    /**
     * Status codes from the request methods: sent, no server reference held, RemoteException
     * during the call, or server lacking the 1.1 interface.
     */
    public static final int REQ_SUCCESS = 0;
    public static final int REQ_ERROR_NOT_CONNECTED = 1;
    public static final int REQ_ERROR_SERVER_DIED = 2;
    public static final int REQ_ERROR_SERVER_VERSION_INCOMPATIBLE = 3;

    /**
     * radioState starts as RADIO_UNDEFINED and afterwards holds whatever value the radio state
     * indication reported.
     */
    public static final int RADIO_AVAILABLE = 0;
    public static final int RADIO_UNAVAILABLE = 1;
    public static final int RADIO_UNDEFINED = -1;

    /**
     * Cookie passed to linkToDeath; serviceDied does not read it.
     */
    private final long DEATH_RECIPIENT_COOKIE = 1111;

    /**
     * Set when the service dies while a reference is held and cleared by the next successful
     * registration, which skips the register-result message while it is set.
     */
    private static boolean sEmbmsAutoReconnectPending = false;
    /**
     * Fixed trace id of 1 passed to the radio and E911 tasks, separate from the counter behind
     * getTraceId.
     */
    private final int debugTraceId = 1;
    /**
     * Starts at -1 so that the first getTraceId call returns 0.
     */
    private static int traceId = -1;
    private int radioState = RADIO_UNDEFINED;
    private LTEAppHelper mTheApp = null;

    //Constant for QMI Service Instance Name
    private final String HIDL_SERVICE_NAME = "embmsslServer0";
    /**
     * Values of _currentRat as reported by the current-RAT indication; it stays RADIO_UNDEFINED
     * (-1) until one arrives.
     */
    public static final int RAT_NON_NRSA = 0;
    public static final int RAT_NRSA = 1;
    private int _currentRat = RADIO_UNDEFINED;


    /**
     * Recomputed on every connectToEmbms call; "0.0" is also the value before any connection.
     */
    private String embmsslServerVersionSupported = "0.0";

    private static LTEQMILink mLTEQMILink = null;
    private static final String TAG = "LTE QMI Link";

    /**
     * Null when not connected; cleared by disconnectFromEmbms or serviceDied and checked by every
     * request method before use.
     */
    private IEmbms embmsServer;

    /**
     * Response callbacks registered with the server; each one only logs, so no request result is
     * read here.
     */
    private IEmbmsResponse.Stub mEmbmsResponse = new IEmbmsResponse.Stub()
    {
        @Override
        public void embmsHidlEnableResp(int debugTraceId, int responseCode, String interfaceName, int interfaceIndex) {
            Log.i(TAG, "embmsHidlEnableResp notification received responseCode: " + responseCode + " interfaceIndex: " + interfaceIndex + " debugTraceId: " + debugTraceId);
        }

        @Override
        public void embmsHidlDisableResp(int debugTraceId, int responseCode) {
            Log.i(TAG, "embmsHidlDisableResp");
        }

        @Override
        public void embmsHidlActivateTmgiResp(int debugTraceId, int responseCode, long tmgi) {
            Log.i(TAG, "embmsHidlActivateTmgiResp");
        }

        @Override
        public void embmsHidlDeactivateTmgiResp(int debugTraceId, int responseCode, long tmgi) {
            Log.i(TAG, "embmsHidlDeactivateTmgiResp");
        }

        @Override
        public void embmsHidlTimeResp(int debugTraceId, int responseCode, long timeMseconds, boolean additionalInfo, boolean dayLightSaving, int leapSeconds, int localTimeOffset) {
            Log.i(TAG, "embmsHidlTimeResp");
        }

        @Override
        public void embmsHidlGetPLMNListResp(int debugTraceId, int responseCode, ArrayList<String> mccList, ArrayList<String> mncList) {
            Log.i(TAG, "embmsHidlGetPLMNListResp");
        }

        @Override
        public void embmsHidlGetActiveLogPacketIDsResp(int debugTraceId, int responseCode, ArrayList<Integer> packetId) {
            Log.i(TAG, "embmsHidlGetActiveLogPacketIDsResp");
        }

        @Override
        public void embmsHidlGetSignalStrengthResp(int debugTraceId, int responseCode, ArrayList<Integer> mbsfnAreaIdList, ArrayList<Float> snrList, ArrayList<Float> excessSnrList, ArrayList<Integer> numberOfTmgiPerMbsfnList, ArrayList<Long> activeTmgiList) {
            Log.i(TAG, "embmsHidlGetSignalStrengthResp");
        }

        @Override
        public void embmsHidlGetTuneawayInfoResp(int debugTraceId, int responseCode, ArrayList<EmbmsTuneawayDataInfo> tuneAwayTimeList) {
            Log.i(TAG, "embmsHidlGetTuneawayInfoResp");
        }
    };

    /**
     * Indication callbacks registered with the server; only radio state, E911 and current RAT
     * change any state.
     */
    private IEmbmsIndication.Stub mEmbmsIndication = new IEmbmsIndication.Stub()
    {
        @Override
        public void embmsHidlBroadcastCoverageInd(int broadcastState) {
            Log.i(TAG, "embmsHidlBroadcastCoverageInd " + broadcastState);
        }

        @Override
        public void embmsHidlRadioStateInd(int state) {
            Log.i(TAG, "embmsHidlRadioStateInd::state-" + state);
            // Stored before the MSP check so getRadioState returns the latest value even during
            // startup.
            radioState = state;
            // While MSP is idle, the state goes to the init manager as a startup message, and
            // neither the task nor IntentSender is run.
            if (mTheApp.mspState == LTEAppHelper.MSPState.MSP_STATE_IDLE) {
                Log.e(TAG, "MSP is not initialized");
                LTEBCInitManager.getLTEBCInitInterface().sendMessage(LTEBCInitManager.MSG_RADIO_NOTIFICATION_AT_STARTUP, state);
                return;
            }
            //Process radioStateNotification
            try {
                Log.d(TAG, "radioStateNotification");
                // Only errors thrown while creating or submitting the task are caught here; the
                // work itself runs on the pool thread, outside this try.
                ProcessRadioStateNotification task = new ProcessRadioStateNotification(state);
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, debugTraceId, state);

            } catch (UnsatisfiedLinkError e) {
                e.printStackTrace();
            }
            // Called on the callback thread right after submission, so it can run before the task
            // has finished.
            IntentSender.getInstance().processRadioStateNotification(state);
        }

        @Override
        public void embmsHidlSaiListInd(ArrayList<Integer> sai_list, ArrayList<Integer> earfcn_list, ArrayList<Integer> sai_earfcn_list) {
            Log.i(TAG, "embmsHidlSaiListInd");
        }

        @Override
        public void embmsHidlInterfaceInd(String interfaceName, int interfaceIndex) {
            Log.i(TAG, "embmsHidlInterfaceInd");
        }

        @Override
        public void embmsHidlCellGlobalIdInd(String mccUser, String mncUser, String physicalCellId) {
            Log.i(TAG, "embmsHidlCellGlobalIdInd");
        }

        @Override
        public void embmsHidlOOSInd(int opted_out, ArrayList<Long> tmgi_list) {
            Log.i(TAG, "embmsHidlOOSInd");
        }

        @Override
        public void embmsHidlActiveTmgiListInd(ArrayList<Long> tmgi_list) {
            Log.i(TAG, "embmsHidlActiveTmgiListInd");
        }

        @Override
        public void embmsHidlAvailableTmgiListInd(ArrayList<Long> tmgi_list) {
            Log.i(TAG, "embmsHidlAvailableTmgiListInd");
        }

        @Override
        public void embmsHidlContentDescriptionPerObjectControlInd(long tmgi, byte toi, byte activate) {
            Log.i(TAG, "embmsHidlContentDescriptionPerObjectControlInd");
        }

        @Override
        public void embmsHidlE911RespInd(int state) {
            Log.i(TAG, "embmsHidlE911RespInd :: state" + state);
            // The task receives the fixed trace id field and the state, in that order.
            ProcessE911Notification task = new ProcessE911Notification();
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, debugTraceId, state);
        }

        @Override
        public void embmsHidlGetInterestedTmgiListReq(int debugTraceId) {
            Log.i(TAG, "embmsHidlGetInterestedTmgiListReq");
        }

        @Override
        public void embmsHidlCurrentRatRespInd(int state)
        {
            Log.i(TAG, "embmsHidlCurrentRatInd :: isCurrentRatNRSA - " + state);
            // Stored in every init state, so isCurrentRatNRSA always reflects the latest
            // indication.
            _currentRat = state;
            // MSP init is requested only when the init machine is in the current-RAT success state
            // and MSP is still idle; otherwise the value is just stored.
            if(LTEBCInitManager.getLTEBCInitInterface().getState() == LTEBCInitInterface.LTEBC_STATE_ENUM.LTEBC_INIT_EMBMS_SERVICE_GET_CURRENT_RAT_SUCCESS
                    && LTEAppHelper.getInstance().mspState == LTEAppHelper.MSPState.MSP_STATE_IDLE
            )
            {
                Log.e(TAG, "MSP is not initialized.. initialize msp");
                LTEBCInitManager.getLTEBCInitInterface().sendMessage(LTEBCInitManager.MSG_INIT_MSP_ON_CURRENT_RAT_AVAIL,null);
            }
        }
    };

    public boolean isCurrentRatNRSA()
    {
        // Example: a stored 1 gives true, while 0 or the initial -1 give false.
        return (_currentRat == RAT_NRSA);
    }

    /**
     * Lazily creates the single instance under the class lock.
     */
    public synchronized static LTEQMILink getInstance() {
        if (mLTEQMILink == null) {
            mLTEQMILink = new LTEQMILink();
        }
        return mLTEQMILink;
    }

    public int getRadioState() {
        return radioState;
    }

    /**
     * Maps the reported E911 state onto the app helper, drops repeats, and then either hands the
     * state to the init manager during startup or acts on it by entering or leaving emergency
     * mode.
     */
    private class ProcessE911Notification extends AsyncTask<Integer, Void, Void> {
        @Override
        protected Void doInBackground(Integer... params) {
            Log.d(TAG, "ProcessE911Notification : doInBackground");
            // Parameters arrive as trace id then state, the order used by embmsHidlE911RespInd.
            int debugTraceId = params[0];
            int state = params[1];
            LTEAppHelper.E911State e911State = null;
            LTEAppHelper.E911State prev_State = mTheApp.e911State;
            Log.d(TAG, "e911Notification  debugTraceId: " + debugTraceId + " state: " + state);
            Log.d(TAG, "e911Notification  MSP State : " + mTheApp.mspState);
            // Example: state 1 becomes E911_STATE_IN, while 0, 2 or any other value becomes
            // E911_STATE_OUT.
            if (state == 1) {
                mTheApp.e911State = LTEAppHelper.E911State.E911_STATE_IN;
            } else {
                mTheApp.e911State = LTEAppHelper.E911State.E911_STATE_OUT;
            }

            // The comparison runs after the new value is stored, so an OUT following an OUT
            // returns here before any message or IntentSender call.
            if (prev_State == mTheApp.e911State) {
                Log.d(TAG, "duplicate e911Notification from EMBMS return from here : ");
                return null;
            }
            e911State = mTheApp.e911State;
            Log.d(TAG, "e911Notification E911State : " + e911State);
            // During startup the new state is passed to the init manager, and IntentSender is not
            // told.
            if (mTheApp.mspState == LTEAppHelper.MSPState.MSP_STATE_IDLE) {
                Log.d(TAG, "e911Notification mspState: " + mTheApp.mspState);
                LTEBCInitManager.getLTEBCInitInterface().sendMessage(LTEBCInitManager.MSG_E911_AT_STARTUP, e911State);
                return null;
            }
            if (e911State == LTEAppHelper.E911State.E911_STATE_OUT) {
                // On OUT, a 2000 ms alarm is set, the app is shut down and an E911-out error is
                // sent only when MSP is in shutdown or the second condition holds; otherwise
                // nothing besides IntentSender runs.
                if (mTheApp.mspState == LTEAppHelper.MSPState.MSP_STATE_SHUTDOWN ||
                        (prev_State == LTEAppHelper.E911State.E911_STATE_IN &&
                         LTEAppHelper.getInstance().mspState == LTEAppHelper.MSPState.MSP_STATE_IDLE))
                {
                    Log.d(TAG, "e911Notification  prev_e911_State : " +prev_State);
                    LTEBCFactory.getInstance().getCarrierInstance().triggerAlarmAction(2000L);
                    mTheApp.shutdownApp();
                    LTEBCInitManager.getLTEBCInitInterface().sendMessage(LTEBCInitManager.MSG_E911_ERROR,
                            LTEBCInitInterface.LTEBC_STATE_ENUM.LTEBC_INIT_EMBMS_SERVICE_E911_OUT_MSP_SHUTTDOWN);
                }
            }
            else    // E911 state In
            {
                Log.d(TAG, "e911Notification Handling E911 IN ");
                // On IN the init manager always gets the error, but clients are notified only when
                // MSP is not idle, and the group call helper only on Android Q or later.
                LTEBCInitManager.getLTEBCInitInterface().sendMessage(LTEBCInitManager.MSG_E911_ERROR,
                        LTEBCInitInterface.LTEBC_STATE_ENUM.LTEBC_INIT_EMBMS_SERVICE_E911_IN_ERROR);

                if (mTheApp.mspState != LTEAppHelper.MSPState.MSP_STATE_IDLE) {
                    LTEBroadcastServiceHelper.getInstance().sendLTEBCErrorNotification(LTECommonConstants.E911_STATE_IN, "E911_STATE_IN");
                    LTEFileDeliveryServiceHelper.getInstance().sendLTEBCErrorNotification(LTECommonConstants.E911_STATE_IN, "E911_STATE_IN");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                    {
                        LTEGroupCallServiceHelper.getInstance().sendLTEBCErrorNotification(LTECommonConstants.E911_STATE_IN, "E911_STATE_IN");
                    }
                }
                // An exception from the HTTP shutdown is logged, so that roaming monitoring and
                // MSP shutdown still take place.
                try {
                    mTheApp.shutDownHttpService();
                } catch (Exception e) {
                    Log.e(TAG, "e911Notification Exception in shutDownHttpService() " + e.getMessage());
                }
                mTheApp.shutDownRoamingMonitoring();
                // MSP is shut down only when it is running; other states are left as they are.
                if (mTheApp.mspState == LTEAppHelper.MSPState.MSP_STATE_RUNNING) {
                    mTheApp.shutDownMSP();
                }
            }
            // Reached for every non-duplicate change once MSP is not idle, including an OUT that
            // triggers no shutdown.
            IntentSender.getInstance().processE911Notification(mTheApp.e911State);
            return null;
        }
    }

    /**
     * Static counter that wraps: when it holds 32768 it resets to -1 and is then incremented, so
     * returned ids run 0 to 32768 and then restart at 0.
     */
    public static int getTraceId() {
        if (traceId == 32768) {
            traceId = -1;
        }
        traceId++;
        Log.i(TAG, "Using debugTraceId: " + traceId);
        return traceId;
    }

    /**
     * Captures the LTEAppHelper instance once; the callbacks and the E911 task read and write its
     * MSP and E911 state through this reference.
     */
    private LTEQMILink() {
        Log.i(TAG, "Creating QMI Link");
        mTheApp = LTEAppHelper.getInstance();
    }

    public void checkReconnection() {
    }

    /**
     * Returns true only when this call obtained a new server reference. If a reference is already
     * held it returns false, but it still recomputes the version and sends the connect message.
     */
    public synchronized boolean connectToEmbms() {
        Log.i(TAG,"connectToEmbms()");
        boolean connectionStatus = true;

        if (embmsServer == null)
        {
            try {
                embmsServer = IEmbms.getService(HIDL_SERVICE_NAME, true);
            } catch (RemoteException e) {
                Log.e(TAG, "Error while establishing connection to Embms HIDL Service");
                connectionStatus = false;
                e.printStackTrace();
            } catch(NoSuchElementException e) {
                Log.e(TAG, "No such service is available");
                connectionStatus = false;
                e.printStackTrace();
            } catch (Exception e) {
                Log.e(TAG, "Error while establishing connection to Embms HIDL Service");
                connectionStatus = false;
                e.printStackTrace();
            }
        } else {
            connectionStatus = false;
        }

        /* Use embmsServer as the test for the success of the registration.
         * If embmsServer is non-null, registration was a success
         */
        if(embmsServer == null)
        {
            connectionStatus = false;
        }

        //Send embmssl server version to caller
        embmsslServerVersionSupported = extractEmbmsslServerVersionSupported();
        Log.i(TAG,"connectToEmbms():: embmssl Server version supported - " + embmsslServerVersionSupported);

        //Send update to the Init State machine
        LTEBCInitManager.getLTEBCInitInterface().sendMessage(LTEBCInitManager.MSG_EMBMS_SERVICE_CONNECT, null);
        return connectionStatus;
    }

    /**
     * Needs a reference from connectToEmbms and returns false without sending anything if none is
     * held. It returns true even when linking or callback registration throws, and that failure
     * reaches the init manager as a false register result.
     */
    public synchronized boolean onEmbmsServiceConnected() {
        Log.i(TAG, "onEmbmsServiceConnected");
        if (embmsServer == null) {
            return false;
        } else {
            try {
                embmsServer.linkToDeath(mDeathRecipient, DEATH_RECIPIENT_COOKIE);
                embmsServer.setCallback(mEmbmsResponse, mEmbmsIndication);
                // After a death-triggered reconnect the success message is suppressed; the flag is
                // cleared only on this success path.
                if (!sEmbmsAutoReconnectPending) {
                    LTEBCInitManager.getLTEBCInitInterface().sendMessage(LTEBCInitManager.MSG_EMBMS_SERVICE_REGISTER_RESULT, true);
                }
                sEmbmsAutoReconnectPending = false;
            } catch (RemoteException e) {
                e.printStackTrace();
                LTEBCInitManager.getLTEBCInitInterface().sendMessage(LTEBCInitManager.MSG_EMBMS_SERVICE_REGISTER_RESULT, false);
            }
        }
        return true;
    }

    /**
     * The death recipient is unlinked before the reference is dropped, so that server's later
     * death posts no reconnect. If unlinkToDeath throws, the reference is kept and true is still
     * returned.
     */
    public synchronized boolean disconnectFromEmbms() {
        if (embmsServer == null) {
            return false;
        } else {
            try {
                Log.i(TAG, "Unbinding from QMI EMBMS service");
                embmsServer.unlinkToDeath(mDeathRecipient);
                embmsServer = null;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Runs when the server process dies; it clears the reference and schedules a reconnect through
     * the init manager.
     */
    private IHwBinder.DeathRecipient mDeathRecipient = new IHwBinder.DeathRecipient()
    {
        @Override
        public void serviceDied(long cookie) {
            Log.d(TAG, "serviceDied");
            // Clearing the reference lets the next connectToEmbms fetch a fresh server, and the
            // flag marks the next registration as a reconnect. The link's lock keeps the reference
            // from being cleared inside a request that has checked it.
            synchronized (LTEQMILink.this) {
                if(embmsServer != null)
                {
                    Log.i(TAG, "Waiting for auto-reconnection with QMI HIDL server");
                    sEmbmsAutoReconnectPending = true;
                    embmsServer = null;
                }
            }

            //Notify the Init State machine after a delay of 1000 milliseconds
            LTEBCInitManager.getLTEBCInitInterface().sendMessageDelayed(LTEBCInitManager.MSG_EMBMS_SERVICE_RECONNECT,null,1000L);
        }
    };

    /**
     * Only sends the request; no E911 value is returned here, and REQ_SUCCESS means only that the
     * call did not throw.
     */
    public synchronized int getE911State() {
        Log.i(TAG, "getE911State");
        if (embmsServer == null) {
            Log.w(TAG, "getE911State::Not connected to embmssl server");
            return REQ_ERROR_NOT_CONNECTED;
        }

        int status = REQ_SUCCESS;
        try {
            embmsServer.embmsHidlGetE911StateReq(getTraceId());
        } catch (RemoteException e) {
            e.printStackTrace();
            status = REQ_ERROR_SERVER_DIED;
        }
        return status;
    }

    /**
     * castFrom yields null when the server does not implement the 1.1 interface, which gives
     * REQ_ERROR_SERVER_VERSION_INCOMPATIBLE; the RAT value itself is not returned here.
     */
    public synchronized int getCurrentRat() {
        Log.i(TAG, "getCurrentRat");
        if (embmsServer == null ) {
            Log.w(TAG, "getCurrentRat::Not connected to embmssl server");
            return REQ_ERROR_NOT_CONNECTED;
        }

        vendor.qti.hardware.embmssl.V1_1.IEmbms embmsServer_dot_1_1 = vendor.qti.hardware.embmssl.V1_1.IEmbms.castFrom(embmsServer);
        if(embmsServer_dot_1_1 == null)
        {
            Log.w(TAG, "embmssl server do not support version 1.1");
            return REQ_ERROR_SERVER_VERSION_INCOMPATIBLE;
        }

        int status = REQ_SUCCESS;
        try {
            embmsServer_dot_1_1.embmsHidlGetCurrentRatReq(getTraceId());
        } catch (RemoteException e) {
            e.printStackTrace();
            status = REQ_ERROR_SERVER_DIED;
        }
        return status;
    }

    /**
     * True when MSP is initialized or its initialization is pending.
     */
    private boolean isMSPAccessPossible()
    {
        return (mTheApp.isMSPInitialized() || mTheApp.isMSPInitPending());
    }

    /**
     * Example: with no server the result is "0.0", with a server that cannot be cast to 1.1 it is
     * "1.0", and with one that can it is "1.1".
     */
    private String extractEmbmsslServerVersionSupported()
    {
        String verstr = "0.0";  //Server Version not supported
        if(embmsServer == null)
            return verstr;

        verstr = "1.0";

        /*
         * Now try to extract above Version 1.0
         */
        vendor.qti.hardware.embmssl.V1_1.IEmbms embmsServer_dot_1_1 = vendor.qti.hardware.embmssl.V1_1.IEmbms.castFrom(embmsServer);
        if(embmsServer_dot_1_1 != null)
            verstr = "1.1";

        return verstr;
    }

    /**
     * Returns the value from the last connectToEmbms call, or "0.0" if it has never been called.
     */
    public String getEmbmsslServerVersionSupported()
    {
        return embmsslServerVersionSupported;
    }
}
