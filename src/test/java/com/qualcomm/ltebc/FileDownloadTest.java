package com.qualcomm.ltebc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.telephony.MbmsDownloadSession;
import android.telephony.mbms.DownloadProgressListener;
import android.telephony.mbms.DownloadRequest;
import android.telephony.mbms.DownloadStatusListener;
import android.telephony.mbms.FileInfo;
import android.telephony.mbms.vendor.VendorUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.MsiServer;
import standin.MspStandIn;

/**
 * Job 8: a client app gets an announced file through LTEFileDeliveryServiceSystem, with status and
 * progress listeners, state requests, pending downloads, cancel, reset and dispose.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DetachFdShadow.class)
public class FileDownloadTest {

    /**
     * Callbacks add to this list on their own thread while the test thread polls it. Entries read
     * "status SOURCE FILE STATE" or "progress FILE CURRENT/TOTAL".
     */
    private final List<String> updates = new CopyOnWriteArrayList<>();

    @Test
    public void aClientDownloadsAnAnnouncedFile() throws Exception {
        DownloadClient client = new DownloadClient(new StartHarness());
        MbmsDownloadSession session = client.session;
        // The session callback collected the services in announcement order, news first and maps
        // second.
        assertEquals(Arrays.asList("urn:example:news", "urn:example:maps"), Arrays.asList(
                client.services.get(0).getServiceId(), client.services.get(1).getServiceId()));
        assertEquals(Uri.parse(DownloadClient.NEWS_FILE), client.services.get(0).getFiles().get(0).getUri());
        File root = new File(client.app.getFilesDir(), "mbms-temp");
        root.mkdirs();
        // Set before any download starts, so the EXTRA_FINAL_URI of the result broadcast, checked
        // below, can be compared against this directory.
        session.setTempFileRootDirectory(root);

        DownloadRequest news = client.request(client.services.get(0), DownloadClient.NEWS_FILE);
        // A file the announcement does not list; this download stays pending until it is cancelled
        // below.
        DownloadRequest later = client.request(client.services.get(0), "http://example.com/news/tomorrow.txt");
        DownloadStatusListener status = new DownloadStatusListener() {
            @Override
            public void onStatusUpdated(DownloadRequest r, FileInfo file, int state) {
                updates.add("status " + r.getSourceUri() + " " + file.getUri() + " " + state);
            }
        };
        // One listener object serves both requests; each line it records carries its own request's
        // source URI, so the two can be told apart.
        for (DownloadRequest request : Arrays.asList(news, later)) {
            session.addStatusListener(request, Runnable::run, status);
        }
        session.addProgressListener(news, Runnable::run, new DownloadProgressListener() {
            @Override
            public void onProgressUpdated(DownloadRequest r, FileInfo file, int current, int total, int decoded, int all) {
                updates.add("progress " + file.getUri() + " " + current + "/" + total);
            }
        });
        // later is started without waiting; client.download(news) then blocks until the client's
        // receiver has the result for news.
        session.download(later);
        File file = client.download(news);

        // The file the receiver put in place holds exactly the announced bytes.
        assertArrayEquals(DownloadClient.NEWS, Files.readAllBytes(file.toPath()));
        // Takes the first internal result broadcast the app sent; its result extra must be 1 and
        // its final URI must lie under the temp root set above.
        Intent result = shadowOf(client.app).getBroadcastIntents().stream()
                .filter(i -> VendorUtils.ACTION_DOWNLOAD_RESULT_INTERNAL.equals(i.getAction())).findFirst().get();
        assertEquals(1, result.getIntExtra(MbmsDownloadSession.EXTRA_MBMS_DOWNLOAD_RESULT, 0));
        assertTrue(result.getParcelableExtra(VendorUtils.EXTRA_FINAL_URI, Uri.class).getPath().startsWith(root.getPath()));
        int size = DownloadClient.NEWS.length;
        // The expected progress line has current and total both equal to the file size, 36 bytes
        // for NEWS, so it reads "progress URI 36/36".
        List<String> newsUpdates = Arrays.asList("progress " + DownloadClient.NEWS_FILE + " " + size + "/" + size,
                "status " + DownloadClient.NEWS_FILE + " " + DownloadClient.NEWS_FILE + " "
                + MbmsDownloadSession.STATUS_ACTIVELY_DOWNLOADING);
        // containsAll ignores order and allows further updates, so only the presence of both lines
        // is required.
        StartHarness.waitFor(() -> updates.containsAll(newsUpdates), "progress and status, got " + updates);
        // The MSP ends the capture once the app's result for the file has reached it.
        StartHarness.waitFor(() -> session.listPendingDownloads().equals(Collections.singletonList(later)),
                "only the later download pending");
        MsiServer msi = MspStandIn.getMsiServer();
        // Reads the first result response the MSP received, which is the one for news.
        assertEquals("SUCCESS", msi.received("fileDownloadResultResponse").get(0).getJSONObject("body").get("result"));

        // A FileInfo for later's source with an empty MIME type; the answer comes back through the
        // status listener, not as a return value.
        session.requestDownloadState(later, new FileInfo(later.getSourceUri(), ""));
        StartHarness.waitFor(() -> updates.contains("status " + later.getSourceUri() + " " + later.getSourceUri()
                + " " + MbmsDownloadSession.STATUS_PENDING_DOWNLOAD), "the pending state, got " + updates);
        // The cancel shows at once in listPendingDownloads, and the first stopCapture the MSI
        // server received names later's source URI.
        session.cancelDownload(later);
        assertTrue(session.listPendingDownloads().isEmpty());
        assertEquals(later.getSourceUri().toString(),
                msi.received("stopCapture").get(0).getJSONObject("body").get("sourceUri"));
        // Removing news's status listener leaves its progress listener, so reporting stays on.
        session.removeStatusListener(news, status);
        session.resetDownloadKnowledge(news);
        // allMatch also holds for an empty list, so this shows only that no request sent so far
        // asked to turn reporting off.
        assertTrue(msi.received("reportDownloadProgressRequest").stream()
                .allMatch(request -> request.optJSONObject("body").optBoolean("enable")));
        // The session callback reported no error at any step of the sequence.
        assertTrue(client.errors.isEmpty());

        session.close();
        // After close the app's MSI connection goes away asynchronously, so it is awaited before
        // the helper's map is checked.
        StartHarness.waitFor(() -> msi.find(client.appId) == null, "the MSI connection closed");
        assertTrue(LTEFileDeliveryServiceHelper.getInstance().isMbmsAppInfoMapEmpty());
    }
}
