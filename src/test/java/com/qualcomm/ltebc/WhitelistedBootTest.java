package com.qualcomm.ltebc;

import static com.qualcomm.ltebc.LTEBCInitInterface.LTEBC_STATE_ENUM.LTEBC_INIT_LICENSE_ERROR;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.os.PowerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Job 4 on a device where the app is exempt from battery optimisation: the restart alarm that an
 * earlier run set ("Alarm To Ensure Restart", LTEBroadcastCarrierImpl.triggerAlarmAction) reaches
 * LTEBroadcastReceiver, and the boot branch starts the root service and a boot start, whose
 * licence check the refusing licence server fails.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = WhitelistedBootTest.ExemptApplication.class)
public class WhitelistedBootTest {

    /** The app, on a device that exempts it from battery optimisation before it starts. */
    public static class ExemptApplication extends LTEQTIApplication {
        @Override
        public void onCreate() {
            shadowOf(getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(getPackageName(), true);
            super.onCreate();
        }
    }

    @Test
    public void restartAlarmStartsTheRootServiceAsABootStart() {
        StartHarness host = new StartHarness();
        assertTrue(LTEAppHelper.getInstance().getWhitelistStatus());

        long before = System.currentTimeMillis();
        LTEBCFactory.getInstance().getCarrierInstance().triggerAlarmAction(10000);
        ShadowAlarmManager alarms = shadowOf(host.app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        Intent restart = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("Alarm To Ensure Restart", restart.getAction());
        assertEquals(LTEBroadcastReceiver.class.getName(), restart.getComponent().getClassName());
        assertTrue(alarm.triggerAtTime >= before + 10000);

        alarms.fireAlarm(alarm);
        host.waitForState(LTEBC_INIT_LICENSE_ERROR);
        assertEquals(LTERootService.class.getName(),
                shadowOf(host.app).getNextStartedService().getComponent().getClassName());
        assertEquals(LTEAppHelper.STARTUP_REASON.STARTUP_REASON_BOOT,
                LTEAppHelper.getInstance().getStartupReason());
        assertEquals(LTEAppHelper.LICENSE_STATE.LICENSE_STATE_INVALID,
                LTEAppHelper.getInstance().getLicenseState());
        // The boot start holds a keep-alive reference, so stopping forces the exit.
        String exit = StartHarness.waitForExit();
        assertTrue(exit, exit.contains("LTEBCInitManager.forceExit"));
        assertTrue(exit, exit.contains("LTEAppHelper.shutdownApp"));
    }
}
