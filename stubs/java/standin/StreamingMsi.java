package standin;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The MSP stand-in's streaming part on the MSI (the native MSP's streaming service). It keeps the
 * registered streaming apps, each with the service classes of its last setServiceClassFilter and
 * the streams it started. getStreamingServices is answered with the announced streaming services
 * (ServiceAnnouncements) of those classes, all classes before any filter. A start of a handle
 * that names no announced streaming service, or a stop of one that is neither announced nor
 * started, gets serviceError 1007 (unable to start). Requests from unregistered apps are dropped.
 * Notifications that come from the MSP's own state (signal level, stall, error, new
 * announcements) are sent through the static methods below; body keys are those the app's aidl
 * classes parse.
 */
public class StreamingMsi {

    private static final String TAG = "MSP stand-in streaming";
    public static final int ERROR_UNABLE_TO_START = 1007;

    private static class App {
        volatile List<String> classes = null;
        final Set<Integer> started = new HashSet<Integer>();
    }

    private static final Map<String, App> apps = new HashMap<String, App>();

    static void register(MsiServer server) {
        synchronized (apps) {
            apps.clear();
        }
        server.on("registerStreamingApp", (c, id, body) -> {
            synchronized (apps) {
                apps.put(id, new App());
            }
        });
        server.on("setServiceClassFilter", (c, id, body) -> {
            App app = app(id);
            if (app != null) {
                JSONArray list = body.getJSONArray("serviceClassList");
                app.classes = new ArrayList<String>();
                for (int i = 0; i < list.length(); i++) {
                    app.classes.add(list.getString(i));
                }
            }
        });
        server.on("getStreamingServices", (c, id, body) -> {
            App app = app(id);
            if (app != null) {
                server.send(c, "streamingServices", id, services(server.getInternalPath(), app.classes));
            }
        });
        server.on("startStreamingService", (c, id, body) -> {
            App app = app(id);
            if (app == null) {
                return;
            }
            int handle = body.getInt("serviceHandle");
            if (ServiceAnnouncements.find(server.getInternalPath(), "streaming", handle) == null) {
                refuse(server, c, id, handle);
                return;
            }
            synchronized (apps) {
                app.started.add(handle);
            }
            server.send(c, "serviceStarted", id, new JSONObject().put("serviceHandle", handle));
            server.send(c, "mpdUpdated", id, new JSONObject().put("serviceHandle", handle));
        });
        server.on("stopStreamingService", (c, id, body) -> {
            App app = app(id);
            if (app == null) {
                return;
            }
            int handle = body.getInt("serviceHandle");
            boolean wasStarted;
            synchronized (apps) {
                wasStarted = app.started.remove(handle);
            }
            if (!wasStarted && ServiceAnnouncements.find(server.getInternalPath(), "streaming", handle) == null) {
                refuse(server, c, id, handle);
                return;
            }
            server.send(c, "serviceStopped", id, new JSONObject().put("serviceHandle", handle));
        });
        server.on("deregisterStreamingApp", (c, id, body) -> {
            synchronized (apps) {
                apps.remove(id);
            }
            server.sendSuccess(c, id, "deregisterStreamingApp");
        });
    }

    private static App app(String appInstanceId) {
        synchronized (apps) {
            App app = apps.get(appInstanceId);
            if (app == null) {
                Log.e(TAG, "request from an app that is not registered: " + appInstanceId);
            }
            return app;
        }
    }

    private static void refuse(MsiServer server, MsiServer.Connection c, String id, int handle) throws JSONException {
        server.send(c, "serviceError", id, new JSONObject().put("serviceHandle", handle)
                .put("errorId", ERROR_UNABLE_TO_START).put("errorMsg", "no streaming service " + handle));
    }

    private static JSONObject services(String internalPath, List<String> classes) throws JSONException {
        JSONArray list = new JSONArray();
        for (ServiceAnnouncements.Service s : ServiceAnnouncements.list(internalPath, "streaming")) {
            if (classes != null && !classes.contains(s.serviceClass)) {
                continue;
            }
            JSONArray names = new JSONArray();
            for (String[] name : s.names) {
                names.put(new JSONObject().put("lang", name[0]).put("name", name[1]));
            }
            list.put(new JSONObject().put("serviceId", s.serviceId).put("serviceHandle", s.serviceHandle)
                    .put("serviceClass", s.serviceClass).put("serviceAvailability", s.availability)
                    .put("mpdUri", s.mpdUri).put("serviceNameList", names)
                    .put("serviceLanguageList", new JSONArray(s.languages))
                    .put("sessionStartTime", s.sessionStart).put("sessionEndTime", s.sessionEnd));
        }
        return new JSONObject().put("streamingServices", list);
    }

    /**
     * Sends a notification about a stream the app has started; false when the app has no such
     * stream running or no connection.
     */
    private static boolean sendForStream(String appInstanceId, String serviceId, String type, JSONObject body)
            throws JSONException {
        MsiServer server = MspStandIn.getMsiServer();
        MsiServer.Connection connection = (server == null) ? null : server.find(appInstanceId);
        if (connection == null) {
            return false;
        }
        if (serviceId != null) {
            Integer handle = null;
            for (ServiceAnnouncements.Service s : ServiceAnnouncements.list(server.getInternalPath(), "streaming")) {
                if (s.serviceId.equals(serviceId)) {
                    handle = s.serviceHandle;
                }
            }
            synchronized (apps) {
                App app = apps.get(appInstanceId);
                if (handle == null || app == null || !app.started.contains(handle)) {
                    return false;
                }
            }
            body.put("serviceHandle", handle);
        }
        server.send(connection, type, appInstanceId, body);
        return true;
    }

    /** The broadcast signal level of a running stream. */
    public static boolean signalLevel(String appInstanceId, String serviceId, int level) throws JSONException {
        return sendForStream(appInstanceId, serviceId, "signalLevelNotification",
                new JSONObject().put("signalLevel", level));
    }

    /** A running stream stalled for the given reason (errorId). */
    public static boolean stalled(String appInstanceId, String serviceId, int reason) throws JSONException {
        return sendForStream(appInstanceId, serviceId, "serviceStalled", new JSONObject().put("errorId", reason));
    }

    /** An error of a running stream, or of the whole app when serviceId is null. */
    public static boolean error(String appInstanceId, String serviceId, int errorId, String errorMsg)
            throws JSONException {
        return sendForStream(appInstanceId, serviceId, "serviceError",
                new JSONObject().put("errorId", errorId).put("errorMsg", errorMsg));
    }

    /** The announcements changed: tells every registered app that service updates are available. */
    public static void announcementsChanged() throws JSONException {
        List<String> ids;
        synchronized (apps) {
            ids = new ArrayList<String>(apps.keySet());
        }
        for (String id : ids) {
            sendForStream(id, null, "serviceUpdatesAvailable", new JSONObject());
        }
    }
}
