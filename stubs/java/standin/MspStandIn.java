package standin;

import android.util.Log;

import java.io.IOException;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the native MSP (the eMBMS middleware core in libmsp.so, which no package serves).
 * stubs/msp.c forwards every native method of LTEApplication and LTEHTTPClientService's response
 * callbacks to the static methods of the same name here. jinitialize keeps what it is handed and
 * opens the MSI, the loopback socket server (MsiServer) that the app's service helpers connect to.
 */
public class MspStandIn {

    private static final String TAG = "MSP stand-in";

    // What jinitialize was handed.
    public static String externalPath;
    public static String internalPath;
    public static int carrierConfigChanged;
    public static String cellPlmn;
    public static String simPlmn;
    public static int roaming;
    public static int wifiConnected;
    public static int lteConnected;
    public static int wakeupMode;
    public static boolean whitelistStatus;
    public static boolean currentRatNRSA;
    public static String embmsslServerVersion;

    // Later updates.
    public static String[] mountPoints;
    public static String[] mountPaths;

    private static MsiServer msiServer = null;

    public static synchronized int jinitialize(String externalPath, String internalPath,
            int carrierConfigChanged, String cellPlmn, String simPlmn, int roaming, int wifi,
            int lte, int wakeupMode, boolean whitelistStatus, boolean currentRatNRSA,
            String embmsslServerVersion) {
        MspStandIn.externalPath = externalPath;
        MspStandIn.internalPath = internalPath;
        MspStandIn.carrierConfigChanged = carrierConfigChanged;
        MspStandIn.cellPlmn = cellPlmn;
        MspStandIn.simPlmn = simPlmn;
        MspStandIn.roaming = roaming;
        MspStandIn.wifiConnected = wifi;
        MspStandIn.lteConnected = lte;
        MspStandIn.wakeupMode = wakeupMode;
        MspStandIn.whitelistStatus = whitelistStatus;
        MspStandIn.currentRatNRSA = currentRatNRSA;
        MspStandIn.embmsslServerVersion = embmsslServerVersion;
        Log.i(TAG, "jinitialize external=" + externalPath + " internal=" + internalPath
                + " cellPlmn=" + cellPlmn + " simPlmn=" + simPlmn + " wakeupMode=" + wakeupMode
                + " server=" + embmsslServerVersion);
        try {
            if (msiServer == null) {
                msiServer = new MsiServer(internalPath);
            }
        } catch (IOException e) {
            Log.e(TAG, "jinitialize: cannot open the MSI socket " + e);
            return 0;
        }
        return 1;
    }

    public static synchronized int jgetMsiPort() {
        return (msiServer == null) ? 0 : msiServer.getPort();
    }

    public static synchronized int jshutdown() {
        Log.i(TAG, "jshutdown");
        if (msiServer != null) {
            msiServer.close();
            msiServer = null;
        }
        return 0;
    }

    public static synchronized MsiServer getMsiServer() {
        return msiServer;
    }

    public static synchronized void jNetworkStateUpdate(String plmn, int roaming, int wifi, int lte) {
        Log.i(TAG, "jNetworkStateUpdate plmn=" + plmn + " roaming=" + roaming + " wifi=" + wifi + " lte=" + lte);
        cellPlmn = plmn;
        NetworkMsi.setRoaming(roaming);
        wifiConnected = wifi;
        lteConnected = lte;
    }

    public static synchronized void jUpdateMountPoints(String[] points, String[] paths) {
        Log.i(TAG, "jUpdateMountPoints " + Arrays.toString(points) + " " + Arrays.toString(paths));
        mountPoints = points;
        mountPaths = paths;
    }

    /**
     * A SIM PLMN is configured when it is the one the MSP was initialised with, or when it was
     * initialised without one; the new PLMN is then kept. Otherwise the MSP needs a restart.
     */
    public static synchronized boolean jupdateSIMPLMNIfConfigured(String plmn) {
        boolean configured = simPlmn == null || simPlmn.isEmpty() || simPlmn.equals(plmn);
        Log.i(TAG, "jupdateSIMPLMNIfConfigured " + plmn + " configured=" + configured);
        if (configured) {
            simPlmn = plmn;
        }
        return configured;
    }

    public static void jmessageToMSP(String msg) {
        MsiServer server = getMsiServer();
        if (server != null) {
            server.handleMessage(null, msg);
        }
    }

    public static String jgetNetworkConstraintForADP() {
        return "ANY";
    }

    public static int jgetHttpConnectionTimeout() {
        return 30000;
    }

    public static int jgetHttpRetryAttempts() {
        return 3;
    }

    public static int jgetHttpRetryIntervalFactor() {
        return 2;
    }

    /** One HTTP answer the MSP received from LTEHTTPClientService for a request it made. */
    public static final class HttpResponse {
        public final int status;
        /** GET: the body length, the saved file's path or an error text; POST: the file name. */
        public final String text;
        /** GET only: the body bytes (empty for a file or an error); null for POST. */
        public final byte[] body;
        public final Object[] headerNames;
        public final Object[] headerValues;

        HttpResponse(int status, String text, byte[] body, Object[] names, Object[] values) {
            this.status = status;
            this.text = text;
            this.body = body;
            this.headerNames = names;
            this.headerValues = values;
        }
    }

    /** The HTTP answers received, by the msgId the MSP gave its request. */
    public static final Map<Integer, HttpResponse> httpResponses = new ConcurrentHashMap<>();

    public static int jget_response(int status, String text, byte[] body, Object[] names, Object[] values, int msgId) {
        Log.i(TAG, "jget_response status=" + status + " msgId=" + msgId + " text=" + text);
        httpResponses.put(msgId, new HttpResponse(status, text, body, names, values));
        return 0;
    }

    public static int jpost_response(int status, String filename, int msgId, Object[] names, Object[] values) {
        Log.i(TAG, "jpost_response status=" + status + " msgId=" + msgId + " file=" + filename);
        httpResponses.put(msgId, new HttpResponse(status, filename, null, names, values));
        return 0;
    }
}
