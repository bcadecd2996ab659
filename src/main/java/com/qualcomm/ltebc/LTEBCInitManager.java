package com.qualcomm.ltebc;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Singleton state machine for MSP startup: permissions, license, eMBMS connect and register, then
 * radio and E911 checks. Most steps run as messages on one HandlerThread, the radio timeout runs
 * on a Timer thread, and license results arrive through onLicenseCheckComplete.
 */
public class LTEBCInitManager implements LTEBCInitInterface, ILTELicenseStatus {

    /**
     * Message codes are consecutive from 1. Codes not listed in the handler's switch are ignored.
     */
    private static final int MSG_BASE = 0;
     // A message to kickstart the startup of MSP.
    public static final int MSG_START_INITIALIZATION = MSG_BASE + 1;
    //A message to handle post de-registration steps in MSP.
    public static final int MSG_DEINITIALIZE         = MSG_START_INITIALIZATION + 1;
    // A message to handle post embmsslcomplete 
    public static final int MSG_EMBMS_SERVICE_CONNECT = MSG_DEINITIALIZE + 1;
    // A message to handle post EMBMS service Registration steps   
    public static final int MSG_EMBMS_SERVICE_REGISTER_RESULT  = MSG_EMBMS_SERVICE_CONNECT + 1;
    // A message to handle the result of MSP initialization
    public static final int MSG_INIT_RESULT  = MSG_EMBMS_SERVICE_REGISTER_RESULT + 1;
    // A message to handle the errors during initialization
    public static final int MSG_E911_ERROR  = MSG_INIT_RESULT + 1;
    // A message to handle the result of the permission check
    public static final int MSG_PERMISSION_RESULT = MSG_E911_ERROR + 1;
    // A message to reconnect to the EMBMS service
    public static final int MSG_EMBMS_SERVICE_RECONNECT = MSG_PERMISSION_RESULT + 1;
    // A message to handle a radio state notification at startup
    public static final int MSG_RADIO_NOTIFICATION_AT_STARTUP = MSG_EMBMS_SERVICE_RECONNECT + 1;
    // A message to handle result from getE911State() at startup
    public static final int MSG_E911_AT_STARTUP = MSG_RADIO_NOTIFICATION_AT_STARTUP +1;
    // A message to initialize msp once current rat available
    public static final int MSG_INIT_MSP_ON_CURRENT_RAT_AVAIL = MSG_E911_AT_STARTUP +1;

    /**
     * Milliseconds to wait after a successful register before checking the radio again (5000 ms =
     * 5 s).
     */
    private final long RADIO_AVAILABLE_TIMEOUT = 5000;
    
    private static final String TAG = "LTEBC Init Manager";

    // Singleton initialization manager instance
    private static LTEBCInitManager _instance = null;
    private ArrayList<LTEBCInitCallBack> _cbList = new ArrayList<LTEBCInitCallBack>();
    /**
     * Last reported state. startInitialization only proceeds from LTEBC_MSP_NOT_INITIALIZED, and
     * de-initialization sets it back to that state.
     */
    LTEBC_STATE_ENUM _externalInitState = LTEBC_STATE_ENUM.LTEBC_MSP_NOT_INITIALIZED;

    private Timer initTimer = null;
    private TimerTask initTimerTask = null;
    private class LTEBCInitManagerThread extends HandlerThread {
        private Handler _LTEBCInitManagerThreadHandler;

        public LTEBCInitManagerThread(String name) {
            super(name);
            start(); // Important to start the thread.
            // getLooper() waits until the looper is ready but returns null if the thread was never
            // started, so start() must come first.
            _LTEBCInitManagerThreadHandler = new Handler(getLooper()) {
                public void handleMessage(Message msg) {

                    // msg.obj is cast according to the message code, so senders must pass the
                    // matching type. Register and permission results take a Boolean, init results
                    // and E911 errors an LTEBC_STATE_ENUM, the radio notification an Integer, and
                    // the E911 response an E911State. A wrong type throws ClassCastException on
                    // this thread.
                    switch (msg.what) {
                        case MSG_START_INITIALIZATION:
                            handleStartInitialization();
                            break;
                        case MSG_EMBMS_SERVICE_CONNECT:
                            LTEQMILink.getInstance().onEmbmsServiceConnected();
                            break;
                        case MSG_DEINITIALIZE:
                            handleStartDeInitialization();
                            break;
                        case MSG_EMBMS_SERVICE_REGISTER_RESULT:
                            handleRegisterResult( (Boolean) msg.obj);
                            break;
                        case MSG_INIT_RESULT:
                            setStateAndReport((LTEBC_STATE_ENUM) msg.obj);
                            // Only the generic init error starts error handling; any other state
                            // posted here is only reported.
                            if (msg.obj == LTEBC_STATE_ENUM.LTEBC_MSP_INIT_ERROR) {
                                handleLTEBCInitError("MSP Initialization failed");
                            }
                            break;
                        case MSG_E911_ERROR:
                            setStateAndReport((LTEBC_STATE_ENUM) msg.obj);
                            break;
                            
                        case MSG_PERMISSION_RESULT:
                            handlePermissionResult((Boolean) msg.obj);
                            break;
                        case MSG_EMBMS_SERVICE_RECONNECT:
                            LTEQMILink.getInstance().connectToEmbms();
                            break;
                        case MSG_RADIO_NOTIFICATION_AT_STARTUP:
                            handleRadioNotificationAtStartup((Integer) msg.obj);
                            break;
                        case MSG_E911_AT_STARTUP:
                            handleE911RespAtStartup((LTEAppHelper.E911State)msg.obj);
                            break;
                        case  MSG_INIT_MSP_ON_CURRENT_RAT_AVAIL:
                            initMSPOnCurrentRatAvailable();
                            break;
                        default:
                            break;
                    }
                    Log.i(TAG,"Handled state : "+msg.what);
                    super.handleMessage(msg);
                }

            };
        }

        /**
         * Messages run one at a time, in the order they were posted.
         */
        void postToLTEBCInitManagerThread(int what, Object obj) {
            Message msg = Message.obtain(_LTEBCInitManagerThreadHandler, what, obj);
            _LTEBCInitManagerThreadHandler.sendMessage(msg);
        }
        void postDelayedToLTEBCInitManagerThread(int what, Object obj, long delay) {
            Message msg = Message.obtain(_LTEBCInitManagerThreadHandler, what, obj);
            _LTEBCInitManagerThreadHandler.sendMessageDelayed(msg, delay);
        }

    }

    /**
     * Static and shared by every instance; de-initialization quits it and sets it to null.
     */
    private static LTEBCInitManagerThread _LTEBCInitManagerThread;
    /**
     * Default constructor
     */
    public LTEBCInitManager() {
        _LTEBCInitManagerThread = new LTEBCInitManagerThread("LTEBCInitManagerThread");
    }
    
   
    /**
     * Start initialization to enable MSP service
     */
    @Override
    public boolean startInitialization() {
        // Only the first call from the not-initialized state starts anything. Later calls return
        // false until de-initialization resets the state.
        if (LTEBC_STATE_ENUM.LTEBC_MSP_NOT_INITIALIZED == _externalInitState) {
            // The state is set on the caller's thread before the message is queued, so an
            // immediate second call already sees PERMISSIONS_PENDING.
            setStateAndReport(LTEBC_STATE_ENUM.LTEBC_PERMISSIONS_PENDING);
            _LTEBCInitManagerThread.postToLTEBCInitManagerThread(MSG_START_INITIALIZATION, null);
            return true;
        } else {
            Log.e(TAG, "Already initialized / Started: "+ _externalInitState.toString());
            return false;
        }
    }
    
    @Override
    public void sendMessage(int what, Object obj) {
        _LTEBCInitManagerThread.postToLTEBCInitManagerThread( what, obj );
    }
    
    @Override
    public void sendMessageDelayed(int what, Object obj, long delay) {
        _LTEBCInitManagerThread.postDelayedToLTEBCInitManagerThread(what, obj, delay);
    }
    
    /**
     * Add callback during initialization
     */
    @Override
    public synchronized void addInitManagerCallBack(LTEBCInitCallBack cb) {

        // Null callbacks are dropped. Duplicates are kept and are notified once per entry.
        if (null != cb) {
            _cbList.add(cb);
        }

    }

    /**
     * Remove callback during initialization
     */
    @Override
    public synchronized void removeInitManagerCallBack(LTEBCInitCallBack cb) {
        // Matches by identity and removes only the first match. The loop stops right after the
        // removal, so iteration never continues over the changed list.
        for (LTEBCInitCallBack cbListElement:_cbList){
            if (cb == cbListElement){
                _cbList.remove(cbListElement);
                break;
            }
        }
    }

    /**
     * Sets the initialization  state and reports the initialization result to
     * the registered callback
     */
    private synchronized void setStateAndReport(LTEBC_STATE_ENUM newState) {
        // The state is written before the callbacks run, so getState() inside a callback returns
        // the new state. The lock keeps a report from the radio timer's thread and one from the
        // handler thread, or a callback being added, from running at the same time.
        _externalInitState = newState;
        sendInitComplete(newState);
    }
    
    /**
     * true starts the radio wait; false ends initialization with REGISTER_ERROR. Any exception is
     * only printed.
     */
    private void handleRegisterResult(boolean res) {
        try {
            if (res ) {
                startRadioAvailableTimer();  
            } else {
                setStateAndReport(LTEBC_STATE_ENUM.LTEBC_INIT_EMBMS_SERVICE_REGISTER_ERROR);
            }
        } catch (Exception e){e.printStackTrace();}
    }

    /**
     * requestCode is the STARTUP_REASON ordinal passed to startLicenseCheck. Only BOOT and
     * APP_LAUNCH connect to eMBMS here, because alarm starts skip the license check in
     * handlePermissionResult.
     */
    @Override
    public void onLicenseCheckComplete(int requestCode, boolean isValid) {
        Log.i( TAG,"onLicenseCheckComplete " + requestCode +" isValid " + isValid );
        if( isValid ) {
            LTEAppHelper.getInstance().setLicenseState( LTEAppHelper.LICENSE_STATE.LICENSE_STATE_VALID );
            if (LTEAppHelper.STARTUP_REASON.STARTUP_REASON_BOOT.ordinal() == requestCode
                    || LTEAppHelper.STARTUP_REASON.STARTUP_REASON_APP_LAUNCH.ordinal() == requestCode) {
                if (!LTEQMILink.getInstance().connectToEmbms()) {
                    // connectToEmbms() returns false, when it fails to establish connection with embmssl.
                    // In this scenario initialization is terminated and error is propogated to App.
                    setStateAndReport(LTEBC_STATE_ENUM.LTEBC_INIT_EMBMS_SERVICE_CONNECT_ERROR);
                    handleLTEBCInitError("embmssl connection error");
                }
            } else {
                Log.e(TAG, "onLicenseCheckComplete invalid request code" );
            }
        } else {
            LTEAppHelper.getInstance().
                    setLicenseState( LTEAppHelper.LICENSE_STATE.LICENSE_STATE_INVALID );
            // License check failed, ensure that initialization is terminated and error is propogated to App.
            setStateAndReport(LTEBC_STATE_ENUM.LTEBC_INIT_LICENSE_ERROR);
            // Bound apps receive the license error; if no app is bound, the middleware is stopped
            // instead.
            if (LTEAppHelper.getInstance().isAnyAppBindedWithMW()) {
                sendLTEBCError(65004, "Broadcast not Licensed");
            } else {
                Log.i(TAG,"onLicenseCheckComplete failed, hence calling explicit stop");
                LTEAppHelper.getInstance().explicitStop();
            }
        }
    }

    /**
     * INIT_PENDING is reported first whatever the result, so a denial passes through INIT_PENDING
     * before PERMISSION_ERROR.
     */
    private void handlePermissionResult( boolean isPermitted ) {
        Log.i(TAG, "handlePermissionResult" ); 
        setStateAndReport(LTEBC_STATE_ENUM.LTEBC_MSP_INIT_PENDING);
        if( true == isPermitted ) {
            LTEAppHelper.getInstance().setPermissionState( LTEAppHelper.PERMISSION_STATE.
                    PERMISSION_STATE_ACCEPTED );
            // Storage and config are set up before the license check or eMBMS connect that
            // follows.
            LTEAppHelper.getInstance().initializeStorageAndConfig();
            LTEAppHelper.STARTUP_REASON startupReason =
                    LTEAppHelper.getInstance().getStartupReason();
            Log.i( TAG,"handlePermissionResult " + startupReason );
            // Alarm starts skip the license check and connect to eMBMS directly.
            if (LTEAppHelper.STARTUP_REASON.STARTUP_REASON_ALARM != startupReason) {
                LTELicenseManager.getLTELicenseManager().startLicenseCheck(this, startupReason.ordinal(),
                        LTEApplication.getInstance().getApplicationContext());
            } else {
                if (!LTEQMILink.getInstance().connectToEmbms()) {
                    // connectToEmbms() returns false, when it fails to establish connection with embmssl.
                    // In this scenario initialization is terminated and error is propogated to App.
                    setStateAndReport(LTEBC_STATE_ENUM.LTEBC_INIT_EMBMS_SERVICE_CONNECT_ERROR);
                    handleLTEBCInitError("embmssl connection error");
                }
            }
        } else {
            LTEAppHelper.getInstance().setPermissionState(LTEAppHelper.PERMISSION_STATE.PERMISSION_STATE_DENIED);
            LTEAppHelper.getInstance().explicitStop();
            setStateAndReport(LTEBC_STATE_ENUM.LTEBC_INIT_PERMISSION_ERROR);
        }
    }

    private void handleStartInitialization() {
        Log.i(TAG, "handleStartInitialization" ); 
        checkManifestPermissions();
    }

    // Requests missing manifest permissions, or reports the permission result when none are missing
    // or the start was automatic.
    private void checkManifestPermissions() {
        // The carrier instance supplies the denied permissions. A null or empty list means nothing
        // is missing, and the result posted is true.
        ArrayList<String> myPermissionList = LTEBCFactory.getInstance().getCarrierInstance().
                getManifestDeniedPermissionsList();

        // A null helper also takes the else branch and reports the permissions as granted.
        if (null != LTEAppHelper.getInstance() && null != myPermissionList && myPermissionList.size() > 0) {

            // With whitelist status set, only a boot auto-start skips the request screen;
            // otherwise only an alarm start does. In that case its flag is cleared, so only that
            // one start reports a denial without asking.
            if (LTEAppHelper.getInstance().getWhitelistStatus()) {
                if (!LTEAppHelper.isAutoStartedFromBoot) {
                    Log.i(TAG, "onStartCommand(): missing Manifest.permission");
                    LTEAppHelper.getInstance().showRequestPermissionActivity();
                } else {
                    Log.i(TAG, "onStartCommand(): missing Manifest.permission on device reboot");
                    LTEAppHelper.isAutoStartedFromBoot = false;
                    // Posted back to this same thread, so it runs after the current message
                    // finishes.
                    sendMessage(MSG_PERMISSION_RESULT, new Boolean(false));
                }
            } else {
                if (!LTEAppHelper.isStartedByAlarm) {
                    Log.i(TAG, "onStartCommand(): missing Manifest.permission");
                    LTEAppHelper.getInstance().showRequestPermissionActivity();
                } else {
                    Log.i(TAG, "onStartCommand(): missing Manifest.permission on alarm wakeup");
                    LTEAppHelper.isStartedByAlarm = false;
                    sendMessage(MSG_PERMISSION_RESULT, new Boolean(false));
                }
            }
        } else {
            sendMessage(MSG_PERMISSION_RESULT, new Boolean(true));
        }
    }
    @Override
    public void startDeInitialization() {
        _LTEBCInitManagerThread.postToLTEBCInitManagerThread(MSG_DEINITIALIZE, null);
    }

    private void handleStartDeInitialization() {
        Log.i(TAG, "handleStartDeInitialization()");
        // A radio timer still pending from the last register is cancelled, so it cannot report
        // after the teardown. The forced shutdown is checked before the state is reset.
        cancelRadioAvailableTimer();
        forceExit();
        _externalInitState = LTEBC_STATE_ENUM.LTEBC_MSP_NOT_INITIALIZED;
        // Quitting the thread and clearing _instance lets the next getLTEBCInitInterface() build a
        // new manager with a new thread. quit() drops any messages still queued.
        if (null != _instance) {
            if (null != _LTEBCInitManagerThread) {
                _LTEBCInitManagerThread.quit();
                _LTEBCInitManagerThread = null;
            }
            _instance = null;
        }
    }

    private void forceExit() {
        // If sKeepAlive is not zero and no App is bound to the middleware
        // then force shutdown the MSP services
        if (LTEAppHelper.getsKeepAlive() != 0 && !LTEAppHelper.getInstance().isAnyAppBindedWithMW() ) {
            Log.i(TAG,"forceExit() Force Killing MSP as sKeepAlive is not ZERO, sKeepAlive:"+LTEAppHelper.getsKeepAlive());
            LTEAppHelper.getInstance().shutdownApp();
        }
    }

    @Override
    public LTEBC_STATE_ENUM getState() { return _externalInitState; }

    /**
     * Creates the manager, and with it the handler thread, on the first call or after
     * de-initialization.
     */
    public static LTEBCInitInterface getLTEBCInitInterface() {
        if (null == _instance){
            _instance = new LTEBCInitManager();
        }
        return _instance;
    }

    // Send the notification to the client for which initialization state has
    // changed
    private void sendInitComplete(LTEBC_STATE_ENUM state) {

        // Callbacks run synchronously, in registration order.
        for (LTEBCInitCallBack cbListElement:_cbList){
            cbListElement.initStateChanged(state);
        }

    }

    /**
     * Library loading is checked first. A radioStatus of 1 is left to the radio timer. Any other
     * value cancels the timer and queries the E911 state.
     */
    private void handleRadioNotificationAtStartup(int radioStatus) {
        Log.d(TAG, "handleRadioNotificationAtStartup()");
        if (!(LTEApplication.getInstance().isMSPLibLoaded())) {
            Log.e(TAG, "MSP Library is not accessible...Cannot start initialization");
            setStateAndReport(LTEBC_STATE_ENUM.LTEBC_INIT_LOAD_MSP_LIB_ERROR);
            handleLTEBCInitError("library loading error");
        } else if (radioStatus != LTEQMILink.RADIO_UNAVAILABLE) {
            // Radio state 1 means the radio is not available; the radio timer handles that case
            cancelRadioAvailableTimer();
            // A result of 0 is reported as GET_E911_SUCCESS; any other value ends initialization
            // with an error.
            if( LTEQMILink.getInstance().getE911State() == LTEQMILink.REQ_SUCCESS) {
                setStateAndReport(LTEBC_STATE_ENUM.LTEBC_INIT_EMBMS_SERVICE_GET_E911_SUCCESS);
            } else {
                setStateAndReport(LTEBC_STATE_ENUM.LTEBC_INIT_EMBMS_SERVICE_GET_E911_ERROR); 
                handleLTEBCInitError("embmssl connection error");
            }
        }
    }

    /**
     * E911 in ends initialization. With server version "1.1" the current RAT is queried and this
     * method does not initialize MSP. Any other version initializes MSP right away with the
     * default RAT.
     */
    private void handleE911RespAtStartup(LTEAppHelper.E911State e911State) {
        Log.d(TAG, "handleE911RespAtStartup()");
        if (e911State == LTEAppHelper.E911State.E911_STATE_IN) {
            setStateAndReport(LTEBC_STATE_ENUM.LTEBC_INIT_EMBMS_SERVICE_E911_IN_ERROR);
            handleLTEBCInitError("E911 In");
        } else {
            if(LTEQMILink.getInstance().getEmbmsslServerVersionSupported().equals("1.1")){
                int res = LTEQMILink.getInstance().getCurrentRat();
                if(res == LTEQMILink.REQ_SUCCESS) {
                    setStateAndReport(LTEBC_STATE_ENUM.LTEBC_INIT_EMBMS_SERVICE_GET_CURRENT_RAT_SUCCESS);
                } else {
                    setStateAndReport(LTEBC_STATE_ENUM.LTEBC_INIT_EMBMS_SERVICE_GET_CURRENT_RAT_ERROR);
                    handleLTEBCInitError("embmssl connection error");
                }
            } else {
                Log.d(TAG, "handleE911RespAtStartup() : GetCurrentRatReq API not supported. so initialize msp with default rat");
                LTEAppHelper.getInstance().initializeMSP();
            }
        }
    }

    private void initMSPOnCurrentRatAvailable() {
        Log.d(TAG, "initMSPOnCurrentRatAvailable()");
        LTEAppHelper.getInstance().initializeMSP();
    }

    /**
     * Bound apps are always notified. For alarm and boot starts only, the shutdown lock is then
     * released, or the middleware is stopped if no app is bound. An app-launch start with no bound
     * app is left running.
     */
    private void handleLTEBCInitError(String errorMessage) {
        Log.e(TAG, "handleLTEBCInitError");
        LTEAppHelper.STARTUP_REASON startupReason =
            LTEAppHelper.getInstance().getStartupReason();
        LTEAppHelper mAppHelper = LTEAppHelper.getInstance();
        if (mAppHelper.isAnyAppBindedWithMW()) {
            // Notify every bound service about the error
            sendLTEBCError(LTECommonConstants.LTEBC_ERROR_MSP_INITIALIZATION_FAILED, errorMessage);
            if (LTEAppHelper.STARTUP_REASON.STARTUP_REASON_ALARM == startupReason || LTEAppHelper.STARTUP_REASON.STARTUP_REASON_BOOT == startupReason) {
                LTEAppHelper.getInstance().shutdownLockOff();
            }
        } else {
            if ((LTEAppHelper.STARTUP_REASON.STARTUP_REASON_ALARM == startupReason) || (LTEAppHelper.STARTUP_REASON.STARTUP_REASON_BOOT == startupReason)) {
                Log.e(TAG, "handleLTEBCInitError::Stop middleware");
                mAppHelper.explicitStop();
            }
        }
    }

    private void sendLTEBCError(int error, String errorMsg) {
        LTEBroadcastServiceHelper.getInstance().sendLTEBCErrorNotification(error,errorMsg);
        LTEFileDeliveryServiceHelper.getInstance().sendLTEBCErrorNotification(error, errorMsg);
        // Group call services are notified only on API 29 (Q) and above.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            LTEGroupCallServiceHelper.getInstance().sendLTEBCErrorNotification(error, errorMsg);
        }
    }

    /**
     * The task runs on the Timer's own thread, so its state report and error handling run there
     * too. After 5 s it acts only if the radio state is still 1; otherwise it does nothing. A timer
     * left from an earlier register is cancelled first, which ends its thread.
     */
    private void startRadioAvailableTimer(){
        Log.d(TAG,"startRadioAvailableTimer");
        cancelRadioAvailableTimer();
        initTimerTask = new TimerTask() {
            public void run() {
                Log.i(TAG,"Radio Timer timeout .." );
                if( LTEQMILink.getInstance().getRadioState() == LTEQMILink.RADIO_UNAVAILABLE ) {
                    setStateAndReport(LTEBC_STATE_ENUM.LTEBC_INIT_EMBMS_SERVICE_RADIO_UNAVAIL_ERROR);
                    handleLTEBCInitError("Radio Unavailable");
                } 
            }
        };
        initTimer = new Timer();
        initTimer.schedule(initTimerTask, RADIO_AVAILABLE_TIMEOUT);
    }

    /**
     * Does nothing when no timer exists. Timer.cancel() also ends the timer's thread.
     */
    private void cancelRadioAvailableTimer() {
        Log.d(TAG,"cancelRadioAvailableTimer");
        if( initTimerTask != null ) {
            initTimerTask.cancel();
            initTimerTask = null;
         } 
        if(initTimer != null ){
            initTimer.cancel();
            initTimer = null;
            Log.i(TAG,"Cancelled radio available timer");
         }
    }
}
