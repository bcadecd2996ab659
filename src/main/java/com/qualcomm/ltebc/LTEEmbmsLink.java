/*
 * Links the LTE broadcast app to a remote EMBMS service over an Android service binding, in both
 * directions. Requests go out through static methods: each stamps the call with a sequential trace
 * id, sends it through the shared sEmbmsIRemoteService binder, and returns either the service's
 * code or a negative link code. Events come back through one callback stub, which checks them,
 * unpacks 6-byte TMGIs into longs and queues an AsyncTask that does the real work. Static pending
 * and auto-reconnect flags tie connectToEmbms, onEmbmsServiceConnected,
 * onEmbmsServiceDisconnected, checkReconnection and disconnectFromEmbms into one connection state
 * machine.
 */
package com.qualcomm.ltebc;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.qualcomm.embms.IEmbmsService;
import com.qualcomm.embms.IEmbmsServiceCallback;
import com.qualcomm.ltebc.embmslinkasync.ProcessActivateTMGIResponse;
import com.qualcomm.ltebc.embmslinkasync.ProcessActiveLogPacketIDsResponse;
import com.qualcomm.ltebc.embmslinkasync.ProcessActiveTMGIListNotification;
import com.qualcomm.ltebc.embmslinkasync.ProcessAvailableTMGIListNotification;
import com.qualcomm.ltebc.embmslinkasync.ProcessBroadcastCoverageNotification;
import com.qualcomm.ltebc.embmslinkasync.ProcessCellGlobalIdNotification;
import com.qualcomm.ltebc.embmslinkasync.ProcessContentDescriptionPerObjectControl;
import com.qualcomm.ltebc.embmslinkasync.ProcessDeactivateTMGIResponse;
import com.qualcomm.ltebc.embmslinkasync.ProcessDisableResponse;
import com.qualcomm.ltebc.embmslinkasync.ProcessEnableResponse;
import com.qualcomm.ltebc.embmslinkasync.ProcessGetInterestedTMGIListReq;
import com.qualcomm.ltebc.embmslinkasync.ProcessGetPLMNListResponse;
import com.qualcomm.ltebc.embmslinkasync.ProcessOosNotification;
import com.qualcomm.ltebc.embmslinkasync.ProcessRadioStateNotification;
import com.qualcomm.ltebc.embmslinkasync.ProcessReconnectedToEmbmsService;
import com.qualcomm.ltebc.embmslinkasync.ProcessSaiNotification;
import com.qualcomm.ltebc.embmslinkasync.ProcessSignalStrengthResponse;
import com.qualcomm.ltebc.embmslinkasync.ProcessTimeResponse;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/*
 * The LTE Embms implementation. This is where the LTE broadcast service
 * talks to the EMBMS service
 */
public class LTEEmbmsLink {
    /**
     * The nested ProcessEnableResponseInMSPUninitialize declares its own TAG with the same text,
     * so every log line from this link carries one tag.
     */
    private static final String TAG = "LTE Embms Link";
    /**
     * Created lazily by getInstance; the static request methods never touch it and work only
     * through the static binder field.
     */
    private static LTEEmbmsLink sInstance = null;

    // Error codes
    private static final int EMBMS_LINK_ERROR_NOT_CONNECTED = -1;
    /**
     * Link-side codes, used when no remote result exists: -1 when there is no binder, -2 on
     * RemoteException, -3 on any other exception or a locally rejected argument.
     */
    private static final int EMBMS_LINK_ERROR_REMOTE_EXCEPTION = -2;
    private static final int EMBMS_LINK_OTHER_ERROR = -3;
    /**
     * Only the starting value of each request's result: once the remote call returns, its own code
     * replaces this one, so callers may see the service's codes as well as 100 and the negative
     * link codes.
     */
    private static final int EMBMS_LINK_SUCCESS = 100;
    /**
     * Last state pushed by radioStateNotification, written on the binder callback thread; it stays
     * -1 (RADIO_UNDEFINED) until the first notification arrives.
     */
    private int radioState = RADIO_UNDEFINED;
    /**
     * Values that getRadioState can report, alongside whatever raw state the service sends.
     */
    public static final int RADIO_UNDEFINED = -1;
    public static final int RADIO_AVAILABLE = 0;
    public static final int RADIO_UNAVAILABLE = 1;
    /**
     * Has the same value, 2, as the enable response code that makes
     * ProcessEnableResponseInMSPUninitialize stop roaming monitoring.
     */
    public static final int ERROR_RADIO_UNAVAILABLE =2;

    /* Static variable that represents the EMBMS Service interface */
    public static IEmbmsService sEmbmsIRemoteService = null;

    /* Connection state towards the EMBMS service */
    private static boolean sEmbmsConnectionPending = false;
    /**
     * Set only by onEmbmsServiceDisconnected after a live connection drops. Together with
     * sEmbmsConnectionPending it stops connectToEmbms from binding again and lets
     * onEmbmsServiceConnected accept the next binder. checkReconnection and disconnectFromEmbms
     * clear both flags.
     */
    private static boolean sEmbmsAutoReconnectPending = false;
    /* cached debugTraceId */
    private static int _cachedDebugTraceId ;

    /* last used debugTraceId */
    private static int traceId = -1;

    /**
     * Set from outside through setEnableCalled. It is read and cleared only by
     * ProcessEnableResponseInMSPUninitialize, which then sends a disable to the service.
     */
    private final AtomicBoolean enableCalled = new AtomicBoolean(false);

    /**
     * Returns the raw state from the last radioStateNotification, or -1 before any has arrived; it
     * is updated even while the MSP is not accessible.
     */
    public int getRadioState() {
        return radioState;
    }

    /**
     * Separate from EMBMS_LINK_SUCCESS (100): 0 is the enableResponse code that the callbacks
     * treat as success.
     */
    public static final int SUCCESS = 0;

    /**
     * ProcessE911Notification tests only for E911_IN_STATE, so any state other than 1, not just 0,
     * is handled as E911 out.
     */
    public static final int E911_IN_STATE = 1;
    public static final int E911_OUT_STATE = 0;

    /**
     * App helper that the callbacks ask whether the MSP is initialized or pending, and that the
     * enable and reconnect paths use to start the MSP.
     */
    private LTEAppHelper mTheApp = null;

    /**
     * Private so that getInstance is the only way to get a link; it fetches the app helper
     * singleton once at construction.
     */
    private LTEEmbmsLink() {
        Log.i(TAG, "Creating Embms Link");
        mTheApp = LTEAppHelper.getInstance();
    }

    /**
     * Synchronized so that two threads calling first at the same moment cannot create two links
     * with separate callback state.
     */
    public static synchronized LTEEmbmsLink getInstance() {
        if (sInstance == null)
            sInstance = new LTEEmbmsLink();
        return sInstance;
    }

    /**
     * The flag is consumed only when an enableResponse arrives while the MSP is neither
     * initialized nor pending.
     */
    public void setEnableCalled(boolean enableCalled) {
        this.enableCalled.set(enableCalled);
    }

    /*
     * Method to establish a connection to the EMBMS service
     */
    public synchronized boolean connectToEmbms() {
        // Starts true, so the already connected or connecting branch also reports success to
        // bind().
        boolean ret = true;
        Log.i(TAG, "connectToEmbms");

        // Binds only from the fully idle state: no binder, no bind in flight and no auto-reconnect
        // awaited. This keeps a second bind from racing the one the platform is still completing.
        if ((sEmbmsIRemoteService == null) && (!sEmbmsConnectionPending) && (!sEmbmsAutoReconnectPending)) {
            Log.i(TAG, "Connecting to EMBMS Service");
            try{
                Intent i2 = new Intent();
                // enableEmbmsSim is a Boolean and is null-checked before unboxing: true picks the
                // alternate service package, while false or null picks the default one.
                if (LTEAppHelper.enableEmbmsSim != null && LTEAppHelper.enableEmbmsSim){
                    Log.i(TAG, "Connecting to com.qualcomm.embms1 ");
                    i2.setClassName("com.qualcomm.embms1","com.qualcomm.embms1.EmbmsService");
                }else{
                    Log.i(TAG, "Connecting to com.qualcomm.embms ");
                    i2.setClassName("com.qualcomm.embms","com.qualcomm.embms.EmbmsService");
                }

                // bindService returns false when no matching service can be bound; true means only
                // that the request was accepted, and the binder comes later through
                // mEmbmsConnection.
                ret = LTEApplication.getInstance().getApplicationContext().bindService(i2, mEmbmsConnection, Context.BIND_AUTO_CREATE);
                if (!ret) {
                    Log.e(TAG, "Could not connect to EMBMS Service. Service may not exist");
                } else {
                    // The pending flag is set only after an accepted bind, so a failed attempt
                    // leaves the state idle and the next connectToEmbms call tries again.
                    sEmbmsConnectionPending = true;
                }
            } catch (SecurityException e) {
                // The app lacks permission to bind; this reports false like a failed bind and
                // leaves the pending flag clear.
                Log.e(TAG, "Security Exception: The LTE Service does not have permission to bind to the EMBMS service.");
                ret = false;
            } catch (Exception e) {
                Log.e(TAG, "Exception: The LTE Service does not bind to the EMBMS service.");
                e.printStackTrace();
                ret = false;
            }
        } else {
            // A repeated call is harmless here; it returns true without starting a second binding.
            Log.i(TAG, "Already connected (or connecting) to EMBMS Service");
        }
        return ret;
    }
    /**
     * Connection callbacks for the EMBMS service binding
     */
    private final ServiceConnection mEmbmsConnection = new ServiceConnection() {
        // The same final instance is passed to bindService and unbindService; the platform matches
        // an unbind to its binding by this object.
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.i(TAG, "onServiceConnection received from EMBMS service");

            // The binder is not registered here: it goes to the init interface as message 3. The
            // registration is done by onEmbmsServiceConnected, which takes the same IBinder.
            LTEBCInitManager.getLTEBCInitInterface().sendMessage(LTEBCInitManager.MSG_EMBMS_SERVICE_CONNECT, service);
        }

        // The platform calls this when the service process dies but keeps the binding, so under
        // BIND_AUTO_CREATE it can later deliver onServiceConnected again.
        public void onServiceDisconnected(ComponentName className) {
            Log.i(TAG, "onServiceDisconnected received for EMBMS service.");

            onEmbmsServiceDisconnected();
        }
    };

    /**
     * Callback used when EMBMS connected.
     */
    public synchronized boolean onEmbmsServiceConnected(IBinder service) {
        // Returns false only when registerCallback throws RemoteException; a stale event also
        // returns true.
        boolean ret = true;

        // A binder is accepted only after connectToEmbms started a bind or a disconnect armed
        // auto-reconnect; any other connection event is dropped as stale. The flags stay set here
        // and are cleared later by checkReconnection.
        if ((sEmbmsConnectionPending) || (sEmbmsAutoReconnectPending)) {
            Log.i(TAG, " Connected to EMBMS Service");
            // asInterface wraps the raw binder in the IEmbmsService proxy; every static request
            // method then reads this shared field.
            sEmbmsIRemoteService = IEmbmsService.Stub.asInterface(service);
            if (sEmbmsIRemoteService != null) {
                try {
                    Log.i(TAG, "registering EMBMS callbacks");
                    // Registration takes its own trace id from the shared counter, like any
                    // outgoing request.
                    int _localTraceID = getTraceId();
                    Log.i(TAG,"registerCallback traceId: "+ _localTraceID);
                    // Events reach mIEmbmsCallback only after this call; message 4 with true then
                    // tells the init interface that the link is usable.
                    sEmbmsIRemoteService.registerCallback(_localTraceID, mIEmbmsCallback);
                    //if everything goes well, we will notify success callback
                    LTEBCInitManager.getLTEBCInitInterface().sendMessage(LTEBCInitManager.MSG_EMBMS_SERVICE_REGISTER_RESULT, true);

                } catch (RemoteException e) {
                    // Message 4 carries false so the init interface learns that registration
                    // failed; the binder stays stored.
                    Log.e(TAG, "Remote exception in EMBMS registerCallback");
                    ret = false;
                    //remote exception also we will call error callback
                    LTEBCInitManager.getLTEBCInitInterface().sendMessage(LTEBCInitManager.MSG_EMBMS_SERVICE_REGISTER_RESULT, false);
                } catch (Exception e) {
                    Log.e(TAG, "Exception in EMBMS registerCallback : " + e.getMessage());
                    LTEBCInitManager.getLTEBCInitInterface().sendMessage(LTEBCInitManager.MSG_EMBMS_SERVICE_REGISTER_RESULT, false);
                }
            }
        } else {
            Log.i(TAG, " Received a stale or out of sequence EMBMS Service connection event. Ignoring !");
        }
        return ret;
    }

    /**
     * Runs after a (re)connection. When the connection was an automatic reconnect and the MSP is
     * initialized, it queues ProcessReconnectedToEmbmsService; a first connection or an
     * uninitialized MSP queues nothing.
     */
    public void checkReconnection() {
        if (sEmbmsAutoReconnectPending) {
            Log.i(TAG, "Detected a reconnection with EMBMS service");
            if (mTheApp.isMSPInitialized()) {
                try {
                    // The task is queued on the thread pool; a missing native binding shows up as
                    // UnsatisfiedLinkError and is only printed.
                    new ProcessReconnectedToEmbmsService().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } catch (UnsatisfiedLinkError e) {
                    e.printStackTrace();
                }
            } else {
                Log.e(TAG, "MSP is not initialized");
            }
        }

        // Both flags are cleared on every path, which returns the link to the idle state that
        // connectToEmbms and onEmbmsServiceConnected check for.
        sEmbmsAutoReconnectPending = false;
        sEmbmsConnectionPending = false;
    }
    /**
     * Callback used when EMBMS disconnected.
     */
    private synchronized boolean onEmbmsServiceDisconnected() {
        // Always returns true; its result only mirrors the other connection methods.
        boolean ret = true;

        Log.i(TAG, "EMBMS service has disconnected unexpectedly.");
        // Only the first disconnect after a live connection changes state: the binder is dropped
        // so requests fail with the not-connected code, and auto-reconnect is armed so the next
        // onServiceConnected is accepted.
        if (sEmbmsIRemoteService != null) {
            Log.i(TAG, "Waiting for auto-reconnection with EMBMS service");
            sEmbmsAutoReconnectPending = true;
            sEmbmsIRemoteService = null;
            sEmbmsConnectionPending = false;
        }
        return ret;
    }

    /*
     * Method to release the connection to the EMBMS service
     */
    public synchronized boolean disconnectFromEmbms() {
        // Returns false only when deregisterCallback throws RemoteException; the rest of the
        // teardown runs regardless.
        boolean ret = true;
        Log.i(TAG, "disconnectFromEmbms");

        // Callbacks are deregistered before unbinding, while the binder is still usable; there is
        // no binder to deregister on when it is already null.
        if (sEmbmsIRemoteService != null) {
            try {
                Log.i(TAG, "deregistering EMBMS callbacks");
                int _localTraceID = getTraceId();
                Log.i(TAG, "deregisterCallback traceId: " + _localTraceID);
                // Deregistration takes its own trace id from the shared counter, like registration
                // did.
                sEmbmsIRemoteService.deregisterCallback(_localTraceID, mIEmbmsCallback);
            } catch (RemoteException e) {
                Log.e(TAG, "Remote exception in EMBMS deregisterCallback");
                ret = false;
            }
        }
        Log.i(TAG, "Unbinding from EMBMS service getApplicationContext: " + LTEApplication.getInstance().getApplicationContext()
                + ", mEmbmsConnection :" + mEmbmsConnection + ", sEmbmsIRemoteService: " + sEmbmsIRemoteService);
        // A binding exists while a binder is held, a bind is pending or an auto-reconnect is
        // awaited after the service died; only with none of these is unbindService skipped.
        if ((LTEApplication.getInstance().getApplicationContext() != null) && (mEmbmsConnection != null)
                && (sEmbmsIRemoteService != null || sEmbmsConnectionPending || sEmbmsAutoReconnectPending)) {
            Log.i(TAG, "Unbinding from EMBMS service");
            LTEApplication.getInstance().getApplicationContext().unbindService(mEmbmsConnection);
        }
        // All connection state is reset whatever happened above, so a later connectToEmbms passes
        // its idle check and binds anew.
        sEmbmsIRemoteService = null;
        sEmbmsConnectionPending = false;
        sEmbmsAutoReconnectPending = false;
        return ret;
    }

    /**
     * Callback used for all EMBMS callbacks
     */
    private final IEmbmsServiceCallback.Stub mIEmbmsCallback = new IEmbmsServiceCallback.Stub() {

        // Events are handled while the MSP is initialized or still initializing; otherwise most
        // callbacks log and drop the event without queuing it.
        private boolean isMSPAccessPossible()
        {
            //Check if MSP is Initialized or Pending Initialization
            return mTheApp.isMSPInitialized() || mTheApp.isMSPInitPending();
        }
        @Override
        public IBinder asBinder() {
            // The stub is itself the binder that registerCallback and deregisterCallback pass to
            // the service.
            return this;
        }

        // Cleans up the reply to enable(), then picks one of two tasks: the normal enable-response
        // task, or ProcessEnableResponseInMSPUninitialize when the MSP is not accessible.
        public void enableResponse(int debugTraceId_, int responseCode, String interfaceName, int interfaceIndex) throws RemoteException {
            Log.i(TAG, "enableResponse notification received responseCode: " + responseCode + " interfaceIndex: " + interfaceIndex + " debugTraceId: " + debugTraceId_);
            if (interfaceName == null) {
                Log.e(TAG, "Error in processing enableResponse notification interfaceName is null");
                // A non-null placeholder is passed on, so later code always gets an interface name
                // string.
                interfaceName = new String("null");
                // Without an interface name success is not reported:
                // set response code to one that indicates failure
                if (responseCode == SUCCESS) {
                    Log.e(TAG, "enableResponse notification responseCode has been erroneously set to SUCCESS. Resetting it to a failure code so that MSP retries enable again");
                    // Success without an interface name is turned into failure code 1. For
                    // example, responseCode 0 with a null name leaves this method as (1, "null",
                    // index).
                    responseCode = 1;
                }
            } else {
                Log.i(TAG, "enableResponse interfaceName = "+interfaceName);
            }

            if (!isMSPAccessPossible())
            {
                // Unlike the other callbacks, this event is not dropped when the MSP is not
                // accessible. It goes to a task that may disable EMBMS and may start the MSP; the
                // task runs on the pool because disable() is a remote call.
                Log.e(TAG, "MSP is not initialized");

                //Runs on a background thread, since it may call EMBMS disable
                new ProcessEnableResponseInMSPUninitialize(responseCode, interfaceName, interfaceIndex).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer(debugTraceId_));
                return;
            }

            try{
                // The trace id travels as the task's Integer parameter. Pool tasks run in
                // parallel, so tasks from events that arrive close together may finish out of
                // order.
                new ProcessEnableResponse(responseCode, interfaceName, interfaceIndex).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer(debugTraceId_));
            }
            catch(UnsatisfiedLinkError e){
                // A missing native binding shows up as UnsatisfiedLinkError; it is printed and the
                // event is lost.
                e.printStackTrace();
            }

        }

        // Reply to disable(); when the MSP is not accessible it is dropped rather than kept for
        // later.
        @Override
        public void disableResponse(int debugTraceId_, int responseCode) throws RemoteException {
            Log.i(TAG, "disableResponse notification received debugTraceId: " + debugTraceId_);
            if (!isMSPAccessPossible())
            {
                Log.e(TAG, "MSP is not initialized");
                return;
            }

            try{
                new ProcessDisableResponse(responseCode).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer(debugTraceId_));
            }
            catch(UnsatisfiedLinkError e){
                e.printStackTrace();
            }
        }

        // Reply to activateTmgi: checks the single 6-byte TMGI, turns it into a long and queues
        // the activate-response task with the service's code.
        public void activateTMGIResponse(int debugTraceId_, int responseCode, byte[] tmgi) throws RemoteException {
            Log.i(TAG, "EMBMS activateTMGIResponse  received debugTraceId: " + debugTraceId_);
            if (!isMSPAccessPossible())
            {
                Log.e(TAG, "MSP is not initialized");
                return;
            }
            // A null or wrongly sized TMGI drops the whole response without telling the MSP.
            if (tmgi == null) {
                Log.e(TAG, "Error: invalid tmgi value is null");
                return;
            }
            // A TMGI is exactly 6 bytes, the same width that longTotmgiByteArray writes for
            // outgoing requests.
            if (tmgi.length != 6) {
                Log.e(TAG, "Error: invalid tmgi byte list size=" + tmgi.length);
                return;
            }
            //Converting to long
            long tmgiLong= tmgiByteArrayToLong(tmgi, 0);
            // The long form is what the MSP task gets; for example bytes 00 00 01 00 00 02 log as
            // 16777218.
            Log.i(TAG, "activateTMGIResponse tmgi: " + tmgiLong);
            try{
                new ProcessActivateTMGIResponse(responseCode, tmgiLong).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer(debugTraceId_));
            }
            catch(UnsatisfiedLinkError e){
                e.printStackTrace();
            }
        }

        // Reply to deactivateTmgi, checked and converted exactly like activateTMGIResponse.
        public void deactivateTMGIResponse(int debugTraceId_, int responseCode, byte[] tmgi) throws RemoteException {
            Log.i(TAG, "EMBMS deactivateTMGIResponse received debugTraceId: " + debugTraceId_);
            if (!isMSPAccessPossible())
            {
                Log.e(TAG, "MSP is not initialized");
                return;
            }
            if (tmgi == null) {
                Log.e(TAG, "Error: invalid tmgi value is null");
                return;
            }
            if (tmgi.length != 6) {
                Log.e(TAG, "Error: invalid tmgi byte list size=" + tmgi.length);
                return;
            }
            //Converting to long
            long tmgiLong = tmgiByteArrayToLong(tmgi, 0);
            Log.i(TAG, "deactivateTMGIResponse tmgi: " + tmgiLong);
            try{
            new ProcessDeactivateTMGIResponse(responseCode, tmgiLong).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer(debugTraceId_));
            }
            catch(UnsatisfiedLinkError e){
                e.printStackTrace();
            }
        }

        // The service sends the active TMGIs as one flat byte array, 6 bytes per TMGI, which is
        // unpacked into longs for the MSP task.
        public void activeTMGIListNotification(int debugTraceId_, byte[] tmgiList) throws RemoteException {

            Log.i(TAG, "activeTMGIListNotification TMGI list length " + tmgiList.length + " debugTraceId: " + debugTraceId_);
            if (!isMSPAccessPossible())
            {
                Log.e(TAG, "MSP is not initialized");
                return;
            }
            // Integer division sets the count, so trailing bytes short of a full TMGI are ignored;
            // a 14-byte list gives 2 TMGIs and its last 2 bytes are skipped.
            int tmgiListLen = tmgiList.length/6;
            Log.i(TAG, "activeTMGIListNotification Num of TMGIs "+tmgiListLen);
            long tmgis[] = new long[tmgiListLen];
            for (int j = 0; j < tmgiListLen; j++) {//tmgi list
                byte[] tmgi = new byte[6];
                // TMGI j occupies bytes j*6 to j*6+5; each slice is copied out because
                // tmgiByteArrayToLong reads its whole argument.
                System.arraycopy(tmgiList, j*6, tmgi, 0, 6);

                //Converting into an array of tmgis
                long tmgiLong = tmgiByteArrayToLong(tmgi, 0);
                tmgis[j] = tmgiLong;
            }

            try{
                // The unpacked longs keep the service's order.
                new ProcessActiveTMGIListNotification(tmgis).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer(debugTraceId_));
            }
            catch(UnsatisfiedLinkError e){
                e.printStackTrace();
            }
            // Runs right after the task is queued, not after it completes, and gets only the TMGI
            // count; it does not run when the MSP check returned early.
            IntentSender.getInstance().processActiveTMGIListUpdate(tmgiListLen);
        }

        // Coverage state is forwarded unchanged to its task once the MSP check passes.
        public void broadcastCoverageNotification(int debugTraceId_, int state) throws RemoteException {
            Log.i(TAG, "broadcastCoverageNotification state="+state + " debugTraceId: " + debugTraceId_);
            if (!isMSPAccessPossible())
            {
                Log.e(TAG, "MSP is not initialized");
                return;
            }
            try{
                new ProcessBroadcastCoverageNotification(state).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer(debugTraceId_));
            }
            catch(UnsatisfiedLinkError e){
                e.printStackTrace();
            }
        }

        // Same 6-byte unpacking as activeTMGIListNotification, but with no IntentSender update
        // afterwards.
        public void availableTMGIListNotification(int debugTraceId_, byte[] tmgiList) throws RemoteException {

            Log.i(TAG, "availableTMGIListNotification TMGI list length " + tmgiList.length + " debugTraceId: " + debugTraceId_);
            if (!isMSPAccessPossible())
            {
                Log.e(TAG, "MSP is not initialized");
                return;
            }
            // A list of fewer than 6 bytes gives zero TMGIs, and an empty long array is still sent
            // to the task.
            int tmgiListLen = tmgiList.length/6;
            Log.i(TAG, "availableTMGIListNotification Num of TMGIs "+tmgiListLen);
            long tmgis[] = new long[tmgiListLen];
            for (int j = 0; j < tmgiListLen; j++) {//tmgi list
                byte[] tmgi = new byte[6];
                System.arraycopy(tmgiList, j*6, tmgi, 0, 6);

                //Converting into an array of tmgis
                long tmgiLong = tmgiByteArrayToLong(tmgi, 0);
                tmgis[j] = tmgiLong;
            }
            try{
                new ProcessAvailableTMGIListNotification(tmgis).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer(debugTraceId_));
            }
            catch(UnsatisfiedLinkError e){
                e.printStackTrace();
            }
        }

        // Out-of-service event: the reason code is kept and the attached TMGI bytes are unpacked 6
        // at a time like the other list events.
        public void oosNotification(int debugTraceId_, int reason, byte[] tmgiList) throws RemoteException {

            Log.i(TAG, "oosNotification reason="+reason + " TMGI list length " + tmgiList.length + " debugTraceId: " + debugTraceId_);
            if (!isMSPAccessPossible())
            {
                Log.e(TAG, "MSP is not initialized");
                return;
            }
            // Count of complete 6-byte TMGIs; any partial tail is ignored here too.
            int tmgiListLen = tmgiList.length/6;
            Log.i(TAG, "oosNotification Num of TMGIs "+tmgiListLen);
            long tmgis[] = new long[tmgiListLen];
            for (int j = 0; j < tmgiListLen; j++) {//tmgi list
                byte[] tmgi = new byte[6];
                System.arraycopy(tmgiList, j*6, tmgi, 0, 6);

                //Converting into an array of tmgis
                long tmgiLong = tmgiByteArrayToLong(tmgi, 0);
                tmgis[j] = tmgiLong;
            }
            try{
                // The reason and the unpacked TMGIs go to one task, in the order the service
                // listed them.
                new ProcessOosNotification(reason, tmgis).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer(debugTraceId_));

            }
            catch(UnsatisfiedLinkError e){
                e.printStackTrace();
            }
        }

        // Only logs the combined reply; no task is queued and no TMGIs are unpacked.
        public void actDeactTMGIResponse(int debugTraceId_, int actResponseCode, byte[] actTMGI, int deactResponseCode, byte[] deactTMGI) throws RemoteException {
            Log.i(TAG, "actDeactTMGIResponse received debugTraceId: " + debugTraceId_);
        }

        // The per-area arrays are passed on unchanged, while the active TMGI list is unpacked 6
        // bytes at a time like the other lists.
        @Override
        public void signalStrengthResponse(int debugTraceId_, int responseCode, int[] MBSFN_Area_ID, float[] SNR, float[] excessSNR, int[] numberOfTMGIperMBSFN, byte[] ActiveTMGIList) throws RemoteException {
            Log.i(TAG, "signalStrengthResponse received  debugTraceId: " + debugTraceId_);
            if (!isMSPAccessPossible())
            {
                Log.e(TAG, "MSP is not initialized");
                return;
            }
            // ActiveTMGIList is flat 6-byte TMGIs; a 12-byte list gives two longs.
            int tmgiListLen = ActiveTMGIList.length/6;
            long tmgis[] = new long[tmgiListLen];
            for (int j = 0; j < tmgiListLen; j++) {//tmgi list
                byte[] tmgi = new byte[6];
                System.arraycopy(ActiveTMGIList, j*6, tmgi, 0, 6);

                //Converting into an array of tmgis
                long tmgiLong = tmgiByteArrayToLong(tmgi, 0);
                tmgis[j] = tmgiLong;
            }
            try{
                // The parallel area arrays are not checked for matching lengths here; they reach
                // the task as received.
                new ProcessSignalStrengthResponse(responseCode, MBSFN_Area_ID, SNR, excessSNR, numberOfTMGIperMBSFN, tmgis).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer(debugTraceId_));
            }
            catch(UnsatisfiedLinkError e){
                e.printStackTrace();
            }
        }

        // Time reply from getTime(); the millisecond time is split into seconds and nanoseconds,
        // the form jtimeResponse takes.
        @Override
        public void timeResponse(int debugTraceId_, int responseCode, long timeMseconds, boolean additionalInfo, boolean dayLightSaving,
                                 int leapSeconds, long localTimeOffsetint) throws RemoteException {
            Log.i(TAG, "timeResponse received  debugTraceId: " + debugTraceId_);
            Log.i(TAG, "timeResponse: " + "[responseCode, timeMseconds, additionalInfo, dayLightSaving, leapSeconds, localTimeOffsetint] = "
                    + "[" + responseCode + ", " + timeMseconds + ", " + additionalInfo + ", " + dayLightSaving + ", " + leapSeconds + ", " + localTimeOffsetint + "]");
            if (!isMSPAccessPossible())
            {
                Log.e(TAG, "MSP is not initialized");
                return;
            }
            long timeSeconds;
            long timeNanoSeconds;
            // Integer division truncates toward zero: 1234567 ms gives 1234 s.
            timeSeconds =timeMseconds/1000;
            // The leftover milliseconds become nanoseconds: 1234567 ms leaves 567 ms, so 567000000
            // ns. A negative time such as -1500 ms gives -1 s and -500000000 ns, because Java
            // truncates toward zero.
            timeNanoSeconds = (timeMseconds - (timeSeconds * 1000)) * 1000 * 1000;

            try{
                new ProcessTimeResponse(responseCode, timeSeconds, timeNanoSeconds, additionalInfo, dayLightSaving, leapSeconds, localTimeOffsetint).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer(debugTraceId_));
            }
            catch(UnsatisfiedLinkError e){
                e.printStackTrace();
            }
        }

        // The three SAI arrays pass straight through to the task once the MSP check passes;
        // nothing is checked or copied here.
        @Override public void saiNotification(int debugTraceId_, int[] campedSAIList, int[] numberofSAIperGroup, int[] availableSAIList) throws RemoteException {
            Log.i(TAG, "saiNotification received  debugTraceId: " + debugTraceId_);
            if (!isMSPAccessPossible())
            {
                Log.e(TAG, "MSP is not initialized");
                return;
            }
            try{
                new ProcessSaiNotification(campedSAIList, numberofSAIperGroup, availableSAIList).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer(debugTraceId_));
            }
            catch(UnsatisfiedLinkError e){
                e.printStackTrace();
            }
        }

        // The MCC, MNC and cell id strings are logged and forwarded as received, with no parsing
        // or null check.
        @Override public void cellGlobalIdNotification(int debugTraceId_, String mcc, String mnc, String cellId) throws RemoteException {
            Log.i(TAG, "cellGlobalIdNotification  debugTraceId: " + debugTraceId_ + " mcc: " + mcc + " mnc: " + mnc + " cellId: " + cellId);
            if (!isMSPAccessPossible())
            {
                Log.e(TAG, "MSP is not initialized");
                return;
            }
            try{
                new ProcessCellGlobalIdNotification(mcc, mnc, cellId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer(debugTraceId_));
            }
            catch(UnsatisfiedLinkError e){
                e.printStackTrace();
            }
        }

        // Reply to getActiveLogPacketIDs; each id is logged before the array goes unchanged to its
        // task.
        @Override public void activeLogPacketIDsResponse(int debugTraceId_, int[] activeLogPacketIdList) throws RemoteException {
            Log.i(TAG, "activeLogPacketIDsResponse received  debugTraceId: " + debugTraceId_);
            if (!isMSPAccessPossible())
            {
                Log.e(TAG, "MSP is not initialized");
                return;
            }
            int activeLogPacketIdListLen = activeLogPacketIdList.length;
            Log.i(TAG, "activeLogPacketIDsResponse Num of active Log Packet Ids "+activeLogPacketIdListLen);
            // An empty list skips the per-id logging but is still forwarded.
            if (activeLogPacketIdListLen > 0) {
                for (int logPacketIndex = 0; logPacketIndex < activeLogPacketIdListLen; logPacketIndex++) {
                    Log.i(TAG, "activeLogPacketIdList[" +logPacketIndex+ "] = " + activeLogPacketIdList[logPacketIndex]);
                }
            }
            try {
                new ProcessActiveLogPacketIDsResponse(activeLogPacketIdList).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer(debugTraceId_));
            }
            catch(UnsatisfiedLinkError e){
                e.printStackTrace();
            }
        }

        // The raw state is cached before the MSP check, so getRadioState stays current even when
        // the event is not forwarded.
        @Override
        public void radioStateNotification(int debugTraceId_, int state) throws RemoteException  {
            Log.i(TAG, "radioStateNotification  debugTraceId: " + debugTraceId_ + " state: " + state);

            radioState = state;
            if (!isMSPAccessPossible()) {
                Log.e(TAG, "MSP is not initialized");
                return;
            }
            try {

                Log.d(TAG, "radioStateNotification");
                // The task gets two Integer parameters: the trace id first and the state second.
                new ProcessRadioStateNotification(state).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer(debugTraceId_), state);
            } catch(UnsatisfiedLinkError e){
                e.printStackTrace();
            }

            // Like the active-TMGI update, this runs right after queuing and only when the MSP
            // check passed.
            IntentSender.getInstance().processRadioStateNotification(state);
        }

        // Unlike the other events, E911 is queued without the MSP check, because its task itself
        // starts or shuts down the MSP.
        @Override
        public void e911Notification(int debugTraceId_, int state) throws RemoteException  {

            Log.d(TAG,"e911Notification");

            // The task reads params[0] as the trace id and params[1] as the state, so this order
            // must match.
            new ProcessE911Notification().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer(debugTraceId_), state);

        }

        // Per-object content control for one TMGI; the TMGI checks and conversion are the same as
        // in activateTMGIResponse.
        @Override
        public void contentDescriptionPerObjectControl(int debugTraceId_, byte[] tmgi, int perObjectContentControl, int perObjectStatusControl) throws RemoteException  {
            Log.i(TAG, "contentDescriptionPerObjectControl received  debugTraceId: " + debugTraceId_);
            if (!isMSPAccessPossible())
            {
                Log.e(TAG, "MSP is not initialized");
                return;
            }
            // A null or wrongly sized TMGI drops the event before any task is created.
            if (tmgi == null) {
                Log.e(TAG, "Error: invalid tmgi value is null");
                return;
            }
            if (tmgi.length != 6) {
                Log.e(TAG, "Error: invalid tmgi byte list size=" + tmgi.length);
                return;
            }
            //Converting to long
            long tmgiLong= tmgiByteArrayToLong(tmgi, 0);
            Log.i(TAG, "contentDescriptionPerObjectControl tmgi: " + tmgiLong);
            try{
                new ProcessContentDescriptionPerObjectControl(tmgiLong, perObjectContentControl, perObjectStatusControl).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer(debugTraceId_));
            }
            catch(UnsatisfiedLinkError e){
                e.printStackTrace();
            }
        }

        // Passes through the ASCII digits '0' to '9' and the space unchanged and maps every other
        // byte to 'e'; the parser treats 'e' as invalid, and a space is allowed only as the sixth
        // byte of a record.
        public char convertPLMNByteToChar(byte PLMNByte) {
            switch (PLMNByte) {
                case '0':
                    return '0';
                case '1':
                    return '1';
                case '2':
                    return '2';
                case '3':
                    return '3';
                case '4':
                    return '4';
                case '5':
                    return '5';
                case '6':
                    return '6';
                case '7':
                    return '7';
                case '8':
                    return '8';
                case '9':
                    return '9';
                case ' ':
                    return ' ';
                default:
                    // 'e' is a marker for any byte outside the accepted set, including a byte that
                    // is itself 'e'.
                    return 'e';//char code for easy recognition of error
            }
        }

        // Parses the PLMN list as 6-byte ASCII records, 3 MCC digits then 2 or 3 MNC digits. For
        // example "31026 " gives MCC 310 and MNC 26, and "310260" gives MNC 260. Any bad record
        // drops the whole response.
        @Override
        public void getPLMNListResponse(int debugTraceId_, byte[] plmnList) throws RemoteException {
            Log.i(TAG, "getPLMNListResponse received  debugTraceId: " + debugTraceId_);
            if (!isMSPAccessPossible())
            {
                Log.e(TAG, "MSP is not initialized");
                return;
            }
            // A null, empty or non-multiple-of-6 list is dropped here, so the loop below can read
            // indexes up to plmnIndex+5 without running past the end.
            if (plmnList == null) {
                Log.e(TAG, "Error: invalid plmnList is null");
                return;
            }
            if (plmnList.length == 0) {
                Log.e(TAG, "Error: invalid plmnList is empty");
                return;
            }
            if ((plmnList.length % 6) != 0) {
                StringBuffer sb = new StringBuffer();
                for (int byteIndex = 0; byteIndex < plmnList.length; byteIndex++) {
                    // Only for the log: each byte is mapped through convertPLMNByteToChar, so
                    // invalid bytes show as 'e'.
                    sb.append(convertPLMNByteToChar(plmnList[byteIndex]));
                }
                Log.e(TAG, "Error: invalid plmnList byte list size = " + plmnList.length + " value = " + sb.toString() + " NOTE: 'e' indicates error");
                return;
            }
            ArrayList<String> MCCList = new ArrayList<String>();
            ArrayList<String> MNCList = new ArrayList<String>();
            // Exact record count, since the length was checked to be a multiple of 6; it is
            // compared with the built lists after the loop.
            int noOfPLMNs = plmnList.length / 6;
            Log.e(TAG, "plmnList has "+ plmnList.length + " bytes. Number of PLMNs = " + noOfPLMNs);
            int plmnIndex = 0;

            // Each PLMN is 3 MCC bytes followed by 3 MNC bytes
            while(plmnIndex < plmnList.length) {
                // Walks one 6-byte record per pass; plmnIndex always points at the first MCC byte.
                StringBuffer mccSB=new StringBuffer();

                mccSB.append(convertPLMNByteToChar(plmnList[plmnIndex]));
                mccSB.append(convertPLMNByteToChar(plmnList[plmnIndex+1]));
                mccSB.append(convertPLMNByteToChar(plmnList[plmnIndex+2]));

                // All three MCC bytes must be digits; one invalid byte or space drops the whole
                // list, including records already parsed.
                if (convertPLMNByteToChar(plmnList[plmnIndex]) == 'e' || convertPLMNByteToChar(plmnList[plmnIndex]) == ' ' ||
                        convertPLMNByteToChar(plmnList[plmnIndex+1]) == 'e' || convertPLMNByteToChar(plmnList[plmnIndex+1]) == ' ' ||
                        convertPLMNByteToChar(plmnList[plmnIndex+2]) == 'e' || convertPLMNByteToChar(plmnList[plmnIndex+2]) == ' ') {
                    Log.e(TAG, "Error: Invalid value for MCC: "+ mccSB.toString());
                    return;
                }
                else {
                    Log.e(TAG, "MCC: "+ mccSB.toString());
                    MCCList.add(mccSB.toString());
                }

                StringBuffer mncSB = new StringBuffer();
                mncSB.append(convertPLMNByteToChar(plmnList[plmnIndex+3]));
                mncSB.append(convertPLMNByteToChar(plmnList[plmnIndex+4]));

                // A space in the sixth byte means a two-digit MNC, so it is left out rather than
                // appended.
                if (convertPLMNByteToChar(plmnList[plmnIndex + 5]) != ' ') {
                    mncSB.append(convertPLMNByteToChar(plmnList[plmnIndex + 5]));
                }
                // MNC bytes four and five must be digits; byte six may be a digit or a space but
                // not an invalid byte.
                if (convertPLMNByteToChar(plmnList[plmnIndex+3]) == 'e' || convertPLMNByteToChar(plmnList[plmnIndex+3]) == ' ' ||
                        convertPLMNByteToChar(plmnList[plmnIndex+4]) == 'e' || convertPLMNByteToChar(plmnList[plmnIndex+4]) == ' ' ||
                        convertPLMNByteToChar(plmnList[plmnIndex+5]) == 'e') {
                    Log.e(TAG, "Error: Invalid value for MCC: "+ mncSB.toString());
                    return;
                }
                else {
                    Log.e(TAG, "MNC: "+ mncSB.toString());
                    // Trimmed before storing so the MNC strings carry no spaces.
                    MNCList.add(mncSB.toString().trim());
                }
                // Moves to the next record; since the length is a multiple of 6, the loop ends
                // exactly at plmnList.length.
                plmnIndex = plmnIndex + 6;
            }

            // A final check that every record gave one MCC and one MNC before the parallel arrays
            // are handed over.
            if ((noOfPLMNs != MCCList.size()) || (MCCList.size() != MNCList.size())) {
                Log.e(TAG, "Error: Did not construct MCC and MNC arrays correctly. noOfPLMNs "+ noOfPLMNs + " MCC size = " + MCCList.size() + " MNC size = " + MNCList.size());
                return;
            }

            // Converted to arrays whose index i pairs MCC i with MNC i, the form
            // jgetPLMNListResponse takes.
            String[] mcc = MCCList.toArray(new String[MCCList.size()]);
            String[] mnc = MNCList.toArray(new String[MNCList.size()]);

            for (int plmnPos = 0; plmnPos < mcc.length; plmnPos++) {
                Log.i(TAG, "MCC["+plmnPos+"] = " + mcc[plmnPos] + " MNC["+plmnPos+"] = " +mnc[plmnPos]);
            }

            try {
                new ProcessGetPLMNListResponse(mcc, mnc).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer(debugTraceId_));
            }
            catch (UnsatisfiedLinkError e){
                e.printStackTrace();
            }
        }

        // The service asks which TMGIs the app wants; the reply is sent later by
        // getInterestedTMGIListResponse, which reuses the trace id cached here.
        @Override
        public void getInterestedTMGIListRequest(int debugTraceId_) throws RemoteException {
            // Cached before the MSP check, so the id is stored even when the request is dropped; a
            // newer request overwrites it.
            _cachedDebugTraceId = debugTraceId_;
            Log.i(TAG, "getInterestedTMGIListRequest received  debugTraceId: " + debugTraceId_);
            if (!isMSPAccessPossible())
            {
                Log.e(TAG, "MSP is not initialized");
                return;
            }

            try{
                new ProcessGetInterestedTMGIListReq().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer(debugTraceId_));
            }
            catch(UnsatisfiedLinkError e){
                e.printStackTrace();
            }
        }
    };

    /**
     * class definition to Process ProcessE911Notification
     * implemented as an AsyncTask
     */
    private class ProcessE911Notification extends AsyncTask<Integer, Void, Void> {
        /**
         * Applies an E911 state change off the binder thread: entering E911 shuts the MSP down and
         * notifies clients, and leaving it starts the MSP again or restarts the app.
         */
        @Override
        protected Void doInBackground(Integer... params) {
                Log.d(TAG,"ProcessE911Notification : doInBackground");

                // params must hold the trace id then the state, as e911Notification passes them;
                // fewer values would throw here.
                int debugTraceId = params[0];
                int state = params[1];

                // The earlier state is kept so a repeated notification can be detected and the
                // out-path can tell whether E911 was ever in.
                LTEAppHelper.E911State prev_State = LTEAppHelper.getInstance().e911State;

                Log.d(TAG, "e911Notification  debugTraceId: " + debugTraceId + " state: " + state);

                Log.d(TAG, "e911Notification  MSP State : " + LTEAppHelper.getInstance().mspState);
                //update State value
                if(state == E911_IN_STATE)
                    LTEAppHelper.getInstance().e911State = LTEAppHelper.E911State.E911_STATE_IN;
                else
                    LTEAppHelper.getInstance().e911State = LTEAppHelper.E911State.E911_STATE_OUT;

                // A repeat of the same state returns before any action, so IntentSender is not
                // told again either.
                if(prev_State == LTEAppHelper.getInstance().e911State) {
                    Log.d(TAG,"duplicate e911Notification from EMBMS return from here : ");
                        return null;
                }
                LTEAppHelper.E911State e911State = LTEAppHelper.getInstance().e911State;

                Log.d(TAG,"e911Notification E911State : " + e911State);

                // Out-path cases: the first ever state (unknown) with an idle MSP starts the MSP
                // directly.
                if(e911State == LTEAppHelper.E911State.E911_STATE_OUT) {

                    if( (prev_State == LTEAppHelper.E911State.E911_STATE_UNKNOWN) &&
                            (LTEAppHelper.getInstance().mspState == LTEAppHelper.MSPState.MSP_STATE_IDLE)) {
                            // Starting the MSP here is the normal startup path when the first E911
                            // report is out.
                            Log.d(TAG,"e911Notification Calling  initializeMSP : " + LTEAppHelper.getInstance().mspState);
                            LTEAppHelper.getInstance().initializeMSP();
                    }
                    else if((LTEAppHelper.getInstance().mspState == LTEAppHelper.MSPState.MSP_STATE_SHUTDOWN) ||
                        ((prev_State == LTEAppHelper.E911State.E911_STATE_IN) &&
                            (LTEAppHelper.getInstance().mspState == LTEAppHelper.MSPState.MSP_STATE_IDLE)) ) {
                            // Second out-path case: the MSP was shut down, or E911 ended while the
                            // MSP sat idle; the app is restarted rather than the MSP started in
                            // place.
                            Log.d(TAG,"e911Notification  prev_e911_State : " + prev_State);

                            //Trigger an alarm to get us going again
                            LTEBCFactory.getInstance().getCarrierInstance().triggerAlarmAction(2000L);
                            // The alarm is set before shutdownApp, so a restart is already
                            // scheduled after 2000 ms when the shutdown runs.
                            LTEAppHelper.getInstance().shutdownApp();
                            // Message 6 with the E911-out shutdown state tells the init interface
                            // why the app went down.
                            LTEBCInitManager.getLTEBCInitInterface().sendMessage(
                                    LTEBCInitManager.MSG_E911_ERROR,
                                    LTEBCInitInterface.LTEBC_STATE_ENUM.LTEBC_INIT_EMBMS_SERVICE_E911_OUT_MSP_SHUTTDOWN);
                        }
                }
                else
                {
                    // In-path: the init interface is told first, then clients are notified and
                    // services are stopped in order.
                    Log.d(TAG,"e911Notification Handling E911 IN ");
                    LTEBCInitManager.getLTEBCInitInterface().sendMessage(
                            LTEBCInitManager.MSG_E911_ERROR,
                            LTEBCInitInterface.LTEBC_STATE_ENUM.LTEBC_INIT_EMBMS_SERVICE_E911_IN_ERROR);

                    // Clients get error 65003 only when the MSP was not idle; the group call
                    // helper is included only on Android Q and later.
                    if(!(LTEAppHelper.getInstance().mspState == LTEAppHelper.MSPState.MSP_STATE_IDLE)) {
                        LTEBroadcastServiceHelper.getInstance().sendLTEBCErrorNotification(
                                LTECommonConstants.E911_STATE_IN,
                                "E911_STATE_IN");
                        LTEFileDeliveryServiceHelper.getInstance().sendLTEBCErrorNotification(
                                LTECommonConstants.E911_STATE_IN,
                                "E911_STATE_IN");
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                        {
                            LTEGroupCallServiceHelper.getInstance().sendLTEBCErrorNotification(
                                    LTECommonConstants.E911_STATE_IN,
                                    "E911_STATE_IN");
                        }
                    }

                    // A failure stopping the HTTP service is logged and does not stop the rest of
                    // the shutdown.
                    try{
                        LTEAppHelper.getInstance().shutDownHttpService();
                    }catch(Exception e) {
                        Log.e(TAG,"e911Notification Exception in shutDownHttpService() "+e.getMessage());
                    }

                    //Stop roaming monitoring
                    LTEAppHelper.getInstance().shutDownRoamingMonitoring();

                    // shutDownMSP is called only when the MSP is running; any other state skips
                    // it.
                    if(LTEAppHelper.getInstance().mspState == LTEAppHelper.MSPState.MSP_STATE_RUNNING) {
                        LTEAppHelper.getInstance().shutDownMSP();
                    }
                }

                // Reached only for a real state change, after all actions, and reports the state
                // just set.
                IntentSender.getInstance().processE911Notification(LTEAppHelper.getInstance().e911State);
                return null;

        }
    }

    /**
     * class definition to handle ProcessEnableResponseInMSPUninitialize
     * this will be received when our MSP is not even initialized,
     * implemented as an AsyncTask
     */
    private class ProcessEnableResponseInMSPUninitialize extends AsyncTask<Integer, Void, Void> {
        /**
         * The enableResponse code after cleanup, so a null interface name already shows as failure
         * code 1 here.
         */
        private int _responseCode;
        /**
         * contains interface name
         */
        private String _data;
        /**
         * contains interface index
         */
        private int _ifIndex;

        private static final String TAG = "LTE Embms Link";
        /**
         * Takes the values from enableResponse after the null-name cleanup; the trace id comes
         * later as the task parameter.
         */
        public ProcessEnableResponseInMSPUninitialize(int responseCode, String data, int ifIndex) {
            _responseCode = responseCode;
            _data = data;
            _ifIndex = ifIndex;
        }

        /**
         * Runs when enable results arrive before the MSP is up: it first disables EMBMS if enable
         * had been called, then acts on the response code.
         */
        @Override
        protected Void doInBackground(Integer... params) {
            Log.d(TAG, "ProcessEnableResponseInMSPUninitialize : doInBackground " + _responseCode);
            Log.d(TAG, "ProcessEnableResponseInMSPUninitialize : doInBackground " + _data);
            Log.d(TAG, "ProcessEnableResponseInMSPUninitialize : doInBackground " + _ifIndex);
                // enableCalled is tested and cleared in one step before the remote disable, so only
                // one of two such responses that arrive close together sends a disable.
                if (enableCalled.compareAndSet(true, false)) {
                    disable();
                }
                // try to initialize the MSP again
                if (_responseCode == SUCCESS) {
                    // Code 0 means enable succeeded, so the MSP is started again through the
                    // helper's radio-available path.
                    mTheApp.initializeMSPOnRadioAvailable();
                } else if (ERROR_RADIO_UNAVAILABLE == _responseCode) {
                    // Code 2 stops roaming monitoring instead; any other code does nothing more.
                    LTEAppHelper.getInstance().shutDownRoamingMonitoring();
                }
            return null;
        }
    }


/* Helper methods to be used by the application */

    /* Util methods */

    /*
     * Reads a big-endian int from the byte array
     */
    public static int byteArrayToInt(byte[] b) {
        // Reads the first four bytes; the array must hold at least 4 or indexing throws.
        return byteArrayToInt(b, 0);
    }

    /**
     * Builds a big-endian int from b[offset] to b[offset+3]. For example 00 00 01 02 gives 258,
     * and FF 00 00 00 gives -16777216 because bit 31 becomes the sign.
     */
    public static int byteArrayToInt(byte[] b, int offset) {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            // Shifts are 24, 16, 8, 0, so the first byte is the most significant.
            int shift = (4 - 1 - i) * 8;
            // The 0xFF mask keeps negative bytes from sign-extending into higher bits; adding
            // works like OR since the shifted bytes never overlap.
            value += (b[i + offset] & 0x000000FF) << shift;
        }
        return value;
    }

    /**
     * Reads every byte of tmgi_byte as one big-endian number, so the callers copy each 6-byte TMGI
     * into its own array first. For example 00 00 01 00 00 02 gives 16777218.
     */
    public static long tmgiByteArrayToLong(byte[] tmgi_byte, int offset) {
        long tmgiLong=0;
        for( int i =0; i<tmgi_byte.length;i++)
        {
            // Each step shifts the total left one byte and adds the next unsigned byte; six bytes
            // fill the low 48 bits, so the result is never negative.
            tmgiLong=(tmgiLong<<8)+(tmgi_byte[i] &0xff);
        }
        return tmgiLong;
    }

    /**
     * The reverse of tmgiByteArrayToLong: the low 48 bits become 6 big-endian bytes. Any bits
     * above 48 are dropped, so a long such as 1L<<48 gives six zero bytes.
     */
    static byte[] longTotmgiByteArray(long tmgi)
    {
        byte tmgi_byte[] = new byte[6];
        // Unsigned shifts followed by a byte cast keep only bits 40 to 47 here, down to bits 0 to
        // 7 in the last byte.
        tmgi_byte[0] = (byte) (tmgi >>> 40);
        tmgi_byte[1] = (byte) (tmgi >>> 32);
        tmgi_byte[2] = (byte) (tmgi >>> 24);
        tmgi_byte[3] = (byte) (tmgi >>> 16);
        tmgi_byte[4] = (byte) (tmgi >>> 8);
        tmgi_byte[5] = (byte) tmgi;
        return tmgi_byte;
    }

    /**
     * Big-endian encoding of an int into 4 bytes, the reverse of byteArrayToInt: 258 gives 00 00
     * 01 02, and -1 gives FF FF FF FF.
     */
    public static byte [] intToByteArray(int value) {
        byte[] b = new byte[4];
        for (int i = 0; i < b.length; i++) {
            int offset = (b.length - 1 - i) * 8;
            // Shifts are 24, 16, 8, 0, so b[0] holds the most significant byte.
            b[i] = (byte) ((value >>> offset) & 0xFF);
        }
        return b;
    }

    /**
     * Returns a new array with A's bytes followed by B's; neither may be null.
     */
    public static byte[] concat(byte[] A, byte[] B) {
        byte[] C = new byte[A.length + B.length];
        System.arraycopy(A, 0, C, 0, A.length);
        System.arraycopy(B, 0, C, A.length, B.length);
        return C;
    }


    /*
     * Binds to the EMBMS service.
     * This operation is asynchronous with the possibility of complete failure as
     * well. The caller does not wait for the confirmation.
     */
    public void bind() {
        // Only starts the bind; true here does not mean connected, as the binder arrives later
        // through the connection callback.
        if (connectToEmbms()) {
            Log.e(TAG, "connected to the EMBMS service");
        } else {
            Log.e(TAG, "Not connected to the EMBMS service");
        }
    }

    /* These methods initiate operations towards the EMBMS server
     * and return to the caller without waiting for the operation
     * confirmation (immediate errors are returned as the result).
     */

    public static int enable()
    {
        // Remote enable with a fresh trace id; the service's reply comes later through
        // enableResponse, and the returned int is only the immediate status.
        int ret = EMBMS_LINK_SUCCESS;
        Log.i(TAG, "EMBMS enable called");
        if (sEmbmsIRemoteService != null) {
            try {
                int _localTraceID = getTraceId();
                Log.i(TAG,"EMBMS enable traceId: "+ _localTraceID);
                // The service's return code replaces the default 100, so success is whatever the
                // service reports.
                ret = sEmbmsIRemoteService.enable(_localTraceID);
            } catch (RemoteException e) {
                ret = EMBMS_LINK_ERROR_REMOTE_EXCEPTION;
                Log.e(TAG,"Remote call to EMBMS service failed with remote exception");
                e.printStackTrace();
            } catch (Exception e) {
                ret = EMBMS_LINK_OTHER_ERROR;
                Log.e(TAG,"Remote call to EMBMS service failed with an exception");
                e.printStackTrace();
            }
        } else {
            ret = EMBMS_LINK_ERROR_NOT_CONNECTED;
            Log.e(TAG,"Not connected to the EMBMS service");
        }
        return ret;
    }

    /**
     * Remote disable, with the same return rules as enable; the reply arrives through
     * disableResponse.
     */
    public static int disable()
    {
        int ret = EMBMS_LINK_SUCCESS;
        Log.i(TAG, "EMBMS disable called");
        if (sEmbmsIRemoteService != null) {
            try {
                int _localTraceID = getTraceId();
                Log.i(TAG, "EMBMS disable traceId: " + _localTraceID);
                ret = sEmbmsIRemoteService.disable(_localTraceID);
            } catch (RemoteException e) {
                ret = EMBMS_LINK_ERROR_REMOTE_EXCEPTION;
                Log.e(TAG,"Remote call to EMBMS service failed with remote exception");
                e.printStackTrace();
            } catch (Exception e) {
                ret = EMBMS_LINK_OTHER_ERROR;
                Log.e(TAG,"Remote call to EMBMS service failed with an exception");
                e.printStackTrace();
            }
        } else {
            ret = EMBMS_LINK_ERROR_NOT_CONNECTED;
            Log.e(TAG,"Not connected to the EMBMS service");
        }
        return ret;
    }

    /**
     * Sends the TMGI as 6 bytes along with the app's preemption priority and the optional SAI and
     * EARFCN lists; the result comes through activateTMGIResponse.
     */
    public static int activateTmgi(long tmgi, int[] saiList, int[] earFcnList) {
        int ret = EMBMS_LINK_SUCCESS;
        Log.i(TAG, "EMBMS activateTmgi called");
        if (saiList == null) {
            Log.i(TAG, "saiList is NULL");
        }
        if (earFcnList == null) {
            Log.i(TAG, "earFcnList is NULL");
        }
        if (sEmbmsIRemoteService != null) {
            try {
                Log.i(TAG, "activate tmgi= " + tmgi);
                byte[] tmgi_byte = longTotmgiByteArray(tmgi);
                // The lists are only logged here, not checked; the service gets them as given.
                if (saiList != null) {
                    for (int saiIndex = 0; saiIndex < saiList.length; saiIndex++) {
                    Log.i(TAG, "saiList["+saiIndex+"] = " + saiList[saiIndex]);
                    }
                }
                else {
                    // sending zero entries to the embms service
                    if(LTEAppHelper.enableEmbmsSim != null && LTEAppHelper.enableEmbmsSim) {
                    // A null SAI list becomes an empty array only when enableEmbmsSim is set;
                    // otherwise (false or null) null is passed to the service.
                    saiList = new int[0];
                    }
                }
                if (earFcnList != null) {
                    for (int earFcnIndex = 0; earFcnIndex < earFcnList.length; earFcnIndex++) {
                        Log.i(TAG, "earFcnList["+earFcnIndex+"] = " + earFcnList[earFcnIndex]);
                    }
                }
                else {
                    // sending zero entries to the embms service
                    if(LTEAppHelper.enableEmbmsSim != null && LTEAppHelper.enableEmbmsSim) {
                    earFcnList = new int[0];
                    }
                }
                int _localTraceID = getTraceId();
                Log.i(TAG, "EMBMS activateTMGI traceId: " +_localTraceID);
                // The preemption priority is read from the app helper at call time, not passed in
                // by the caller.
                ret = sEmbmsIRemoteService.activateTMGI(_localTraceID, tmgi_byte,  LTEAppHelper.getInstance().sPreemptionPriority,saiList, earFcnList);
            } catch (RemoteException e) {
                ret = EMBMS_LINK_ERROR_REMOTE_EXCEPTION;
                Log.e(TAG, "Remote call to EMBMS service failed with remote exception");
                e.printStackTrace();
            } catch (Exception e) {
                ret = EMBMS_LINK_OTHER_ERROR;
                Log.e(TAG, "Remote call to EMBMS service failed with an exception");
                e.printStackTrace();
            }
        } else {
            ret = EMBMS_LINK_ERROR_NOT_CONNECTED;
            Log.e(TAG, "Not connected to the EMBMS service");
        }
        return ret;
    }

    /**
     * Remote deactivate of one TMGI; the reply arrives through deactivateTMGIResponse.
     */
    public static int deactivateTmgi(long tmgi)
    {
        int ret = EMBMS_LINK_SUCCESS;
        Log.i(TAG,"EMBMS deactivateTmgi called");
        if (sEmbmsIRemoteService != null) {
            try {
                Log.i(TAG,"deactivate tmgi= "+ tmgi);
                // The TMGI is sent as 6 big-endian bytes, so bits above 48 of the long are not
                // sent.
                byte[] tmgi_byte = longTotmgiByteArray(tmgi);
                int _localTraceID = getTraceId();
                Log.i(TAG,"EMBMS deactivateTMGI traceId: "+ _localTraceID);
                ret = sEmbmsIRemoteService.deactivateTMGI(_localTraceID, tmgi_byte);
            } catch (RemoteException e) {
                ret = EMBMS_LINK_ERROR_REMOTE_EXCEPTION;
                Log.e(TAG,"Remote call to EMBMS service failed with remote exception");
                e.printStackTrace();
            } catch (Exception e) {
                ret = EMBMS_LINK_OTHER_ERROR;
                Log.e(TAG,"Remote call to EMBMS service failed with an exception");
                e.printStackTrace();
            }
        } else {
            ret = EMBMS_LINK_ERROR_NOT_CONNECTED;
            Log.e(TAG,"Not connected to the EMBMS service");
        }
        return ret;
    }

    /**
     * Asks for the available TMGIs; the list comes back through availableTMGIListNotification.
     */
    public static int getAvailableTMGIList()
    {
        int ret = EMBMS_LINK_SUCCESS;
        Log.i(TAG,"EMBMS getAvailableTMGIList called");
        if (sEmbmsIRemoteService != null) {
            try {
                int _localTraceID = getTraceId();
                Log.i(TAG,"EMBMS getAvailableTMGIList traceId: "+_localTraceID);
                ret = sEmbmsIRemoteService.getAvailableTMGIList(_localTraceID);
            } catch (RemoteException e) {
                ret = EMBMS_LINK_ERROR_REMOTE_EXCEPTION;
                Log.e(TAG,"Remote call to EMBMS service failed with remote exception");
                e.printStackTrace();
            } catch (Exception e) {
                ret = EMBMS_LINK_OTHER_ERROR;
                Log.e(TAG,"Remote call to EMBMS service failed with an exception");
                e.printStackTrace();
            }
        } else {
            ret =EMBMS_LINK_ERROR_NOT_CONNECTED;
            Log.e(TAG,"Not connected to the EMBMS service");
        }
        return ret;
    }

    /**
     * Sends the log packet ids this side supports; the active subset comes back through
     * activeLogPacketIDsResponse.
     */
    public static int getActiveLogPacketIDs(int [] supportedLogPacketIdList)
    {
        int ret = EMBMS_LINK_SUCCESS;
        Log.i(TAG,"EMBMS getActiveLogPacketIDs called");
        // A null or empty list is only logged; it is still sent to the service as given.
        if(supportedLogPacketIdList != null && supportedLogPacketIdList.length > 0) {
        for (int index = 0; index < supportedLogPacketIdList.length; index++) {
            Log.i(TAG, "supportedLogPacketIdList[" +index+ "] = " + supportedLogPacketIdList[index]);
        }
        }
        else {
            Log.i(TAG,"EMBMS getActiveLogPacketIDs supportedLogPacketIdList is NULL");
        }
        if (sEmbmsIRemoteService != null) {
            try {
                int _localTraceID = getTraceId();
                Log.i(TAG, "EMBMS getActiveLogPacketIDs traceId: " +_localTraceID);
                ret = sEmbmsIRemoteService.getActiveLogPacketIDs(_localTraceID, supportedLogPacketIdList);
            } catch (RemoteException e) {
                ret = EMBMS_LINK_ERROR_REMOTE_EXCEPTION;
                Log.e(TAG,"Remote call to EMBMS service failed with remote exception");
                e.printStackTrace();
            } catch (Exception e) {
                ret = EMBMS_LINK_OTHER_ERROR;
                Log.e(TAG,"Remote call to EMBMS service failed with an exception");
                e.printStackTrace();
            }
        } else {
            ret = EMBMS_LINK_ERROR_NOT_CONNECTED;
            Log.e(TAG,"Not connected to the EMBMS service");
        }
        return ret;
    }

    /**
     * Forwards one raw log packet to the service; a null or empty packet is rejected locally with
     * -3 and no remote call is made.
     */
    public static int deliverLogPacket(int logPacketId, byte[] rawLogPacket)
    {
        int ret = EMBMS_LINK_SUCCESS;
        Log.i(TAG,"EMBMS deliverLogPacket called. logPacketId = " + logPacketId);
        if(rawLogPacket == null) {
        Log.i(TAG, "EMBMS deliverLogPacket - log packet is null");
            ret = EMBMS_LINK_OTHER_ERROR;
        }
        else if(rawLogPacket.length <= 0) {
            Log.i(TAG, "EMBMS deliverLogPacket - log packet length = "+ rawLogPacket.length);
            ret = EMBMS_LINK_OTHER_ERROR;
        }
        else {
            if (sEmbmsIRemoteService != null) {
                try {
                    Log.i(TAG,"EMBMS sending over log packet to embms service. rawLogPacket length = " + rawLogPacket.length);
                    int _localTraceID = getTraceId();
                    Log.i(TAG,"EMBMS deliverLogPacket traceId: " + _localTraceID);
                    ret = sEmbmsIRemoteService.deliverLogPacket(_localTraceID, logPacketId, rawLogPacket);
                } catch (RemoteException e) {
                    ret = EMBMS_LINK_ERROR_REMOTE_EXCEPTION;
                    Log.e(TAG, "Remote call to EMBMS service failed with remote exception");
                    e.printStackTrace();
                } catch (Exception e) {
                    ret = EMBMS_LINK_OTHER_ERROR;
                    Log.e(TAG, "Remote call to EMBMS service failed with an exception");
                    e.printStackTrace();
                }
            } else {
                ret = EMBMS_LINK_ERROR_NOT_CONNECTED;
                Log.e(TAG, "Not connected to the EMBMS service");
            }
        }
        return ret;
    }

    /**
     * Asks for signal strength; the reply comes back through signalStrengthResponse.
     */
    public static int getSignalStrength()
    {
        int ret = EMBMS_LINK_SUCCESS;
        Log.i(TAG,"EMBMS getSignalStrength called");
        if (sEmbmsIRemoteService != null) {
            try {
                int _localTraceID = getTraceId();
                Log.i(TAG,"EMBMS getSignalStrength traceId: "+ _localTraceID);
                ret = sEmbmsIRemoteService.getSignalStrength(_localTraceID);
            } catch (RemoteException e) {
                ret = EMBMS_LINK_ERROR_REMOTE_EXCEPTION;
                Log.e(TAG,"Remote call to EMBMS service failed with remote exception");
                e.printStackTrace();
            } catch (Exception e) {
                ret = EMBMS_LINK_OTHER_ERROR;
                Log.e(TAG,"Remote call to EMBMS service failed with an exception");
                e.printStackTrace();
            }
        } else {
            ret = EMBMS_LINK_ERROR_NOT_CONNECTED;
            Log.e(TAG,"Not connected to the EMBMS service");
        }
        return ret;
    }

    /**
     * Asks for network time; the reply comes back through timeResponse split into seconds and
     * nanoseconds.
     */
    public static int getTime()
    {
        int ret = EMBMS_LINK_SUCCESS;
        Log.i(TAG,"EMBMS getTime called");

        if (sEmbmsIRemoteService != null) {
            try {
                int _localTraceID = getTraceId();
                Log.i(TAG,"EMBMS getTime traceId: "+ _localTraceID);
                ret = sEmbmsIRemoteService.getTime(_localTraceID);
            } catch (RemoteException e) {
                ret = EMBMS_LINK_ERROR_REMOTE_EXCEPTION;
                Log.e(TAG,"Remote call to EMBMS service failed with remote exception");
                e.printStackTrace();
            } catch (Exception e) {
                ret = EMBMS_LINK_OTHER_ERROR;
                Log.e(TAG,"Remote call to EMBMS service failed with an exception");
                e.printStackTrace();
            }
        } else {
            ret =EMBMS_LINK_ERROR_NOT_CONNECTED;
            Log.e(TAG,"Not connected to the EMBMS service");
        }
        return ret;
    }

    /**
     * Unlike the other requests, failures are not reported as codes: the placeholder "0.0.0" is
     * returned when there is no binder or the call throws.
     */
    public static String getVersion()
    {
        String version = "0.0.0";
        Log.i(TAG,"EMBMS getVersion called");
        if (sEmbmsIRemoteService != null) {
            try {
                int _localTraceID = getTraceId();
                Log.i(TAG,"EMBMS getVersion traceId: "+_localTraceID);
                version = sEmbmsIRemoteService.getVersion(_localTraceID);
            } catch (RemoteException e) {
                Log.e(TAG,"Remote call to EMBMS service failed with remote exception");
                e.printStackTrace();
            } catch (Exception e) {
                Log.e(TAG,"Remote call to EMBMS service failed with an exception");
                e.printStackTrace();
            }
        } else {
            Log.e(TAG,"Not connected to the EMBMS service");
        }
        return version;
    }

    /**
     * Checks the parameter arrays locally before sending the TMGI's content description; rejected
     * input returns -3 without a remote call.
     */
    public static int contentDescription(long tmgi, int numberOfParameter, int [] parameterCode, int [] parameterValue)
    {
        int ret = EMBMS_LINK_SUCCESS;
        Log.i(TAG,"EMBMS contentDescription called");
        // A negative count is rejected before the arrays are looked at.
        if (numberOfParameter < 0) {
            Log.i(TAG,"Invalid value for numberOfParameter: " + numberOfParameter);
            ret = EMBMS_LINK_OTHER_ERROR;
        }
        else if ((parameterCode == null || parameterValue == null) && numberOfParameter > 0) {
            // Null arrays are allowed only when numberOfParameter is 0.
            Log.i(TAG,"Invalid value for parameters");
            ret = EMBMS_LINK_OTHER_ERROR;
        }
        else {
            // Lengths default to 0 so that allowed null arrays can be compared with the count
            // below.
            int parameterCodeLen = 0;
            int parameterValueLen = 0;
            if (parameterCode != null) {
                parameterCodeLen = parameterCode.length;
            }
            if (parameterValue != null) {
                parameterValueLen = parameterValue.length;
            }
            if((parameterCodeLen != parameterValueLen) || (parameterCodeLen != numberOfParameter)) {
                Log.i(TAG,"Invalid number of parameters");
                ret = EMBMS_LINK_OTHER_ERROR;
            }
            else {
                if (sEmbmsIRemoteService != null) {
                    try {
                        // The TMGI goes out as 6 bytes, like activateTmgi.
                        byte[] tmgi_byte = longTotmgiByteArray(tmgi);
                        int _localTraceID = getTraceId();
                        Log.i(TAG, "EMBMS contentDescription traceId: " + _localTraceID);
                        ret = sEmbmsIRemoteService.contentDescription(_localTraceID, tmgi_byte, numberOfParameter, parameterCode, parameterValue);
                    } catch (RemoteException e) {
                        ret = EMBMS_LINK_ERROR_REMOTE_EXCEPTION;
                        Log.e(TAG, "Remote call to EMBMS service failed with remote exception");
                        e.printStackTrace();
                    } catch (Exception e) {
                        ret = EMBMS_LINK_OTHER_ERROR;
                        Log.e(TAG, "Remote call to EMBMS service failed with an exception");
                        e.printStackTrace();
                    }
                } else {
                    Log.e(TAG, "Not connected to the EMBMS service");
                    ret = EMBMS_LINK_ERROR_NOT_CONNECTED;
                }
            }
        }
        return ret;
    }

    /**
     * Asks for the PLMN list; the reply is parsed in getPLMNListResponse.
     */
    public static int  getPLMNListRequest()
    {
        int ret = EMBMS_LINK_SUCCESS;
        Log.i(TAG,"EMBMS getPLMNListRequest called");
        if (sEmbmsIRemoteService != null) {
            try {
                int _localTraceID = getTraceId();
                Log.i(TAG,"EMBMS getPLMNListRequest traceId: "+_localTraceID);
                ret = sEmbmsIRemoteService.getPLMNListRequest(_localTraceID);
            } catch (RemoteException e) {
                ret = EMBMS_LINK_ERROR_REMOTE_EXCEPTION;
                Log.e(TAG,"Remote call to EMBMS service failed with remote exception");
                e.printStackTrace();
            } catch (Exception e) {
                ret = EMBMS_LINK_OTHER_ERROR;
                Log.e(TAG,"Remote call to EMBMS service failed with an exception");
                e.printStackTrace();
            }
        } else {
            ret = EMBMS_LINK_ERROR_NOT_CONNECTED;
            Log.e(TAG,"Not connected to the EMBMS service");
        }
        return ret;
    }

    /**
     * Reply to getInterestedTMGIListRequest. The longs are packed into 6-byte TMGIs and read back
     * to check they survive the round trip; only a fully matching list is sent, using the cached
     * request id rather than a new trace id.
     */
    public static int getInterestedTMGIListResponse(long[] TMGIList)
    {
        int ret = EMBMS_LINK_SUCCESS;
        Log.i(TAG,"EMBMS getInterestedTMGIListResponse called");

        //length of the input array
        int tmgiListLen = 0;
        boolean isConversionSuccessful = true;
        if (TMGIList != null) {
            // A null list is treated as empty, so a zero-length byte array is sent.
            tmgiListLen = TMGIList.length;
        }
        Log.i(TAG,"getInterestedTMGIListResponse Num of TMGIs "+tmgiListLen);
        // 6 bytes per TMGI, in input order; three TMGIs take 18 bytes.
        byte[] tmgiByteArray = new byte[tmgiListLen * 6];
        long[] convertedTMGIList = new long[tmgiListLen];
        int srcPos = 0;
        int dstPos = 0;

        for (int tmgiIndex = 0; tmgiIndex < tmgiListLen; tmgiIndex++) {
            byte[] tmgi = longTotmgiByteArray(TMGIList[tmgiIndex]);
            Log.i(TAG, "Input TMGI[" +tmgiIndex+ "] = " + TMGIList[tmgiIndex] + " tmgi len = " + tmgi.length);
            // Each encoded TMGI goes to dstPos, which moves 6 bytes per entry.
            System.arraycopy(tmgi, 0, tmgiByteArray, dstPos, 6);
            dstPos = dstPos + 6;
        }

        // Convert the bytes back to verify the serialization
        int deserializeTMGIIndex = 0;
        srcPos = 0;
        // Reads the packed array back 6 bytes at a time; the loop ends exactly because the array
        // length is a multiple of 6.
        while (srcPos < tmgiByteArray.length) {
            byte[] tmgi = new byte[6];
            System.arraycopy(tmgiByteArray, srcPos, tmgi, 0, 6);
            srcPos = srcPos + 6;
            long tmgiLong = tmgiByteArrayToLong(tmgi, 0);
            Log.i(TAG, "After converting byte array back to TMGI = " +tmgiLong);
            convertedTMGIList[deserializeTMGIIndex++] = tmgiLong;
        }

        // Any TMGI that does not round-trip fails the whole reply. For example 1L<<48 packs to six
        // zero bytes and reads back as 0, so nothing is sent and -3 is returned.
        if (tmgiListLen == convertedTMGIList.length) {
            for (int tmgiIdx = 0; tmgiIdx < tmgiListLen; tmgiIdx++) {
                if (TMGIList[tmgiIdx] == convertedTMGIList[tmgiIdx]) {
                    Log.i(TAG, "TMGI[" +tmgiIdx+ "] = " + TMGIList[tmgiIdx] + " converted TMGI[" +tmgiIdx+ "] = " + convertedTMGIList[tmgiIdx]);
                }
                else {
                    isConversionSuccessful = false;
                }
            }
        }
        else {
            isConversionSuccessful = false;
        }

        // A failed check returns before any remote call, so the service gets no reply to that
        // request.
        if (!isConversionSuccessful) {
            Log.e(TAG, "TMGI not successfully converted to byte array. Not sending the response to embms service");
            ret = EMBMS_LINK_OTHER_ERROR;
            return ret;
        }
        else {
            Log.e(TAG, "TMGI successfully converted to byte array. Sending the response to embms service");
            if (sEmbmsIRemoteService != null) {
                try {
                    // _cachedDebugTraceId was stored by the last getInterestedTMGIListRequest, so
                    // the reply is tied to that request's id.
                    Log.i(TAG,"Sending getInterestedTMGIListResponse  debugTraceId: " + _cachedDebugTraceId);
                    /*Details of the tmgi array
                     0  - 5th byte  -> TMGI 1
                     6  - 11th byte -> TMGI 2
                     12 - 17th byte -> TMGI 3 and so on
                     */
                    ret = sEmbmsIRemoteService.getInterestedTMGIListResponse(_cachedDebugTraceId, tmgiByteArray);
                } catch (RemoteException e) {
                    ret = EMBMS_LINK_ERROR_REMOTE_EXCEPTION;
                    Log.e(TAG, "Remote call to EMBMS service failed with remote exception");
                    e.printStackTrace();
                } catch (Exception e) {
                    ret = EMBMS_LINK_OTHER_ERROR;
                    Log.e(TAG, "Remote call to EMBMS service failed with an exception");
                    e.printStackTrace();
                }
            } else {
                ret = EMBMS_LINK_ERROR_NOT_CONNECTED;
                Log.e(TAG, "Not connected to the EMBMS service");
            }
        }

        return ret;
    }

    /**
     * Gives each outgoing call the next id in a shared static counter: the first call returns 0,
     * and after 32768 has been returned the next call returns 0 again.
     */
    public static synchronized int getTraceId()
    {
        //LTE BC sends sequential debugTraceId values.
        if(traceId == 32768) {
            //wrap around so that the next value is 0
            traceId = -1;
        }
        // Increment after the wrap check, so the ids run 0 to 32768 inclusive.
        traceId++;
        Log.i(TAG, "Using debugTraceId: "+traceId);
        return traceId;
    }

    /* Native methods implemented in the JNI layer */
    public native int jenableResponse(int responseCode, String interfaceName, int interfaceIndex);
    /**
     * Native entry points, one per callback event, that take the forms the callbacks produce:
     * TMGIs as longs, PLMNs as parallel string arrays.
     */
    public native int jdisableResponse(int responseCode);
    public native int jactivateTMGIResponse(int responseCode, long tmgi);
    public native int jdeactivateTMGIResponse(int responseCode, long tmgi);
    public native int jbroadcastCoverageNotification(int state);
    public native int jactiveTMGIListNotification(long[] tmgis);
    public native int javailableTMGIListNotification(long [] tmgis);
    public native int joosNotification(int reason, long[] tmgis);
    public native int jsignalStrengthResponse(int responseCode, int[] MBSFN_Area_ID, float[] SNR, float[] excessSNR, int[] numberOfTMGIperMBSFN, long[] tmgis);
    /**
     * Takes time as whole seconds plus leftover nanoseconds, the split timeResponse computes from
     * milliseconds.
     */
    public native void jtimeResponse(int responseCode, long timeSeconds, long timeNanoSeconds, boolean additionalInfo,  boolean dayLightSaving, int leapSeconds, long localTimeOffset);
    public native int jsaiNotification(int[] campedSAIList, int[] numberofSAIperGroup, int[] availableSAIList);
    public native int jcellGlobalIdNotification(String mcc, String mnc, String cellId);
    public native int jactiveLogPacketIDsResponse(int [] activeLogPacketIdList);
    public native int jradioStateNotification(int state);
    public native void jcontentDescriptionPerObjectControl(long tmgi, int perObjectContentControl, int perObjectStatusControl);
    /**
     * mccList[i] and mncList[i] form one PLMN, in the order getPLMNListResponse parsed them.
     */
    public native void jgetPLMNListResponse(String mccList[], String mncList[]);
    public native void jgetInterestedTMGIListRequest();
    public native void jreconnectedToEmbmsService();

}
