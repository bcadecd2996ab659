package com.qualcomm.ltebc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.qualcomm.ltebc.aidl.DeregisterNetwork;
import com.qualcomm.ltebc.aidl.DisableSignalLevelMonitoring;
import com.qualcomm.ltebc.aidl.EnableSignalLevelMonitoring;
import com.qualcomm.ltebc.aidl.ILTENetworkService;
import com.qualcomm.ltebc.aidl.RegisterNetwork;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.MsiServer;
import standin.MspStandIn;
import standin.NetworkMsi;

/** The network service's rules: who may send requests, and who gets which notification. */
@RunWith(RobolectricTestRunner.class)
public class NetworkServiceRulesTest {

    @Test
    public void requestsNeedARegisteredIdAndNotificationsGoToTheirIdOnly() throws Exception {
        ILTENetworkService service = NetworkServiceTest.startAndBind();
        MsiServer msi = MspStandIn.getMsiServer();

        // An id that was only created, or never made, has no callback: its requests are refused.
        String[] created = new String[1];
        service.createAppInstanceId("com.example.a", created);
        for (String id : new String[] {created[0], "com.example.unknown_NET_1"}) {
            assertEquals(1, service.enableSignalLevelMonitoring(new EnableSignalLevelMonitoring(id)));
            assertEquals(1, service.disableSignalLevelMonitoring(new DisableSignalLevelMonitoring(id)));
            assertEquals(1, service.deregister(new DeregisterNetwork(id), null));
        }
        assertEquals(0, msi.getConnectionCount());
        // So is an id registered without a callback, though its connection to the MSP is open.
        String c = "com.example.c_NET_3";
        assertEquals(0, service.register(new RegisterNetwork(c), null));
        StartHarness.waitFor(() -> msi.find(c) != null, "c's MSI connection");
        assertEquals(1, service.enableSignalLevelMonitoring(new EnableSignalLevelMonitoring(c)));

        // Two registered clients: each notification reaches the callback of its appInstanceId only.
        NetworkServiceTest.announceAStreamingService();
        NetworkServiceTest.Client a = new NetworkServiceTest.Client();
        NetworkServiceTest.Client b = new NetworkServiceTest.Client();
        assertEquals(0, service.register(new RegisterNetwork(created[0]), a));
        assertEquals(0, service.register(new RegisterNetwork("com.example.b_NET_2"), b));
        StartHarness.waitFor(() -> msi.getConnectionCount() == 3, "the MSI connections");
        assertEquals(0, service.enableSignalLevelMonitoring(new EnableSignalLevelMonitoring(created[0])));
        StartHarness.waitFor(() -> a.levels.size() >= 2, "signal levels for a");
        NetworkMsi.setCoverage(false);
        StartHarness.waitFor(() -> a.coverage.size() == 1 && b.coverage.size() == 1, "coverage for both");
        assertTrue(b.levels.isEmpty());
    }
}
