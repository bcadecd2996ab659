/*
 * Answers most carrier hooks with fixed values: parameter checks pass with 0, there is no
 * authentication object, the carrier config never changes, authentication is never required, the
 * library name is "msp", and the denied-permission list is empty. Only two methods touch the
 * system, both through the LTEApplication singleton's application context. triggerAlarmAction
 * schedules a wake-up broadcast to LTEBroadcastReceiver. manageBootReceiverState switches
 * LTEBroadcastBootReceiver on or off in the package manager.
 */
package com.qualcomm.ltebc;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.ArrayList;

public class LTEBroadcastCarrierImpl implements ILTEBroadcastCarrier {

  private static final String TAG = "LTE Root Service";

  @Override
  public int verifyAppParams(String packageName) {
    return 0;
  }

  @Override
  public ILTEBCAuthentication getAuthentication() {
    return null;
  }

  @Override
  public void initAuthenticationStore() {
  }

  @Override
  public void resetAuthenticatioStore(int subID) {
  }

  @Override
  public boolean isCarrierConfigChanged() {
    return false;
  }

  @Override
  public boolean isCarrierAuthenticationRequired() {
    return false;
  }

  @Override
  public void triggerAlarmAction(long tmo) {
    AlarmManager am =
        (AlarmManager) LTEApplication.getInstance().getApplicationContext()
            .getSystemService(Context.ALARM_SERVICE);

    Intent i =
        new Intent(LTEApplication.getInstance().getApplicationContext(),
            LTEBroadcastReceiver.class);
    i.setAction(LTEAppHelper.ALARM_ACTION);
    PendingIntent pi =
        PendingIntent.getBroadcast(LTEApplication.getInstance().getApplicationContext(), 0, i, 0);
    // tmo is a delay in milliseconds added to wall-clock time, so 5000 fires about five seconds
    // from now; RTC_WAKEUP wakes the device. Request code 0 and the same action give an equal
    // PendingIntent on every call, so a new call replaces any alarm still pending.
    am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + tmo, pi);

  }

  @Override
  public String getLibraryName() {
    return "msp";
  }

  @Override
  public void copyCarrierLibrary() {
  }

  @Override
  public void manageBootReceiverState(boolean enabled) {

    Log.i(TAG, "manageBootReceiverState : enabled = " + enabled);
    PackageManager mPackageManager;
    ComponentName mComponentName;

    mPackageManager = LTEApplication.getInstance().getApplicationContext()
        .getPackageManager();
    mComponentName = new ComponentName(LTEApplication
        .getInstance().getApplicationContext(),
        LTEBroadcastBootReceiver.class);

    // The enabled state persists across reboots until changed again, and DONT_KILL_APP keeps the
    // running process alive while the component state changes.
    mPackageManager
        .setComponentEnabledSetting(mComponentName,
            enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
            PackageManager.DONT_KILL_APP);

    Log.i(TAG, "manageBootReceiverState : boot receiver is " + (enabled ? "enabled" : "disabled"));
  }

  @Override
  public ArrayList<String> getManifestDeniedPermissionsList() {
    Log.i(TAG, "[EVENT] row getManifestDeniedPermissionsList invoked");
    // A new empty list is built on each call, so a caller may add to it without affecting later
    // calls.
    ArrayList<String> permissionList = new ArrayList<String>();
    return permissionList;
  }

}
