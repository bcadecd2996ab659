/*
 * Starts the app under Robolectric by binding the streaming middleware, then checks the recorded
 * init states and what the MSP was given: paths, server version, MSI port and mount points. It
 * then drives the MSP's foreground requests through LTENativeHandler. The other two tests use
 * ConnectionManager directly against a loopback ServerSocket: one checks that a message much
 * larger than a socket buffer arrives whole, the other that an unresolvable host is never reported
 * connected.
 */
package com.qualcomm.ltebc;

import static com.qualcomm.ltebc.LTEBCInitInterface.LTEBC_STATE_ENUM.LTEBC_MSP_INIT_DONE;
import static com.qualcomm.ltebc.LTEBCInitInterface.LTEBC_STATE_ENUM.LTEBC_MSP_INIT_PENDING;
import static com.qualcomm.ltebc.LTEBCInitInterface.LTEBC_STATE_ENUM.LTEBC_PERMISSIONS_PENDING;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.qualcomm.ltebc.connection.ConnectionManager;
import com.qualcomm.ltebc.connection.ISocketCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import standin.MspStandIn;

/**
 * Job 1: a streaming client binds the middleware and the MSP initialises; the connection manager
 * that the start creates carries every client's MSI traffic.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void bindingAMiddlewareServiceInitialisesTheMsp() {
        StartHarness host = new StartHarness();
        host.storeLicenseValidity(true);

        // Binding with the EmbmsStreaming action is what starts the app here; the bound service
        // must be non-null.
        assertNotNull(Robolectric.buildService(LTEBroadcastServiceSystem.class,
                new Intent("android.telephony.action.EmbmsStreaming")).create().bind().get());
        host.waitForState(LTEBC_MSP_INIT_DONE);

        // The first two recorded states must come in this order, before init completes.
        assertEquals(LTEBC_PERMISSIONS_PENDING, host.states.get(0));
        assertEquals(LTEBC_MSP_INIT_PENDING, host.states.get(1));
        assertEquals(LTEAppHelper.STARTUP_REASON.STARTUP_REASON_APP_LAUNCH,
                LTEAppHelper.getInstance().getStartupReason());
        assertEquals(host.app.getFilesDir().getAbsolutePath(), MspStandIn.internalPath);
        assertEquals(host.app.getExternalFilesDir(null).getAbsolutePath(), MspStandIn.externalPath);
        assertEquals("1.1", MspStandIn.embmsslServerVersion);
        assertTrue(LTEAppHelper.msiPort != 0);
        // The port the app keeps must be the port MspStandIn reports, and it must be non-zero.
        assertEquals(MspStandIn.jgetMsiPort(), LTEAppHelper.msiPort);
        // Mount points arrive after init completes, so the test waits for them.
        StartHarness.waitFor(() -> MspStandIn.mountPoints != null, "mount points");
        assertEquals(MspStandIn.externalPath, MspStandIn.mountPaths[0]);

        // The MSP asks for the foreground and goes idle within 3 s, which cancels that switch; its
        // next ask brings the root service to the foreground.
        shadowOf(host.app).clearStartedServices();
        // Calls through LTENativeHandler play the MSP calling into the app.
        LTENativeHandler msp = new LTENativeHandler();
        msp.jSwitchToForeground(true);
        // 3600000 ms is one hour ahead of now.
        msp.jidleNotification(System.currentTimeMillis() + 3600000, false);
        msp.jSwitchToForeground(true);
        // Started services were cleared beforehand, so the one found here comes from the second
        // request.
        StartHarness.waitFor(() -> shadowOf(host.app).peekNextStartedService() != null, "foreground start");
        assertEquals("wake_up_in_fg", shadowOf(host.app).getNextStartedService().getAction());
    }

    /** An MSI connection's callback that records its connected() event. */
    static class Connection implements ISocketCallback {
        /**
         * Count 1: the first connected() call releases await; the other callbacks do nothing.
         */
        final CountDownLatch connected = new CountDownLatch(1);

        public void timeout() {
        }

        public void close_socket() {
        }

        public void disconnected() {
        }

        public void connected() {
            connected.countDown();
        }

        public void receivedData(String data) {
        }

        public void datasend() {
        }
    }

    @Test
    public void aMessageLargerThanTheSocketBufferArrivesWhole() throws Exception {
        ConnectionManager manager = new ConnectionManager();
        // The select loop is started before any connection is made.
        manager.doSelect();
        Connection connection = new Connection();
        // 8 << 20 = 8,388,608 ASCII characters, so the byte count the peer reads equals
        // message.length().
        String message = "x".repeat(8 << 20);
        // Port 0 picks a free port; the server listens only on loopback with a backlog of 1.
        try (ServerSocket msp = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            manager.connect("127.0.0.1", msp.getLocalPort(), "msi", connection);
            try (Socket peer = msp.accept()) {
                // Writing starts only after the manager reports the connection.
                assertTrue(connection.connected.await(5, TimeUnit.SECONDS));
                // The 2 s read timeout lets the reader end if bytes stop arriving, instead of
                // blocking forever.
                peer.setSoTimeout(2000);
                FutureTask<Integer> received = new FutureTask<>(() -> {
                    InputStream in = peer.getInputStream();
                    byte[] buffer = new byte[65536];
                    int total = 0;
                    try {
                        // Stops after message.length() bytes or at end of stream, where read
                        // returns -1.
                        for (int n; total < message.length() && (n = in.read(buffer)) > 0; ) {
                            total += n;
                        }
                    } catch (SocketTimeoutException e) {
                    }
                    // A timeout falls through to here, so a short delivery shows up as a smaller
                    // total rather than a hang.
                    return total;
                });
                // The peer reads on its own thread, so the socket is drained while write_message
                // is still sending.
                new Thread(received).start();
                assertTrue(manager.write_message("msi", message));
                // get waits for the reader; equal counts mean every byte arrived.
                assertEquals(message.length(), (int) received.get());
            }
        }
    }

    @Test
    public void aHostNameThatDoesNotResolveIsNotReportedConnected() throws Exception {
        ConnectionManager manager = new ConnectionManager();
        Connection unresolved = new Connection();
        Connection reachable = new Connection();
        try (ServerSocket msp = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // The .invalid top-level domain never resolves, so this connect cannot succeed.
            manager.connect("host.invalid", msp.getLocalPort(), "unresolved", unresolved);
            // Queued after the unresolved task, so reachable's connected() also shows the
            // unresolved attempt has finished.
            manager.connect("127.0.0.1", msp.getLocalPort(), "reachable", reachable);
            // Connect tasks run one at a time in the order they were given.
            assertTrue(reachable.connected.await(5, TimeUnit.SECONDS));
        }
        // The count is still 1: connected() was never called for the unresolved name.
        assertEquals(1, unresolved.connected.getCount());
        // Writing to a name that never connected returns false.
        assertFalse(manager.write_message("unresolved", "{}"));
    }
}
