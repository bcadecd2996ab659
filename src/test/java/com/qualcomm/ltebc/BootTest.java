package com.qualcomm.ltebc;

import static com.qualcomm.ltebc.LTEBCInitInterface.LTEBC_STATE_ENUM.LTEBC_INIT_LICENSE_ERROR;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Job 4 on a device where the app is not exempt from battery optimisation: a media event in a
 * process that exists only for it, and BOOT_COMPLETED, which sets the wake_up_from_boot alarm and
 * exits. Job 3: that alarm then starts the app as a boot start, so the licence check runs, and the
 * refusing licence server stops it.
 */
@RunWith(RobolectricTestRunner.class)
public class BootTest {

    @Test
    public void bootSetsTheBootAlarmWhoseStartRunsTheLicenceCheck() {
        StartHarness host = new StartHarness();
        assertFalse(LTEAppHelper.getInstance().getWhitelistStatus());

        // Nothing else started this process, so a media event ends it.
        assertThrows(SecurityException.class, () -> new LTEBroadcastReceiver().onReceive(host.app,
                new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///storage/sdcard1"))));
        assertTrue(StartHarness.waitForExit().contains("ReceiverHelper.onReceive"));
        StartHarness.exitCall = null;

        long before = System.currentTimeMillis();
        host.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        String exit = StartHarness.waitForExit();
        assertTrue(exit, exit.contains("LTEAppHelper.startRootServiceSync"));
        ShadowAlarmManager alarms = shadowOf(host.app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        Intent wakeup = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(LTEBroadcastAlarmReceiver.ACTION_ALARM_WAKEUP_BOOT, wakeup.getAction());
        assertEquals(LTEBroadcastAlarmReceiver.class.getName(), wakeup.getComponent().getClassName());
        assertTrue(alarm.triggerAtTime >= before + 500 && alarm.triggerAtTime <= System.currentTimeMillis() + 500);
        assertNull(shadowOf(host.app).getNextStartedService());
        assertEquals(0, LTEAppHelper.getsKeepAlive());

        // The process has exited; the alarm starts it again, as a boot start.
        StartHarness.exitCall = null;
        alarms.fireAlarm(alarm);
        host.waitForState(LTEBC_INIT_LICENSE_ERROR);
        assertEquals(LTEAppHelper.STARTUP_REASON.STARTUP_REASON_BOOT,
                LTEAppHelper.getInstance().getStartupReason());
        assertEquals(LTERootService.class.getName(),
                shadowOf(host.app).getNextStartedService().getComponent().getClassName());
        exit = StartHarness.waitForExit();
        assertTrue(exit, exit.contains("LTEBCInitManager.forceExit"));
        assertTrue(exit, exit.contains("LTEAppHelper.shutdownApp"));
    }
}
