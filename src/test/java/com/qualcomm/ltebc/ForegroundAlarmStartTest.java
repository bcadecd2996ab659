package com.qualcomm.ltebc;

import static com.qualcomm.ltebc.LTEBCInitInterface.LTEBC_STATE_ENUM.LTEBC_MSP_INIT_DONE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowService;

import standin.MspStandIn;

/**
 * Job 3: the wake_up_in_fg alarm, on a device that does not exempt the app from battery
 * optimisation, starts LTERootService in the foreground with its "Download in progress..."
 * notification and the MSP in foreground mode. When the MSP goes idle asking for a foreground
 * wakeup, the next alarm is wake_up_in_fg and the alarm's keep-alive reference is released.
 */
@RunWith(RobolectricTestRunner.class)
public class ForegroundAlarmStartTest {

    @Test
    public void foregroundAlarmStartsTheRootServiceInTheForeground() {
        StartHarness host = new StartHarness();

        host.app.sendBroadcast(new Intent(host.app, LTEBroadcastAlarmReceiver.class)
                .setAction(LTEBroadcastAlarmReceiver.ACTION_ALARM_WAKEUP_FG));
        host.waitForState(LTEBC_MSP_INIT_DONE);
        assertEquals(LTEAppHelper.STARTUP_REASON.STARTUP_REASON_ALARM,
                LTEAppHelper.getInstance().getStartupReason());
        assertEquals(2, MspStandIn.wakeupMode); // WAKEUP_MODE_FG
        assertEquals(1, LTEAppHelper.getsKeepAlive());

        // Android creates the service that was started in the foreground and delivers the intent.
        Intent start = shadowOf(host.app).getNextStartedService();
        assertEquals("wake_up_in_fg", start.getAction());
        ShadowService root = shadowOf(Robolectric.buildService(LTERootService.class, start)
                .create().startCommand(0, 1).get());
        Notification notification = root.getLastForegroundNotification();
        assertEquals(1, root.getLastForegroundNotificationId());
        assertEquals("foregroundNotificationChannel", notification.getChannelId());
        assertEquals("Download in progress...", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(host.app.getResources().getIdentifier("notify_icon", "drawable", host.app.getPackageName()),
                notification.getSmallIcon().getResId());

        long next = System.currentTimeMillis() + 3600000;
        new LTENativeHandler().jidleNotification(next, true);
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf(host.app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
        assertEquals(next, alarm.triggerAtTime);
        assertEquals("wake_up_in_fg", shadowOf(alarm.operation).getSavedIntent().getAction());
        String exit = StartHarness.waitForExit();
        assertTrue(exit, exit.contains("LTEAppHelper.shutdownLockOff"));
        assertEquals(null, MspStandIn.getMsiServer());
    }
}
