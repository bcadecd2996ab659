/*
 * Process-wide singleton that checks whether the eMBMS feature licence is installed and caches the
 * answer in shared preferences. startLicenseCheck queues a callback under its request code.
 * processLicenseCheck opens a MinkSocketFd connection and starts a one-second timer. Whichever of
 * onConnect, onConnectionError or the timer fires calls notifyLicenseResult, which disconnects,
 * saves the result, calls each queued callback and empties the queue. The licenseCheckProgress
 * flag lets only one check run at a time, so callbacks queued meanwhile share its result.
 * callbackMap's monitor guards the queue across the caller, socket and timer threads.
 */
package com.qualcomm.ltebc;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.qualcomm.qti.mink.IPFM;
import com.qualcomm.qti.qms.api.mink.IClientEnv;
import com.qualcomm.qti.qms.api.mink.IMinkObject;
import com.qualcomm.qti.qms.api.minksocket.MinkSocketFd;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class LTELicenseManager {

  private static final String TAG = "LTELicenseManager";
  /**
   * These are the return codes of startLicenseCheck itself; the licence outcome arrives only
   * through the callback.
   */
  public static int LICENSE_CHECK_SUCCESS = 0;
  public static int LICENSE_CHECK_FAILURE = -1;
  private static LTELicenseManager lteLicenseManager = new LTELicenseManager();
  private final String SHARED_PREFERENCES_NAME = "com.cysara.ltebc.preference";
  private final String SHARED_PREFERENCES_KEY = "LicenseValidity";
  private final int IPFM_CLASS_ID = 119;
  private final int EMBMS_FEATURE_ID = 700;
  /**
   * Maps each waiting callback to its request code. Queuing the same callback twice overwrites its
   * code, so it is notified once.
   */
  private HashMap callbackMap = new HashMap<ILTELicenseStatus, Integer>();
  private Context mContext = null;
  /**
   * True from the start of processLicenseCheck until notifyLicenseResult finishes.
   */
  private boolean licenseCheckProgress = false;
  private boolean licenseValidity = false;
  private MinkSocketFd connSocketFd = null;
  private Timer minkSocketTimer = null;
  private TimerTask minkSocketTimerTask = null;
  /**
   * Milliseconds the connection may take before the timer reports an invalid licence.
   */
  private final int MINK_SOCKET_TIMEOUT = 1000; /* One second */

  private LTELicenseManager() {
  }

  public static LTELicenseManager getLTELicenseManager() {
    return lteLicenseManager;
  }

  public int startLicenseCheck(ILTELicenseStatus callback, int requestCode, Context context) {

    Log.i(TAG, "startLicenseCheck requestCode: " + requestCode + " cb: " + callback);
    if (context == null || callback == null) {
      Log.e(TAG, "startLicenseCheck invalid input parameters");
      return LICENSE_CHECK_FAILURE;
    }

    // Replaced on every valid call; the preference helpers and the socket both use the latest
    // context.
    mContext = context;
    synchronized (callbackMap) {
      // Request codes are STARTUP_REASON ordinals. An app launch may be answered from the cache,
      // while a boot always runs a fresh check.
      if (LTEAppHelper.STARTUP_REASON.STARTUP_REASON_APP_LAUNCH.ordinal() == requestCode) {
        // Only a cached true answers at once; a stored false or a missing key starts a new check.
        if (isLicenseValid()) {
          callback.onLicenseCheckComplete(requestCode, true);
        } else {
          callbackMap.put(callback, requestCode);
          processLicenseCheck();
        }
      } else if (LTEAppHelper.STARTUP_REASON.STARTUP_REASON_BOOT.ordinal() == requestCode) {
        callbackMap.put(callback, requestCode);
        processLicenseCheck();
      } else {
        Log.e(TAG, "startLicenseCheck requestCode: " + requestCode + " is invalid");
        // An unknown code is answered false on the caller's thread, and nothing is queued.
        callback.onLicenseCheckComplete(requestCode, false);
        return LICENSE_CHECK_FAILURE;
      }
    }
    return LICENSE_CHECK_SUCCESS;
  }

  private boolean isLicenseValid() {
    boolean licenseValid = false;
    SharedPreferences appPreferences =
        mContext.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
    // A missing key, as on first run, reads as false.
    licenseValid = appPreferences.getBoolean(SHARED_PREFERENCES_KEY, false);
    Log.i(TAG, "isLicenseValid " + licenseValid);
    return licenseValid;
  }

  private void saveLicenseInSharedPreferences(boolean licenseValid) {
    Log.i(TAG, "saveLicenseInSharedPreferences " + licenseValid);
    SharedPreferences appPreferences =
        mContext.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = appPreferences.edit();
    editor.putBoolean(SHARED_PREFERENCES_KEY, licenseValid);
    // commit writes synchronously, so the value is stored before any callback runs.
    editor.commit();
  }

  private void processLicenseCheck() {

    Log.i(TAG, "processLicenseCheck in progress " + licenseCheckProgress);

    // A check is already running; the caller's callback was queued before this call and is
    // answered when that check ends.
    if (licenseCheckProgress) {
      return;
    }

    licenseCheckProgress = true;
    licenseValidity = false;
    connSocketFd =
        new MinkSocketFd(mContext, new MinkSocketFd.ConnectionListener() {
          @Override
          public void onConnect(IMinkObject minkObj) {

            Log.i(TAG, "onConnect called");

            // Stops the timeout so it cannot report false for a connection that did arrive.
            cancelMinkSocketTimer();

            IClientEnv.Proxy clientEnvProxy = null;
            IPFM.Proxy mProxy = null;

            try {

                clientEnvProxy = new IClientEnv.Proxy(minkObj);
                IMinkObject mObject [] = new IMinkObject[1];

                // Call Invoke with IPFM::CLASS_ID that returns current instance objectidentifier(IPFM) which is sent as minkObjOut
                clientEnvProxy.open(IPFM_CLASS_ID, mObject);
                mProxy = new IPFM.Proxy(mObject[0]);
                byte[][] serialNumber = new byte[1][];
                int sn_len = 30;

                // Lets  call CheckInstalledLicense()
                Log.i(TAG, "Before calling CheckInstalledLicense");
                mProxy.CheckInstalledLicense(EMBMS_FEATURE_ID, null, serialNumber, sn_len);
                Log.i(TAG, "After calling CheckInstalledLicense");
                // Reached only when CheckInstalledLicense returns without throwing; any exception
                // leaves the flag false as reset above.
                licenseValidity = true;
            } catch (IMinkObject.InvokeException ie) {

                Log.e(TAG, "Error code " + ie.getError());
                Log.e(TAG, "Exception " + ie.getMessage());
                ie.printStackTrace();
            } catch(Exception e) {

                Log.e(TAG, "Exception " + e.getMessage());
                e.printStackTrace();
            } finally {
                if (clientEnvProxy != null) {
                    clientEnvProxy.release();
                }
                if (mProxy != null) {
                    mProxy.release();
                }
            }
            notifyLicenseResult(licenseValidity);
          }

          @Override
          public void onDisconnect() {
            Log.i(TAG, "onDisconnect called");
          }

          @Override
          public void onConnectionError(MinkSocketFd.ConnectionError error) {

            Log.i(TAG, "onConnectionError called " + error);
            licenseValidity = false;
            notifyLicenseResult(licenseValidity);
          }
        });

    boolean isConnect = connSocketFd.connect();
    Log.i(TAG, "MinkSocketFd connect " + isConnect);

    if (!isConnect) {
      // If connect() returns false, true is reported at once and no timer is started.
      licenseValidity = true;
      notifyLicenseResult(licenseValidity);
    } else {
      /* Start timer */
      scheduleMinkSocketTimer();
    }
  }

  private void notifyLicenseResult(boolean licenseValidity) {
    synchronized (callbackMap) {
      // The first notification disconnects and clears the socket, so a later notification skips
      // this step.
      if (connSocketFd != null) {
        connSocketFd.disconnect();
        connSocketFd = null;
      }
      saveLicenseInSharedPreferences(licenseValidity);
      Log.d(TAG, "processLicenseCheck notify caller license validity " + licenseValidity);
      Iterator<Map.Entry<ILTELicenseStatus, Integer>> cbIterator =
          callbackMap.entrySet().iterator();
      while (cbIterator.hasNext()) {

        Map.Entry<ILTELicenseStatus, Integer> keyValue = cbIterator.next();
        keyValue.getKey().onLicenseCheckComplete(keyValue.getValue(), licenseValidity);
      }
      // Emptying the queue and clearing the flag under the same lock lets the next
      // startLicenseCheck begin a fresh check.
      callbackMap.clear();
      licenseCheckProgress = false;
    }
  }

  private void scheduleMinkSocketTimer() {

    // A new Timer per check runs the one-shot task on its own thread after MINK_SOCKET_TIMEOUT,
    // here 1000 ms.
    minkSocketTimer = new Timer();
    minkSocketTimerTask = new TimerTask() {
      @Override
      public void run() {

        Log.i(TAG, "Mink socket timeout set license validity to false");
        licenseValidity = false;
        notifyLicenseResult(licenseValidity);
      }
    };

    Log.i(TAG, "Scheduling mink socket timeout " + MINK_SOCKET_TIMEOUT);
    minkSocketTimer.schedule(minkSocketTimerTask, MINK_SOCKET_TIMEOUT);
  }

  private void cancelMinkSocketTimer() {

    if (minkSocketTimer != null) {
      // Cancelling the Timer ends its thread; the task is cancelled separately and both fields are
      // cleared so a later schedule starts fresh.
      minkSocketTimer.cancel();
      minkSocketTimer = null;
    }

    if (minkSocketTimerTask != null) {
      minkSocketTimerTask.cancel();
      minkSocketTimerTask = null;
    }
  }
}
