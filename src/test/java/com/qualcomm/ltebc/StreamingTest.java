package com.qualcomm.ltebc;

import static com.qualcomm.ltebc.StreamingClient.SUB;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.net.Uri;
import android.telephony.mbms.StreamingServiceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import standin.MspStandIn;

/** Job 7: a client app lists, starts, plays and stops a broadcast stream, then disposes. */
@RunWith(RobolectricTestRunner.class)
public class StreamingTest {

    @Test
    public void clientListsStartsPlaysAndStopsAStream() throws Exception {
        StreamingClient client = new StreamingClient().announce(StreamingClient.ANNOUNCEMENT).start();
        // The first request right after onMiddlewareReady: the announced services of the requested
        // classes; the one with availability 2 is hidden.
        assertEquals(0, client.service.requestUpdateStreamingServices(SUB, Arrays.asList("news", "sport")));
        StartHarness.waitFor(() -> MspStandIn.getMsiServer().getConnectionCount() == 1, "connection");
        assertEquals(101, client.service.initialize(client.session, SUB));
        StartHarness.waitFor(() -> client.services != null, "onStreamingServicesUpdated");
        assertEquals(2, client.services.size());
        StreamingServiceInfo news = client.services.get(0);
        assertEquals("urn:news", news.getServiceId());
        assertEquals("news", news.getServiceClassName());
        assertEquals("Infos", news.getNameForLocale(new Locale("fr")));
        assertEquals(Arrays.asList(new Locale("en")), news.getLocales());
        assertEquals(new Date(1700003600000L), news.getSessionEndTime());
        assertEquals("urn:sport", client.services.get(1).getServiceId());

        assertEquals(0, client.service.startStreaming(SUB, "urn:news", client.stream("urn:news")));
        client.await("urn:news state 2 0");
        client.await("urn:news mpdUpdated");
        assertEquals(Uri.parse("http://127.0.0.1/news.mpd"), client.service.getPlaybackUri(SUB, "urn:news"));
        assertEquals(303, client.service.startStreaming(SUB, "urn:news", client.stream("urn:news")));
        // The hidden service is not in the app's list, so its id is refused.
        assertThrows(IllegalArgumentException.class,
                () -> client.service.startStreaming(SUB, "urn:trial", client.stream("urn:trial")));

        client.service.stopStreaming(SUB, "urn:news");
        client.await("urn:news state 1 0");

        // dispose deregisters; the MSP's msiSuccess makes the app close the connection.
        client.service.dispose(SUB);
        StartHarness.waitFor(() -> MspStandIn.getMsiServer().getConnectionCount() == 0, "connection closed");
    }
}
