/*
 * Plays the MSP's side against LTENativeHandler in a process started by the background wakeup
 * alarm, checking each call's effect on the app. Telephony is seeded first so the SIM PLMN queries
 * have answers. The alarm broadcast then brings initialisation to LTEBC_MSP_INIT_DONE while
 * holding one keep-alive reference. Calls follow the order the test relies on: the queries, the
 * foreground switch, a message for a registered download client, then active and idle. The
 * keep-alive count is checked along the way because the idle call drops the last reference and so
 * ends the process.
 */
package com.qualcomm.ltebc;

import static com.qualcomm.ltebc.LTEBCInitInterface.LTEBC_STATE_ENUM.LTEBC_MSP_INIT_DONE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.telephony.mbms.MbmsDownloadSessionCallback;
import android.telephony.mbms.vendor.MbmsDownloadServiceBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSubscriptionManager;

import java.util.concurrent.atomic.AtomicInteger;

import standin.MspStandIn;

/**
 * Job 5: the MSP's calls into LTENativeHandler, made as the native side makes them, in a process
 * that a wake_up_in_bg alarm started: SIM PLMN queries answered from the telephony state, a switch
 * to the foreground, a message for a file-download client, then active and idle: the idle call
 * sets the next wakeup alarm and releases the alarm's keep-alive reference, which ends the process.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeCallsTest {

    @Test
    public void mspCallsReachTheApp() throws Exception {
        StartHarness host = new StartHarness();
        TelephonyManager telephony = host.app.getSystemService(TelephonyManager.class);
        String[] simPlmns = {"310410", "311480"};
        // Subscription n gets simPlmns[n - 1], so sub 1 is "310410" and sub 2 is "311480".
        for (int sub = 1; sub <= 2; sub++) {
            TelephonyManager subTelephony = Shadow.newInstanceOf(TelephonyManager.class);
            shadowOf(subTelephony).setSimOperator(simPlmns[sub - 1]);
            shadowOf(telephony).setTelephonyManagerForSubscriptionId(sub, subTelephony);
        }
        // Voice on sub 2 and data on sub 1 differ on purpose, so the two default-carrier queries
        // at 387 and 388 must return different PLMNs.
        ShadowSubscriptionManager.setDefaultVoiceSubscriptionId(2);
        ShadowSubscriptionManager.setDefaultDataSubscriptionId(1);

        host.app.sendBroadcast(new Intent(host.app, LTEBroadcastAlarmReceiver.class)
                .setAction(LTEBroadcastAlarmReceiver.ACTION_ALARM_WAKEUP_BG));
        host.waitForState(LTEBC_MSP_INIT_DONE);
        // The single reference is the one the alarm start took.
        assertEquals(1, LTEAppHelper.getsKeepAlive());
        // Clears earlier service starts so the next peek can only see the foreground start.
        shadowOf(host.app).clearStartedServices();
        LTENativeHandler msp = new LTENativeHandler();

        // The list comes back in subscription order, matching simPlmns entry for entry.
        assertArrayEquals(simPlmns, msp.jgetListOfValidSIMPLMN());
        assertEquals("311480", msp.jgetDefaultVoiceCarrierSIMPLMN());
        assertEquals("310410", msp.jgetDefaultDataCarrierSIMPLMN());

        // Not exempt from battery optimisation: the root service goes to the foreground after 3 s.
        msp.jSwitchToForeground(false);
        // The start comes after a delay, so it is polled for rather than checked at once.
        StartHarness.waitFor(() -> shadowOf(host.app).peekNextStartedService() != null, "foreground start");
        Intent start = shadowOf(host.app).getNextStartedService();
        assertEquals("wake_up_in_fg", start.getAction());
        // Starting the root service with the same intent makes it post its foreground
        // notification, whose title is checked.
        LTERootService root = Robolectric.buildService(LTERootService.class, start).create().startCommand(0, 1).get();
        Notification notification = shadowOf(root).getLastForegroundNotification();
        assertEquals("Synchronizing...", notification.extras.getString(Notification.EXTRA_TITLE));

        // A file-download client registers; the MSP's error message for it reaches its callback.
        Intent bind = new Intent("android.telephony.action.EmbmsDownload");
        ServiceController<LTEFileDeliveryServiceSystem> fd =
                Robolectric.buildService(LTEFileDeliveryServiceSystem.class, bind).create();
        MbmsDownloadServiceBase download = (MbmsDownloadServiceBase) fd.get().onBind(bind);
        AtomicInteger error = new AtomicInteger();
        assertEquals(0, download.initialize(1, new MbmsDownloadSessionCallback() {
            @Override
            public void onError(int errorCode, String message) {
                error.set(errorCode);
            }
        }));
        // The appInstanceId is "FD-Client-$#" followed by this process's uid, which addresses the
        // client registered above. errorId 65002 must arrive at its onError as 102.
        msp.jmessageFromMSP("{\"message\":{\"header\":{\"type\":\"serviceError\"},\"appInstanceId\":\"FD-Client-$#"
                + Process.myUid() + "\",\"body\":{\"errorId\":65002,\"errorMsg\":\"no coverage\"}}}");
        StartHarness.waitFor(() -> error.get() != 0, "error callback");
        assertEquals(102, error.get());
        // Destroying the download service leaves the count at 1, which is still the alarm's
        // reference.
        fd.destroy();
        assertEquals(1, LTEAppHelper.getsKeepAlive());

        // The alarm's keep-alive reference passes to the active MSP, which enables the boot receiver.
        msp.jactiveNotification();
        // The count stays at 1: active takes over the alarm's reference rather than adding
        // another.
        assertEquals(1, LTEAppHelper.getsKeepAlive());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, host.app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(host.app, LTEBroadcastBootReceiver.class)));

        // Set an hour ahead. The scheduled alarm must carry exactly this time, so idle passes it
        // through unchanged.
        long next = System.currentTimeMillis() + 3600000;
        msp.jidleNotification(next, false);
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf(host.app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
        assertEquals(next, alarm.triggerAtTime);
        assertEquals("wake_up_in_bg", shadowOf(alarm.operation).getSavedIntent().getAction());
        // Idle released the last keep-alive reference, so the exit trace shows shutdownLockOff
        // followed by shutdownApp.
        String exit = StartHarness.waitForExit();
        assertTrue(exit, exit.contains("LTEAppHelper.shutdownLockOff"));
        assertTrue(exit, exit.contains("LTEAppHelper.shutdownApp"));
        // No MSI server is left, which shows the MSP was stopped as part of the exit.
        assertNull(MspStandIn.getMsiServer());
    }
}
