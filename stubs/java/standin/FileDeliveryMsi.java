package standin;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The MSP stand-in's file delivery (MBMS download) requests on the MSI, those of the app instances
 * "FD-Client-..."; a request type that another area also handles goes to that area's handler for
 * other app instances. Per app instance it keeps the registration, the service class filter (none,
 * or an empty one, lets every class through), the temp file root, the captures, which downloads
 * report progress and status, and the files already delivered per service ("download knowledge",
 * which resetDownloadKnowledgeRequest forgets).
 *
 * The services are ServiceAnnouncements' "download" services. A capture (startCapture) takes the
 * announced files of its service whose URI is its source URI, or begins with it when the source
 * URI ends in "*", leaving out files already delivered. A capture with no such file stays pending
 * until stopCapture. Otherwise it asks the app for temp files in the app's temp file root
 * (tempFileRequest), writes each file's content into a descriptor of the tempFileResponse, reports
 * progress and status if asked to, and announces each file with fileAvailable (downloadedLocation:
 * the filled temp file) or fileDownloadFailure. It ends when the app has answered every file with
 * fileDownloadResultResponse; a file the app took with SUCCESS is then known. The temp file root
 * cannot be set (NOT_READY) for an app instance that has not registered, nor changed
 * (CANNOT_CHANGE) while the app has captures.
 */
class FileDeliveryMsi {

    private static final String TAG = "MSP stand-in FD";
    private static final String APP_PREFIX = "FD-Client-";

    /** One app instance registered with registerFdApp. */
    private static class App {
        List<String> serviceClasses = null;
        String tempFileRoot = null;
        final List<Capture> captures = new ArrayList<Capture>();
        /** serviceHandle + " " + sourceUri of the downloads that report progress and status. */
        final Set<String> reporting = new HashSet<String>();
        /** Service handle to the URIs of the files delivered and taken. */
        final Map<Integer, Set<String>> known = new HashMap<Integer, Set<String>>();

        Set<String> known(int serviceHandle) {
            return known.computeIfAbsent(serviceHandle, h -> new HashSet<String>());
        }
    }

    /** One startCapture. */
    private static class Capture {
        final int serviceHandle;
        final String sourceUri;
        final String opaqueData;
        final int subscriptionId;
        String serviceId = "";
        /** The files to deliver: URI to the file holding the content. */
        final Map<String, File> files = new LinkedHashMap<String, File>();
        String state = "PENDING";
        /** Files announced to the app (fileAvailable or fileDownloadFailure) awaiting its result. */
        final Set<String> unanswered = new HashSet<String>();
        final Set<String> available = new HashSet<String>();

        Capture(JSONObject body) {
            serviceHandle = body.optInt("serviceHandle", -1);
            sourceUri = body.optString("sourceUri");
            opaqueData = body.optString("opaqueData");
            subscriptionId = body.optInt("subscriptionId");
        }

        boolean is(int handle, String source) {
            return serviceHandle == handle && sourceUri.equals(source);
        }
    }

    private static final Map<String, App> apps = new HashMap<String, App>();
    private static MsiServer server;

    /** Writes data into the descriptor fd, which the MSP owns, and closes it (stubs/msp.c). */
    private static native int writeDescriptor(int fd, byte[] data);

    static void register(MsiServer msi) {
        synchronized (apps) {
            server = msi;
            apps.clear();
        }
        on(msi, "registerFdApp", (c, id, body) -> apps.put(id, new App()));
        on(msi, "deregisterFdApp", (c, id, body) -> {
            apps.remove(id);
            msi.sendSuccess(c, id, "deregisterFdApp");
        });
        on(msi, "setServiceClassFilter", (c, id, body) -> {
            App app = apps.get(id);
            JSONArray classes = body.optJSONArray("serviceClassList");
            if (app != null && classes != null) {
                app.serviceClasses = new ArrayList<String>();
                for (int i = 0; i < classes.length(); i++) {
                    app.serviceClasses.add(classes.optString(i));
                }
            }
        });
        on(msi, "getFileDeliveryServices", FileDeliveryMsi::fileDeliveryServices);
        on(msi, "setTempFileRootDirectoryRequest", (c, id, body) -> {
            App app = apps.get(id);
            String root = body.optString("tempFileRootDirectory");
            String status = "SUCCESS";
            if (app == null) {
                status = "NOT_READY";
            } else if (!app.captures.isEmpty() && !root.equals(app.tempFileRoot)) {
                status = "CANNOT_CHANGE";
            } else {
                app.tempFileRoot = root;
            }
            send("setTempFileRootDirectoryResponse", id, new JSONObject().put("status", status));
        });
        on(msi, "startCapture", FileDeliveryMsi::startCapture);
        on(msi, "tempFileResponse", FileDeliveryMsi::tempFileResponse);
        on(msi, "fileDownloadResultResponse", FileDeliveryMsi::fileDownloadResult);
        on(msi, "stopCapture", (c, id, body) -> {
            App app = apps.get(id);
            if (app != null) {
                app.captures.removeIf(cap -> cap.is(body.optInt("serviceHandle", -1), body.optString("sourceUri")));
            }
        });
        on(msi, "listPendingDownloadsRequest", (c, id, body) -> {
            JSONArray pending = new JSONArray();
            for (Capture cap : captures(id)) {
                pending.put(new JSONObject().put("serviceHandle", cap.serviceHandle).put("sourceUri", cap.sourceUri)
                        .put("opaqueData", cap.opaqueData).put("subscriptionId", cap.subscriptionId));
            }
            send("listPendingDownloadsResponse", id, new JSONObject().put("pendingDownloadsList", pending));
        });
        on(msi, "getDownloadStatusRequest", FileDeliveryMsi::downloadStatus);
        on(msi, "resetDownloadKnowledgeRequest", (c, id, body) -> {
            App app = apps.get(id);
            int handle = body.optInt("serviceHandle", -1);
            String source = body.optString("sourceUri");
            boolean forgot = app != null && app.known(handle).removeIf(uri -> matches(source, uri));
            boolean known = forgot || (app != null && capture(app, handle, source) != null);
            send("resetDownloadKnowledgeResponse", id, echo(body).put("status", known ? "SUCCESS" : "REQUEST_INVALID"));
        });
        on(msi, "reportDownloadProgressRequest", (c, id, body) -> {
            App app = apps.get(id);
            int handle = body.optInt("serviceHandle", -1);
            boolean valid = app != null && service(handle) != null;
            if (valid && body.optBoolean("enable")) {
                app.reporting.add(handle + " " + body.optString("sourceUri"));
            } else if (valid) {
                app.reporting.remove(handle + " " + body.optString("sourceUri"));
            }
            send("reportDownloadProgressResponse", id, echo(body).put("status", valid ? "SUCCESS" : "REQUEST_INVALID"));
        });
    }

    /**
     * Handles a request type for the file delivery app instances, under the state's lock; other
     * app instances go to the handler the type had before, if any.
     */
    private static void on(MsiServer msi, String type, MsiServer.Handler handler) {
        MsiServer.Handler other = msi.getHandler(type);
        msi.on(type, (c, id, body) -> {
            if (!id.startsWith(APP_PREFIX)) {
                if (other != null) {
                    other.handle(c, id, body);
                } else {
                    Log.e(TAG, "no handler for " + type + " of " + id);
                }
                return;
            }
            synchronized (apps) {
                handler.handle(c, id, (body == null) ? new JSONObject() : body);
            }
        });
    }

    private static void fileDeliveryServices(MsiServer.Connection c, String id, JSONObject body)
            throws JSONException {
        App app = apps.get(id);
        JSONArray services = new JSONArray();
        for (ServiceAnnouncements.Service s : ServiceAnnouncements.list(server.getInternalPath(), "download")) {
            if (app != null && app.serviceClasses != null && !app.serviceClasses.isEmpty()
                    && !app.serviceClasses.contains(s.serviceClass)) {
                continue;
            }
            JSONArray names = new JSONArray();
            for (String[] name : s.names) {
                names.put(new JSONObject().put("lang", name[0]).put("name", name[1]));
            }
            JSONObject service = new JSONObject().put("serviceId", s.serviceId)
                    .put("serviceHandle", s.serviceHandle).put("serviceClass", s.serviceClass)
                    .put("serviceNameList", names).put("serviceLanguageList", new JSONArray(s.languages))
                    .put("fileUriList", new JSONArray(s.files.keySet()));
            if (s.sessionStart != null) {
                service.put("sessionStartTime", (long) s.sessionStart);
            }
            if (s.sessionEnd != null) {
                service.put("sessionEndTime", (long) s.sessionEnd);
            }
            services.put(service);
        }
        send("fdServices", id, new JSONObject().put("fdServices", services));
    }

    private static void startCapture(MsiServer.Connection c, String id, JSONObject body) throws JSONException {
        App app = apps.get(id);
        Capture cap = new Capture(body);
        ServiceAnnouncements.Service service = service(cap.serviceHandle);
        if (app == null || service == null) {
            Log.e(TAG, "startCapture: unregistered app " + id + " or no download service " + cap.serviceHandle);
            if (app != null) {
                fail(id, app, cap, cap.sourceUri, "SERVICE_ID_NOT_DEFINED");
            }
            return;
        }
        cap.serviceId = service.serviceId;
        for (String uri : service.files.keySet()) {
            if (matches(cap.sourceUri, uri) && !app.known(cap.serviceHandle).contains(uri)) {
                cap.files.put(uri, service.files.get(uri));
            }
        }
        app.captures.add(cap);
        if (cap.files.isEmpty()) {
            return;
        }
        if (app.tempFileRoot == null) {
            for (String uri : cap.files.keySet()) {
                fail(id, app, cap, uri, "FILE_ROOT_UNREACHABLE");
            }
            cap.state = "DELIVERED";
            return;
        }
        cap.state = "IN_PROGRESS";
        for (String uri : cap.files.keySet()) {
            status(id, app, cap, uri, "IN_PROGRESS", false);
        }
        send("tempFileRequest", id, new JSONObject().put("serviceId", cap.serviceId)
                .put("tempFileRoot", app.tempFileRoot).put("count", cap.files.size())
                .put("usedTempFileUriList", new JSONArray()));
    }

    /** Fills the temp files of the first capture of the service that asked for them. */
    private static void tempFileResponse(MsiServer.Connection c, String id, JSONObject body) throws JSONException {
        App app = apps.get(id);
        JSONArray free = body.optJSONArray("freeList");
        free = (free == null) ? new JSONArray() : free;
        int slot = 0;
        for (Capture cap : captures(id)) {
            if (!cap.state.equals("IN_PROGRESS") || !cap.serviceId.equals(body.optString("serviceId"))) {
                continue;
            }
            for (Map.Entry<String, File> file : cap.files.entrySet()) {
                JSONObject temp = free.optJSONObject(slot++);
                int fd = (temp == null) ? -1 : temp.optInt("fileDescriptor", -1);
                byte[] data = null;
                try {
                    data = Files.readAllBytes(file.getValue().toPath());
                } catch (IOException e) {
                    Log.e(TAG, "cannot read the content of " + file.getKey() + ": " + e);
                }
                int written = (fd < 0) ? -1 : writeDescriptor(fd, (data == null) ? new byte[0] : data);
                if (data == null || written != data.length) {
                    fail(id, app, cap, file.getKey(), "IO_ERROR");
                    continue;
                }
                if (app.reporting.contains(cap.serviceHandle + " " + cap.sourceUri)) {
                    JSONObject progress = new JSONObject().put("fileUri", file.getKey())
                            .put("receivedBytes", data.length).put("receivedBytesTarget", data.length)
                            .put("decodedBytes", data.length).put("decodedBytesTarget", data.length);
                    send("fileDownloadProgress", id, new JSONObject().put("serviceHandle", cap.serviceHandle)
                            .put("sourceUri", cap.sourceUri).put("opaqueData", cap.opaqueData).put("progress", progress));
                }
                String type = URLConnection.guessContentTypeFromName(file.getKey());
                JSONObject info = new JSONObject().put("uri", file.getKey())
                        .put("contentType", (type == null) ? "application/octet-stream" : type)
                        .put("downloadedLocation", temp.optString("fileUri"));
                send("fileAvailable", id, notification(app, cap).put("fileInfo", info));
                cap.unanswered.add(file.getKey());
                cap.available.add(file.getKey());
            }
            cap.state = "DELIVERED";
            break;
        }
        // Descriptors left over are the MSP's too.
        for (; slot < free.length(); slot++) {
            int fd = free.getJSONObject(slot).optInt("fileDescriptor", -1);
            if (fd >= 0) {
                writeDescriptor(fd, new byte[0]);
            }
        }
    }

    private static void fileDownloadResult(MsiServer.Connection c, String id, JSONObject body) {
        App app = apps.get(id);
        String fileUri = body.optString("fileUri");
        for (Capture cap : captures(id)) {
            if (cap.serviceId.equals(body.optString("serviceId")) && cap.sourceUri.equals(body.optString("sourceUri"))
                    && cap.unanswered.remove(fileUri)) {
                if (cap.available.contains(fileUri) && "SUCCESS".equals(body.optString("result"))) {
                    app.known(cap.serviceHandle).add(fileUri);
                }
                if (cap.state.equals("DELIVERED") && cap.unanswered.isEmpty()) {
                    app.captures.remove(cap);
                }
                return;
            }
        }
        Log.e(TAG, "fileDownloadResultResponse for no file delivered: " + body);
    }

    /** Answers the request, then reports the file's state in the capture unless it is known. */
    private static void downloadStatus(MsiServer.Connection c, String id, JSONObject body) throws JSONException {
        App app = apps.get(id);
        String fileUri = body.optString("fileUri");
        Capture cap = (app == null) ? null : capture(app, body.optInt("serviceHandle", -1), body.optString("sourceUri"));
        String status = (cap == null) ? "REQUEST_INVALID" : matches(cap.sourceUri, fileUri) ? "SUCCESS" : "URI_INVALID";
        send("getDownloadStatusResponse", id, echo(body).put("fileUri", fileUri).put("status", status));
        if (status.equals("SUCCESS") && !app.known(cap.serviceHandle).contains(fileUri)) {
            boolean writing = cap.state.equals("IN_PROGRESS") && cap.files.containsKey(fileUri);
            status(id, app, cap, fileUri, writing ? "IN_PROGRESS" : "PENDING", true);
        }
    }

    /** Sends a getDownloadStatusNotification if asked, or if the app asked for the download's reports. */
    private static void status(String id, App app, Capture cap, String fileUri, String status, boolean asked)
            throws JSONException {
        if (asked || app.reporting.contains(cap.serviceHandle + " " + cap.sourceUri)) {
            send("getDownloadStatusNotification", id, new JSONObject().put("serviceHandle", cap.serviceHandle)
                    .put("sourceUri", cap.sourceUri).put("fileUri", fileUri).put("status", status)
                    .put("opaqueData", cap.opaqueData).put("subscriptionId", cap.subscriptionId));
        }
    }

    private static void fail(String id, App app, Capture cap, String uri, String reason) throws JSONException {
        send("fileDownloadFailure", id, notification(app, cap).put("uri", uri).put("failureReason", reason));
        cap.unanswered.add(uri);
    }

    private static JSONObject notification(App app, Capture cap) throws JSONException {
        return new JSONObject().put("serviceId", cap.serviceId).put("opaqueData", cap.opaqueData)
                .put("tempFileRoot", (app.tempFileRoot == null) ? "" : app.tempFileRoot)
                .put("undecodedFileUriList", new JSONArray());
    }

    /** The request's serviceHandle (-1 when it has none) and sourceUri, for its answer. */
    private static JSONObject echo(JSONObject body) throws JSONException {
        return new JSONObject().put("serviceHandle", body.optInt("serviceHandle", -1))
                .put("sourceUri", body.optString("sourceUri"));
    }

    private static boolean matches(String sourceUri, String fileUri) {
        return sourceUri.equals(fileUri)
                || (sourceUri.endsWith("*") && fileUri.startsWith(sourceUri.substring(0, sourceUri.length() - 1)));
    }

    private static List<Capture> captures(String id) {
        App app = apps.get(id);
        return (app == null) ? new ArrayList<Capture>() : new ArrayList<Capture>(app.captures);
    }

    private static Capture capture(App app, int serviceHandle, String sourceUri) {
        for (Capture cap : app.captures) {
            if (cap.is(serviceHandle, sourceUri)) {
                return cap;
            }
        }
        return null;
    }

    private static ServiceAnnouncements.Service service(int serviceHandle) {
        return ServiceAnnouncements.find(server.getInternalPath(), "download", serviceHandle);
    }

    /** Sends to the app instance on its connection, or over JNI when it has none. */
    private static void send(String type, String id, JSONObject body) {
        server.send(server.find(id), type, id, body);
    }
}
