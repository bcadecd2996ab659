package standin;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The MSP stand-in's MSI: a TCP server on 127.0.0.1 that the app's service helpers connect to,
 * one connection per app instance. The app writes compact JSON objects back to back with no
 * delimiter, so each connection splits its input with a brace- and string-aware scanner. Messages
 * to the app are written pretty-printed with a 3-space indent and "message" as the first key, the
 * framing the app's MessageParser splits on, with non-ASCII characters escaped. Each request type
 * is handled by the area that registered it (StreamingMsi, FileDeliveryMsi, GroupCallMsi,
 * NetworkMsi); a message that came over JNI (jmessageToMSP) is answered over JNI, through
 * LTENativeHandler.jmessageFromMSP, as the native MSP does.
 */
public class MsiServer {

    private static final String TAG = "MSP stand-in MSI";

    private final ServerSocket serverSocket;
    private final String internalPath;
    private final List<Connection> connections = new ArrayList<Connection>();
    private final Map<String, Handler> handlers = new HashMap<String, Handler>();
    private final List<JSONObject> received = new CopyOnWriteArrayList<JSONObject>();

    /** Handles one request type. connection is null for a request that came over JNI. */
    public interface Handler {
        void handle(Connection connection, String appInstanceId, JSONObject body) throws JSONException;
    }

    public MsiServer(String internalPath) throws IOException {
        this.internalPath = internalPath;
        StreamingMsi.register(this);
        FileDeliveryMsi.register(this);
        GroupCallMsi.register(this);
        NetworkMsi.register(this);
        serverSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread acceptThread = new Thread(this::acceptLoop, "MSI accept");
        acceptThread.setDaemon(true);
        acceptThread.start();
        Log.i(TAG, "listening on port " + getPort());
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public String getInternalPath() {
        return internalPath;
    }

    public void on(String type, Handler handler) {
        handlers.put(type, handler);
    }

    /** The handler registered for a request type, or null. */
    public Handler getHandler(String type) {
        return handlers.get(type);
    }

    /** The messages of a type that the MSI has received, in order: what the host may check. */
    public List<JSONObject> received(String type) {
        List<JSONObject> messages = new ArrayList<JSONObject>();
        for (JSONObject message : received) {
            if (type.equals(message.optJSONObject("header").optString("type"))) {
                messages.add(message);
            }
        }
        return messages;
    }

    public synchronized int getConnectionCount() {
        return connections.size();
    }

    /** The connection of an app instance, or null when it has none. */
    public synchronized Connection find(String appInstanceId) {
        for (Connection connection : connections) {
            if (appInstanceId.equals(connection.appInstanceId)) {
                return connection;
            }
        }
        return null;
    }

    /**
     * Sends a message of the given type to an app instance, on its connection, or over JNI when
     * connection is null.
     */
    public void send(Connection connection, String type, String appInstanceId, JSONObject body) {
        try {
            JSONObject header = new JSONObject().put("type", type);
            send(connection, header, appInstanceId, body);
        } catch (JSONException e) {
            Log.e(TAG, "send: " + e);
        }
    }

    /** Sends msiSuccess for a request, naming it in the header's requestType. */
    public void sendSuccess(Connection connection, String appInstanceId, String requestType) {
        try {
            JSONObject header = new JSONObject().put("type", "msiSuccess").put("requestType", requestType);
            send(connection, header, appInstanceId, new JSONObject());
        } catch (JSONException e) {
            Log.e(TAG, "sendSuccess: " + e);
        }
    }

    private void send(Connection connection, JSONObject header, String appInstanceId, JSONObject body)
            throws JSONException {
        JSONObject message = new JSONObject().put("header", header)
                .put("appInstanceId", appInstanceId).put("body", body);
        JSONObject root = new JSONObject().put("message", message);
        if (connection != null) {
            connection.send(root);
        } else {
            new com.qualcomm.ltebc.LTENativeHandler().jmessageFromMSP(root.toString(3));
        }
    }

    public void close() {
        try {
            serverSocket.close();
        } catch (IOException e) {
            Log.e(TAG, "close: " + e);
        }
        List<Connection> open;
        synchronized (this) {
            open = new ArrayList<Connection>(connections);
        }
        for (Connection connection : open) {
            connection.close();
        }
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Connection connection = new Connection(serverSocket.accept());
                synchronized (this) {
                    connections.add(connection);
                }
                Thread readThread = new Thread(connection::readLoop, "MSI connection");
                readThread.setDaemon(true);
                readThread.start();
            } catch (IOException e) {
                Log.i(TAG, "accept loop ends: " + e);
            }
        }
    }

    /**
     * Handles one message from the app. connection is null for a message that came over JNI.
     */
    void handleMessage(Connection connection, String text) {
        Log.i(TAG, "received " + text);
        try {
            JSONObject message = new JSONObject(text).getJSONObject("message");
            String type = message.getJSONObject("header").optString("type");
            received.add(message);
            String appInstanceId = message.optString("appInstanceId");
            if (connection != null && connection.appInstanceId == null) {
                connection.appInstanceId = appInstanceId;
            }
            Handler handler = handlers.get(type);
            if (handler == null) {
                Log.e(TAG, "no handler for " + type);
                return;
            }
            handler.handle(connection, appInstanceId, message.optJSONObject("body"));
        } catch (JSONException e) {
            Log.e(TAG, "not an MSI message: " + text + " " + e);
        }
    }

    /**
     * One app instance's connection.
     */
    public class Connection {
        private final Socket socket;
        /** The app instance, taken from the first message on the connection. */
        String appInstanceId = null;

        Connection(Socket socket) {
            this.socket = socket;
        }

        private void readLoop() {
            StringBuilder pending = new StringBuilder();
            int depth = 0;
            boolean inString = false;
            boolean escaped = false;
            byte[] buffer = new byte[8192];
            try {
                InputStream in = socket.getInputStream();
                int count;
                while ((count = in.read(buffer)) > 0) {
                    String chunk = new String(buffer, 0, count, StandardCharsets.UTF_8);
                    for (int i = 0; i < chunk.length(); i++) {
                        char c = chunk.charAt(i);
                        if (depth == 0 && c != '{') {
                            continue;
                        }
                        pending.append(c);
                        if (inString) {
                            if (escaped) {
                                escaped = false;
                            } else if (c == '\\') {
                                escaped = true;
                            } else if (c == '"') {
                                inString = false;
                            }
                        } else if (c == '"') {
                            inString = true;
                        } else if (c == '{') {
                            depth++;
                        } else if (c == '}' && --depth == 0) {
                            handleMessage(this, pending.toString());
                            pending.setLength(0);
                        }
                    }
                }
            } catch (IOException e) {
                Log.i(TAG, "connection read ends: " + e);
            }
            close();
        }

        /**
         * Writes one message in the framing the app's MessageParser reads.
         */
        synchronized void send(JSONObject root) {
            try {
                String text = root.toString(3);
                StringBuilder ascii = new StringBuilder(text.length());
                for (char c : text.toCharArray()) {
                    if (c < 0x80) {
                        ascii.append(c);
                    } else {
                        ascii.append(String.format("\\u%04x", (int) c));
                    }
                }
                OutputStream out = socket.getOutputStream();
                out.write(ascii.toString().getBytes(StandardCharsets.US_ASCII));
                out.flush();
                Log.i(TAG, "sent " + ascii);
            } catch (JSONException | IOException e) {
                Log.e(TAG, "send failed: " + e);
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException e) {
                Log.e(TAG, "connection close: " + e);
            }
            synchronized (MsiServer.this) {
                connections.remove(this);
            }
        }
    }
}
