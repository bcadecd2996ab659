package com.qualcomm.ltebc;

import static com.qualcomm.ltebc.LTEBCInitInterface.LTEBC_STATE_ENUM.LTEBC_MSP_INIT_DONE;
import static com.qualcomm.ltebc.LTEBCInitInterface.LTEBC_STATE_ENUM.LTEBC_MSP_INIT_PENDING;
import static com.qualcomm.ltebc.LTEBCInitInterface.LTEBC_STATE_ENUM.LTEBC_PERMISSIONS_PENDING;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.MspStandIn;

/** Job 1: a streaming client binds the middleware and the MSP initialises. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void bindingAMiddlewareServiceInitialisesTheMsp() {
        StartHarness host = new StartHarness();
        host.storeLicenseValidity(true);

        assertNotNull(Robolectric.buildService(LTEBroadcastServiceSystem.class,
                new Intent("android.telephony.action.EmbmsStreaming")).create().bind().get());
        host.waitForState(LTEBC_MSP_INIT_DONE);

        assertEquals(LTEBC_PERMISSIONS_PENDING, host.states.get(0));
        assertEquals(LTEBC_MSP_INIT_PENDING, host.states.get(1));
        assertEquals(LTEAppHelper.STARTUP_REASON.STARTUP_REASON_APP_LAUNCH,
                LTEAppHelper.getInstance().getStartupReason());
        assertEquals(host.app.getFilesDir().getAbsolutePath(), MspStandIn.internalPath);
        assertEquals(host.app.getExternalFilesDir(null).getAbsolutePath(), MspStandIn.externalPath);
        assertEquals("1.1", MspStandIn.embmsslServerVersion);
        assertTrue(LTEAppHelper.msiPort != 0);
        assertEquals(MspStandIn.jgetMsiPort(), LTEAppHelper.msiPort);
        StartHarness.waitFor(() -> MspStandIn.mountPoints != null, "mount points");
        assertEquals(MspStandIn.externalPath, MspStandIn.mountPaths[0]);

        // The MSP asks for the foreground and goes idle within 3 s, which cancels that switch; its
        // next ask brings the root service to the foreground.
        shadowOf(host.app).clearStartedServices();
        LTENativeHandler msp = new LTENativeHandler();
        msp.jSwitchToForeground(true);
        msp.jidleNotification(System.currentTimeMillis() + 3600000, false);
        msp.jSwitchToForeground(true);
        StartHarness.waitFor(() -> shadowOf(host.app).peekNextStartedService() != null, "foreground start");
        assertEquals("wake_up_in_fg", shadowOf(host.app).getNextStartedService().getAction());
    }
}
