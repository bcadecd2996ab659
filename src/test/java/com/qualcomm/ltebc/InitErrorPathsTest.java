package com.qualcomm.ltebc;

import static com.qualcomm.ltebc.LTEBCInitInterface.LTEBC_STATE_ENUM.LTEBC_INIT_EMBMS_SERVICE_E911_IN_ERROR;
import static com.qualcomm.ltebc.LTEBCInitInterface.LTEBC_STATE_ENUM.LTEBC_INIT_EMBMS_SERVICE_RADIO_UNAVAIL_ERROR;
import static com.qualcomm.ltebc.LTEBCInitInterface.LTEBC_STATE_ENUM.LTEBC_INIT_LOAD_MSP_LIB_ERROR;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ModemStandIn;

/**
 * The errors the init state machine checks on its way to the MSP: the library not loaded, the
 * radio unavailable, E911 in at start-up. Each ends initialisation before jinitialize.
 */
@RunWith(RobolectricTestRunner.class)
public class InitErrorPathsTest {

    private StartHarness host;

    @Test
    public void initialisationStopsAtEachStartupError() {
        LTEAppHelper.getInstance().setStartupReason(LTEAppHelper.STARTUP_REASON.STARTUP_REASON_APP_LAUNCH);
        host = new StartHarness();
        host.storeLicenseValidity(true);

        // The modem is in an emergency call when the app asks.
        ModemStandIn.getInstance().setE911State(1);
        start(LTEBC_INIT_EMBMS_SERVICE_E911_IN_ERROR);
        assertTrue(LTEAppHelper.getInstance().e911State == LTEAppHelper.E911State.E911_STATE_IN);

        // The modem reports its radio unavailable: the radio timer ends the wait.
        restart();
        ModemStandIn.getInstance().setRadioState(1);
        start(LTEBC_INIT_EMBMS_SERVICE_RADIO_UNAVAIL_ERROR);

        // The library is checked before anything else the radio report leads to.
        restart();
        LTEApplication.sIsMSPLibLoaded = false;
        start(LTEBC_INIT_LOAD_MSP_LIB_ERROR);
    }

    /** Stops the middleware; de-initialisation ends by dropping the manager, and a new one starts afresh. */
    private void restart() {
        LTEBCInitInterface stopped = LTEBCInitManager.getLTEBCInitInterface();
        LTEAppHelper.getInstance().explicitStop();
        StartHarness.waitFor(() -> LTEBCInitManager.getLTEBCInitInterface() != stopped, "de-initialisation");
        LTEQMILink.getInstance().disconnectFromEmbms();
        host = new StartHarness();
    }

    /** Starts the init state machine and waits for the error, which leaves the MSP down. */
    private void start(LTEBCInitInterface.LTEBC_STATE_ENUM error) {
        assertTrue(LTEBCInitManager.getLTEBCInitInterface().startInitialization());
        host.waitForState(error);
        assertFalse(LTEAppHelper.getInstance().isMSPInitialized());
        assertTrue(LTEAppHelper.getInstance().isLTEBCInitFailed());
    }
}
