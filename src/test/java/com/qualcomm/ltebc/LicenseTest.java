package com.qualcomm.ltebc;

import static com.qualcomm.ltebc.LTEBCInitInterface.LTEBC_STATE_ENUM.LTEBC_INIT_LICENSE_ERROR;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 2: with no stored result, the licence server is asked, and it refuses. */
@RunWith(RobolectricTestRunner.class)
public class LicenseTest {

    @Test
    public void refusedLicenceStopsTheStart() {
        StartHarness host = new StartHarness();

        Robolectric.buildService(LTEBroadcastServiceSystem.class,
                new Intent("android.telephony.action.EmbmsStreaming")).create().bind();
        host.waitForState(LTEBC_INIT_LICENSE_ERROR);

        assertFalse(host.storedLicenseValidity());
        assertEquals(LTEAppHelper.LICENSE_STATE.LICENSE_STATE_INVALID,
                LTEAppHelper.getInstance().getLicenseState());
        // No client app had registered, so the middleware is stopped: de-initialisation finds the
        // service's keep-alive reference and shuts the app down.
        String exit = StartHarness.waitForExit();
        assertTrue(exit, exit.contains("LTEBCInitManager.handleStartDeInitialization"));
        assertTrue(exit, exit.contains("LTEAppHelper.shutdownApp"));
        assertEquals(LTEAppHelper.MSPState.MSP_STATE_SHUTDOWN, LTEAppHelper.getInstance().mspState);
    }
}
