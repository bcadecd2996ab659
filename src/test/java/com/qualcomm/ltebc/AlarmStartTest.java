package com.qualcomm.ltebc;

import static com.qualcomm.ltebc.LTEBCInitInterface.LTEBC_STATE_ENUM.LTEBC_MSP_INIT_DONE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import standin.MspStandIn;

/**
 * Job 3: the wake_up_in_bg alarm starts the MSP in the background, without a licence check.
 * Job 4: media events then update the mount points that reach the MSP.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmStartTest {

    @Test
    public void backgroundAlarmStartsTheMspAndMediaEventsReachIt() {
        StartHarness host = new StartHarness();

        host.app.sendBroadcast(new Intent(host.app, LTEBroadcastAlarmReceiver.class)
                .setAction(LTEBroadcastAlarmReceiver.ACTION_ALARM_WAKEUP_BG));
        host.waitForState(LTEBC_MSP_INIT_DONE);

        assertEquals(LTEAppHelper.STARTUP_REASON.STARTUP_REASON_ALARM,
                LTEAppHelper.getInstance().getStartupReason());
        assertEquals(LTEAppHelper.LICENSE_STATE.LICENSE_STATE_NOT_AVAILABLE,
                LTEAppHelper.getInstance().getLicenseState());
        assertEquals(LTERootService.class.getName(),
                shadowOf(host.app).getNextStartedService().getComponent().getClassName());
        assertEquals(1, LTEAppHelper.getsKeepAlive());
        assertEquals(1, MspStandIn.wakeupMode); // WAKEUP_MODE_BG

        StartHarness.waitFor(() -> MspStandIn.mountPoints != null, "mount points");
        String[] points = MspStandIn.mountPoints;
        assertEquals(1, points.length);

        // The volume is removed, then mounted again. Robolectric's manifest receivers carry no data
        // scheme, so the file: intents are handed to the receiver as Android would.
        MspStandIn.mountPoints = null;
        new LTEBroadcastReceiver().onReceive(host.app,
                new Intent(Intent.ACTION_MEDIA_REMOVED, Uri.fromFile(new File(points[0]))));
        StartHarness.waitFor(() -> MspStandIn.mountPoints != null, "mount points after removal");
        assertEquals(0, MspStandIn.mountPoints.length);

        new LTEBroadcastReceiver().onReceive(host.app,
                new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(new File(points[0]))));
        StartHarness.waitFor(() -> MspStandIn.mountPoints.length == 1, "mount points after mount");
        assertArrayEquals(points, MspStandIn.mountPoints);
    }
}
