/*
 * Exercises LTENetworkService through its binder as a client app would. startAndBind brings the
 * MSP up through a streaming binding behind a stored valid licence, and only then binds the
 * network service. The test writes one announcement so level notifications can be matched to its
 * handle. It then registers a Client and follows its MSI connection in MsiServer through
 * monitoring, coverage, roaming and deregistration. Client appends to copy-on-write lists so the
 * test thread can poll them while callbacks add to them.
 */
package com.qualcomm.ltebc;

import static com.qualcomm.ltebc.LTEBCInitInterface.LTEBC_STATE_ENUM.LTEBC_MSP_INIT_DONE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.telephony.SubscriptionManager;

import com.qualcomm.ltebc.aidl.BroadcastCoverageNotification;
import com.qualcomm.ltebc.aidl.DeregisterNetwork;
import com.qualcomm.ltebc.aidl.DisableSignalLevelMonitoring;
import com.qualcomm.ltebc.aidl.EnableSignalLevelMonitoring;
import com.qualcomm.ltebc.aidl.ILTENetworkService;
import com.qualcomm.ltebc.aidl.ILTENetworkServiceCallback;
import com.qualcomm.ltebc.aidl.RegisterNetwork;
import com.qualcomm.ltebc.aidl.RoamingNotification;
import com.qualcomm.ltebc.aidl.SignalLevelNotification;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.MsiServer;
import standin.MspStandIn;
import standin.NetworkMsi;
import standin.ServiceAnnouncements;

/** Job 11: a client app of LTENetworkService registers, monitors signal levels and deregisters. */
@RunWith(RobolectricTestRunner.class)
public class NetworkServiceTest {

    /** A client's callback: records the bodies of the notifications it is given. */
    static class Client extends ILTENetworkServiceCallback.Stub {
        /**
         * Levels are kept as whole objects, unlike coverage and roaming, because the test reads
         * their app instance id and service handle.
         */
        final List<SignalLevelNotification> levels = new CopyOnWriteArrayList<>();
        final List<JSONObject> coverage = new CopyOnWriteArrayList<>();
        final List<JSONObject> roaming = new CopyOnWriteArrayList<>();

        @Override
        public void broadcastCoverageNotification(BroadcastCoverageNotification n) {
            // Only the JSON message body is kept; body fails the test if the parcel does not carry
            // that shape.
            coverage.add(body(n));
        }

        @Override
        public void signalLevelNotification(SignalLevelNotification n) {
            levels.add(n);
        }

        @Override
        public void roamingNotification(RoamingNotification n) {
            roaming.add(body(n));
        }

        /** The body of the message as the parcel carries it to the client. */
        static JSONObject body(Parcelable n) {
            Parcel parcel = Parcel.obtain();
            // Round-trips through a real Parcel, so the test sees exactly what writeToParcel sends
            // to a client.
            n.writeToParcel(parcel, 0);
            // Rewinds to the start; without this, readString would read past the data just
            // written.
            parcel.setDataPosition(0);
            try {
                // Assumes the parcel's first string is JSON with a "message" object holding a
                // "body" object; a missing key throws JSONException.
                return new JSONObject(parcel.readString()).getJSONObject("message").getJSONObject("body");
            } catch (org.json.JSONException e) {
                // The checked exception becomes an AssertionError, so a malformed notification
                // fails the test.
                throw new AssertionError(e);
            } finally {
                // In finally, so the parcel goes back to the pool even when parsing fails.
                parcel.recycle();
            }
        }
    }

    /**
     * LTENetworkService does not start the MSP itself: a client of the streaming service starts
     * it first, behind the licence check; then the network service is bound.
     */
    static ILTENetworkService startAndBind() {
        StartHarness host = new StartHarness();
        // A stored true result lets the start pass the licence check.
        host.storeLicenseValidity(true);
        // The controller is dropped; only the binding's side effect, the MSP start, is needed
        // here.
        Robolectric.buildService(LTEBroadcastServiceSystem.class,
                new Intent("android.telephony.action.EmbmsStreaming")).create().bind();
        // Runs the main looper until LTEBC_MSP_INIT_DONE is recorded, so the network service is
        // bound only once the MSP is up.
        host.waitForState(LTEBC_MSP_INIT_DONE);
        // onBind is called directly on the created service, and asInterface wraps the returned
        // binder for in-process calls.
        return ILTENetworkService.Stub.asInterface(Robolectric.buildService(LTENetworkService.class)
                .create().get().onBind(new Intent(host.app, LTENetworkService.class)));
    }

    /** Puts a service announcement where the MSP reads them; returns the service's handle. */
    static int announceAStreamingService() throws java.io.IOException {
        File announcement = new File(MspStandIn.internalPath, "msc/news.sa");
        announcement.getParentFile().mkdirs();
        // One streaming service in key=value lines, each ending in a newline.
        Files.write(announcement.toPath(),
                "serviceId=urn:news\ntype=streaming\nserviceClass=urn:class:news\n".getBytes());
        // Reads the announcements back as the MSP lists them and takes the first streaming entry,
        // which the test expects to be this one.
        return ServiceAnnouncements.list(MspStandIn.internalPath, "streaming").get(0).serviceHandle;
    }

    @Test
    public void aClientRegistersMonitorsIsNotifiedAndDeregisters() throws Exception {
        ILTENetworkService service = startAndBind();
        int handle = announceAStreamingService();
        MsiServer msi = MspStandIn.getMsiServer();

        String[] id = new String[1];
        // 0 is the success code; the id comes back through the one-element array.
        assertEquals(0, service.createAppInstanceId("com.example.net", id));
        // The id must begin with the package name followed by "_NET_"; the assertion message
        // prints the id on failure.
        assertTrue(id[0], id[0].startsWith("com.example.net_NET_"));
        Client client = new Client();
        assertEquals(0, service.register(new RegisterNetwork(id[0]), client));
        // register returns before the connection exists, so the test waits until MsiServer knows a
        // connection under this id.
        StartHarness.waitFor(() -> msi.find(id[0]) != null, "the client's MSI connection");

        assertEquals(0, service.enableSignalLevelMonitoring(new EnableSignalLevelMonitoring(id[0])));
        // At least two levels shows the notifications repeat rather than arriving once.
        StartHarness.waitFor(() -> client.levels.size() >= 2, "signal levels");
        assertEquals(id[0], client.levels.get(0).getAppInstanceId());
        // The handle must match the announced service, which ties each level to the announcement
        // file.
        assertEquals(handle, client.levels.get(0).getServiceHandle());
        assertEquals(0, service.disableSignalLevelMonitoring(new DisableSignalLevelMonitoring(id[0])));
        // After disabling, the level list must stop growing within awaitQuiet's limit.
        awaitQuiet(client.levels);

        NetworkMsi.setCoverage(false);
        // Waits for exactly one notification; a duplicate would take the size past 1, and the wait
        // would time out.
        StartHarness.waitFor(() -> client.coverage.size() == 1, "coverage notification");
        assertFalse(client.coverage.get(0).getBoolean("inCoverage"));
        // Roaming as the app's own poll sees it reaches the MSP through jNetworkStateUpdate.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(SubscriptionManager.class))
                .setNetworkRoamingStatus(SubscriptionManager.getDefaultDataSubscriptionId(), true);
        // The roaming status is set through the SubscriptionManager shadow, and exactly one
        // notification must reach the client.
        StartHarness.waitFor(() -> client.roaming.size() == 1, "roaming notification");
        assertTrue(client.roaming.get(0).getBoolean("roaming"));

        // Deregisters with the same callback object that was registered.
        assertEquals(0, service.deregister(new DeregisterNetwork(id[0]), client));
        // The MSP's msiSuccess for deregisterNetworkService makes the app close the connection.
        StartHarness.waitFor(() -> msi.find(id[0]) == null, "the connection closed");
        // Zero means no connection is left at all, not only this client's.
        assertEquals(0, msi.getConnectionCount());
        assertEquals("20.10.00", service.getVersion());
    }

    /** Fails unless, within 15 s, no notification comes for three reporting periods. */
    static void awaitQuiet(List<?> received) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        int count;
        do {
            // Checked at the start of each round, so a list that keeps growing fails after 15 s
            // instead of looping forever.
            assertTrue("notifications go on", System.currentTimeMillis() < end);
            count = received.size();
            // 3 × 300 ms = 900 ms per round; if anything arrived during the sleep, the sizes
            // differ and another round follows.
            Thread.sleep(3 * 300);
        } while (received.size() != count);
    }
}
