/*
 * Shared base for eMBMS service links: it defines request result codes, radio and RAT constants,
 * and the operations a concrete link must provide. radioState and _currentRat start undefined; a
 * subclass's indication handlers write them, and getRadioState and isCurrentRatNRSA read them.
 * getTraceId hands out a process-wide counter for tagging requests. ProcessE911Notification
 * applies an E911 state change to LTEAppHelper and then defers, shuts down or notifies services.
 */
package com.qualcomm.ltebc;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.qualcomm.ltebc.LTEAppHelper.E911State;
import com.qualcomm.ltebc.LTEAppHelper.MSPState;

public abstract class LTEQMILinkBase {
  private static String TAG = "LTEQMILinkBase";
  /**
   * Starts at -1 so the first getTraceId call returns 0.
   */
  private static int traceId = -1;

  /**
   * Request results: anything other than REQ_SUCCESS means the request never reached the service
   * or the call itself failed.
   */
  public static final int REQ_SUCCESS = 0;
  public static final int REQ_ERROR_NOT_CONNECTED = 1;
  public static final int REQ_ERROR_SERVER_DIED = 2;
  public static final int REQ_ERROR_SERVER_VERSION_INCOMPATIBLE = 3;
  public static final int REQ_ERROR_UNKNOWN = 4;

  public static final int RADIO_AVAILABLE = 0;
  public static final int RADIO_UNAVAILABLE = 1;
  public static final int RADIO_UNDEFINED = -1;
  public static final int RAT_NON_NRSA = 0;
  public static final int RAT_NRSA = 1;

  // Interface used for adding interface specific implementations
  public abstract boolean connectToEmbms();

  public abstract boolean onEmbmsServiceConnected();

  public abstract boolean disconnectFromEmbms();

  public abstract int getE911State();

  public abstract int getCurrentRat();

  /**
   * Default for links without license support: reports REQ_SUCCESS without sending anything.
   */
  public int checkInstalledLicense(int carrierId){
    return REQ_SUCCESS;
  }

  /**
   * Default version string for links that cannot query the server.
   */
  public String getEmbmsslServerVersion() {
    return "0.0.0";
  }

  public abstract String getEmbmsslServerVersionSupported();

  /**
   * RADIO_UNDEFINED and -1 mean no indication has arrived yet, so isCurrentRatNRSA stays false
   * until RAT_NRSA is reported.
   */
  protected int radioState = RADIO_UNDEFINED;
  protected int _currentRat = -1;

  public int getRadioState() {
    return radioState;
  }

  public boolean isCurrentRatNRSA() {
    return _currentRat == RAT_NRSA;
  }

  /**
   * The counter runs from 0 to 0x8000 and wraps: after returning 32768, the next call resets to -1
   * and returns 0. As a static, it is shared by every link instance.
   */
  protected static int getTraceId() {
    if(traceId == 0x8000)
    {
      traceId = -1;
    }
    traceId++;
    Log.i(TAG, "Using debugTraceId: "+traceId);
    return traceId;
  }

  /**
   * Runs on a pool thread with params[0] as a trace id and params[1] as the raw E911 state, where
   * 1 means inside E911 and any other value means outside.
   */
  protected class ProcessE911Notification extends AsyncTask<Integer, Void, Void> {
    @Override
    protected Void doInBackground(Integer... params) {
      Log.d(TAG,"ProcessE911Notification : doInBackground");
      LTEAppHelper mTheApp = LTEAppHelper.getInstance();

      int debugTraceId = params[0];
      int e911 = params[1];
      E911State prev_State = mTheApp.e911State;
      Log.d(TAG, "e911Notification  debugTraceId: " + debugTraceId
              + " state: " + e911);
      Log.d(TAG,"e911Notification  MSP State : "+mTheApp.mspState);

      if(e911 == 1){
        mTheApp.e911State = E911State.E911_STATE_IN;
      } else{
        mTheApp.e911State = E911State.E911_STATE_OUT;
      }

      // The new state is written before this comparison, so a repeat such as two OUT notifications
      // in a row stops here, before any messaging or IntentSender call.
      if (prev_State == mTheApp.e911State){
        Log.d(TAG,"duplicate e911Notification from EMBMS return from here : ");
        return null;
      }

      final E911State e911State = mTheApp.e911State;
      Log.d(TAG,"e911Notification E911State : "+e911State);

      // Before MSP starts, the new state goes to the init manager and nothing is shut down here.
      if(mTheApp.mspState == MSPState.MSP_STATE_IDLE){
        Log.d(TAG,"e911Notification mspState: "+mTheApp.mspState);
        LTEBCInitManager.getLTEBCInitInterface().sendMessage(LTEBCInitManager.MSG_E911_AT_STARTUP, e911State);
        return null;
      }
      // Leaving E911 tears the app down only under the condition below: it calls
      // triggerAlarmAction with 2000, shuts the app down and reports
      // LTEBC_INIT_EMBMS_SERVICE_E911_OUT_MSP_SHUTTDOWN. Otherwise only the IntentSender call
      // runs.
      if (e911State == E911State.E911_STATE_OUT){
        if (mTheApp.mspState == MSPState.MSP_STATE_SHUTDOWN ||
                (prev_State == E911State.E911_STATE_IN) &&
                        (LTEAppHelper.getInstance().mspState == MSPState.MSP_STATE_IDLE) ) {
          Log.d(TAG,"e911Notification  prev_e911_State : "+prev_State);
          LTEBCFactory.getInstance().getCarrierInstance().triggerAlarmAction(2000L);
          mTheApp.shutdownApp();
          LTEBCInitManager.getLTEBCInitInterface().sendMessage(LTEBCInitManager.MSG_E911_ERROR,
                  LTEBCInitInterface.LTEBC_STATE_ENUM.LTEBC_INIT_EMBMS_SERVICE_E911_OUT_MSP_SHUTTDOWN);
        }
      }
      else{
        // Entering E911 reports the error to the init manager. When MSP is not idle, it also
        // notifies the broadcast and file-delivery helpers, plus group call on Android Q and
        // later. It then stops the HTTP service, roaming monitoring and, if running, MSP.
        Log.d(TAG,"e911Notification Handling E911 IN ");
        LTEBCInitManager.getLTEBCInitInterface().sendMessage(LTEBCInitManager.MSG_E911_ERROR,
                LTEBCInitInterface.LTEBC_STATE_ENUM.LTEBC_INIT_EMBMS_SERVICE_E911_IN_ERROR);
        if(mTheApp.mspState != MSPState.MSP_STATE_IDLE) {
          LTEBroadcastServiceHelper.getInstance()
                  .sendLTEBCErrorNotification(LTECommonConstants.E911_STATE_IN, "E911_STATE_IN");
          LTEFileDeliveryServiceHelper.getInstance()
                  .sendLTEBCErrorNotification(LTECommonConstants.E911_STATE_IN, "E911_STATE_IN");
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            LTEGroupCallServiceHelper.getInstance()
                    .sendLTEBCErrorNotification(LTECommonConstants.E911_STATE_IN, "E911_STATE_IN");
        }
        // A failure here is only logged, so roaming monitoring and MSP are still shut down.
        try{
          mTheApp.shutDownHttpService();
        }catch (Exception e){
          Log.e(TAG,"e911Notification Exception in shutDownHttpService() "+e.getMessage());
        }
        mTheApp.shutDownRoamingMonitoring();
        if (mTheApp.mspState == MSPState.MSP_STATE_RUNNING)
          mTheApp.shutDownMSP();
      }
      IntentSender.getInstance().processE911Notification(mTheApp.e911State);
      return null;
    }
  }
}
