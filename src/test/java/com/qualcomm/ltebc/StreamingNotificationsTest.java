/*
 * Starts a client streaming urn:news, then injects MSP notifications addressed to APP through
 * StreamingMsi. Each must reach the right callback with the code the app maps it to. The test also
 * checks that a burst keeps its order, how signal levels are reported, that a withdrawn service's
 * start is refused, and that an announcement change refreshes the list.
 */
package com.qualcomm.ltebc;

import static com.qualcomm.ltebc.StreamingClient.APP;
import static com.qualcomm.ltebc.StreamingClient.SUB;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import standin.StreamingMsi;

/** The MSP's streaming notifications and the codes the app maps them to. */
@RunWith(RobolectricTestRunner.class)
public class StreamingNotificationsTest {

    @Test
    public void notificationsReachTheClientMapped() throws Exception {
        StreamingClient client = new StreamingClient().announce(StreamingClient.ANNOUNCEMENT).start();
        client.service.requestUpdateStreamingServices(SUB, Arrays.asList("news", "sport"));
        StartHarness.waitFor(() -> client.services != null, "onStreamingServicesUpdated");
        client.service.startStreaming(SUB, "urn:news", client.stream("urn:news"));
        client.await("urn:news state 2 0");

        // Stream errors go to the stream callback, app errors to the session callback.
        int[][] errors = {{1005, 301}, {1007, 302}};
        // Each pair is {MSP code, code the client must see}; for example, 1005 must arrive as
        // "urn:news onError 301".
        for (int[] e : errors) {
            assertTrue(StreamingMsi.error(APP, "urn:news", e[0], "stream"));
            // No clearing is needed here because the two expected codes differ.
            client.await("urn:news onError " + e[1]);
        }
        int[][] appErrors = {{65001, 103}, {65002, 102}, {65003, 204}, {65004, 103}};
        for (int[] e : appErrors) {
            // Cleared because 65001 and 65004 both map to 103; without this, the earlier entry
            // would satisfy the later wait.
            client.calls.clear();
            // A null service id with kind "app" must reach the session callback.
            assertTrue(StreamingMsi.error(APP, null, e[0], "app"));
            client.await("session onError " + e[1]);
        }
        // Each pair is {stall code, reason}; for example, 1008 must arrive as "urn:news state 3
        // 2".
        int[][] stalls = {{1003, 3}, {1008, 2}, {1004, 0}};
        for (int[] s : stalls) {
            assertTrue(StreamingMsi.stalled(APP, "urn:news", s[0]));
            client.await("urn:news state 3 " + s[1]);
        }
        // A burst of notifications reaches the client in the order the MSP sent it.
        client.calls.clear();
        // 20 rounds of two notifications each give 40 updates.
        for (int i = 0; i < 20; i++) {
            assertTrue(StreamingMsi.stalled(APP, "urn:news", 1003));
            assertTrue(StreamingMsi.stalled(APP, "urn:news", 1004));
        }
        // Exactly 40 entries, counted from the clear above.
        StartHarness.waitFor(() -> client.calls.size() == 40, "40 state updates, got " + client.calls);
        for (int i = 0; i < 40; i += 2) {
            // Every pair at an even index must be 1003's update followed by 1004's.
            assertEquals(Arrays.asList("urn:news state 3 3", "urn:news state 3 0"), client.calls.subList(i, i + 2));
        }
        assertTrue(StreamingMsi.signalLevel(APP, "urn:news", 3));
        client.await("urn:news signal 3");
        // A level of -5 must arrive as -1.
        assertTrue(StreamingMsi.signalLevel(APP, "urn:news", -5));
        client.await("urn:news signal -1");
        // Returns false for sport, which has no started stream on this client.
        assertFalse(StreamingMsi.stalled(APP, "urn:sport", 1003));

        // Sport is withdrawn: its start is refused by the MSP, and the announcement change makes
        // the app fetch the list again.
        client.announce(StreamingClient.ANNOUNCEMENT.replace("serviceId=urn:sport", "serviceId=urn:sport2"));
        // Sport is gone from the new announcement text, so its start is refused.
        client.service.startStreaming(SUB, "urn:sport", client.stream("urn:sport"));
        // The refusal arrives on the stream callback with the same code that 1007 maps to.
        client.await("urn:sport onError 302");
        // Reset to null so the wait below sees only a new list.
        client.services = null;
        StreamingMsi.announcementsChanged();
        StartHarness.waitFor(() -> client.services != null, "services updated");
        // News keeps index 0, so the renamed sport service is at index 1.
        assertEquals("urn:sport2", client.services.get(1).getServiceId());
    }
}
