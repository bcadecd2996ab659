package standin;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The MSP stand-in's group-call requests on the MSI (stands in for the native MSP's group-call and
 * MSDC part): registers apps, starts, updates and stops group calls on the TMGI, SAIs and
 * frequencies it is sent, reports the interface and the SAIs of its running calls, and takes
 * service-announcement files (addServiceAnnouncementRequest) into its catalogue.
 */
public class GroupCallMsi {

    private static final String TAG = "MSP stand-in group call";
    /** Time the stand-in takes to bring up a call's bearer, between the handle and serviceStarted. */
    private static final long ACTIVATION_MS = 500;

    /** One running group call. */
    public static class Call {
        public final String appInstanceId;
        public final long tmgi;
        public List<Integer> saiList;
        public List<Integer> freqList;

        Call(String appInstanceId, long tmgi) {
            this.appInstanceId = appInstanceId;
            this.tmgi = tmgi;
        }
    }

    /** Registered app instances. */
    public static final Set<String> apps = java.util.Collections.synchronizedSet(new HashSet<String>());
    /** Running calls by service handle. */
    public static final Map<Integer, Call> calls = java.util.Collections.synchronizedMap(new LinkedHashMap<Integer, Call>());

    static void register(MsiServer server) {
        server.on("registerService", (connection, id, body) -> {
            apps.add(id);
            server.sendSuccess(connection, id, "registerService");
        });
        server.on("deregisterService", (connection, id, body) -> {
            apps.remove(id);
            synchronized (calls) {
                calls.values().removeIf(call -> call.appInstanceId.equals(id));
            }
            server.sendSuccess(connection, id, "deregisterService");
        });
        server.on("startService", (connection, id, body) -> {
            Call call = new Call(id, body.getLong("tmgi"));
            call.saiList = numbers(body.getJSONArray("saiList"), "saiNumber");
            call.freqList = numbers(body.getJSONArray("freqList"), "freqNumber");
            int handle = ServiceAnnouncements.newHandle();
            calls.put(handle, call);
            server.send(connection, "updateServiceHandle", id,
                    new JSONObject().put("serviceHandle", handle).put("tmgi", call.tmgi));
            Thread activation = new Thread(() -> {
                try {
                    Thread.sleep(ACTIVATION_MS);
                    if (calls.get(handle) == call) {
                        server.send(connection, "serviceStarted", id, new JSONObject().put("serviceHandle", handle));
                    }
                } catch (InterruptedException | JSONException e) {
                    Log.e(TAG, "activation: " + e);
                }
            }, "group call activation");
            activation.setDaemon(true);
            activation.start();
        });
        server.on("updateService", (connection, id, body) -> {
            Call call = calls.get(body.getInt("serviceHandle"));
            if (call == null || !call.appInstanceId.equals(id)) {
                Log.e(TAG, "updateService: no call " + body);
                return;
            }
            call.saiList = numbers(body.getJSONArray("saiList"), "saiNumber");
            call.freqList = numbers(body.getJSONArray("freqList"), "freqNumber");
        });
        server.on("stopService", (connection, id, body) -> {
            int handle = body.getInt("serviceHandle");
            long tmgi = body.getLong("tmgi");
            synchronized (calls) {
                Call call = calls.get(handle);
                if (call == null || !call.appInstanceId.equals(id)) {
                    // The app sends handle -1 for a call whose handle it never learnt.
                    handle = -1;
                    for (Map.Entry<Integer, Call> entry : calls.entrySet()) {
                        if (entry.getValue().appInstanceId.equals(id) && entry.getValue().tmgi == tmgi) {
                            handle = entry.getKey();
                        }
                    }
                }
                if (calls.remove(handle) == null) {
                    Log.e(TAG, "stopService: no call " + body);
                    return;
                }
            }
            server.send(connection, "serviceStopped", id, new JSONObject().put("serviceHandle", handle));
        });
        server.on("addServiceAnnouncementRequest", (connection, id, body) -> {
            String saFile = body.optString("saFile", "");
            String reason = saFile.isEmpty() ? "no saFile in the request" : ServiceAnnouncements.add(new File(saFile));
            server.send(connection, "addServiceAnnouncementStatus", id,
                    new JSONObject().put("addSaResult", reason == null ? "SUCCESS" : reason));
            if (reason == null) {
                // Streaming apps hear of the new services.
                StreamingMsi.announcementsChanged();
            }
        });
    }

    private static List<Integer> numbers(JSONArray items, String key) throws JSONException {
        List<Integer> list = new ArrayList<Integer>();
        for (int i = 0; i < items.length(); i++) {
            list.add(items.getJSONObject(i).getInt(key));
        }
        return list;
    }

    /**
     * Tells an app the interface its group calls arrive on: the stand-in's own, the loopback
     * interface. Returns the body sent, or null when the app has no connection.
     */
    public static JSONObject interfaceIndication(String appInstanceId) throws JSONException, SocketException {
        NetworkInterface lo = NetworkInterface.getByInetAddress(InetAddress.getLoopbackAddress());
        JSONObject body = new JSONObject().put("interfaceName", lo.getName()).put("interfaceIndex", lo.getIndex());
        return sendTo(appInstanceId, "interfaceIndication", body);
    }

    /**
     * Tells an app the SAIs of its running calls: one group per call, named by its TMGI, and as
     * current group all their SAIs. Returns the body sent, or null when the app has no connection.
     */
    public static JSONObject saiListUpdate(String appInstanceId) throws JSONException {
        Set<Integer> current = new LinkedHashSet<Integer>();
        JSONArray groupList = new JSONArray();
        synchronized (calls) {
            for (Call call : calls.values()) {
                if (call.appInstanceId.equals(appInstanceId)) {
                    current.addAll(call.saiList);
                    groupList.put(new JSONObject().put("groupName", Long.toString(call.tmgi))
                            .put("serviceAreaIdList", new JSONArray(call.saiList)));
                }
            }
        }
        JSONObject currentGroup = new JSONObject().put("groupName", "current")
                .put("serviceAreaIdList", new JSONArray(current));
        JSONObject body = new JSONObject().put("groupInfo",
                new JSONObject().put("currentGroup", currentGroup).put("groupList", groupList));
        return sendTo(appInstanceId, "saiListUpdate", body);
    }

    private static JSONObject sendTo(String appInstanceId, String type, JSONObject body) {
        MsiServer server = MspStandIn.getMsiServer();
        MsiServer.Connection connection = (server == null) ? null : server.find(appInstanceId);
        if (connection == null) {
            return null;
        }
        server.send(connection, type, appInstanceId, body);
        return body;
    }
}
