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
import java.util.List;

/**
 * The MSP stand-in's MSI: a TCP server on 127.0.0.1 that the app's service helpers connect to,
 * one connection per app instance. The app writes compact JSON objects back to back with no
 * delimiter, so each connection splits its input with a brace- and string-aware scanner. Messages
 * to the app are written pretty-printed with a 3-space indent and "message" as the first key, the
 * framing the app's MessageParser splits on, with non-ASCII characters escaped.
 */
public class MsiServer {

    private static final String TAG = "MSP stand-in MSI";

    private final ServerSocket serverSocket;
    private final String internalPath;
    private final List<Connection> connections = new ArrayList<Connection>();

    public MsiServer(String internalPath) throws IOException {
        this.internalPath = internalPath;
        serverSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread acceptThread = new Thread(this::acceptLoop, "MSI accept");
        acceptThread.setDaemon(true);
        acceptThread.start();
        Log.i(TAG, "listening on port " + getPort());
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public synchronized int getConnectionCount() {
        return connections.size();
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
            Log.i(TAG, "request " + type + " from " + message.optString("appInstanceId"));
        } catch (JSONException e) {
            Log.e(TAG, "not an MSI message: " + text);
        }
    }

    /**
     * One app instance's connection.
     */
    class Connection {
        private final Socket socket;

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
