/*
 * Runs the MSP layer's lifecycle for this process from one shared helper: it loads config, starts
 * the root service in background or foreground mode, initializes MSP through lteApplication's j*
 * calls, and shuts down. startRootServiceSync or startRootServiceForeground take a keep-alive
 * reference and start initialization. initializeMSP then gathers SIM and cell PLMN, roaming, Wi-Fi
 * and LTE state for jinitialize. A roaming timer keeps polling telephony state and pushes changes
 * with networkStateUpdate, or sets a restart alarm and exits when MSP rejects a new SIM. Active
 * and idle notifications move the sKeepAlive count, and when it reaches zero shutdownApp ends the
 * process.
 */
package com.qualcomm.ltebc;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.AsyncTask;
import android.os.Build;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.qualcomm.ltebc.aidl.FileDownloadUtils;
import com.qualcomm.ltebc.apn.APNFeatureHelper;
import com.qualcomm.ltebc.connection.ConnectionManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This class is Application Helper class for multicast client application
 * It contains helper functions which other classes can refer
 */
public class LTEAppHelper {

    /**
     * Records why the process started. setStartupReason stores a value only while initialization
     * is still at LTEBC_MSP_NOT_INITIALIZED and no reason is set yet, so the first of boot or UI
     * launch wins for the life of the process.
     */
    public enum STARTUP_REASON {
        STARTUP_REASON_NOTSET,
        STARTUP_REASON_APP_LAUNCH,
        STARTUP_REASON_ALARM,
        STARTUP_REASON_BOOT
    }

    public static final String ALARM_ACTION = "Alarm To Ensure Restart";

    /**
     * Configured roaming_check_periodicity_ms values below this bound are replaced by
     * DEFAULT_ROAMING_TMO, so a value of 50 becomes a 5000 ms poll, while 100 or more is used as
     * given.
     */
    private static final int MIN_ROAMING_TMO = 100;  /*TMO values less than this wont be allowed*/
    private static final int DEFAULT_ROAMING_TMO = 5000;

    /**
     * Intent actions for root-service starts and wakeup alarms. Because
     * cancelAlarmWithSpecifiedAction matches pending alarms by rebuilding an intent with the same
     * action, each action string names one alarm slot.
     */
    public static final String ACTION_ALARM_WAKEUP_FG = "wake_up_in_fg";
    private static final String ACTION_ALARM_WAKEUP_BG = "wake_up_in_bg";
    public static final String ACTION_ALARM_WAKEUP_BOOT = "wake_up_from_boot";

    /**
     * Modes sent in the SRV_FG_START_MODE extra. When the foreground service is already running,
     * handleSwitchToForeground turns FD_FR into the title "Download in progress...", RR into
     * "Synchronizing..." and any other mode into an empty title.
     */
    public static final int SRV_FG_START_MODE_NONE = 0;
    public static final int SRV_FG_START_MODE_FD_FR = 1;
    public static final int SRV_FG_START_MODE_RR = 2;

    /**
     * This class sets INIT just before jinitialize, RUNNING after a successful init and SHUTDOWN
     * in shutDownMSP or shutdownApp; nothing here sets it back to IDLE.
     */
    public enum MSPState {
        MSP_STATE_IDLE, // Waiting for radio (and sim, network plmn and airplane mode status) to be available
        MSP_STATE_RUNNING, // MSP initialized
        MSP_STATE_INIT, // MSP init in progress
        MSP_STATE_SHUTDOWN // MSP shutdown completed
    }

    /**
     * Only E911_STATE_IN is tested in this class: while e911State holds it, handleIdleNotification
     * does not schedule the idle shutdown timer.
     */
    public enum E911State {
        E911_STATE_UNKNOWN, // Waiting for E911 state
        E911_STATE_OUT,
        E911_STATE_IN
    }

    /**
     * getWakeupMode passes the ordinal to MSP (NOTSET 0, BG 1, FG 2), so reordering these
     * constants changes the value that jinitialize receives.
     */
    public enum WAKEUP_MODE {
        WAKEUP_MODE_NOTSET,
        WAKEUP_MODE_BG,
        WAKEUP_MODE_FG
    }

    //Object for this Class
    private static LTEAppHelper sInstance = null;

    // Storage paths passed to MSP
    private static String externalPath;
    protected static String internalDataPath;

    /**
     * Filled by loadConfigData from preemption_priority, falling back to 5 when the key is
     * missing, empty or not an integer.
     */
    protected static int sPreemptionPriority;
    /**
     * Keep-alive reference count. The synchronized shutdownLockOn adds one and shutdownLockOff
     * removes one, and the step from 1 to 0 stops the root service and exits the process.
     */
    private static int sKeepAlive = 0;
    public static int httpGetCount = 0;
    /**
     * isAutoStartedFromBoot and isStartedByAlarm mark a boot or alarm start. While either is set,
     * handleActiveNotification skips its own shutdownLockOn and the idle path schedules the
     * shutdown timer. handleActiveNotification clears both flags.
     */
    public static boolean isAutoStartedFromBoot = false;
    public static boolean isServiceIntentNull = false;
    public static boolean isBindCalled = false;
    public static boolean isStartedByAlarm = false;

    /**
     * Filled by loadConfigData from the comma-separated earfcnlist property, or set to the single
     * entry 5230 when the key is missing or empty.
     */
    private static int[] sEarFcnList;

    //MSDC Error code for emergency call permission.
    private static final int ERROR_MSDC_APP_PERMISSIONS_NOT_GRANTED = 10022;
    private static final int ERROR_MSDC_EMBMS_SERVICE_NOT_AVAILABLE = 10023;
    private static final int ERROR_MSDC_UNABLE_TO_INITIALIZE = 10000;
    private static final int SIM_READ_ERROR = 10018;
    private static final String NETWORK_LTE = "LTE";

    private static STARTUP_REASON startup_reason = STARTUP_REASON.STARTUP_REASON_NOTSET;
    /**
     * Written once by setWakeupMode. Every later call is ignored, so the first mode chosen stays
     * for the life of the process.
     */
    private static WAKEUP_MODE wakeupMode = WAKEUP_MODE.WAKEUP_MODE_NOTSET;

    /**
     * Also acts as a launch guard. While it is non-null, showRequestPermissionActivity does not
     * start the activity again, and only shutdownApp resets it.
     */
    public static Intent requestPermissionIntent = null;

    // Map to store key as mount point and value as storage path
    private static Map<String, String> mountPointsAndPathsMap = Collections.synchronizedMap(new HashMap<String, String>());

    //Added for disable the enable_embms_sim config file option
    public static Boolean enableEmbmsSim = null;
    /**
     * Cached port from jgetMsiPort. 0 means not fetched yet, so getMSIPort asks MSP again on each
     * call until a nonzero port comes back.
     */
    public static int msiPort = 0;

    //for to get,put ActivityGroup key in shared preference
    public static final String SHARED_PREF_CLIENT_APP = "com.cysara.ltebc.ClientApp";
    public static final String APP_NAME = "app_name";
    public static String appName;

    // timeout for provisioning check. default value - 30days.
    private static long TIMEOUT_PROVISIONING_CHECK = 30L*24*60*60*1000;

    // indicator that mooctrl activenotification was received
    public static boolean mspActiveNotificationCalled = false;

    /**
     * initializeMSPOnRadioAvailable counts this jinitialize result as a success, the same as a
     * result of 1.
     */
    public static int MSP_WARNING_NETWORK_CHANGE_DETECTED = 70001;

    /**
     * When true, getCurrentPLMNsAndRoamingState skips the roaming read, and networkStateUpdate
     * rewrites any positive roaming value to 0 before it reaches MSP.
     */
    public static boolean enableUnicastInRoaming = false;
    /**
     * A non-empty default_plmn overrides SIM queries. The handleGet*SIMPLMN methods return it,
     * initializeMSPOnRadioAvailable uses it as the SIM PLMN, and indicateSimChange ignores SIM
     * swaps.
     */
    public static String defaultSimPlmn = null;
    /**
     * Cleared and rebuilt on each handleGetListOfValidSIMPLMN call. updateSimPlmnList stores
     * entries trimmed and without duplicates.
     */
    private static ArrayList<String> simPlmnList = new ArrayList<String>();

    // eMBMS version
    public static final int EMBMS_MAJOR_VERSION_E911_SUPPORTED = 5;
    public static final int EMBMS_MINOR_VERSION_E911_SUPPORTED = 1;

    /**
     * Set by getPreferedDataSubs and getPreferedVoiceSubs during updateSimOperatorforMultipleSims.
     * They stay null until that first stores a value.
     */
    private static String defaultDataSimPlmn = null;
    private static String defaultVoiceSimPlmn = null;

    //Variable to store the retry attempts to get E911 state from modem.
    public static int EMBMS_GET_E911_STATE_RETRY_ATTEMPTS = 600;

    // Whitelist status (whether lteapp will run in background or foreground)
    private boolean whitelistStatus = false;

    // root start state which decides if root service needs to be started or not
    private LTERootService.RootStartState rootStartState = LTERootService.RootStartState.ROOT_NOT_STARTED;

    /**
     * Set when the root service is started, or about to be started, with startForegroundService.
     * handleIdleNotification clears it when it cancels a pending switch, and startRootServiceSync
     * clears it after stopping the service.
     */
    private boolean isInForeground = false;
    /**
     * Last mode sent to the foreground service. A call to handleSwitchToForeground with a
     * different mode only retitles the existing notification.
     */
    private int srvFGStartMode = SRV_FG_START_MODE_NONE;

    public enum PERMISSION_STATE {
        PERMISSION_STATE_NOT_AVAILABLE,
        PERMISSION_STATE_DENIED,
        PERMISSION_STATE_ACCEPTED
    }
    public enum LICENSE_STATE {
        LICENSE_STATE_NOT_AVAILABLE,
        LICENSE_STATE_INVALID,
        LICENSE_STATE_VALID
    }

    private static final String TAG = "LTE Application";
    /**
     * Delay before handleSwitchToForeground's timer calls startForegroundService. An idle
     * notification inside this window cancels the switch.
     */
    private static final long SWITCH_TO_FOREGROUND_TIME = 3000; // 3 sec

    /**
     * Held and returned through the setters and getters only; no logic in this class reads these
     * states.
     */
    private LICENSE_STATE licenseState =  LICENSE_STATE.LICENSE_STATE_NOT_AVAILABLE;
    private PERMISSION_STATE permissionState =  PERMISSION_STATE.PERMISSION_STATE_NOT_AVAILABLE;

    // QMI LINK object
    private LTEQMILink mLTEQMILink = null;

    // Tracking objects
    private boolean mIsMSPInitialized = false;
    /**
     * True only while initializeMSPOnRadioAvailable is running. A roaming-timer tick that sees it
     * set just logs the change and leaves its stored values alone, so the change is detected again
     * on the next tick.
     */
    private boolean mIsMSPInitPending = false;

    // Connection Manager Object
    private ConnectionManager connectionMgrObj = null;
    private ConfigurationManager mConfigurationManager = null;

    /**
     * Created by initiateProvisioningTimer. shutdownApp cancels the timer before tearing MSP down.
     */
    private TimerTask mProvisioningTimerTask = null;
    private Timer mProvisioningTimer= null;

    /**
     * Used as both the first delay and the repeat period of the provisioning check. The default
     * TIMEOUT_PROVISIONING_CHECK is 30 days, 2,592,000,000 ms, which is larger than
     * Integer.MAX_VALUE (2,147,483,647), so it needs the long literal 30L.
     */
    private long mProvisioningTMO = 0;

    /**
     * At most one idle-shutdown timer is pending at a time. cancelShutDownTimer cancels it and
     * sets the field to null, because a cancelled java.util.Timer cannot schedule again.
     */
    public Timer mspShutDownTimer = null;
    /**
     * Non-null only while a delayed startForegroundService is pending. The timer task sets it to
     * null when it fires, and handleIdleNotification cancels it if the switch is still pending.
     */
    private Timer jSwitchToFGTimer = null;
    /**
     * Multiplier that turns shutDownTimerValue minutes into milliseconds: 1.5 × 60000 gives a
     * 90000 ms idle shutdown delay.
     */
    long CONVERT_TO_MILLI_SECS = 60 * 1000;
    /**
     * Delay handed to triggerAlarmAction before a restart-by-exit, which happens when the
     * provisioning file changed or when MSP does not accept a swapped SIM.
     */
    long RESTART_ALARM_TMO = 10 * 1000;  /* 10 seconds*/

    /**
     * Minutes read from shutdowntimer. It stays 0 when the key is missing or does not parse, and
     * then the idle shutdown task runs right away.
     */
    public float shutDownTimerValue = 0;
    public int mspInitResult = 0;


    // Current and newly detected SIM/cell PLMN, roaming and connectivity states.
    private String mSimPLMN = null;
    /**
     * The plain fields hold what was last passed to MSP. The New fields are refreshed by
     * getCurrentPLMNsAndRoamingState, the LTE receiver and the Wi-Fi callback. Each roaming tick
     * compares the two sets and sends networkStateUpdate when any of the four values differs.
     */
    private String mCellPLMN = "";
    private boolean mIsRoaming = false;
    private String mNewSimPLMN = null;
    private String mNewCellPLMN = "0";
    private boolean mNewIsRoaming = false;
    private boolean mIsWiFiConnected = false;
    private boolean mNewIsWiFiConnected = false;
    private boolean mIsLTEConnected = false;
    private boolean mNewIsLTEConnected = false;

    /**
     * Roaming poll period in milliseconds. loadConfigData resets it to DEFAULT_ROAMING_TMO before
     * reading the config, and initiateRoamingMonitoring uses it as both the delay and the period.
     */
    private int mRoamingTMO = DEFAULT_ROAMING_TMO;
    private TimerTask mRoamingTimerTask = null;
    private Timer mRoamingTimer= null;

    public MSPState mspState = MSPState.MSP_STATE_IDLE;
    public E911State e911State = E911State.E911_STATE_UNKNOWN;

    /**
     * A non-null mBroadcastReceiverLTE also marks that connection monitoring is set up.
     * initializeMSPOnRadioAvailable therefore registers the LTE receiver and the Wi-Fi callback
     * only on its first pass.
     */
    private IntentFilter intentFilterLTE = null;
    private BroadcastReceiver mBroadcastReceiverLTE = null;

    /**
     * Both are created once in initializeTelephonyAPI. subscriptionManager stays null on API 27
     * and below, so getDefaultDataSubscriptionId then returns -1 and getIsRoamingForSub ends in
     * its catch and returns false.
     */
    private TelephonyManager telephonyManager = null;
    private SubscriptionManager subscriptionManager = null;

    private boolean isLTEBCInitFailed = false;

    /**
     * Registered in LTEApplicationCreate. An error state sets isLTEBCInitFailed unless the
     * previous state was LTEBC_MSP_INIT_DONE, and any other state clears it. For example,
     * NOT_INITIALIZED followed by LICENSE_ERROR sets the flag, but MSP_INIT_DONE followed by
     * MSP_INIT_ERROR leaves it false.
     */
    LTEBCInitCallBack ltebcInitStateCallBack = new LTEBCInitCallBack() {
        LTEBCInitInterface.LTEBC_STATE_ENUM prev_state =
            LTEBCInitInterface.LTEBC_STATE_ENUM.LTEBC_MSP_NOT_INITIALIZED;
        public void initStateChanged(LTEBCInitInterface.LTEBC_STATE_ENUM state) {
            Log.v(TAG,"initStateChanged - " + state);
            if (LTEBCInitInterface.LTEBC_STATE_ENUM.LTEBC_MSP_INIT_DONE != prev_state &&
                ((LTEBCInitInterface.LTEBC_STATE_ENUM.LTEBC_INIT_PERMISSION_ERROR == state) ||
                (LTEBCInitInterface.LTEBC_STATE_ENUM.LTEBC_INIT_LICENSE_ERROR == state) ||
                (LTEBCInitInterface.LTEBC_STATE_ENUM.LTEBC_INIT_EMBMS_SERVICE_CONNECT_ERROR== state) ||
                (LTEBCInitInterface.LTEBC_STATE_ENUM.LTEBC_INIT_LOAD_MSP_LIB_ERROR == state) ||
                (LTEBCInitInterface.LTEBC_STATE_ENUM.LTEBC_INIT_EMBMS_SERVICE_RADIO_UNAVAIL_ERROR == state) ||
                (LTEBCInitInterface.LTEBC_STATE_ENUM.LTEBC_INIT_EMBMS_SERVICE_GET_CURRENT_RAT_ERROR == state) ||
                (LTEBCInitInterface.LTEBC_STATE_ENUM.LTEBC_INIT_EMBMS_SERVICE_GET_E911_ERROR == state) ||
                (LTEBCInitInterface.LTEBC_STATE_ENUM.LTEBC_INIT_EMBMS_SERVICE_E911_IN_ERROR == state) ||
                (LTEBCInitInterface.LTEBC_STATE_ENUM.LTEBC_MSP_INIT_ERROR == state)))
                {
                Log.i(TAG,"Error during ltebc initialization");
                isLTEBCInitFailed = true;
            } else {
                isLTEBCInitFailed = false;
            }
            // Stored after the check so that the next callback tests its error against this state.
            prev_state = state;
        }
    };

    /**
     * Fetched once when the singleton is built; every j* call into MSP goes through this
     * reference.
     */
    private LTEApplication lteApplication = LTEApplication.getInstance();

    /**
    * Private Constructor Not allowed
    * @param void
    */
    private LTEAppHelper() {
    }

    /**
     * The first caller wins. startRootServiceSync and startRootServiceForeground both call this,
     * and a BG followed by an FG request leaves BG in place.
     */
    private void setWakeupMode(WAKEUP_MODE mode) {
        // only do it first time
        if (wakeupMode == WAKEUP_MODE.WAKEUP_MODE_NOTSET) {
            Log.i(TAG, "setWakeupMode -  mode :" + mode);
            wakeupMode = mode;
        } else {
            Log.i(TAG, "setWakeupMode -  ignore");
        }
    }

    public STARTUP_REASON getStartupReason() {
        Log.i(TAG, "getStartupReason - startup_reason: " + startup_reason);
        return startup_reason;
    }

    /**
     * The init state is read before the reason is stored, so a reason that arrives after
     * initialization started is only logged and dropped.
     */
    public void setStartupReason(STARTUP_REASON r) {
        LTEBCInitInterface mLTEInitInterface =
            LTEBCInitManager.getLTEBCInitInterface();
        LTEBCInitInterface.LTEBC_STATE_ENUM initState =
            mLTEInitInterface.getState();
        if (initState  == LTEBCInitInterface.LTEBC_STATE_ENUM.LTEBC_MSP_NOT_INITIALIZED &&
                    startup_reason == STARTUP_REASON.STARTUP_REASON_NOTSET) {
            startup_reason = r;
            Log.i(TAG, "setStartupReason - set to " + startup_reason);
        } else {
            Log.i(TAG, "setStartupReason - startup reason already set");
        }
    }

    public LICENSE_STATE getLicenseState() {
        return licenseState;
    }

    public void setLicenseState(LICENSE_STATE licenseState) {
        this.licenseState = licenseState;
    }

    public PERMISSION_STATE getPermissionState() {
        return permissionState;
    }

    public void setPermissionState(PERMISSION_STATE permissionState) {
        this.permissionState = permissionState;
    }

    /**
     * Method to provide the reference of LTEAppHelper Class
     * @param void
     * @return LTEAppHelper object
     */
    public static LTEAppHelper getInstance() {

        // Creates the instance on first use; every later call returns the same object.
        if (sInstance == null) {
            sInstance = new LTEAppHelper();
        }
        return sInstance;
    }

    /**
     * Method for creating the get Configuration Manager Instance
     * @param void
     * @return contextObj object of configuration manager
     */
    public synchronized ConfigurationManager getConfigurationManager() {
        // Builds the ConfigurationManager and loads its values only on first use.
        // initializeStorageAndConfig, by contrast, always replaces this object and reloads the
        // config.
        if (mConfigurationManager == null) {
            Log.i(TAG, "getConfigurationManager: mConfigurationManager object is null creating it");
            // Creating config Object
            mConfigurationManager =
                    new ConfigurationManager(LTEApplication.getInstance().getApplicationContext());
            //Loading all the config data
            loadConfigData();
        }
        return mConfigurationManager;
    }

    /**
     * Method to get the Connection Manager Object
     * @param void
     * @return ConnectionManager object
     */
    public ConnectionManager getConnectionMgr() {
        return connectionMgrObj;
    }

    /**
     * Method called on application creation to initialize the helper objects
     * @param void
     * @return void
     */
    public void LTEApplicationCreate(){

        // The init callback is registered first so that later state changes keep isLTEBCInitFailed
        // current. The mLTEQMILink set here is the one initializeMSP and connectEmbmsService use.
        // An IOException from ConnectionManager leaves connectionMgrObj null, which shutdownApp
        // checks for.
        Log.i(TAG, "LTEApplicationCreate");
        Log.i(TAG, "applicationContext : " + LTEApplication.getInstance().getApplicationContext());

        LTEBCInitManager.getLTEBCInitInterface()
                .addInitManagerCallBack(ltebcInitStateCallBack);

        mLTEQMILink = LTEQMILink.getInstance();
        printVersionInfo();

        IntentSender.getInstance().initialize();

        //Creating Connection Manager
        try{
            connectionMgrObj = new ConnectionManager();
        }catch (IOException e){
            Log.e(TAG, "onCreate: Exception in creating ConnectionManager.");
            e.printStackTrace();
        }
        initializeTelephonyAPI();
        // Initialize Whitelist detection
        setWhitelistStatus();
    }

    /**
     * method for Loading configuration data from the LTEBroadcast config file
     * @param void
     * @return void
     */
    private void loadConfigData() {

        // Needs mConfigurationManager to be set already. Each key's default is written before the
        // key is read, so a missing, empty or unparsable value leaves the default in place.
        String segmentStr = "";

        Log.i(TAG, "Ltebc : loadConfigData() ");

        Properties properties = mConfigurationManager.getProperties();

        // The default priority of 5 stays unless the property parses as an integer.
        sPreemptionPriority = 5;
        //Loading preemption_priority
        if (properties.containsKey("preemption_priority")) {

            if ((properties.getProperty("preemption_priority") != null) && (properties.getProperty("preemption_priority").length() > 0)){
                segmentStr =  properties.getProperty("preemption_priority");
                Log.e(TAG, "Ltebc : preemption_priority is available in config file () : " +segmentStr);
                try{
                    sPreemptionPriority = Integer.valueOf(properties.getProperty("preemption_priority"));
                } catch (Exception e) {
                    Log.e(TAG, "Exception while conversion");
                }
            } else {
                Log.e(TAG, "properties.getProperty(preemption_priority) is NULL ");
            }

        } else {
            Log.e(TAG, "Ltebc : preemption_priority is not available in config file ()");
        }
        Log.i(TAG, "Ltebc : loadConfigData() sPreemptionPriority :" +sPreemptionPriority);

        //Loading earfcnlist
        if (properties.containsKey("earfcnlist") &&
            properties.getProperty("earfcnlist") != null &&   properties.getProperty("earfcnlist").length() > 0) {

            segmentStr =  properties.getProperty("earfcnlist");
            String[] tempSegment = null;
            tempSegment = segmentStr.split(",");
            sEarFcnList = new int[tempSegment.length];
            // Index 0 is preset before parsing, so "abc,300" gives [5230, 300], while
            // "100,abc,300" gives [100, 0, 300] because the other failed entries stay 0. Entries
            // are not trimmed, so "100, 300" leaves the second entry 0.
            sEarFcnList[0] = 5230;

            for (int i = 0; i < tempSegment.length; i++) {
                try {
                    sEarFcnList[i] = Integer.valueOf(tempSegment[i]);
                } catch (Exception e) {
                    Log.e(TAG, "Exception while conversion");
                }
                Log.i(TAG, "Ltebc : loadConfigData() " + "sEarFcnList :" +sEarFcnList[i]);
            }
        } else {
            Log.e(TAG, "Ltebc : earfcnlist is not available in config file () setting default ");
            sEarFcnList = new int[1];
            sEarFcnList[0] = 5230;
        }

        // Boolean.valueOf does not throw. Any value other than a case-insensitive "true" yields
        // false.
        enableEmbmsSim = false;

        //Loading enable_embms_sim
        if (properties.containsKey("enable_embms_sim")) {
            if ((properties.getProperty("enable_embms_sim") != null) && (properties.getProperty("enable_embms_sim").length() > 0)){
                Log.e(TAG, "Ltebc : enable_embms_sim is available in config file () : " +(properties.getProperty("enable_embms_sim")));
                try{
                     enableEmbmsSim = Boolean.valueOf(properties.getProperty("enable_embms_sim"));
                } catch (Exception e) {
                    Log.e(TAG, "Exception while conversion");
                }
            } else {
                Log.e(TAG, "properties.getProperty(enable_embms_sim) is NULL ");
            }

            } else {
                Log.e(TAG, "Ltebc : enable_embms_sim is not available in config file ()");
            }
        Log.e(TAG, "Ltebc : loadConfigData() enableEmbmsSim :" +enableEmbmsSim);
        shutDownTimerValue =0;
        //shutdowntimer
        if (properties.containsKey("shutdowntimer")) {
            if ((properties.getProperty("shutdowntimer") != null) && (properties.getProperty("shutdowntimer").length() > 0)){
            Log.e(TAG, "Ltebc : shutdowntimer is available in config file () : " +(properties.getProperty("shutdowntimer")));

                try{
                    // Fractions are allowed: "0.5" becomes a 30000 ms idle delay once multiplied
                    // by CONVERT_TO_MILLI_SECS.
                    shutDownTimerValue = Float.valueOf(properties.getProperty("shutdowntimer"));
                } catch (Exception e) {
                    Log.e(TAG, "Exception while conversion");
                }
                } else {
                    Log.e(TAG, "properties.getProperty(shutdowntimer) is NULL ");
                }

            } else {
                Log.e(TAG, "Ltebc : shutdowntimer is not available in config file ()");
            }
        Log.e(TAG, " shutDownTimer : " + shutDownTimerValue);

        mProvisioningTMO = TIMEOUT_PROVISIONING_CHECK;
        //loading provisioning_timeout_ms from config file
        if (properties.containsKey("provisioning_timeout_ms")) {
            if ((properties.getProperty("provisioning_timeout_ms") != null) && (properties.getProperty("provisioning_timeout_ms").length() > 0)){
                Log.e(TAG, "Ltebc : provisioning_timeout_ms is available in config file () : " +(properties.getProperty("provisioning_timeout_ms")));

                try{
                    mProvisioningTMO = Long.parseLong(properties.getProperty("provisioning_timeout_ms"));

                } catch (Exception e) {
                    Log.e(TAG, "Exception while conversion");
                }
            } else {
                Log.e(TAG, "properties.getProperty(provisioning_timeout_ms) is NULL ");
            }


        } else {
            Log.e(TAG, "Ltebc : provisioning_timeout_ms is not available in config file ()");
        }

        Log.i(TAG, " mProvisioningTMO : " + mProvisioningTMO);


        // Only null is tested here, not empty, and an empty string parses as false through
        // Boolean.valueOf.
        if(properties.getProperty("enable_unicast_in_roaming") != null){
            Log.e(TAG, "Ltebc : enable_unicast_in_roaming is available in config file () ");
            enableUnicastInRoaming = (Boolean.valueOf(properties.getProperty("enable_unicast_in_roaming"))).booleanValue();
            Log.i(TAG, "Ltebc : loadConfigData() enableUnicastInRoaming :" + enableUnicastInRoaming);
        } else{
            enableUnicastInRoaming = false;
            Log.e(TAG, "Ltebc : enable_unicast_in_roaming is not available in config file () ");
        }

        // An empty default_plmn counts as unset, which lets live SIM values be used everywhere
        // else.
        if (properties.getProperty("default_plmn") != null &&
                properties.getProperty("default_plmn").length() > 0) {
            Log.e(TAG, "Ltebc : default_plmn is available in config file () ");
            defaultSimPlmn = properties.getProperty("default_plmn");
            Log.i(TAG, "Ltebc : loadConfigData() defaultPlmn :" + defaultSimPlmn);
        } else{
            defaultSimPlmn = null;
            Log.e(TAG, "Ltebc : default_plmn is not available in config file () ");
        }

        int _temp_tmo;
        // The default is restored first, so a value below MIN_ROAMING_TMO keeps 5000: a configured
        // 50 gives 5000, a configured 200 gives 200.
        mRoamingTMO = DEFAULT_ROAMING_TMO;
        //Loading roaming_check_periodicity_ms
        if (properties.getProperty("roaming_check_periodicity_ms") != null) {
            Log.e(TAG, "Ltebc : roaming_check_periodicity_ms is available in config file () ");
            _temp_tmo = Integer.valueOf(properties.getProperty("roaming_check_periodicity_ms"));
            if (_temp_tmo >=MIN_ROAMING_TMO) {
                mRoamingTMO = _temp_tmo;
            } else {
                Log.i(TAG, "Ltebc : loadConfigData() roaming_check_periodicity_ms value from file is invalid at:"
                        + _temp_tmo + " using Default : " + mRoamingTMO);
            }
            Log.i(TAG, "Ltebc : loadConfigData() roaming_check_periodicity_ms :" + mRoamingTMO);
        } else{
            Log.e(TAG, "Ltebc : roaming_check_periodicity_ms is not available in config file () ");
        }

        //Loading embms_get_e911_state_retry_attempts
        int _embms_get_e911_state_retry_attempts;
        // A configured value below 1 is replaced with 600 (0 becomes 600), so this method never
        // stores a retry count below 1.
        if (properties.getProperty("embms_get_e911_state_retry_attempts") != null) {
            Log.e(TAG, "Ltebc : embms_get_e911_state_retry_attempts is available in config file () ");
            _embms_get_e911_state_retry_attempts = Integer.valueOf(properties.getProperty("embms_get_e911_state_retry_attempts"));
            if (_embms_get_e911_state_retry_attempts > 0) {
                EMBMS_GET_E911_STATE_RETRY_ATTEMPTS = _embms_get_e911_state_retry_attempts;
            } else {
                EMBMS_GET_E911_STATE_RETRY_ATTEMPTS = 600;
                Log.e(TAG, "Ltebc : embms_get_e911_state_retry_attempts is less than 1 in config file ();"
                        + " set to default value i.e. " + EMBMS_GET_E911_STATE_RETRY_ATTEMPTS + " ");
            }
            Log.i(TAG, "Ltebc : loadConfigData() EMBMS_GET_E911_STATE_RETRY_ATTEMPTS :" + EMBMS_GET_E911_STATE_RETRY_ATTEMPTS);
        } else{
            EMBMS_GET_E911_STATE_RETRY_ATTEMPTS = 600;
            Log.e(TAG, "Ltebc : embms_get_e911_state_retry_attempts is not available in config file () ");
        }
    }

    /**
     * Only logs. A failure to read the package info is caught and logged, so LTEApplicationCreate
     * goes on.
     */
    private void printVersionInfo() {
        try {
            PackageInfo packageInfo =
                LTEApplication.getInstance().getApplicationContext().getPackageManager().getPackageInfo(
                        LTEApplication.getInstance().getApplicationContext().getPackageName(), 0);

            if (packageInfo != null) {
                Log.d(TAG, "packageName = " + packageInfo.packageName + " versionCode = " + packageInfo.versionCode +
                        " versionName = " + packageInfo.versionName);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "NameNotFoundException occurred while retrieving packageInfo : " + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "Exception occurred while retrieving packageInfo : " + e.getMessage());
        }
        printLteBroadcastVersion();
    }

    private void printLteBroadcastVersion() {
        Log.i(TAG, "LTE Broadcast Library Release Version = " + Version.releaseVersion);
    }

    /**
     *  Scheduling a timer to check for change in provisioning file, if not provisioned.
     */
    private void initiateProvisioningTimer() {
        // mProvisioningTMO serves as both the delay and the period, so loadConfigData must run
        // first. Timer.schedule rejects a non-positive period with IllegalArgumentException, which
        // is caught here and leaves no check scheduled. When compareAndCopyProvisioningFile(false)
        // reports a change, a restart alarm is set RESTART_ALARM_TMO ahead and shutdownApp exits
        // the process.
        try {
            Log.e(TAG, "provisioningTimerTask: mProvisioningTMO = " + mProvisioningTMO);

            mProvisioningTimer= new Timer();
            mProvisioningTimerTask = new TimerTask() {
                @Override
                public void run() {
                    Log.i(TAG, "provisioningTimerTask: expires; checking for provisioning change...");
                    if (mConfigurationManager.compareAndCopyProvisioningFile(false)) {
                        Log.w(TAG, "provisioningTimerTask: provisioning changed. Request shutdown.");

                        LTEBCFactory.getInstance().getCarrierInstance().triggerAlarmAction(RESTART_ALARM_TMO);
                        shutdownApp();
                    }
                    else {
                        Log.i(TAG, "provisioningTimerTask: no provisioning change");
                    }
                }
            };

            mProvisioningTimer.schedule(mProvisioningTimerTask, mProvisioningTMO, mProvisioningTMO);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "provisioningTimerTask: IllegalArgumentException " + e.toString());
        } catch (IllegalStateException e) {
            Log.e(TAG, "provisioningTimerTask: IllegalStateException " + e.toString());
        } catch (Exception e) {
            Log.e(TAG, "provisioningTimerTask: Exception " + e.toString());
            e.printStackTrace();
        }
    }


    /**
     * Logging only. The mobile and Wi-Fi NetworkInfo are printed, and any exception is logged and
     * dropped.
     */
    private  void printNetworkInformation() {
        try {
            NetworkInfo _mobileNetworkInfoObj = APNFeatureHelper.getConnectivityManager().getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            Log.i(TAG, "printNetworkInformation : mobile network state : " + _mobileNetworkInfoObj);
            NetworkInfo _wifiNetworkInfoObj = APNFeatureHelper.getConnectivityManager().getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            Log.i(TAG, "printNetworkInformation : wifi network state : " + _wifiNetworkInfoObj);
        } catch(Exception e) {
            Log.e(TAG, "Exception in printNetworkInformation " + e.getMessage());
            e.printStackTrace();
        }
    }


    private void shutDownLockOffIfMSPWasActiveOrAutoStartedFromBoot()
    {
        // The idle shutdown is scheduled only if MSP has been active at least once or the process
        // was started by boot or alarm; otherwise idle does nothing. The scheduled task releases a
        // single keep-alive reference.
        Log.i(TAG, "shutDownLockOffIfMSPWasActiveOrAutoStartedFromBoot() ");
        Log.i(TAG, "mspActiveNotificationCalled: " + mspActiveNotificationCalled);
        Log.i(TAG, "isAutoStartedFromBoot: " + isAutoStartedFromBoot);
        Log.i(TAG, "isStartedByAlarm: " + isStartedByAlarm);

        if (mspActiveNotificationCalled || isAutoStartedFromBoot || isStartedByAlarm)
        {
            Log.v(TAG, "msp shut down timer task starts ");
            // A timer from an earlier idle notification is replaced, not left to release a
            // second reference.
            cancelShutDownTimer();
            // The task runs on the timer's own thread and calls the synchronized shutdownLockOff,
            // which ends the process if the count drops to zero.
            mspShutDownTimer = new Timer();
            TimerTask task = new TimerTask()
            {
                   @Override
                   public void run() {
                       Log.i(TAG, "msp shutdown Timer is finished");
                       shutdownLockOff();
                       }
            };
            Log.i(TAG, "Timer is about to start shutDownTimerValue : " + shutDownTimerValue);

            // The cast truncates toward zero. 2 minutes gives 120000 ms, 0.0001 gives 6 ms, and
            // 0.00001 gives 0, so the task runs at once.
            long timerValue = (long)(shutDownTimerValue *  CONVERT_TO_MILLI_SECS);
            Log.v(TAG, "  Timer is about to start timerValue : " + timerValue);

               mspShutDownTimer.schedule(task,timerValue);
        }
    }



    /**
     * Cancels any pending switch to foreground, and with it the foreground flag that the switch
     * set. Scheduling the idle shutdown is skipped while an emergency call state is IN.
     */
    public void handleIdleNotification() {
        Log.i(TAG, "jidleNotification()");

        // Cancelling the pending switch means the service never reaches foreground, so the flag
        // drops as well. Otherwise a later handleSwitchToForeground would take the
        // already-foreground branch and never start it.
        if(jSwitchToFGTimer != null) {
            jSwitchToFGTimer.cancel();
            jSwitchToFGTimer = null;
            isInForeground = false;
        }

        LTEBCFactory.getInstance().getCarrierInstance().manageBootReceiverState(true);
        // Skipping the shutdown during an E911_STATE_IN call leaves the keep-alive count
        // untouched, so the process stays up until a later idle notification.
        if (e911State != E911State.E911_STATE_IN) {
            Log.i(TAG, "e911State is not E911_STATE_IN - Invoking shutDownLockOffIfMSPWasActiveOrAutoStartedFromBoot ");
            shutDownLockOffIfMSPWasActiveOrAutoStartedFromBoot();
        } else {
            Log.i(TAG, "e911State is E911_STATE_IN - Not Invoking shutDownLockOffIfMSPWasActiveOrAutoStartedFromBoot ");
        }
    }

    public void handleActiveNotification() {
        Log.i(TAG, "jactiveNotification() ");

        LTEBCFactory.getInstance().getCarrierInstance().manageBootReceiverState(true);

        // From now on, a later idle notification schedules the shutdown timer even after the boot
        // and alarm flags are cleared below.
        mspActiveNotificationCalled = true;
        Log.i(TAG, "shutdownLockOn  called");

        // Calling shutdownLockOn only in non BOOT Scenario
        if(!isAutoStartedFromBoot && !isStartedByAlarm) {
                // The boot and alarm paths in startRootServiceSync already called shutdownLockOn.
                // An extra reference here would need a second shutdownLockOff before the count
                // could reach zero.
                int _keepAliveCount = shutdownLockOn();
                Log.i(TAG, "jactiveNotification : keepAliveCount = " + _keepAliveCount);
            }

        // Reset the start flags once the active notification is received
        isAutoStartedFromBoot = false;
        // With both flags cleared, a later idle notification schedules its timer only because
        // mspActiveNotificationCalled is now true.
        isStartedByAlarm = false;

        // Cancel previously scheduled shutdown timer.
        cancelShutDownTimer();
    }

    public String[] handleGetListOfValidSIMPLMN() {
        Log.d(TAG, "jgetListOfValidSIMPLMN:");
        String[] _simPlmnArray;

        // A configured default_plmn is returned as a one-element array. Otherwise the list is
        // rebuilt from subscriptions 0 to 3, which also refreshes the default voice and data
        // PLMNs. When nothing is found, the result is a one-element array holding null, not an
        // empty array.
        if (defaultSimPlmn != null && !defaultSimPlmn.isEmpty()) {
            Log.i(TAG, "jgetListOfValidSIMPLMN: using defaultSimPlmn from asset file: " + defaultSimPlmn);
            return new String[] {defaultSimPlmn};
        } else {
            if (simPlmnList != null) {
                Log.d(TAG, "jgetListOfValidSIMPLMN: clearing old simplmn list");
                simPlmnList.clear();
            }

            Log.d(TAG, "jgetListOfValidSIMPLMN: invoked updateSimOperatorforMultipleSims()");
            updateSimOperatorforMultipleSims();

            Log.d(TAG, "jgetListOfValidSIMPLMN: simPlmnList = " + simPlmnList);

            if (simPlmnList != null && simPlmnList.size() >0) {
                _simPlmnArray = new String[simPlmnList.size()];
                _simPlmnArray = simPlmnList.toArray(_simPlmnArray);
                Log.d(TAG, "jgetListOfValidSIMPLMN: _simPlmnArray length = " + _simPlmnArray.length);
                Log.d(TAG, "jgetListOfValidSIMPLMN: _simPlmnArray = " + Arrays.toString(_simPlmnArray));
                return _simPlmnArray;
            } else {
                Log.d(TAG, "jgetListOfValidSIMPLMN: simPlmnList is empty or null");
                return new String[1];
            }
        }
    }

    /**
     * Without default_plmn, this returns whatever the last updateSimOperatorforMultipleSims
     * stored, which is null before that first runs.
     */
    public String handleGetDefaultVoiceCarrierSIMPLMN() {
        if (defaultSimPlmn != null && !defaultSimPlmn.isEmpty()) {
            Log.i(TAG, "jgetDefaultVoiceCarrierSIMPLMN: using defaultSimPlmn from asset file: " + defaultSimPlmn);
            return defaultSimPlmn;
        } else {
            Log.d(TAG, "jgetDefaultVoiceCarrierSIMPLMN: defaultVoiceSimPlmn = " + defaultVoiceSimPlmn);
            return defaultVoiceSimPlmn;
        }
    }

    /**
     * Same rule as the voice variant: default_plmn wins, otherwise the value last stored by
     * getPreferedDataSubs is returned.
     */
    public String handleGetDefaultDataCarrierSIMPLMN() {
        if (defaultSimPlmn != null && !defaultSimPlmn.isEmpty()) {
            Log.i(TAG, "jgetDefaultDataCarrierSIMPLMN: using defaultSimPlmn from asset file: " + defaultSimPlmn);
            return defaultSimPlmn;
        } else {
            Log.d(TAG, "jgetDefaultDataCarrierSIMPLMN: defaultDataSimPlmn = " + defaultDataSimPlmn);
            return defaultDataSimPlmn;
        }
    }

    /**
     * Returns the count after incrementing, so 0 becomes 1 and 1 is returned. Any pending idle
     * shutdown is cancelled because a new holder keeps the process alive.
     */
    public synchronized int shutdownLockOn() {
         int _tempKeepAlive = sKeepAlive;
         sKeepAlive++;
         Log.i(TAG, "shutdownLockOn() Current sKeepAlive: " + _tempKeepAlive +
                          ", After Incrementing : " + sKeepAlive);
         cancelShutDownTimer();
         return sKeepAlive;
    }

    /**
     * Setting the field to null after cancel lets the next idle notification create a fresh Timer,
     * since a cancelled Timer throws IllegalStateException on schedule.
     */
    private void cancelShutDownTimer() {
        if (mspShutDownTimer != null)
        {
            Log.i(TAG, " cancelShutDownTimer mspShutDownTimer is cancelled");
            mspShutDownTimer.cancel ();
            mspShutDownTimer = null;
        } else {
            Log.i(TAG, "cancelShutDownTimer mspShutDownTimer is NULL ");
        }
    }

    public static int getsKeepAlive() {
        return sKeepAlive;
    }

    public synchronized void shutdownLockOff() {
            Log.i(TAG, "shutdownLockOff() ");
            // A call with the count already at 0 is ignored, so extra releases cannot push it
            // negative. The step from 1 to 0 runs explicitStop and then shutdownApp, whose
            // System.exit ends the process, so callers do not continue past this in that case.
            if (sKeepAlive <= 0) {
                Log.i(TAG, "shutdownLockOff() Current sKeepAlive: " + sKeepAlive);
                return;
            }

            int _tempKeepAlive = sKeepAlive;
            sKeepAlive--;

            Log.i(TAG, "shutdownLockOff() Current sKeepAlive: " + _tempKeepAlive +
                    ", After Decrementing : " + sKeepAlive);

            if (sKeepAlive == 0) {
                explicitStop();
                shutdownApp();
            }
    }

    public boolean isMSPInitialized() {
        // Needs both the loaded library and a successful jinitialize. shutDownMSP and shutdownApp
        // use this test to decide whether to call jshutdown.
        return (LTEApplication.getInstance().isMSPLibLoaded() && mIsMSPInitialized);
    }

    public boolean isMSPInitPending() {
        return mIsMSPInitPending;
    }

    public int getMSIPort() {
        Log.i(TAG, " calling .. jgetMsiPort ");

        // After a successful init, initializeMSPOnRadioAvailable has already fetched the port, so
        // this normally returns the cached value.
        if (msiPort == 0) {
            msiPort = lteApplication.jgetMsiPort();
        }
        Log.i(TAG, " msiPort from MSP :" + msiPort);
        return msiPort;
    }

    public int getHttpConnectionTimeout() {
            Log.i(TAG, " calling .. jgetHttpConnectionTimeout ");
            // Unlike getMSIPort, these getters ask MSP on every call and cache nothing.
            int res =lteApplication.jgetHttpConnectionTimeout();
            Log.i(TAG, " called jgetHttpConnectionTimeout :" + res);
            return res;
        }

     public int getHttpRetryIntervalFactor() {
        Log.i(TAG, " calling .. jgetHttpRetryIntervalFactor ");
        int res = lteApplication.jgetHttpRetryIntervalFactor();
        Log.i(TAG, " called jgetHttpRetryIntervalFactor :" + res);
        return res;
     }

     public int getHttpRetryAttempts() {
        Log.i(TAG, " calling .. jgetHttpRetryAttempts ");
        int res = lteApplication.jgetHttpRetryAttempts();
        Log.i(TAG, " called jgetHttpRetryAttempts:" + res);
        return res;
     }

     public String getNetworkConstraintForADP() {
        Log.i(TAG, " calling .. jgetNetworkConstraintForADP ");
        String res = lteApplication.jgetNetworkConstraintForADP();
        Log.i(TAG, " called jgetNetworkConstraintForADP:" + res);
        return res;
     }

    public void indicateSimChange(String simPLMN) {
        // A configured default_plmn makes SIM swaps irrelevant, so nothing is sent to MSP. This
        // method is reached from the roaming timer thread once MSP is initialized.
        if (defaultSimPlmn != null && !defaultSimPlmn.isEmpty()) {
            Log.i(TAG, " ignoring sim swap. using default from asset file: " + defaultSimPlmn);
            return;
        } else {
            Log.i(TAG, " calling .. jupdateSIMPLMNIfConfigured ");
            Log.i(TAG, " calling jupdateSIMPLMNIfConfigured with simPLMN:"
                    + simPLMN);
            // True means MSP took the new SIM PLMN in place. False sets a restart alarm 10000 ms
            // ahead and exits through shutdownApp, so the next process start initializes again.
            if (lteApplication.jupdateSIMPLMNIfConfigured(simPLMN)) {
                Log.i(TAG, " called .. jIsSIMPLMNConfigured : restart Not Needed for simPLMN:" + simPLMN);
            } else {
                Log.i(TAG, " called .. jIsSIMPLMNConfigured : restart Needed for simPLMN:" + simPLMN);
                /*
                 * In case of hot sim swap where the new SIM is not configured, restart is needed.
                 * Alarm is configured for restart and the application is killed to get
                 * provisioned again.
                 */
                Log.w(TAG, "Shutting down due to hot sim swap");
                LTEBCFactory.getInstance().getCarrierInstance().triggerAlarmAction(RESTART_ALARM_TMO);
                shutdownApp();
            }
        }
    }


    public void networkStateUpdate(String cellPLMN, int isRoamingState,
                                int isWiFiConnected, int isLTEConnected) {

        Log.i(TAG, " calling .. jNetworkStateUpdate ");
        //Force roaming to false if unicast over WiFi/LTE is enabled
        if (enableUnicastInRoaming && isRoamingState > 0) {
            Log.i(TAG, " changing roamingState to 0 first ");
            isRoamingState = 0;
        }

        Log.i(TAG, " calling jNetworkStateUpdate with cellPLMN:"
                        + cellPLMN + " isRoamingState: "
                        + isRoamingState + " isWiFiConnected: "
                        + isWiFiConnected + " isLTEConnected: "
                        + isLTEConnected );
        lteApplication.jNetworkStateUpdate(cellPLMN, isRoamingState, isWiFiConnected,
                                            isLTEConnected);
        Log.i(TAG, " called .. jNetworkStateUpdate");
    }

  /**
     * Method called from LTE Application to initialize LTE Broadcast Service.
     */
    public synchronized boolean initializeMSP() {

        // Returns false without trying to initialize when mLTEQMILink is null, as it is after
        // shutdownApp, or when the radio state is anything other than RADIO_AVAILABLE. Once the
        // radio is available it returns true whatever initializeMSPOnRadioAvailable returns.
        boolean result = false;
        int radioState = LTEQMILink.RADIO_UNDEFINED;

        if (mLTEQMILink == null) {
            Log.i(TAG, "initializeMSP mLTEQMILink is null");
        } else {
            radioState = mLTEQMILink.getRadioState();
            Log.i(TAG, "initializeMSP radioState " + radioState);
            // radio state 0 means radio is available
            if (radioState == LTEQMILink.RADIO_AVAILABLE) {
                initializeMSPOnRadioAvailable();
                result = true;
            } else {
                Log.w(TAG, "initializeMSP radio not available ");
                result = false;
            }
        }
        return result;
    }


     /**
     * Method called from LTE Application to initialize LTE Broadcast Service.
     */
    public synchronized boolean initializeMSPOnRadioAvailable() {

        // Returns true only when MSP ends up initialized. An already initialized MSP returns true
        // without calling jinitialize again, and a jinitialize result other than success returns
        // false. An exception thrown before mIsMSPInitialized is set also returns false.
        boolean result = true;
        Log.i(TAG, "initializeMSPOnRadioAvailable: mIsMSPInitialized :" + mIsMSPInitialized);

        if (mIsMSPInitialized == false) {
             try {
                int simStateID;
                mIsMSPInitPending = true;

                internalDataPath  = LTEApplication.getInstance().getApplicationContext().getFilesDir().getAbsolutePath();
                externalPath = LTEApplication.getInstance().getApplicationContext().getExternalFilesDir(null).getAbsolutePath();
                Log.i(TAG, "internalDataPath " + internalDataPath);
                Log.i(TAG, "externalPath " +  externalPath);

                //Current sim state
                simStateID = getCurrentPLMNsAndRoamingState();

                // SIM PLMN priority: the configured default_plmn first, then the SIM operator when
                // the default-data slot is READY and the value is non-empty, and otherwise "".
                if (defaultSimPlmn != null && !defaultSimPlmn.isEmpty()) {
                    Log.i(TAG, "Assigning default plmn : " +defaultSimPlmn );
                    mSimPLMN = defaultSimPlmn;
                } else {
                    if (simStateID == TelephonyManager.SIM_STATE_READY &&
                                mNewSimPLMN != null && !mNewSimPLMN.isEmpty()) {
                        Log.i(TAG, "Sim State Ready. Store PLMN: " + mNewSimPLMN);
                        mSimPLMN = mNewSimPLMN;
                    } else {
                        //The default can be empty
                        mSimPLMN = "";
                    }
                }
                //To ensure that old value should not get used later
                mNewSimPLMN = null;

                // Registration happens only on the first pass, so a retried init does not add more
                // receivers or network callbacks.
                if (mBroadcastReceiverLTE == null) {
                    initiateLTEConnectionMonitoring();
                    Log.i(TAG, "isLTEConnected " + mNewIsLTEConnected);
                    initiateWiFiConnectionMonitoring();
                    Log.i(TAG, "isWiFiConnected " + mNewIsWiFiConnected);
                }

                // initiateRoamingMonitoring does nothing if its timer already exists, so repeated
                // init attempts do not stack pollers.
                initiateRoamingMonitoring();

                Log.i(TAG, "mCellPLMN " + mCellPLMN);
                Log.i(TAG, "initializeMSP: mNewCellPLMN = " + mNewCellPLMN + ", mSimPLMN = " + mSimPLMN);
                // Cell PLMN and roaming are copied now so the first roaming tick compares against
                // what jinitialize receives. Wi-Fi and LTE are not copied, so if either link is up
                // at init the first tick sees a change and sends networkStateUpdate.
                mCellPLMN = mNewCellPLMN;
                mIsRoaming = mNewIsRoaming;

                mspState = MSPState.MSP_STATE_INIT;

                Log.i(TAG, "Calling jinitialize with"
                    + " externalPath:" + externalPath
                    + " internalDataPath:" + internalDataPath
                    + " cellPLMN:" + mNewCellPLMN
                    + " simPLMN:" + mSimPLMN
                    + " isRoaming:" + mNewIsRoaming
                    + " whitelistStatus:" + whitelistStatus
                    + " wakeupMode: " + getWakeupMode());

                boolean carrierConfigChanged = LTEBCFactory.getInstance().getCarrierInstance().isCarrierConfigChanged();
                Log.i(TAG, "carrierConfigChanged: " + carrierConfigChanged);

                // The wakeup mode ordinal, whitelist status, NR SA flag and server version go to
                // MSP in extraParams rather than as jinitialize arguments.
                lteApplication.extraParams.wakeupMode = getWakeupMode();
                lteApplication.extraParams.whitelistStatus = whitelistStatus;
                lteApplication.extraParams.isCurrentRatNRSA = mLTEQMILink.isCurrentRatNRSA();
                // Pass embmsslServerVersion to the MSP layer..
                lteApplication.extraParams.embmsslServerVersion = mLTEQMILink.getEmbmsslServerVersionSupported();

                Log.i(TAG, "Calling jinitialize with (LTEAppHelper.externalPath, LTEAppHelper.internalDataPath, " +
                                "(carrierConfigChanged) ? 1 : 0, mNewCellPLMN, " +
                                "mSimPLMN, (mNewIsRoaming) ? 1 : 0,  mNewIsWiFiConnected ? 1 : 0 ");
                mspInitResult = lteApplication.jinitialize(externalPath, internalDataPath, (carrierConfigChanged) ? 1 : 0, mNewCellPLMN,
                                                    mSimPLMN, (mNewIsRoaming) ? 1 : 0,  (mNewIsWiFiConnected ? 1 : 0), (mNewIsLTEConnected ? 1 : 0), lteApplication.extraParams);
                Log.i(TAG, "  mspInitResult  " + mspInitResult);
                // Reset the variables after init.
                mNewCellPLMN = "0";
                mNewIsRoaming = false;

                // Success is a result of 1 or MSP_WARNING_NETWORK_CHANGE_DETECTED (70001). Any
                // other value reports LTEBC_MSP_INIT_ERROR and makes the method return false.
                mIsMSPInitialized = ((mspInitResult == 1) || (mspInitResult == MSP_WARNING_NETWORK_CHANGE_DETECTED));
                if(mIsMSPInitialized) {
                    Log.i(TAG, "Calling jgetMsiPort ");

                    // The MSI port and the mount points are sent only after a successful init,
                    // when MSP is running.
                    msiPort = lteApplication.jgetMsiPort();
                    Log.i(TAG, "msiPort from MSP :" + msiPort);

                    mspState = MSPState.MSP_STATE_RUNNING;
                    LTEBCInitManager.getLTEBCInitInterface()
                        .sendMessage(LTEBCInitManager.MSG_INIT_RESULT, LTEBCInitInterface.LTEBC_STATE_ENUM.LTEBC_MSP_INIT_DONE);
                    // Update the mount points as the MSP init is success..
                    updateMountPoints();
                } else {
                    Log.e(TAG, "initializeMSP(): MSP is not initalized, error: " + mspInitResult);
                    result = false;
                    LTEBCInitManager.getLTEBCInitInterface()
                        .sendMessage(LTEBCInitManager.MSG_INIT_RESULT, LTEBCInitInterface.LTEBC_STATE_ENUM.LTEBC_MSP_INIT_ERROR);
                }
           } catch (SecurityException se) {
                Log.i(TAG, "initializeMSP() SecurityException = " + se.toString());
           } catch (Exception e) {
                Log.i(TAG, "initializeMSP(): Exception = " + e.toString());
                e.printStackTrace();
           }
        } //if (mIsMSPInitialized == false) {
        // Cleared outside the if so that an already-initialized call or a caught exception does
        // not leave the pending flag set.
        mIsMSPInitPending = false;
        Log.i(TAG, "MSP Init completed");
        return (result && mIsMSPInitialized)? true : false;
    }


    /**
     * mNewIsLTEConnected becomes true only for a connected network whose subtype name is "LTE".
     * Any disconnected NetworkInfo in the broadcast clears it, whatever its type. The roaming
     * timer picks up either change on its next tick.
     */
    private void initiateLTEConnectionMonitoring() {
        Log.i(TAG, "initiateLTEConnectionMonitoring");
        intentFilterLTE = new IntentFilter();
        intentFilterLTE.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        mBroadcastReceiverLTE = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive");
            if ( !intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)){
                return;
            }

            NetworkInfo networkInfoObj = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            if (null != networkInfoObj)
            {
                if (networkInfoObj.isConnected() == true) {
                    Log.d(TAG, "Network type: " + networkInfoObj.getTypeName() + " Network subtype: " + networkInfoObj.getSubtypeName());
                    if (null != networkInfoObj.getSubtypeName() &&
                        networkInfoObj.getSubtypeName().equals(NETWORK_LTE)) {
                        Log.d(TAG, "LTE data connected");
                        mNewIsLTEConnected = true;
                    }
                } else {
                    Log.d(TAG, "LTE data connection lost");
                    mNewIsLTEConnected = false;
                }
            }
          }
        };
        LTEApplication.getInstance().getApplicationContext().registerReceiver(mBroadcastReceiverLTE, intentFilterLTE);
    }

    /**
     * Returns the ordinal even when unset, so NOTSET yields 0 and the log only marks that case.
     */
    public int getWakeupMode() {
        if (wakeupMode == WAKEUP_MODE.WAKEUP_MODE_NOTSET) {
            Log.i(TAG, "wakeupMode NOT set");
        }
        return wakeupMode.ordinal();
    }

    /**
     * Seeds mNewIsWiFiConnected from the current Wi-Fi NetworkInfo. On Lollipop and newer a
     * callback then tracks Wi-Fi networks that carry NET_CAPABILITY_VALIDATED, so a connected but
     * unvalidated Wi-Fi is never reported by the callback. Below Lollipop only the seed value is
     * set.
     */
    private void initiateWiFiConnectionMonitoring() {
        mNewIsWiFiConnected = APNFeatureHelper.getConnectivityManager().
                getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Log.i(TAG, "initiateWiFiConnectionMonitoring SDK INT " + Build.VERSION.SDK_INT);
            ConnectivityManager cm = (ConnectivityManager)LTEApplication.getInstance()
                .getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkRequest.Builder wifiBuilder = new NetworkRequest.Builder();
            wifiBuilder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            wifiBuilder.addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
            cm.registerNetworkCallback(wifiBuilder.build(), new ConnectivityManager.NetworkCallback() {
                //If a Wi-Fi network becomes available which is available for use
                @Override
                public void onAvailable(Network network) {
                    Log.i(TAG, "Wi-Fi Connected");
                    mNewIsWiFiConnected = true;
                }
                //If the Wi-Fi network which is being used is lost
                @Override
                public void onLost(Network network) {
                    Log.i(TAG, "Wi-Fi Not Connected");
                    mNewIsWiFiConnected = false;
                }
            });
        } else {
            Log.d(TAG, "Error in initiateWiFiConnectionMonitoring");
        }
    }

   private void initializeTelephonyAPI() {
        Log.d(TAG, "Android API Version " + Build.VERSION.SDK_INT);
        //Initialise telephony manager once to avoid failures later
        if (null == telephonyManager) {
            try {
                telephonyManager = (TelephonyManager)lteApplication.
                    getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);

            } catch(Exception e) {
                Log.e(TAG, "Exception in getting TelephonyManager object " + e.getMessage());
                e.printStackTrace();
            }
        }

        //Initialize Subscription Manager
        if (null == subscriptionManager) {
            try {
                if (Build.VERSION.SDK_INT >
                        Build.VERSION_CODES.O_MR1 /*API 27*/) {
                    subscriptionManager = (SubscriptionManager)lteApplication.getApplicationContext().getSystemService
                         (Context.TELEPHONY_SUBSCRIPTION_SERVICE);
                }
            } catch (Exception e) {
                Log.e(TAG, "API " + Build.VERSION.SDK_INT + " Exception in getting SubscriptionManager " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns -1 below Android N or while subscriptionManager is null. The lookup itself is
     * static, and the null check only gates it on API 27 and below.
     */
    private int getDefaultDataSubscriptionId() {
        int ddsSubId = -1;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && subscriptionManager != null) {
                ddsSubId = SubscriptionManager.getDefaultDataSubscriptionId();
            }

        } catch (Exception e) {
            Log.e(TAG, "API " + Build.VERSION.SDK_INT + " Exception in getting getDefaultDataSubscriptionId "
                + e.getMessage());
            e.printStackTrace();
        }
        Log.i(TAG, "API " + Build.VERSION.SDK_INT + " getDefaultDataSubscriptionId ddsSubId " + ddsSubId);
        return ddsSubId;
    }

    /**
     * Returns -1 below Android Q. getCurrentPLMNsAndRoamingState passes the result to
     * getSimStateForSlot unchanged.
     */
    private int getSlotIdFromSubId(int subId) {
        int ddsSlotId = -1;

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ddsSlotId = SubscriptionManager.getSlotIndex(subId);
            }
        } catch (Exception e) {
            Log.e(TAG, "API " + Build.VERSION.SDK_INT + " Exception in getting getSlotIdFromSubId " + e.getMessage());
            e.printStackTrace();
        }
        Log.i(TAG, "API " + Build.VERSION.SDK_INT + " getSlotIdFromSubId ddsSlotId " + ddsSlotId);
        return ddsSlotId;
    }

    /**
     * Returns "" when telephonyManager is null, below Android N or on any exception.
     * getCurrentPLMNsAndRoamingState turns a null or blank result into "0".
     */
    private String getNetworkOperatorForSub(int sub) {
        String networkPlmn = "";

        try {
            // use TelephonyManager createForSubscriptionId
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Log.i(TAG, "getNetworkOperator TelephonyManager createForSubscriptionId(sub)");
                TelephonyManager subTm = null;
                if (telephonyManager != null) {
                    subTm = telephonyManager.createForSubscriptionId(sub);
                    networkPlmn = subTm.getNetworkOperator();
                }
            }
        } catch(Exception e) {
            Log.e(TAG, "API " + Build.VERSION.SDK_INT + " Exception in getting getNetworkOperator " + e.getMessage());
            e.printStackTrace();
        }
        Log.i(TAG, "API " + Build.VERSION.SDK_INT + " getNetworkOperatorForSub networkPlmn " + networkPlmn);
        return networkPlmn;
    }

    /**
     * Takes a subscription ID, since createForSubscriptionId expects one. Returns "" below Android
     * N or on any exception, including the NullPointerException from a null telephonyManager.
     */
    private String getSimOperatorForSub(int sub) {
        String simPlmn = "";

        try {
          // use TelephonyManager createForSubscriptionId
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Log.i(TAG, "getSimOperator TelephonyManager createForSubscriptionId(sub)");
            TelephonyManager subTm = telephonyManager.createForSubscriptionId(sub);
            simPlmn = subTm.getSimOperator();
          }
        } catch(Exception e) {
            Log.e(TAG, "API " + Build.VERSION.SDK_INT + " Exception in getting getSimOperator " + e.getMessage());
            e.printStackTrace();
        }
        return simPlmn;
    }

    /**
     * The version test is strictly greater than LOLLIPOP, so API 21 always returns false. On newer
     * versions a null subscriptionManager throws into the catch, which also gives false.
     */
    private boolean getIsRoamingForSub(int subId) {
        boolean isRoaming = false;
        try{
            // use SubscriptionManager
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                isRoaming = subscriptionManager.isNetworkRoaming(subId);
            }
        } catch (Exception e) {
            Log.e(TAG, "API " + Build.VERSION.SDK_INT + " Exception in getting isNetworkRoaming " + e.getMessage());
            e.printStackTrace();
        }
        Log.i(TAG, "API " + Build.VERSION.SDK_INT + " getIsRoamingForSub isRoaming " + isRoaming);
        return isRoaming;
    }

    /**
     * Returns SIM_STATE_UNKNOWN below Android O or on failure, which makes
     * getCurrentPLMNsAndRoamingState skip reading the SIM operator.
     */
    private int getSimStateForSlot(int simSlot) {
        int simStateID = TelephonyManager.SIM_STATE_UNKNOWN;
        try{
            //use TelephonyManager API
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                simStateID = telephonyManager.getSimState(simSlot);
            }
        } catch (Exception e) {
            Log.e(TAG, "API " + Build.VERSION.SDK_INT +  " Exception in getting getSimStateForSlot " + e.getMessage());
            e.printStackTrace();
        }
        Log.i(TAG, "API " + Build.VERSION.SDK_INT + " getSimStateForSlot " + simSlot + " getSimState " + simStateID);
        return simStateID;
    }

    /**
     * Returns -1 below Android N. Unlike the data variant, it does not require
     * subscriptionManager.
     */
    private int getDefaultVoiceSubscriptionId() {
        int dvsSubId = -1;

        try {
            //use subscriptionmanager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                dvsSubId = SubscriptionManager.getDefaultVoiceSubscriptionId();
            }
        } catch (Exception e) {
            Log.e(TAG, "API " + Build.VERSION.SDK_INT + " Exception in getting getDefaultVoiceSubscriptionId "
                + e.getMessage());
            e.printStackTrace();
        }
        Log.i(TAG, "API " + Build.VERSION.SDK_INT + " getDefaultVoiceSubscriptionId dvsSubId " + dvsSubId);
        return dvsSubId;
    }

    /**
     * Works on the default data subscription. It writes mNewCellPLMN always, mNewIsRoaming only
     * when enableUnicastInRoaming is false, and mNewSimPLMN only when the SIM is READY, then
     * returns the SIM state. Fields it skips keep whatever the caller reset them to.
     */
    private int getCurrentPLMNsAndRoamingState () {
        int simStateID;
        Log.i(TAG, "getCurrentPLMNsAndRoamingState: SDK_INT ==" + "=" + Build.VERSION.SDK_INT);

        int sub = getDefaultDataSubscriptionId();
        int slot = getSlotIdFromSubId(sub);
        //network plmn for default sub
        mNewCellPLMN = getNetworkOperatorForSub(sub);

        if (enableUnicastInRoaming == false) {
            //Roaming state for default sub
            mNewIsRoaming = getIsRoamingForSub(sub);
        }

        //Sim state for slot
        simStateID = getSimStateForSlot(slot);

        //Sim operator for default sub
        if (simStateID == TelephonyManager.SIM_STATE_READY) {
            mNewSimPLMN = getSimOperatorForSub(sub);
        }

        Log.i(TAG, "SubscriptionManager New API. simStateID:" + simStateID +
                    " simPLMN:" + mNewSimPLMN  + " cellPLMN:" + mNewCellPLMN +
                    " isRoaming:" + mNewIsRoaming);

        // Use the default value if the cell PLMN is empty
        if ( mNewCellPLMN == null || (mNewCellPLMN != null && mNewCellPLMN.trim().length() == 0) ) {
            Log.i(TAG, "getCurrentPLMNsAndRoamingState: setting default value for mNewCellPLMN");
            mNewCellPLMN = "0";
        }

        Log.i(TAG, "enableUnicastInRoaming:" + enableUnicastInRoaming +
                    " isRoamingFlag:" + mNewIsRoaming);
        return simStateID;
    }

    /**
     * Polls on a java.util.Timer thread with a fixed delay of mRoamingTMO between runs. If a timer
     * or task already exists, the call does nothing.
     */
    public  void initiateRoamingMonitoring() {
        Log.i(TAG, "mRoamingTimerTask: Initiating timer");
        if (mRoamingTimer == null && mRoamingTimerTask == null) {
        mRoamingTimer= new Timer();
        mRoamingTimerTask = new TimerTask() {
            @Override
            public void run() {
                Log.i(TAG, "mRoamingTimerTask: Checking Roaming state");
                int newSimStateID;
                // Reset first so that roaming and SIM PLMN keep these defaults whenever their
                // reads are skipped, instead of carrying a value from an earlier tick or from
                // init.
                mNewCellPLMN = "0";
                mNewIsRoaming = false;
                mNewSimPLMN = null;

                newSimStateID = getCurrentPLMNsAndRoamingState();

                Log.i(TAG,"mRoamingTimerTask: CellPLMN: " + mNewCellPLMN +
                    " isRoaming: " + mNewIsRoaming + " simState: " + newSimStateID +
                    " simPLMN: " + mNewSimPLMN);

                // Only a READY SIM whose non-empty operator differs from mSimPLMN counts as a SIM
                // change. mSimPLMN is updated even before init, but indicateSimChange, which may
                // restart the process, is called only once MSP is initialized.
                if (newSimStateID == TelephonyManager.SIM_STATE_READY) {
                    if (mNewSimPLMN != null && !mNewSimPLMN.isEmpty()) {
                        if (!mNewSimPLMN.equals(mSimPLMN)) {
                            Log.i(TAG, "Indicate Sim Change");
                            mSimPLMN = mNewSimPLMN;
                            if (mIsMSPInitialized) {
                                indicateSimChange(mSimPLMN);
                            } //mIsMSPInitialized
                        }
                    } //mNewSimPLMN
                } //TelephonyManager.SIM_STATE_READY

                if (mNewCellPLMN != null) {
                    //If there is no change in cell plmn, isRoaming state and if the states of WiFi and LTE have not changed, nothing is done.
                    Log.i(TAG, "mNewCellPLMN = " + mNewCellPLMN + ", mCellPLMN = " + mCellPLMN +
                        ", mIsRoaming = " + mIsRoaming + ", mNewIsRoaming = " + mNewIsRoaming +
                        ", mNewIsWiFiConnected = " + mNewIsWiFiConnected + ", mIsWiFiConnected = " +
                        mIsWiFiConnected +  ", mNewIsLTEConnected = " +  mNewIsLTEConnected + ", mIsLTEConnected = " +  mIsLTEConnected);
                    // Example: stored PLMN "12345" with roaming false, and a new reading of
                    // "12345", roaming false, Wi-Fi and LTE unchanged, sends nothing. A difference
                    // in any of the four values reaches the branches below.
                    if (mNewCellPLMN.equals(mCellPLMN) &&
                            mIsRoaming == mNewIsRoaming && mIsWiFiConnected == mNewIsWiFiConnected &&
                            mIsLTEConnected == mNewIsLTEConnected) {
                        Log.i(TAG, " cellPLMN unchanged: " + mCellPLMN);
                    } else {
                        Log.i(TAG, "Detected changed cellPLMN/roaming. PLMN:" + mNewCellPLMN +
                                    ", was:" + mCellPLMN + ". isRoaming:" + mNewIsRoaming + ", was:" + mIsRoaming +
                                    ". mNewIsWiFiConnected = " + mNewIsWiFiConnected + ", was: mIsWiFiConnected = " +
                                    mIsWiFiConnected + ", mNewIsLTEConnected = " +  mNewIsLTEConnected +
                                    " , mIsLTEConnected was : " +  mIsLTEConnected +
                                    " while in state mIsMSPInitialized(" +  mIsMSPInitialized +
                                    ") mIsMSPInitPending(" + mIsMSPInitPending + ")");
                        // When initialized, the stored values are updated before sending, so the
                        // same change is sent only once. When neither initialized nor pending, a
                        // detected change calls initializeMSP, which checks the radio before
                        // trying to initialize.
                        if (mIsMSPInitialized) {
                        // notify change to MSP
                                mCellPLMN = mNewCellPLMN;
                                mIsRoaming = mNewIsRoaming;
                                mIsWiFiConnected= mNewIsWiFiConnected;
                                mIsLTEConnected = mNewIsLTEConnected;
                                networkStateUpdate(mCellPLMN, (mIsRoaming)?1:0,
                                     (mIsWiFiConnected )?1:0, (mIsLTEConnected )?1:0);
                        } else if (mIsMSPInitPending) {
                            Log.i(TAG, "Detected changed cellPLMN while in state mIsMSPInitPending.");
                        } else {
                            initializeMSP();
                        }
                     }
                    }//if (mNewCellPLMN != null)
                }
            };
            // The first check runs one full period after scheduling, not at once.
            mRoamingTimer.schedule(mRoamingTimerTask, mRoamingTMO, mRoamingTMO);
        } else {
            Log.i(TAG, "mRoamingTimerTask: timer is already running");
        }
    }

    /**
     * Both timer and task are cancelled and set to null, because initiateRoamingMonitoring starts
     * a new pair only when both are null.
     */
    public synchronized void shutDownRoamingMonitoring() {
        Log.i(TAG, " shutDownRoamingMonitoring ");
        try {
            Log.i(TAG, "shutDownRoamingMonitoring: Kill the Roaming Monitoring task");
            if (mRoamingTimer!= null) {
                Log.i(TAG, "shutDownRoamingMonitoring: cancel mRoamingTimer");
                mRoamingTimer.cancel();
                mRoamingTimer = null;
            }

            if (mRoamingTimerTask != null ) {
                Log.i(TAG, "shutDownRoamingMonitoring: cancel mRoamingTimerTask");
                mRoamingTimerTask.cancel();
                mRoamingTimerTask = null;
            }
        } catch( Exception e) {
            Log.i(TAG, " shutDownRoamingMonitoring  Exception message : " + e.getMessage());
        }
    }

    //updateSimOperatorforMultipleSims
    public void updateSimOperatorforMultipleSims() {
        // Reads the SIM operator for subscription IDs 0 to 3 into simPlmnList, skipping empty
        // results. The TelephonyManager block below runs only if an exception escapes this try,
        // and then reads just the default SIM's operator. The method ends by refreshing the
        // default voice and data PLMNs.
        boolean isReflectionAPIPresent = true;
        Log.i(TAG, "updateSimOperatorforMultipleSims: SDK_INT ==" + "=" + Build.VERSION.SDK_INT);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                String defaultVal = getSimOperatorForSub(0);
                Log.d(TAG, "updateSimOperatorforMultipleSims: defaultVal =" + defaultVal + " for SIM/Subscription 0");
                updateSimPlmnList(defaultVal);

                defaultVal = getSimOperatorForSub(1);
                Log.d(TAG, "updateSimOperatorforMultipleSims: defaultVal =" + defaultVal + " for SIM/Subscription 1");
                updateSimPlmnList(defaultVal);

                defaultVal = getSimOperatorForSub(2);
                Log.d(TAG, "updateSimOperatorforMultipleSims: defaultVal =" + defaultVal + " for SIM/Subscription 2");
                updateSimPlmnList(defaultVal);

                defaultVal = getSimOperatorForSub(3);
                Log.d(TAG, "updateSimOperatorforMultipleSims: defaultVal =" + defaultVal + " for SIM/Subscription 3");
                updateSimPlmnList(defaultVal);
            }

        }
        catch(Exception e) {
            isReflectionAPIPresent = false;
            Log.e(TAG, "updateSimOperatorforMultipleSims: exception = " + e.toString());
            e.printStackTrace();
        }

        if (isReflectionAPIPresent == false) {
            Log.d(TAG, "updateSimOperatorforMultipleSims: Reflection API failed - go with Android API");

            TelephonyManager tMgr = null;
            String simPlmnKey = null;
            try {
                tMgr =(TelephonyManager)LTEApplication.getInstance().getApplicationContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);
                Log.d(TAG, "updateSimOperatorforMultipleSims:  Reflection API tMgr = " + tMgr);
                if (null != tMgr) {
                   if (TelephonyManager.SIM_STATE_READY == tMgr.getSimState()) {
                     simPlmnKey = tMgr.getSimOperator();
                     Log.d(TAG, "updateSimOperatorforMultipleSims:  Reflection API simPlmnKey = " + simPlmnKey);
                     updateSimPlmnList(simPlmnKey);
                   }
                }
            } catch (Exception e) {
                Log.e(TAG, "updateSimOperatorforMultipleSims: Reflection API failed exception = " + e.toString());
            }
            Log.d(TAG, "updateSimOperatorforMultipleSims: Reflection API failed - go with Android API end");
        }

        getPreferedVoiceSubs();
        getPreferedDataSubs();
        Log.d(TAG, "updateSimOperatorforMultipleSims: end");

    }

    //updateSimPlmnList
    private void updateSimPlmnList(String val) {
        // Stores the value trimmed and only if it is non-empty and not yet present. Adding "123 "
        // to ["123"] changes nothing, while adding "456" gives ["123", "456"]. Together the two
        // branches act as add-if-absent.
        Log.d(TAG, "updateSimPlmnList: val = " + val + ", simPlmnList = " + simPlmnList);
        try {
            if (simPlmnList == null) {
                Log.d(TAG, "updateSimPlmnList: simPlmnList is null");
                simPlmnList = new ArrayList<String>();
            }

            if (val != null && (val.length() > 0)) {
                Log.d(TAG, "updateSimPlmnList: updated SIM list");
                if (simPlmnList != null && simPlmnList.size() > 0 && !simPlmnList.contains(val.trim())) {
                    Log.d(TAG, "updateSimPlmnList: updated SIM list <1>");
                    simPlmnList.add(val.trim());
                } else if (simPlmnList != null && simPlmnList.size() == 0) {
                    Log.d(TAG, "updateSimPlmnList: updated SIM list for first time");
                    simPlmnList.add(val.trim());
                }
            }

        } catch (Exception e) {
            Log.e(TAG, "updateSimPlmnList: exception " + e.toString());
        }
    }

    //getPreferedVoiceSubs
    public void getPreferedVoiceSubs() {
        // Looks up the default voice subscription and stores its SIM operator. A lookup that fails
        // inside getSimOperatorForSub stores "" rather than keeping the old value.
        Log.i(TAG, "getPreferedVoiceSubs: SDK_INT ==" + "=" + Build.VERSION.SDK_INT);
        try {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                int dvsId = getDefaultVoiceSubscriptionId();
                defaultVoiceSimPlmn = getSimOperatorForSub(dvsId);
           }
        } catch(Exception e) {
            Log.e(TAG, "getPreferedVoiceSubs: exception = " + e.toString());
        }

        Log.d(TAG, "getPreferedVoiceSubs: defaultVoiceSimPlmn = " + defaultVoiceSimPlmn);
    }

    //getPreferedDataSubs
    public void getPreferedDataSubs() {
        // On Lollipop and newer, the SIM operator of the default data subscription is stored. The
        // block below runs only below Lollipop or after an exception. It keeps the default SIM's
        // operator only if simPlmnList contains it and data is connected or connecting, and
        // otherwise leaves defaultDataSimPlmn as it was.
        boolean isReflectionAPIPresent = false;

        Log.i(TAG, "getPreferedDataSubs: SDK_INT ==" + "=" + Build.VERSION.SDK_INT);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                int ddsId = getDefaultDataSubscriptionId();
                defaultDataSimPlmn = getSimOperatorForSub(ddsId);
                isReflectionAPIPresent = true;
            }
        } catch (Exception e) {
            isReflectionAPIPresent = false;
            Log.e(TAG, "getPreferedDataSubs: exception = " + e.toString());
        }

        if (isReflectionAPIPresent == false) {
            if (simPlmnList != null && simPlmnList.size() > 0) {
                Log.d(TAG, "getPreferedDataSubs: Update DATA Sim PLMN using telephony manager");
                TelephonyManager tMgr = null;
                String simPlmnKey = null;
                int dataState;

                try {
                    tMgr =(TelephonyManager)LTEApplication.getInstance().getApplicationContext()
                        .getSystemService(Context.TELEPHONY_SERVICE);
                    if (null != tMgr) {
                        if (TelephonyManager.SIM_STATE_READY == tMgr.getSimState()) {
                            simPlmnKey = tMgr.getSimOperator();
                        if (simPlmnList.contains(simPlmnKey.trim())) { //included trim to remove spaces
                                dataState = tMgr.getDataState();
                                Log.d(TAG, "getPreferedDataSubs: dataState = " + dataState);
                                if (TelephonyManager.DATA_CONNECTED == dataState ||
                                    TelephonyManager.DATA_CONNECTING == dataState) {
                                    defaultDataSimPlmn = simPlmnKey;
                                }
                            }
                        }//TelephonyManager.SIM_STATE_READY == tMgr.getSimState
                    }// if (null != tMgr)
                } catch (Exception e) {
                    Log.e(TAG, "getPreferedDataSubs: exception while updating DATA Sim PLMN : " + e.toString());
                }
            } else {
                Log.d(TAG, "getPreferedDataSubs: simPlmnList is null or empty");
            }
        }

        Log.d(TAG, "getPreferedDataSubs: defaultDataSimPlmn = " + defaultDataSimPlmn);
    }

    // method to update mount point and storage path map.
    private void updateMountPointAndPaths() {

        // Rebuilds the map from scratch. Each app-specific external files directory that maps to a
        // mount point and is writable is stored as mount point to path. Two directories on one
        // mount point leave the later one, and below KitKat the map ends empty.
        Log.i(TAG, "updateMountPointAndPaths:");

        // clear all mount points and paths from map
        if (mountPointsAndPathsMap != null) {
            mountPointsAndPathsMap.clear();

            File[] files = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                files = LTEApplication.getInstance().getApplicationContext().getExternalFilesDirs(null);
            }
            Log.i(TAG, "updateMountPointAndPaths: files " + files);

            if (files != null && files.length > 0) {
                  for (File _file : files) {
                      Log.i(TAG, "updateMountPointAndPaths: _file = " + _file);
                      if (_file != null && _file.getAbsolutePath().length() > 0) {
                          String externalDirPath = _file.getAbsolutePath();
                          String _mntPnt = FileDownloadUtils.getInstance().
                                  extractMountPointFromPath(externalDirPath, LTEApplication.applicationContext);
                          Log.i(TAG, "updateMountPointAndPaths: _mntPnt = " + _mntPnt);

                          if (_mntPnt != null &&
                                  FileDownloadUtils.getInstance().isPathWritable(externalDirPath)) {
                              Log.i(TAG, "updateMountPointAndPaths: update map _mntPnt = " + _mntPnt +
                                      ", externalDirPath =" + externalDirPath);
                              mountPointsAndPathsMap.put(_mntPnt, externalDirPath);
                          } else {
                              Log.i(TAG, "updateMountPointAndPaths: _mntPnt is null");
                          }
                      }
                  }
            }
            Log.i(TAG, "updateMountPointAndPaths: updated keys & values");
            for (Map.Entry<String, String> entry : mountPointsAndPathsMap.entrySet()) {
                Log.i(TAG, "updateMountPointAndPaths: updated key = " + entry.getKey() +
                        ", val = " + entry.getValue());

                // Print storage space information.
                FileDownloadUtils.getInstance().printStorageStatus(entry.getValue(),
                        LTEApplication.getInstance().getApplicationContext());
            }
        }
    }

    /**
     * Refreshes the map and sends it to MSP as two parallel arrays. UnsatisfiedLinkError is caught
     * separately because catch (Exception) would not catch that Error.
     */
    public void updateMountPoints() {
        Log.i(TAG, "updateMountPoints: ");
        try {
            updateMountPointAndPaths();

            String[] _mntPts = new String[mountPointsAndPathsMap.size()];
            String[] _mntPaths = new String[mountPointsAndPathsMap.size()];

            // keySet and values are taken one after the other from the same HashMap-backed map, so
            // their iteration orders match and _mntPts[i] pairs with _mntPaths[i].
            _mntPts = mountPointsAndPathsMap.keySet().toArray(_mntPts);
            _mntPaths = mountPointsAndPathsMap.values().toArray(_mntPaths);

            Log.i(TAG, "updateMountPoints: _mntPts = " + Arrays.toString(_mntPts));
            Log.i(TAG, "updateMountPoints: _mntPaths = " + Arrays.toString(_mntPaths));
            Log.i(TAG, "updateMountPoints: calling jUpdateMountPoints");

            lteApplication.jUpdateMountPoints(_mntPts, _mntPaths);
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "updateMountPoints: UnsatisfiedLinkError exception");
        } catch (Exception e) {
            Log.e(TAG, "updateMountPoints: Exception " + e.getMessage());
        }
    }

   /**
    * Removes the key that starts with the volume path, ignoring case: volume "/storage/x" matches
    * key "/Storage/X-1". If several keys match, only the last one iterated is removed. Even when
    * nothing matches, the current map is sent to MSP again.
    */
   public void updateMediaRemoval(String _storageVolume) {

        Log.i(TAG, "updateMediaRemoval: _storageVolume = " + _storageVolume);
        if (_storageVolume == null || TextUtils.isEmpty(_storageVolume)) {
            Log.i(TAG, "updateMediaRemoval: return _storageVolume is null or empty");
            return;
        }

        // Collections.synchronizedMap locks on the map object itself, so holding this monitor
        // keeps the scan, removal and array building consistent against other synchronized map
        // calls.
        synchronized (mountPointsAndPathsMap) {
            if (mountPointsAndPathsMap != null && mountPointsAndPathsMap.size() > 0) {

                Log.i(TAG, "updateMediaRemoval: mountPointsAndPathsMap.size() = " +
                        mountPointsAndPathsMap.size());
                String _keyToRemovefromMap = "";
                for (Map.Entry<String, String> entry : mountPointsAndPathsMap.entrySet()) {
                    Log.i(TAG, "updateMediaRemoval: updated key = " + entry.getKey() +
                            ", val = " + entry.getValue());
                    if (entry.getKey().toLowerCase().startsWith(_storageVolume.toLowerCase())) {
                        _keyToRemovefromMap = entry.getKey();
                        Log.i(TAG, "updateMediaRemoval: _keyToRemovefromMap :" +
                                _keyToRemovefromMap);
                    }
                }
                // Remove scheme for which media is removed.
                if(_keyToRemovefromMap != null && !TextUtils.isEmpty(_keyToRemovefromMap)) {
                    mountPointsAndPathsMap.remove(_keyToRemovefromMap);
                    Log.i(TAG, "updateMediaRemoval: Removed _keyToRemovefromMap :" +
                            _keyToRemovefromMap);
                }

                String[] _mntPts = new String[mountPointsAndPathsMap.size()];
                String[] _mntPaths = new String[mountPointsAndPathsMap.size()];

                _mntPts = mountPointsAndPathsMap.keySet().toArray(_mntPts);
                _mntPaths = mountPointsAndPathsMap.values().toArray(_mntPaths);
                Log.i(TAG, "updateMediaRemoval: After mountPointsAndPathsMap.size() = " + mountPointsAndPathsMap.size() +
                        " _mntPts = " + Arrays.toString(_mntPts) + " _mntPaths = " + Arrays.toString(_mntPaths));

                Log.i(TAG, "updateMediaRemoval: calling jUpdateMountPoints");
                lteApplication.jUpdateMountPoints (_mntPts, _mntPaths);
            }
        }
    }

    //LTE Application start lteBroadcastManager
    public void showRequestPermissionActivity() {
        // Started from the application context, which is why FLAG_ACTIVITY_NEW_TASK is set. The
        // static intent keeps the activity from being launched twice before shutdownApp.
        Log.e(TAG,"showRequestPermissionActivity requestPermissionIntent = " + requestPermissionIntent);
        if (requestPermissionIntent == null) {
            Log.e(TAG, "showRequestPermissionActivity start lteBroadcastManager");

            requestPermissionIntent = new Intent();
            requestPermissionIntent.setPackage(LTEApplication.getInstance().getApplicationContext().getPackageName());
            requestPermissionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            requestPermissionIntent.setClass(LTEApplication.getInstance().getApplicationContext(), lteBroadcastManager.class);
            LTEApplication.getInstance().getApplicationContext().startActivity(requestPermissionIntent);
        }
    }


    //To send the Error Message to LTE service tool, when Permissions are not granted.
    public void sendPermissionError() {
        // The code is passed to the AsyncTask as a string, parsed back there, and reported through
        // LTERootServiceHelper on a pool thread instead of the caller's.
        Log.i( TAG,"sendPermissionError ERROR_MSDC_APP_PERMISSIONS_NOT_GRANTED = " + ERROR_MSDC_APP_PERMISSIONS_NOT_GRANTED);
        new HandleProcessErrorMsg().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Integer.toString(ERROR_MSDC_APP_PERMISSIONS_NOT_GRANTED));
    }

    // This is the AsyncTask Class for initialization of Configuration data and Connecting with Embms Service in Background.
    private class handleInitConfigandConnectEmbmsServiceTask extends AsyncTask<Void, Void, Void>{

        /**
         * Loads storage and config before connecting to eMBMS, so the provisioning timer is
         * scheduled before the connect attempt.
         */
        @Override
        protected Void doInBackground(Void... params) {
            initializeStorageAndConfig();
            connectEmbmsService();
            return null;
        }
    }

    // AsynchTask Class To Notify Error Messages
    private class HandleProcessErrorMsg extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            Log.i(TAG, "LTEApplication HandleProcessErrorMsg  : doInBackground");
            int _errorCode = Integer.parseInt(params[0]);
            Log.i(TAG, "LTEApplication HandleProcessErrorMsg  : _errorCode " + _errorCode);
            LTERootServiceHelper.getInstance().errorNotification(_errorCode);
            return null;
        }
    }

    /*Methods to Initialize the application context and Create configuration Objects*/
     public void handleInitConfigandConnectEmbmsService() {
        // THREAD_POOL_EXECUTOR lets this run alongside other AsyncTasks instead of queueing on the
        // default serial executor.
        new handleInitConfigandConnectEmbmsServiceTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Returns what connectToEmbms reports. It needs mLTEQMILink, which LTEApplicationCreate sets.
     */
    public boolean connectEmbmsService() {
        return mLTEQMILink.connectToEmbms();
    }

    /**
     * Unlike getConfigurationManager, this always builds a new ConfigurationManager and reloads
     * it. The provisioning timer is scheduled afterwards because it reads mProvisioningTMO from
     * that load.
     */
    public void initializeStorageAndConfig() {
        Log.i( TAG,"handleInitConfigandConnectEmbmsServiceTask : doInBackground");

        internalDataPath = LTEApplication.getInstance().getApplicationContext().getFilesDir().getAbsolutePath();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            LTEApplication.getInstance().getApplicationContext().getExternalFilesDirs(null);
        }

        mConfigurationManager =
                new ConfigurationManager(LTEApplication.getInstance().getApplicationContext());

        //Loading all the config data
        loadConfigData();

        // schedule provisioning timer.. to check periodically for any change in provisioning file.
        initiateProvisioningTimer();
    }

    /* The method shuts down msp
     */
    public synchronized void shutDownMSP() {
            // Closes the broadcast, file delivery and network helpers' MSP connections first, then
            // calls jshutdown only if MSP is initialized. Unlike shutdownApp, the process keeps
            // running.
            Log.d(TAG, " shutDownMSP ");
            LTEBroadcastServiceHelper.getInstance().closeMSPConnection();
            LTEFileDeliveryServiceHelper.getInstance().closeMSPConnection();
            LTENetworkServiceHelper.getInstance().closeMSPConnection();

            if (isMSPInitialized()) {
                Log.i(TAG, " shutDownMSP : calling MSP jni Shutdown () ");
                mIsMSPInitPending =  false;
                mIsMSPInitialized =  false;
                lteApplication.jshutdown();
                mspState = MSPState.MSP_STATE_SHUTDOWN;
            } else {
                Log.e(TAG, " jshutdown not called  ");
            }
    }

    /**
     * Method is called from applicationExit method to shutDown http services.
     */
    public synchronized void shutDownHttpService() {
        Log.i(TAG, " shutDownHttpService ");
        try {
            // An exception from the HTTP client shutdown is logged and dropped so that the exit
            // sequence can go on.
            LTEBCFactory.getInstance().getHttpClientHelper().shutdownHttpConnection();
        } catch(Exception e) {
            Log.i(TAG, " shutDownHttpService  Exception message : " + e.getMessage());
        }
    }

    /**
     * Method called from LTE Application to shut down LTE Broadcast Service
     */
    public synchronized void shutdownApp() {
        // Tears down in this order: provisioning timer, MSP (jshutdown only if initialized), QMI
        // link, IntentSender, connection manager, and then System.exit(0). Callers such as
        // shutdownLockOff and the restart paths do not continue past this call once the exit runs.
        Log.i(TAG, " shutdownApp");
        // cancel provisioning timer..
        if (mProvisioningTimer != null) {
            mProvisioningTimer.cancel();
        }

        if (isMSPInitialized()) {
            Log.i(TAG, " shutdownApp : calling MSP jni Shutdown () ");
            mIsMSPInitPending =  false;
            mIsMSPInitialized =  false;
            lteApplication.jshutdown();
        }
        Log.i(TAG, " shutdownApp : after jshutdown() ");

        mspState = MSPState.MSP_STATE_SHUTDOWN;

        if (mLTEQMILink != null) {
            Log.i(TAG, " shutdownApp : calling Disconnect from Ebmbs ");
            mLTEQMILink.disconnectFromEmbms();
            mLTEQMILink = null;
        }
        IntentSender.getInstance().shutdown();
        if (connectionMgrObj != null) {
            Log.i(TAG, " shutdownApp : calling Connection Mgr shutdown() ");
            connectionMgrObj.shutdown();
        }
        requestPermissionIntent = null;
        Log.i(TAG, " shutdownApp : calling Ltebc exit ");
        System.exit(0);
    }

    /**
     * Whitelisted means the package is ignoring battery optimizations. That makes service starts
     * use background mode and keeps alarms off the FG action. It is read only from
     * LTEApplicationCreate, so a later settings change applies only after a restart.
     */
    private void setWhitelistStatus() {
        String myPackageName = lteApplication.getApplicationContext().getPackageName();
        Log.i(TAG, "Package Name : " + myPackageName);

        PowerManager powerManager = (PowerManager)lteApplication
                        .getApplicationContext().getSystemService(Context.POWER_SERVICE);

        whitelistStatus = powerManager.isIgnoringBatteryOptimizations(myPackageName);
        if(whitelistStatus)
            Log.i(TAG, "app is whitelisted");
        else
            Log.i(TAG, "app is not whitelisted");
    }

    public boolean getWhitelistStatus() {
        return whitelistStatus;
    }

    public LTERootService.RootStartState getRootStartState() {
        return rootStartState;
    }

    /**
     * Runs startRootServiceSync, which can call System.exit, on a pool thread with isFromBoot as
     * its only parameter.
     */
    public void startRootServiceASync(boolean isFromBoot) {
        Log.i(TAG, "startRootServiceASync " + isFromBoot);
        // Creating the new Thread
        new AsyncTask<Boolean, Void, Void>() {
            @Override
            protected Void doInBackground(Boolean... params) {
                startRootServiceSync(params[0]);
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, isFromBoot); //Passing isFromBoot as parameter
    }

    private synchronized void startRootServiceSync(boolean isFromBoot) {
        // Until initialization starts, rootStartState lets only the first call choose a path:
        // boot, alarm or UI. Boot and alarm take a keep-alive reference so MSP stays up until an
        // idle timer releases it; the UI path takes none. After initialization has started, the
        // call only stops a foreground root service.
        Log.i(TAG, "startRootServiceSync " + isFromBoot);

        LTEBCInitInterface mLTEInitInterface =
            LTEBCInitManager.getLTEBCInitInterface();
        LTEBCInitInterface.LTEBC_STATE_ENUM initState =
            mLTEInitInterface.getState();
        Log.i(TAG, "startRootServiceSync initState " + initState);

        // Start init only if not already initialized
        if (LTEBCInitInterface.LTEBC_STATE_ENUM.LTEBC_MSP_NOT_INITIALIZED == initState) {
            isAutoStartedFromBoot = isFromBoot;
            // BG is requested on every path, including the UI path. setWakeupMode keeps whichever
            // mode was set first, for example FG from startRootServiceForeground.
            setWakeupMode(WAKEUP_MODE.WAKEUP_MODE_BG); // For now, default is only BG..
            if (rootStartState == LTERootService.RootStartState.ROOT_NOT_STARTED) {
                // start booting from here on..
                if (isFromBoot) {
                    Log.i(TAG, "startRootServiceSync(): Started from BOOT");

                    // Start the Root Service..
                    if(whitelistStatus) {
                        Intent launcherIntent = new Intent(LTEApplication.getInstance().getApplicationContext(),
                                LTERootService.class);
                        Log.i(TAG, "Starting LTEBC Root Service : launcherIntent = " + launcherIntent.toString());
                        try {
                            lteApplication.getApplicationContext().startService(launcherIntent);
                        } catch (Exception e) {
                            Log.e(TAG,"Ignore the exception and continue : " + e.getMessage());
                        }
                        //shutdownLockOn to make sure MSP does not go out of memory.. will be removed in shutdown.
                        shutdownLockOn();
                        rootStartState = LTERootService.RootStartState.ROOT_STARTED;
                        setStartupReason(STARTUP_REASON.STARTUP_REASON_BOOT);
                        LTEBCInitManager.getLTEBCInitInterface().startInitialization();
                    } else {
                        // At boot without whitelisting, an alarm is set 500 ms ahead in wall-clock
                        // time and the process exits. Because isAutoStartedFromBoot is already
                        // true and wakeupInFg is false, scheduleNextWakeup tags that alarm
                        // ACTION_ALARM_WAKEUP_BOOT.
                        long alarmWakeupTime = System.currentTimeMillis() + 500; //500 ms from now
                        Log.i(TAG, "startRootServiceSync(): setting alarm wake up and exit from BOOT " + alarmWakeupTime);
                        scheduleNextWakeup(alarmWakeupTime, false);
                        System.exit(0);//Kill this process, next start will be via alarm..
                    }
                } else if (isStartedByAlarm) {
                    // The alarm path does not call setStartupReason, so startup_reason stays
                    // whatever was set before.
                    Log.i(TAG, "startRootServiceSync(): Started from Alarm " + wakeupMode);
                    // Start the Root Service..
                    Intent launcherIntent = new Intent(LTEApplication.getInstance().getApplicationContext(),
                        LTERootService.class);
                    Log.i(TAG,"Starting LTEBC Root Service : launcherIntent = " + launcherIntent.toString());
                    try {
                        lteApplication.getApplicationContext().startService(launcherIntent);
                    } catch (Exception e) {
                        Log.e(TAG, "Ignore the exception and continue : " + e.getMessage());
                    }
                    //shutdownLockOn to make sure MSP does not go out of memory.. will be removed in shutdown.
                    shutdownLockOn();
                    rootStartState = LTERootService.RootStartState.ROOT_STARTED;
                    LTEBCInitManager.getLTEBCInitInterface().startInitialization();
                } else {
                    Log.i(TAG, "startRootServiceSync(): Started by UI");
                    // A UI start cancels any pending FG, BG or boot wakeup alarm.
                    cancelAlarm();
                    setStartupReason(STARTUP_REASON.STARTUP_REASON_APP_LAUNCH);
                    rootStartState = LTERootService.RootStartState.ROOT_STARTED;
                    LTEBCInitManager.getLTEBCInitInterface().startInitialization();
                }
            }
        } else {
            // Initialization is already under way. If the root service was started in foreground
            // mode, it is stopped and the flag cleared.
            LTERootService rootService = LTERootService.getInstance();
            if (rootService != null && isInForeground) {
                Log.i(TAG,"startRootServiceSync stopping root service since UI is up");
                rootService.stopSelf();
                isInForeground = false;
            }
        }
    }

    public void startRootServiceForegroundAsync() {
        Log.i(TAG, "startRootServiceForegroundAsync");
        // Creating the new Thread
        new AsyncTask<Boolean, Void, Void>() {
            @Override
            protected Void doInBackground(Boolean... params) {
                startRootServiceForeground();
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Runs only while not initialized. A whitelisted app starts the service in BG mode; otherwise
     * it starts with startForegroundService in FD_FR mode and sets isInForeground. The keep-alive
     * reference and startInitialization still happen if starting the service threw.
     */
    private void startRootServiceForeground() {
        Log.i(TAG, "startRootServiceForeground");
        LTEBCInitInterface mLTEInitInterface =
            LTEBCInitManager.getLTEBCInitInterface();
        LTEBCInitInterface.LTEBC_STATE_ENUM initState =
            mLTEInitInterface.getState();
        Log.i(TAG, "startRootServiceForeground initState " + initState);
        // Start init only if not already initialized
        if (LTEBCInitInterface.LTEBC_STATE_ENUM.LTEBC_MSP_NOT_INITIALIZED == initState) {
            // Start the Root Service..
            try {
                rootStartState = LTERootService.RootStartState.ROOT_STARTED;
                Intent serviceIntent = new Intent(lteApplication.getApplicationContext(),
                                                LTERootService.class);
                if (whitelistStatus) {
                    Log.i(TAG, "Starting as background service");
                    setWakeupMode(WAKEUP_MODE.WAKEUP_MODE_BG);
                    serviceIntent.setAction(ACTION_ALARM_WAKEUP_BG);
                    lteApplication.getApplicationContext().startService(serviceIntent);
                } else {
                    Log.i(TAG, "Starting as foreground service");
                    setWakeupMode(WAKEUP_MODE.WAKEUP_MODE_FG);
                    serviceIntent.setAction(ACTION_ALARM_WAKEUP_FG);
                    isInForeground =  true;
                    srvFGStartMode = SRV_FG_START_MODE_FD_FR;
                    serviceIntent.putExtra("SRV_FG_START_MODE",
                                                SRV_FG_START_MODE_FD_FR);
                    lteApplication.getApplicationContext().startForegroundService(serviceIntent);
                }
            } catch (Exception e) {
                Log.e(TAG,"Ignore the exception and continue : " + e.getMessage());
            }
            shutdownLockOn();
            LTEBCInitManager.getLTEBCInitInterface().startInitialization();
        }
        Log.i(TAG, "startRootServiceForeground exit");
    }

    /**
     * True unless the app maps of all three helpers, broadcast, file delivery and group call, are
     * empty.
     */
    public boolean isAnyAppBindedWithMW() {
        if (LTEBroadcastServiceHelper.getInstance().isMbmsAppInfoMapEmpty() &&
            LTEFileDeliveryServiceHelper.getInstance().isMbmsAppInfoMapEmpty() &&
            LTEGroupCallServiceHelper.getInstance().isMbmsAppInfoMapEmpty()) {
            Log.i(TAG, "isAnyAppBindedWithMW : No Application is binded with MW");
            return false;
        } else {
            Log.i(TAG, "isAnyAppBindedWithMW : Few Applications are binded with MW");
            return true;
        }
    }

    /**
     * Does nothing while any app is bound. With whitelisting, it starts the service in BG mode at
     * once. Otherwise the first call sets isInForeground and starts a foreground service after
     * SWITCH_TO_FOREGROUND_TIME. Calls after that only retitle notification 1 when the mode
     * changes; FD_FR then RR gives "Synchronizing...".
     */
    public void handleSwitchToForeground(int srvFGStartMode) {
        Log.i( TAG,"handleSwitchToForeground() srvFGStartMode - " + srvFGStartMode);
        try {
            Intent serviceIntent = new Intent(lteApplication.getApplicationContext(),
                                            LTERootService.class);
            if (isAnyAppBindedWithMW()) {
                Log.e(TAG, "UI app running handleSwitchToForeground");
                return;
            }
            if (whitelistStatus) {
                Log.i(TAG, "Starting as background service");
                serviceIntent.setAction(ACTION_ALARM_WAKEUP_BG);
                lteApplication.getApplicationContext().startService(serviceIntent);
            } else {
                if (isInForeground == false) {
                    Log.i(TAG, "Starting as foreground service");
                    isInForeground =  true;
                    this.srvFGStartMode = srvFGStartMode;
                    serviceIntent.setAction(ACTION_ALARM_WAKEUP_FG);
                    serviceIntent.putExtra("SRV_FG_START_MODE",
                                                srvFGStartMode);
                    // A timer still pending is cancelled before it is replaced, so at most one
                    // delayed foreground start exists.
                    if (jSwitchToFGTimer != null) {
                        Log.d(TAG, "Cancelling previous switchToFG timer");
                        jSwitchToFGTimer.cancel();
                    }
                    Log.v(TAG, "Starting switchToFG timer");
                    jSwitchToFGTimer = new Timer();
                    TimerTask task = new TimerTask() {
                        @Override
                        public void run() {
                            Log.i(TAG, "SwitchToFGTimer finished.. start as foreground service");
                            // No longer pending: a later idle notification leaves the flag set.
                            jSwitchToFGTimer = null;
                            lteApplication.getApplicationContext().
                                    startForegroundService(serviceIntent);
                        }
                    };
                    jSwitchToFGTimer.schedule(task, SWITCH_TO_FOREGROUND_TIME);
                } else {
                    Log.e(TAG, "Already running as foreground service");
                    // Already running foreground service..Update notification text if needed
                    if(LTERootService.getInstance() != null && this.srvFGStartMode != srvFGStartMode) {
                        this.srvFGStartMode = srvFGStartMode;
                        NotificationCompat.Builder nB = LTERootService.getInstance().getNotificationBuilder();
                        if(nB != null) {
                            String notificationTitle = "";
                            if(srvFGStartMode == SRV_FG_START_MODE_FD_FR)
                                notificationTitle = "Download in progress...";
                            else if(srvFGStartMode == SRV_FG_START_MODE_RR)
                                notificationTitle = "Synchronizing...";
                            Log.d(TAG, "Changing foreground notification title -> " + notificationTitle);
                            nB.setContentTitle(notificationTitle);
                            NotificationManager nm =
                                (NotificationManager)lteApplication.getApplicationContext().
                                getSystemService(Context.NOTIFICATION_SERVICE);
                            // Posting with id 1 replaces this app's notification that already uses
                            // id 1, so only the title changes.
                            nm.notify(1, nB.build());
                        }
                    }
                }
            }
        } catch(Exception e) {
            Log.e(TAG,"Ignore the exception and continue : " + e.getMessage());
        }
    }


    /**
     * wakeupTime is an absolute wall-clock time in ms, used with RTC_WAKEUP, and 0 means no
     * wakeup. The action is FG only when foreground was asked for and the app is not whitelisted,
     * else BOOT if started from boot, else BG. Request code 0 with flags 0 reuses the
     * PendingIntent for the same action, so each action holds at most one alarm.
     */
    public void scheduleNextWakeup(long wakeupTime, boolean wakeupInFg) {
        Log.i(TAG, " scheduleNextWakeup ");
        Log.i(TAG, "appName: " + appName);
        Log.i(TAG, "wakeupInFg: " + wakeupInFg);
        // set alarm to wake up the app after specific time
        if (wakeupTime == 0) {
            Log.i( TAG, "wakeupTime is 0, no more wakeups");
        } else {
            Log.i( TAG, "wakeupTime is " + wakeupTime);
            Context context = LTEApplication.getInstance().getApplicationContext();
            if (context == null) {
                Log.e(TAG, "Context is null for schedule alarm");
                return;
            }
            AlarmManager alarmManager =
                context.getSystemService(AlarmManager.class);
            if (alarmManager == null) {
                Log.e(TAG, "Alarm manager object is null");
                return;
            }
            Intent intent = new Intent(context, LTEBroadcastAlarmReceiver.class);
            if (wakeupInFg == true && whitelistStatus == false)
            {
                intent.setAction(ACTION_ALARM_WAKEUP_FG);
                Log.i(TAG, "Next wakeup will be in foreground");
            }
            else if (isAutoStartedFromBoot == true)
            {
               intent.setAction(ACTION_ALARM_WAKEUP_BOOT);
               Log.i(TAG, "Next wakeup will be due to boot");
            }
            else
            {
               intent.setAction(ACTION_ALARM_WAKEUP_BG);
               Log.i(TAG, "Next wakeup will be in background");
            }
            PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, 0);
            if (pi == null) {
                Log.e(TAG, "Pending intent object is null");
                return;
            }
            // The exact, allow-while-idle variant lets the wakeup fire at the requested time even
            // while the device is idle.
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, wakeupTime, pi);
            Log.i( TAG, " Alarm Set to " + wakeupTime);
        }
    }

    /**
     * Builds an intent equal to the one scheduleNextWakeup used for this action (same receiver
     * class, action and request code 0), so PendingIntent matching finds the alarm to cancel.
     */
    private void cancelAlarmWithSpecifiedAction(String action) {
        Context context = LTEApplication.getInstance().getApplicationContext();
        if (context == null) {
            Log.e( TAG, "Context is null for cancel alarm");
            return;
        }
        AlarmManager alarmManager =
            context.getSystemService(AlarmManager.class);
        if (alarmManager == null) {
            Log.e( TAG, "Alarm manager object is null");
            return;
        }

        Intent intent = new Intent(context, LTEBroadcastAlarmReceiver.class);
        intent.setAction(action);
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, 0);
        if (pi == null) {
            Log.e( TAG, "Pending intent object is null");
            return;
        }
        alarmManager.cancel(pi);
    }

    private void cancelAlarm() {
        Log.i(TAG, " cancelAlarm ");
        // Cancel all possible alarms..
        cancelAlarmWithSpecifiedAction(ACTION_ALARM_WAKEUP_FG);
        cancelAlarmWithSpecifiedAction(ACTION_ALARM_WAKEUP_BG);
        cancelAlarmWithSpecifiedAction(ACTION_ALARM_WAKEUP_BOOT);
    }

    /**
     * Does nothing before initialization has started. Otherwise it stops the root service if one
     * exists and starts de-initialization. shutdownLockOff calls it just before shutdownApp.
     */
    public void explicitStop() {
        LTEBCInitInterface mLTEInitInterface =
            LTEBCInitManager.getLTEBCInitInterface();
        LTEBCInitInterface.LTEBC_STATE_ENUM initState =
            mLTEInitInterface.getState();
        Log.i(TAG, "explicitStop initState " + initState);
        // Stop only in case initialization already done
        if (LTEBCInitInterface.LTEBC_STATE_ENUM.LTEBC_MSP_NOT_INITIALIZED != initState) {
            LTERootService rootService = LTERootService.getInstance();
            if (rootService != null)
                rootService.stopSelf();
            LTEBCInitManager.getLTEBCInitInterface().startDeInitialization();
        }
    }

    /**
     * Reflects the last state seen by ltebcInitStateCallBack, under that callback's INIT_DONE
     * rule.
     */
    public boolean isLTEBCInitFailed() {
        return isLTEBCInitFailed;
    }
}
