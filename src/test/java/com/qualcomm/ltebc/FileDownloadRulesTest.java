package com.qualcomm.ltebc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.telephony.MbmsDownloadSession;
import android.telephony.mbms.DownloadRequest;
import android.telephony.mbms.DownloadStatusListener;
import android.telephony.mbms.FileInfo;
import android.telephony.mbms.vendor.VendorUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import standin.MsiServer;
import standin.MspStandIn;

/**
 * The rules file download rests on: the MSP's download statuses and failure reasons as the client
 * gets them, and a download for a service the MSP did not announce refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DetachFdShadow.class)
public class FileDownloadRulesTest {

    @Test
    public void statusesAndFailuresMapToFrameworkCodesAndUnknownServicesAreRefused() throws Exception {
        // The constructor returns only once the middleware is ready and services have arrived, and
        // the announcement lists news first, so services.get(0) is the news service.
        DownloadClient client = new DownloadClient(new StartHarness());
        DownloadRequest news = client.request(client.services.get(0), DownloadClient.NEWS_FILE);
        // The listener runs on whatever thread delivers the callback, because the executor is
        // Runnable::run, while the test thread polls the list; hence the copy-on-write list.
        List<Integer> states = new CopyOnWriteArrayList<>();
        client.session.addStatusListener(news, Runnable::run, new DownloadStatusListener() {
            @Override
            public void onStatusUpdated(DownloadRequest request, FileInfo file, int state) {
                states.add(state);
            }
        });
        // Each message below is built from new JSONObject(download.toString()), a fresh copy, so
        // the put calls of one status or reason never leak into the next.
        JSONObject download = new JSONObject().put("sourceUri", DownloadClient.NEWS_FILE)
                .put("opaqueData", LTEUtils.byteArrayToBase64String(news.toByteArray()))
                .put("serviceId", "urn:example:news").put("serviceHandle",
                        LTEFileDeliveryServiceHelper.getInstance().getFdServiceHandle(client.appId, "urn:example:news", null));

        // One status at a time, waiting for its state before sending the next, so the states list
        // keeps the order in which they were sent.
        for (String status : new String[] {"SUCCESS", "CANNOT_CHANGE", "NOT_READY", "REQUEST_INVALID", "IN_PROGRESS", "PENDING"}) {
            int count = states.size();
            fromMsp(client, "getDownloadStatusNotification", new JSONObject(download.toString())
                    .put("fileUri", DownloadClient.NEWS_FILE).put("status", status));
            StartHarness.waitFor(() -> states.size() > count, "the state for " + status);
        }
        // Paired by position with the statuses sent: SUCCESS gives 0, CANNOT_CHANGE 401, NOT_READY
        // 201, REQUEST_INVALID 402, IN_PROGRESS 1 and PENDING 2.
        assertEquals(Arrays.asList(0, 401, 201, 402, 1, 2), states);

        for (String reason : new String[] {"IO_ERROR", "CANCELLED", "EXPIRED", "OUT_OF_STORAGE"}) {
            int count = results(client).size();
            fromMsp(client, "fileDownloadFailure", new JSONObject(download.toString())
                    .put("uri", DownloadClient.NEWS_FILE).put("failureReason", reason));
            // One at a time: Robolectric mixes up ordered broadcasts to one receiver under way together.
            StartHarness.waitFor(() -> MspStandIn.getMsiServer().received("fileDownloadResultResponse").size() > count,
                    "the app's result for " + reason);
        }
        // Paired by position with the reasons sent: IO_ERROR gives 4, CANCELLED 2, and EXPIRED and
        // OUT_OF_STORAGE both give 3.
        assertEquals(Arrays.asList(4, 2, 3, 3), results(client));

        // Built from a bare service id rather than a FileServiceInfo from the announcement, and
        // urn:example:weather is not among the announced ids.
        DownloadRequest weather = new DownloadRequest.Builder(Uri.parse("http://example.com/weather/today.txt"),
                news.getDestinationUri()).setServiceId("urn:example:weather").setAppIntent(new Intent("weather")).build();
        // The refusal surfaces at the download call itself, as an IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> client.session.download(weather));
    }

    private static void fromMsp(DownloadClient client, String type, JSONObject body) {
        MsiServer msi = MspStandIn.getMsiServer();
        msi.send(msi.find(client.appId), type, client.appId, body);
    }

    /** The download results the app sent to the client's receiver. */
    private static List<Integer> results(DownloadClient client) {
        // Walks every broadcast the shadow recorded, in send order, keeps only the internal
        // download-result ones and maps each to its result extra, or 0 when the extra is absent.
        return shadowOf(client.app).getBroadcastIntents().stream()
                .filter(i -> VendorUtils.ACTION_DOWNLOAD_RESULT_INTERNAL.equals(i.getAction()))
                .map(i -> i.getIntExtra(MbmsDownloadSession.EXTRA_MBMS_DOWNLOAD_RESULT, 0)).collect(Collectors.toList());
    }
}
