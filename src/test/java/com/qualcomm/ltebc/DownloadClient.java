package com.qualcomm.ltebc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Process;
import android.telephony.MbmsDownloadSession;
import android.telephony.mbms.DownloadRequest;
import android.telephony.mbms.FileServiceInfo;
import android.telephony.mbms.MbmsDownloadReceiver;
import android.telephony.mbms.MbmsDownloadSessionCallback;
import android.telephony.mbms.MbmsTempFileProvider;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A client app of the file download middleware, for the download tests and the README's example.
 * It announces two download services to the MSP stand-in (msc/downloads.sa and the files' content
 * in the app's files dir), sets up the client side that Robolectric's single package needs (the
 * framework's MbmsDownloadReceiver, registered with its permission, the framework's temp file
 * provider under the authority named in the package's meta-data, the middleware as a system
 * service), binds LTEFileDeliveryServiceSystem behind the licence check and opens an
 * MbmsDownloadSession, which it leaves ready with the announced services. Test classes using it
 * need @Config(shadows = DetachFdShadow.class).
 */
public class DownloadClient {

    public static final String NEWS_FILE = "http://example.com/news/today.txt";
    public static final byte[] NEWS = "Today: LTE broadcast carries files.\n".getBytes(StandardCharsets.UTF_8);
    private static final String AUTHORITY = "com.qualcomm.ltebc.mbms-temp-files";
    private static final String RESULT_ACTION = "com.example.client.DOWNLOAD_RESULT";

    public final StartHarness host;
    public final Application app;
    public final String appId = LTEUtils.getAppId("FD-Client-");
    public final MbmsDownloadSession session;
    public final List<FileServiceInfo> services = new CopyOnWriteArrayList<>();
    public final List<Integer> errors = new CopyOnWriteArrayList<>();
    /** The intents the client's MbmsDownloadReceiver sent to the app for its downloads. */
    public final List<Intent> results = new CopyOnWriteArrayList<>();
    private volatile boolean ready = false;

    public DownloadClient(StartHarness host) throws IOException {
        this.host = host;
        app = host.app;
        announce(new File(app.getFilesDir(), "msc"));
        host.storeLicenseValidity(true);
        setUpClientSide();
        ComponentName middleware = new ComponentName(app, LTEFileDeliveryServiceSystem.class);
        Intent intent = new Intent(MbmsDownloadSession.MBMS_DOWNLOAD_SERVICE_ACTION).setComponent(middleware);
        IBinder binder = Robolectric.buildService(LTEFileDeliveryServiceSystem.class, intent).create().bind()
                .get().onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent().setComponent(middleware), middleware, binder);

        session = MbmsDownloadSession.create(app, Runnable::run, new MbmsDownloadSessionCallback() {
            @Override
            public void onMiddlewareReady() {
                ready = true;
            }

            @Override
            public void onFileServicesUpdated(List<FileServiceInfo> list) {
                services.addAll(list);
            }

            @Override
            public void onError(int errorCode, String message) {
                errors.add(errorCode);
            }
        });
        StartHarness.waitFor(() -> ready, "onMiddlewareReady");
        session.requestUpdateFileServices(Arrays.asList("urn:class:news", "urn:class:maps"));
        StartHarness.waitFor(() -> !services.isEmpty(), "onFileServicesUpdated");
    }

    /** A request for a file of a service, to be stored in the client's downloads folder. */
    public DownloadRequest request(FileServiceInfo service, String fileUri) {
        File destination = new File(app.getFilesDir(), "downloads");
        destination.mkdirs();
        return new DownloadRequest.Builder(Uri.parse(fileUri), Uri.fromFile(destination))
                .setServiceInfo(service).setAppIntent(new Intent(RESULT_ACTION)).build();
    }

    /** Downloads a file and returns where the client's receiver put it, once the download is done. */
    public File download(DownloadRequest request) {
        int done = results.size();
        session.download(request);
        StartHarness.waitFor(() -> results.size() > done, "the download result of " + request.getSourceUri());
        Intent result = results.get(done);
        if (result.getIntExtra(MbmsDownloadSession.EXTRA_MBMS_DOWNLOAD_RESULT, 0) != MbmsDownloadSession.RESULT_SUCCESSFUL) {
            throw new AssertionError("download failed: " + result.getExtras());
        }
        Uri file = result.getParcelableExtra(MbmsDownloadSession.EXTRA_MBMS_COMPLETED_FILE_URI, Uri.class);
        return new File(file.getPath());
    }

    /** Two download services, each with one file. */
    private static void announce(File msc) throws IOException {
        new File(msc, "content").mkdirs();
        Files.write(new File(msc, "content/today.txt").toPath(), NEWS);
        Files.write(new File(msc, "content/city.bin").toPath(), new byte[] {1, 2, 3, 4, 5, 6, 7, 8});
        Files.write(new File(msc, "downloads.sa").toPath(), String.join("\n",
                "serviceId=urn:example:news", "type=download", "serviceClass=urn:class:news",
                "name=en:Daily news", "language=en", "file=" + NEWS_FILE + "|content/today.txt", "",
                "serviceId=urn:example:maps", "type=download", "serviceClass=urn:class:maps",
                "name=en:City maps", "language=en", "file=http://example.com/maps/city.bin|content/city.bin", "")
                .getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The client is this package (Robolectric runs one): its manifest would declare the download
     * receiver with the SEND_EMBMS_INTENTS permission and the temp file provider, and the
     * middleware is a system app.
     */
    private void setUpClientSide() {
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.setNameForUid(Process.myUid(), app.getPackageName());
        ApplicationInfo info = packages.getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        info.flags |= ApplicationInfo.FLAG_SYSTEM;
        info.metaData = new Bundle();
        info.metaData.putString(MbmsDownloadReceiver.MBMS_FILE_PROVIDER_META_DATA_KEY, AUTHORITY);
        ActivityInfo receiver = new ActivityInfo();
        receiver.packageName = app.getPackageName();
        receiver.name = MbmsDownloadReceiver.class.getName();
        receiver.permission = "android.permission.SEND_EMBMS_INTENTS";
        packages.addOrUpdateReceiver(receiver);
        app.registerReceiver(new MbmsDownloadReceiver(), new IntentFilter());

        ProviderInfo provider = new ProviderInfo();
        provider.authority = AUTHORITY;
        provider.grantUriPermissions = true;
        Robolectric.buildContentProvider(MbmsTempFileProvider.class).create(provider);

        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add(intent);
            }
        }, new IntentFilter(RESULT_ACTION));
    }
}
