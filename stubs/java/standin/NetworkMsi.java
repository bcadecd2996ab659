package standin;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * The MSP stand-in's Network requests on the MSI (the native MSP's network service part).
 * registerNetworkService and deregisterNetworkService add and remove a network app and are
 * answered with msiSuccess naming the request. The MSP's own state is its broadcast coverage, its
 * signal level and the roaming flag (MspStandIn.roaming, which jNetworkStateUpdate also sets):
 * setCoverage and setRoaming change it and, on a change, send every registered network app
 * broadcastCoverage {"inCoverage":bool} or roamingNotification {"roaming":bool}. Between
 * enableSignalLevelMonitoring and disableSignalLevelMonitoring (or deregistration) an app gets,
 * every PERIOD_MS, one signalLevelNotification {"serviceHandle":int,"signalLevel":int} for each
 * streaming service the MSP runs (the streaming services of its announcements): the signal level
 * in coverage, -1 out of coverage.
 */
public class NetworkMsi {

    private static final String TAG = "MSP stand-in network";
    static final long PERIOD_MS = 300;

    private static MsiServer server = null;
    private static final Set<String> registered = new LinkedHashSet<String>();
    private static final Map<String, ScheduledFuture<?>> monitoring = new HashMap<String, ScheduledFuture<?>>();
    private static final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "MSP signal level");
        thread.setDaemon(true);
        return thread;
    });
    private static boolean inCoverage = true;
    private static int signalLevel = 4;

    static synchronized void register(MsiServer msiServer) {
        server = msiServer;
        registered.clear();
        monitoring.values().forEach(task -> task.cancel(false));
        monitoring.clear();
        server.on("registerNetworkService", (connection, id, body) -> {
            synchronized (NetworkMsi.class) {
                registered.add(id);
            }
            server.sendSuccess(connection, id, "registerNetworkService");
        });
        server.on("deregisterNetworkService", (connection, id, body) -> {
            synchronized (NetworkMsi.class) {
                registered.remove(id);
                stopMonitoring(id);
            }
            server.sendSuccess(connection, id, "deregisterNetworkService");
        });
        server.on("enableSignalLevelMonitoring", (connection, id, body) -> startMonitoring(id));
        server.on("disableSignalLevelMonitoring", (connection, id, body) -> stopMonitoring(id));
    }

    /** Broadcast coverage changes; registered network apps are told of a change. */
    public static synchronized void setCoverage(boolean covered) {
        if (covered != inCoverage) {
            inCoverage = covered;
            notifyApps("broadcastCoverage", "inCoverage", covered);
        }
    }

    /** The signal level of the running services while in coverage. */
    public static synchronized void setSignalLevel(int level) {
        signalLevel = level;
    }

    /** Roaming (0/1) changes; registered network apps are told of a change. */
    public static synchronized void setRoaming(int roaming) {
        boolean changed = (roaming != 0) != (MspStandIn.roaming != 0);
        MspStandIn.roaming = roaming;
        if (changed) {
            notifyApps("roamingNotification", "roaming", roaming != 0);
        }
    }

    private static void notifyApps(String type, String key, boolean value) {
        for (String id : registered) {
            MsiServer.Connection connection = server.find(id);
            if (connection != null) {
                try {
                    server.send(connection, type, id, new JSONObject().put(key, value));
                } catch (JSONException e) {
                    Log.e(TAG, type + ": " + e);
                }
            }
        }
    }

    private static synchronized void startMonitoring(String id) {
        if (!registered.contains(id) || monitoring.containsKey(id)) {
            Log.e(TAG, "enableSignalLevelMonitoring ignored for " + id);
            return;
        }
        monitoring.put(id, timer.scheduleAtFixedRate(() -> reportSignalLevels(id), 0, PERIOD_MS,
                TimeUnit.MILLISECONDS));
    }

    private static synchronized void stopMonitoring(String id) {
        ScheduledFuture<?> task = monitoring.remove(id);
        if (task != null) {
            task.cancel(false);
        }
    }

    private static synchronized void reportSignalLevels(String id) {
        MsiServer.Connection connection = server.find(id);
        if (!monitoring.containsKey(id) || connection == null) {
            stopMonitoring(id);
            return;
        }
        for (ServiceAnnouncements.Service service : ServiceAnnouncements.list(server.getInternalPath(), "streaming")) {
            try {
                server.send(connection, "signalLevelNotification", id, new JSONObject()
                        .put("serviceHandle", service.serviceHandle).put("signalLevel", inCoverage ? signalLevel : -1));
            } catch (JSONException e) {
                Log.e(TAG, "signalLevelNotification: " + e);
            }
        }
    }
}
