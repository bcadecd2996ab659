/*
 * Connects this process to the eMBMS AIDL service registered under AIDL_SERVICE_NAME, registers
 * response and indication callbacks, and sends requests such as E911 state, current RAT and
 * license checks. A single instance is shared through getInstance. connectToEmbms must run first:
 * it obtains the binder and reads the interface version. onEmbmsServiceConnected later uses that
 * version to decide whether to send a subscription ID before registering. The embmsslServer field
 * is the connection state every method checks; binder death and a successful disconnect clear it,
 * and request methods then return REQ_ERROR_NOT_CONNECTED. Connect, register and reconnect
 * outcomes are reported as messages to the LTEBC init manager.
 */
package com.qualcomm.ltebc;

import android.os.AsyncTask;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

import com.qualcomm.ltebc.embmslinkasync.ProcessRadioStateNotification;

import java.util.NoSuchElementException;

import vendor.qti.hardware.embmssl.EmbmsAreaSnrType;
import vendor.qti.hardware.embmssl.EmbmsTuneawayDataInfo;
import vendor.qti.hardware.embmssl.IEmbms;
import vendor.qti.hardware.embmssl.IEmbmsIndication;
import vendor.qti.hardware.embmssl.IEmbmsResponse;

public class LTEQMIAidlLink extends LTEQMILinkBase{

  private static final String TAG ="LTE QMI AIDL";

  private IEmbms             embmsslServer;
  /**
   * Client handle returned by embmsslRegister, which each request and embmsslDeregister pass back;
   * it stays 0 if registration never succeeded.
   */
  private int                embmsslClientID = 0;
  /**
   * Callback objects created in onEmbmsServiceConnected and handed to embmsslRegister; keeping
   * them in fields keeps them referenced by this link for as long as it is registered.
   */
  private IEmbmsResponse     embmsResponse;
  private IEmbmsIndication   embmsIndication;

  /**
   * A new recipient is created on each onEmbmsServiceConnected, and disconnectFromEmbms unlinks
   * this same object, so it must be the instance that was linked.
   */
  private IBinder.DeathRecipient mDeathRecipient;
  private final int DEATH_RECIPIENT_COOKIE = 1111;
  private LTEAppHelper mTheApp = null;

  private static LTEQMIAidlLink mLTEQMIAidlLink = null;
  /**
   * Interface version read in connectToEmbms; 0 when no binder was held or the query failed.
   * Values of 2 or more enable embmsslSetSubId.
   */
  private int embmsslServerVersionSupported;

  public static final String AIDL_SERVICE_NAME = IEmbms.DESCRIPTOR + "/default";

  private LTEQMIAidlLink() {
    Log.i(TAG,"Creating QMI Aidl Link");
    mTheApp = LTEAppHelper.getInstance();
  }

  /*To Create the AIDL client*/
  public static synchronized LTEQMIAidlLink getInstance(){
    if (mLTEQMIAidlLink == null)
      mLTEQMIAidlLink = new LTEQMIAidlLink();

    return mLTEQMIAidlLink;
  }

  /**
   * Looks up the binder only when none is held, so a repeat call keeps the existing connection and
   * returns false; true means this call obtained a non-null binder. Lookup exceptions are logged
   * rather than thrown. Whatever the outcome, the supported version is refreshed and
   * MSG_EMBMS_SERVICE_CONNECT is posted, leaving the next step to the init manager.
   */
  public synchronized boolean connectToEmbms() {
    Log.i(TAG, "connectToEmbms()");
    boolean ret = false;
    if (embmsslServer == null) {
      ret = true;
      try {
        embmsslServer = IEmbms.Stub.asInterface(ServiceManager
                .waitForDeclaredService(AIDL_SERVICE_NAME));
      }
      catch (java.util.NoSuchElementException e) {
        ret = false;
        Log.e(TAG, "No such service is available");
        e.printStackTrace();
      }
      catch (Exception e) {
        ret = false;
        Log.e(TAG, "Error while establishing connection to Embms AIDL Service");
        e.printStackTrace();
      }
    }
    // Covers a lookup that returned null without throwing.
    if (embmsslServer == null) {
      ret = false;
    }
    // Runs even when the connection failed; extractEmbmsslServerVersionSupported then yields 0,
    // which disables the subscription-ID step in onEmbmsServiceConnected.
    embmsslServerVersionSupported = extractEmbmsslServerVersionSupported();
    Log.i(TAG, "connectToEmbms():: embmssl Server version supported - "+ embmsslServerVersionSupported);
    LTEBCInitManager.getLTEBCInitInterface().sendMessage(LTEBCInitManager.MSG_EMBMS_SERVICE_CONNECT, null);
    return ret;
  }

  /**
   * Runs when the service process dies. It drops the binder so later requests report
   * REQ_ERROR_NOT_CONNECTED, then asks the init manager to reconnect after 1000 ms.
   */
  private class DeathRecipientImpl implements IBinder.DeathRecipient
  {
    @Override
    public void binderDied()
    {
      Log.d(TAG, "binderDied");
      if(embmsslServer != null) {
        Log.i(TAG, "Waiting for auto-reconnection with QMI HIDL server");
        embmsslServer = null;
      }
      LTEBCInitManager.getLTEBCInitInterface().sendMessageDelayed(LTEBCInitManager.MSG_EMBMS_SERVICE_RECONNECT, null,
              1*1000L);
    }
  }

  /**
   * Receives unsolicited events from the service; most handlers only log, while the current-RAT,
   * E911 and radio-state handlers update shared state and drive initialization or shutdown.
   */
  private class EmbmsIndicationCbImpl extends IEmbmsIndication.Stub{

    @Override
    public void embmsslActiveTmgiListInd(long [] tmgiList){
      Log.i(TAG, "embmsslActiveTmgiListInd");
    }

    @Override
    public void embmsslAvailableTmgiListInd(long [] availableList){
      Log.i(TAG, "embmsslAvailableTmgiListInd");
    }

    @Override
    public void embmsslBroadcastCoverageInd(int coverage){
      Log.i(TAG, "embmsslBroadcastCoverageInd");
    }

    @Override
    public void embmsslCellGlobalIdInd(String mcc, String mnc, String cid){
      Log.i(TAG, "embmsslCellGlobalIdInd");
    }

    @Override
    public void embmsslContentDescriptionPerObjectControlInd(long tmgi, byte perObjectContentControl, byte perObjectStatusControl){
      Log.i(TAG, "embmsslContentDescriptionPerObjectControlInd");
    }

    /**
     * Caches the RAT so isCurrentRatNRSA reflects it, then starts MSP only when the init state is
     * LTEBC_INIT_EMBMS_SERVICE_GET_CURRENT_RAT_SUCCESS and MSP is still idle; in any other state
     * the value is only stored.
     */
    @Override
    public void embmsslCurrentRatRespInd(int currentRat){
      Log.i(TAG, "embmsslCurrentRatInd :: isCurrentRatNRSA - " + currentRat);
      _currentRat = currentRat;
      if(LTEBCInitManager.getLTEBCInitInterface().getState() == LTEBCInitInterface.LTEBC_STATE_ENUM.LTEBC_INIT_EMBMS_SERVICE_GET_CURRENT_RAT_SUCCESS) {
        if (mTheApp.mspState == LTEAppHelper.MSPState.MSP_STATE_IDLE) {
          Log.e(TAG, "MSP is not initialized.. initialize msp");
          LTEBCInitManager.getLTEBCInitInterface().sendMessage(LTEBCInitManager.MSG_INIT_MSP_ON_CURRENT_RAT_AVAIL, null);
        }
      }
    }

    /**
     * Hands the state to ProcessE911Notification on the thread pool, so the teardown work runs off
     * the callback thread; 0 goes in as the trace id and the state as the second parameter.
     */
    @Override
    public void embmsslE911RespInd(int e911_state){
      Log.i(TAG, "embmsslE911RespInd :: state" + e911_state);
      new ProcessE911Notification().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0, e911_state);
    }

    @Override
    public void embmsslGetInterestedTmgiListReq(int token){
      Log.i(TAG, "embmsslGetInterestedTmgiListReq");
    }

    @Override
    public void embmsslInterfaceInd(String interfaceName, int interfaceIndex){
      Log.i(TAG, "embmsslInterfaceInd");
    }

    @Override
    public void embmsslOOSInd(int reason, long[] tmgiList){
      Log.i(TAG, "embmsslOOSInd");
    }

    /**
     * Stores the state before any check, so getRadioState is current even during startup. While
     * MSP is idle, the state is passed to the init manager and the handler returns. Otherwise it
     * is processed in a pool task and also passed to IntentSender.
     */
    @Override
    public void embmsslRadioStateInd(int radioState){
      Log.i(TAG, "embmsslRadioStateInd::state-" + radioState);
      LTEQMIAidlLink.this.radioState = radioState;
      if(mTheApp.mspState == LTEAppHelper.MSPState.MSP_STATE_IDLE){
        Log.e(TAG, "MSP is not initialized");
        LTEBCInitManager.getLTEBCInitInterface().sendMessage(LTEBCInitManager.MSG_RADIO_NOTIFICATION_AT_STARTUP, radioState);
        return;
      }
      try {
        Log.d(TAG, "radioStateNotification");
        new ProcessRadioStateNotification(radioState).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0, radioState);
      }
      catch (UnsatisfiedLinkError e){
        e.printStackTrace();
      }
      IntentSender.getInstance().processRadioStateNotification(radioState);
    }

    @Override
    public void embmsslSaiListInd(int[] campedSaiList, int [] numberOfSaiPerGroupList, int [] availableSaiList){
      Log.i(TAG, "embmsslSaiListInd");
    }

    @Override
    public void embmsslEmbmsSigInfoInd(EmbmsAreaSnrType[] snrInfo){
      Log.i(TAG, "embmsslEmbmsSigInfoInd");
    }

    /**
     * Reports version 0 and a null hash for this callback object itself.
     */
    @Override
    public int getInterfaceVersion()
    {
      Log.i(TAG, "getInterfaceVersion");
      return 0;
    }
    @Override
    public String getInterfaceHash()
    {
      Log.i(TAG, "getInterfaceHash");
      return null;
    }
  }

  /**
   * Receives replies to requests. Only the license-check reply has an effect: it passes the status
   * and error code to LTELicenseManager, and the other replies just log.
   */
  private class EmbmsResponseCbImpl extends IEmbmsResponse.Stub{

    @Override
    public void embmsslActivateTmgiResp(int token, int error, long tmgi){
      Log.i(TAG, "embmsslActivateTmgiResp");
    }

    @Override
    public void embmsslDeactivateTmgiResp(int token, int error, long tmgi){
      Log.i(TAG, "embmsslDeactivateTmgiResp");
    }

    @Override
    public void embmsslDisableResp(int token, int error){
      Log.i(TAG, "embmsslDisableResp");
    }

    @Override
    public void embmsslEnableResp(int token, int error, String interfaceName, int interfaceIndex){
      Log.i(TAG, "embmsslEnableResp");
    }

    @Override
    public void embmsslGetActiveLogPacketIDsResp(int token, int error, int [] activePacketList){
      Log.i(TAG, "embmsslGetActiveLogPacketIDsResp");
    }

    @Override
    public void embmsslGetPLMNListResp(int token, int error, String [] mccList, String [] mncList){
      Log.i(TAG, "embmsslGetPLMNListResp");
    }

    @Override
    public void embmsslGetSignalStrengthResp(int token, int error, int [] mbsfnAreaIdList, float [] snrList, float [] excessSnrList, int [] numberOfTmgiPerMbsfnList, long [] activeTmgiList){
      Log.i(TAG, "embmsslGetSignalStrengthResp");
    }

    @Override
    public void embmsslGetTuneawayInfoResp(int token, int error, EmbmsTuneawayDataInfo [] outputInfo){
      Log.i(TAG, "embmsslGetTuneawayInfoResp");
    }

    @Override
    public void embmsslTimeResp(int token, int error, long timeMseconds, boolean additionalInfo, boolean dayLightSaving, int leapSeconds, int localTimeOffset){
      Log.i(TAG, "embmsslTimeResp");
    }

    @Override
    public void embmsslConfigEmbmsSigInfoResp(int token, int error){
      Log.i(TAG, "embmsslConfigEmbmsSigInfoResp");
    }

    @Override
    public void embmsslUpdateEmbmsSigReportResp(int token, int error){
      Log.i(TAG, "embmsslUpdateEmbmsSigReportResp");
    }

    @Override
    public void embmsslCheckInstalledLicenseResp(int token, boolean licenseStatus, int errorCode){
      Log.i(TAG, "embmsslCheckInstalledLicenseResp");
      LTELicenseManager mLicenseMngr = LTELicenseManager.getLTELicenseManager();
      mLicenseMngr.onLicenseCheckComplete(licenseStatus, errorCode);
    }

    @Override
    public int getInterfaceVersion()
    {
      Log.i(TAG, "getInterfaceVersion");
      return 0;
    }

    @Override
    public String getInterfaceHash()
    {
      Log.i(TAG, "getInterfaceHash");
      return null;
    }

  }

  /**
   * Must follow a connectToEmbms that obtained the binder. The death recipient is linked first, so
   * a later death of the service triggers reconnection. Next, the subscription ID is set when the
   * version allows it, and then the callbacks are registered. Returns false only when no binder is
   * held. Registration failures still return true and are reported through
   * MSG_EMBMS_SERVICE_REGISTER_RESULT with false.
   */
  public synchronized boolean onEmbmsServiceConnected(){
    Log.i(TAG,"onEmbmsServiceConnected");
    if (embmsslServer == null)
      return false;

    try {
      mDeathRecipient = new DeathRecipientImpl();
      embmsslServer.asBinder().linkToDeath(mDeathRecipient, DEATH_RECIPIENT_COOKIE);
      embmsResponse = new EmbmsResponseCbImpl();
      embmsIndication = new EmbmsIndicationCbImpl();

      // Only versions 2 and above get the subscription ID, sent before embmsslRegister; version 1,
      // for example, goes straight to registration.
      if (embmsslServerVersionSupported >= 2) {
        int subId = mTheApp.waitAndGetSubscriptionId();
        Log.d(TAG, "onEmbmsServiceConnected subId - " + subId);
        setSubscriptionId(subId);
      } else {
        Log.d(TAG, "onEmbmsServiceConnected: embmsslSetSubId API not supported");
      }

      embmsslClientID = embmsslServer.embmsslRegister(embmsResponse, embmsIndication);
      Log.d(TAG, "onEmbmsServiceConnected embmsslClientID - " + embmsslClientID);

      LTEBCInitManager.getLTEBCInitInterface().sendMessage(LTEBCInitManager.MSG_EMBMS_SERVICE_REGISTER_RESULT, true);
    }
    catch (RemoteException re) {
      re.printStackTrace();
      LTEBCInitManager.getLTEBCInitInterface().sendMessage(LTEBCInitManager.MSG_EMBMS_SERVICE_REGISTER_RESULT, false);
    }
    catch (Exception e) {
      e.printStackTrace();
      LTEBCInitManager.getLTEBCInitInterface().sendMessage(LTEBCInitManager.MSG_EMBMS_SERVICE_REGISTER_RESULT, false);
    }
    return true;
  }

  /**
   * Deregisters, unlinks the death recipient and drops the binder, in that order, and returns true
   * only when all three complete. If a step throws, embmsslServer stays set. unlinkToDeath throws
   * NoSuchElementException when the recipient was never linked, for example when
   * onEmbmsServiceConnected never ran.
   */
  public synchronized boolean disconnectFromEmbms(){
    boolean disconnectStatus = false;
    if(embmsslServer == null)
      return disconnectStatus;

    try{
      Log.i(TAG,"Unbinding from QMI EMBMS service");
      embmsslServer.embmsslDeregister(embmsslClientID);
      embmsslServer.asBinder().unlinkToDeath(mDeathRecipient, DEATH_RECIPIENT_COOKIE);
      embmsslServer=null;
      disconnectStatus = true;
    }catch(NoSuchElementException e)
    {
      e.printStackTrace();
      disconnectStatus = false;
      Log.w(TAG,"disconnectFromEmbms::UnlinkToDeath is invoked without first calling linkToDeath");
    }
    catch(Exception e)
    {
      e.printStackTrace();
      disconnectStatus = false;
      Log.w(TAG,"disconnectFromEmbms::Exception while invoking unlinkToDeath");
    }
    return disconnectStatus;
  }

  /**
   * Maps outcomes to REQ_* codes: REQ_ERROR_NOT_CONNECTED, version below 2 as
   * REQ_ERROR_SERVER_VERSION_INCOMPATIBLE, RemoteException as REQ_ERROR_SERVER_DIED, anything else
   * as REQ_ERROR_UNKNOWN. onEmbmsServiceConnected ignores the returned code.
   */
  private int setSubscriptionId(int subId){
    Log.i(TAG, "setSubscriptionId subId - " + subId);
    if(embmsslServer == null){
      Log.w(TAG,"setSubscriptionId::Not connected to embmssl server");
      return REQ_ERROR_NOT_CONNECTED;
    }
    if (embmsslServerVersionSupported >= 2) {
      try {
        embmsslServer.embmsslSetSubId(subId);
        return REQ_SUCCESS;
      } catch (RemoteException e) {
        e.printStackTrace();
        return REQ_ERROR_SERVER_DIED;
      } catch (Exception e) {
        e.printStackTrace();
        return REQ_ERROR_UNKNOWN;
      }
    } else {
      Log.d(TAG, "setSubscriptionId: embmsslSetSubId API not supported");
      return REQ_ERROR_SERVER_VERSION_INCOMPATIBLE;
    }
  }

  /**
   * REQ_SUCCESS only means the request was sent with the client ID and a fresh trace ID; no state
   * value comes back from this call. getCurrentRat and checkInstalledLicense follow the same
   * pattern and error mapping.
   */
  public int getE911State() {
    Log.i(TAG,"getE911State");
    if(embmsslServer == null){
      Log.w(TAG,"getE911State::Not connected to embmssl server");
      return REQ_ERROR_NOT_CONNECTED;
    }
    try{
      embmsslServer.embmsslGetE911StateReq(embmsslClientID, getTraceId());
      return REQ_SUCCESS;
    }
    catch (RemoteException re) {
      re.printStackTrace();
      return REQ_ERROR_SERVER_DIED;
    }
    catch (Exception e) {
      e.printStackTrace();
      return REQ_ERROR_UNKNOWN;
    }
  }

  public int getCurrentRat(){
    Log.i(TAG,"getCurrentRat");
    if(embmsslServer == null){
      Log.w(TAG,"getCurrentRat::Not connected to embmssl server");
      return REQ_ERROR_NOT_CONNECTED;
    }
    try{
      embmsslServer.embmsslGetCurrentRatReq(embmsslClientID, getTraceId());
      return REQ_SUCCESS;
    }
    catch (RemoteException re) {
      re.printStackTrace();
      return REQ_ERROR_SERVER_DIED;
    }
    catch (Exception e) {
      e.printStackTrace();
      return REQ_ERROR_UNKNOWN;
    }
  }

  public int checkInstalledLicense(int carrierId){
    Log.i(TAG,"checkInstalledLicense");
    if(embmsslServer == null){
      Log.w(TAG,"checkInstalledLicense::Not connected to embmssl server");
      return REQ_ERROR_NOT_CONNECTED;
    }
    try{
      // carrierId is forwarded unchanged along with the registered client ID.
      embmsslServer.embmsslCheckInstalledLicenseReq(embmsslClientID, getTraceId(), carrierId);
      return REQ_SUCCESS;
    }
    catch (RemoteException re) {
      re.printStackTrace();
      return REQ_ERROR_SERVER_DIED;
    }
    catch (Exception e) {
      e.printStackTrace();
      return REQ_ERROR_UNKNOWN;
    }
  }

  /**
   * Synchronous query. It falls back to "0.0.0" when not connected or when the call throws, so
   * callers get that string instead of an exception.
   */
  public String getEmbmsslServerVersion() {
    Log.i(TAG,"getEmbmsslServerVersion");
    if(embmsslServer == null){
      Log.w(TAG,"getEmbmsslServerVersion::Not connected to embmssl server");
      return "0.0.0";
    }
    String ver = "0.0.0";
    try{
      ver = embmsslServer.embmsslGetVersionReq(getTraceId());
      Log.v(TAG,"getEmbmsslServerVersion " + ver);
    }
    catch (RemoteException re) {
      re.printStackTrace();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return ver;
  }

  /**
   * String form of the cached interface version, e.g. "2"; "0" before any successful version
   * query.
   */
  public String getEmbmsslServerVersionSupported() {
    return String.valueOf(embmsslServerVersionSupported);
  }

  /**
   * Asks the remote binder for its interface version; 0 when no binder is held or the call throws
   * RemoteException.
   */
  private int extractEmbmsslServerVersionSupported() {
    int version = 0;
    if (embmsslServer == null) {
      return version;
    }

    try {
      version = embmsslServer.getInterfaceVersion();
    } catch (RemoteException re) {
      re.printStackTrace();
      Log.e(TAG, "Exception during getInterfaceVersion invocation");
    }
    return version;
  }
}
