package com.qualcomm.ltebc;

import static com.qualcomm.ltebc.LTEBCInitInterface.LTEBC_STATE_ENUM.LTEBC_MSP_INIT_DONE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import standin.MspStandIn;

/**
 * Job 13: the last client unbinds; after the shutdowntimer setting the service stops itself, its
 * onDestroy releases the keep-alive reference, and at 0 the app stops, shuts the MSP down and
 * exits. The configuration also sets default_plmn, which the MSP is initialised with and which
 * answers its SIM PLMN queries.
 */
@RunWith(RobolectricTestRunner.class)
public class ShutdownTest {

    @Test
    public void lastClientLeavingShutsTheMspDown() throws Exception {
        StartHarness host = new StartHarness();
        host.storeLicenseValidity(true);
        File config = new File(host.app.getFilesDir(), "msc/ltebc_config.txt");
        config.getParentFile().mkdirs();
        Files.writeString(config.toPath(), "shutdowntimer=0.5\ndefault_plmn=00101\n"); // 30 s

        // A client app starts and binds the streaming middleware.
        Intent intent = new Intent("android.telephony.action.EmbmsStreaming");
        ServiceController<LTEBroadcastServiceSystem> service =
                Robolectric.buildService(LTEBroadcastServiceSystem.class, intent).create().startCommand(0, 1).bind();
        host.waitForState(LTEBC_MSP_INIT_DONE);
        assertEquals(1, LTEAppHelper.getsKeepAlive());
        assertEquals("00101", MspStandIn.simPlmn);
        assertArrayEquals(new String[] {"00101"}, new LTENativeHandler().jgetListOfValidSIMPLMN());

        service.unbind();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertNull(shadowOf(host.app).getNextStoppedService());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(intent.filterEquals(shadowOf(host.app).getNextStoppedService()));

        // Android destroys the stopped, unbound service.
        assertThrows(SecurityException.class, service::destroy);
        String exit = StartHarness.waitForExit();
        assertTrue(exit, exit.contains("LTEBroadcastServiceHelper.serviceOnDestroy"));
        assertTrue(exit, exit.contains("LTEAppHelper.shutdownApp"));
        assertEquals(0, LTEAppHelper.getsKeepAlive());
        assertNull(MspStandIn.getMsiServer());
        assertEquals(LTEAppHelper.MSPState.MSP_STATE_SHUTDOWN, LTEAppHelper.getInstance().mspState);
    }
}
