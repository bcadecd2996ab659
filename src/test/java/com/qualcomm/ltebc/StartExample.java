package com.qualcomm.ltebc;

import static com.qualcomm.ltebc.StreamingClient.SUB;

import android.telephony.mbms.StreamingServiceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Arrays;
import java.util.Locale;

import standin.MspStandIn;

/**
 * The README's start example: Robolectric starts the app from its manifest; the host writes the
 * MSP's service-announcement file, registers the licence server stand-in and begins behind the
 * licence check (a stored valid result), then binds the streaming middleware as a client app
 * would, lists the streams and starts one. Run: mvn -B -ntp test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DetachFdShadow.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        StreamingClient client = new StreamingClient().announce(
                "serviceId=urn:example:news-tv\ntype=streaming\nserviceClass=news\nname=en:News\n"
                + "language=en\nmpdUri=http://127.0.0.1/news.mpd\n\n"
                + "serviceId=urn:example:music\ntype=streaming\nserviceClass=music\nname=en:Music\n"
                + "language=en\nmpdUri=http://127.0.0.1/music.mpd\n").start();

        System.out.println("init states: " + client.host.states);
        System.out.println("MSP stand-in MSI port: " + MspStandIn.jgetMsiPort()
                + " (LTEAppHelper.msiPort " + LTEAppHelper.msiPort + ")");

        client.service.requestUpdateStreamingServices(SUB, Arrays.asList("news", "music"));
        StartHarness.waitFor(() -> client.services != null, "the services");
        for (StreamingServiceInfo s : client.services) {
            System.out.println("service: " + s.getServiceId() + " (" + s.getServiceClassName() + ", "
                    + s.getNameForLocale(Locale.ENGLISH) + ")");
        }
        client.service.startStreaming(SUB, "urn:example:news-tv", client.stream("urn:example:news-tv"));
        client.await("urn:example:news-tv state 2 0");
        System.out.println("started: " + client.calls + ", playback URI "
                + client.service.getPlaybackUri(SUB, "urn:example:news-tv"));
        downloadAnAnnouncedFile(client.host);
    }

    /**
     * File download: DownloadClient plays a client app that opens an MbmsDownloadSession with the
     * file delivery middleware and downloads one file that the MSP stand-in announces.
     */
    private static void downloadAnAnnouncedFile(StartHarness host) throws Exception {
        DownloadClient client = new DownloadClient(host);
        File file = client.download(client.request(client.services.get(0), DownloadClient.NEWS_FILE));
        System.out.println("downloaded " + DownloadClient.NEWS_FILE + " to " + file + " (" + file.length() + " bytes)");
        client.session.close();
    }
}
