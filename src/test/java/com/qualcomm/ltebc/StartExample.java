package com.qualcomm.ltebc;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

import standin.MspStandIn;

/**
 * The README's start example: Robolectric starts the app from its manifest; the host registers the
 * licence server stand-in and begins behind the licence check (a stored valid result), then binds
 * the streaming middleware as a client app would. Run: mvn -B -ntp test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DetachFdShadow.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        StartHarness host = new StartHarness();
        host.storeLicenseValidity(true);

        Robolectric.buildService(LTEBroadcastServiceSystem.class,
                new Intent("android.telephony.action.EmbmsStreaming")).create().bind();
        host.waitForState(LTEBCInitInterface.LTEBC_STATE_ENUM.LTEBC_MSP_INIT_DONE);

        System.out.println("init states: " + host.states);
        System.out.println("MSP stand-in MSI port: " + MspStandIn.jgetMsiPort()
                + " (LTEAppHelper.msiPort " + LTEAppHelper.msiPort + ")");
        downloadAnAnnouncedFile(host);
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
