package com.qualcomm.ltebc;

import static android.net.NetworkCapabilities.NET_CAPABILITY_IMS;
import static android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET;
import static android.net.NetworkCapabilities.TRANSPORT_CELLULAR;
import static android.net.NetworkCapabilities.TRANSPORT_WIFI;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Looper;

import com.qualcomm.ltebc.apn.APNConnectionManager;
import com.qualcomm.ltebc.apn.APNFeatureHelper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import standin.MspStandIn;

/**
 * Job 12: the MSP's HTTP requests (the test plays the native MSP, calling LTEHTTPClientService as
 * it does) over the APN package, against a server on 127.0.0.1; answers reach the MSP stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HttpClientTest.ShadowResolvingNetwork.class)
public class HttpClientTest {

    /** The host's part: on a device a Network resolves names through netd; here the JVM does. */
    @Implements(Network.class)
    public static class ShadowResolvingNetwork extends ShadowNetwork {
        @Implementation
        protected InetAddress getByName(String host) throws UnknownHostException {
            // Uses the JVM resolver, so a host lookup bound to a Network works in the test JVM.
            return InetAddress.getByName(host);
        }

        @Implementation
        protected InetAddress[] getAllByName(String host) throws UnknownHostException {
            return InetAddress.getAllByName(host);
        }
    }

    /**
     * The msc folder under it holds the files downloaded for the MSP and the files it posts.
     */
    private final File filesDir = RuntimeEnvironment.getApplication().getFilesDir();
    private final ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager)
            RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE));
    /**
     * The client under test, taken from LTEBCFactory's singleton.
     */
    private final LTEHTTPClientService http = LTEBCFactory.getInstance().getHttpClientHelper();
    /**
     * /second counts it down and /first waits on it, so both requests are open at the same time.
     */
    private final CountDownLatch secondArrived = new CountDownLatch(1);
    /**
     * Only the test counts this down, which lets /second answer.
     */
    private final CountDownLatch releaseSecond = new CountDownLatch(1);
    /**
     * The test releases it after the client has given up on /stalls, so the handler thread ends.
     */
    private final CountDownLatch releaseStalled = new CountDownLatch(1);
    /**
     * Written by a server thread and read by the test thread, hence volatile.
     */
    private volatile byte[] posted;
    private HttpServer server;

    @Before
    public void startServer() throws IOException {
        // Created first, so saved files and files to post have their folder.
        new File(filesDir, "msc").mkdirs();
        // Port 0 lets the system choose a free port; url() reads it back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool lets /first and /second run at the same time while one of them blocks.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::serve);
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * Answers from the request: the query as body and the Msp header back as Echo; /files/NAME as
     * an attachment NAME; /status/N with status N; a POST's body is kept and answered 202.
     * /first waits until /second has arrived, /second until the test releases it. /stalls sends
     * part of a body, then nothing until the test releases it.
     */
    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        // With get()'s parameters the query, and so the default body, is a=1&b=2.
        byte[] body = String.valueOf(exchange.getRequestURI().getQuery()).getBytes();
        int status = 200;
        try {
            if (path.startsWith("/files/")) {
                exchange.getResponseHeaders().add("Content-Disposition",
                        "attachment; filename=\"" + path.substring(7) + "\"");
                body = ("bytes of " + path).getBytes();
            } else if (path.startsWith("/status/")) {
                // For example, /status/404 answers 404, and the body is still the query.
                status = Integer.parseInt(path.substring(8));
            } else if (path.equals("/first")) {
                // Each wait is capped at 30 seconds, so a latch that is never released delays the
                // answer instead of blocking the handler for good.
                secondArrived.await(30, TimeUnit.SECONDS);
            } else if (path.equals("/second")) {
                secondArrived.countDown();
                releaseSecond.await(30, TimeUnit.SECONDS);
            } else if (path.equals("/stalls")) {
                // A length of 0 means a chunked body: the client gets the headers and four bytes,
                // then nothing until the latch is released.
                exchange.sendResponseHeaders(200, 0);
                exchange.getResponseBody().write("part".getBytes());
                exchange.getResponseBody().flush();
                releaseStalled.await(30, TimeUnit.SECONDS);
                exchange.close();
                return;
            }
        } catch (InterruptedException e) {
            // An interrupted wait is rethrown as an IOException, the only checked exception
            // HttpHandler.handle may throw.
            throw new IOException(e);
        }
        // A POST replaces whatever status the path chose with 202.
        if ("POST".equals(exchange.getRequestMethod())) {
            posted = exchange.getRequestBody().readAllBytes();
            status = 202;
        }
        // Sending the Msp header back as Echo lets the tests check that the header reached the
        // server.
        exchange.getResponseHeaders().add("Echo", exchange.getRequestHeaders().getFirst("Msp"));
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** jhttpGet as the native MSP calls it, with header Msp and parameters a=1, b=2. */
    private void get(int msgId, String url, boolean isAFile, int[] caps, String networkType) {
        // Header and parameter names and values go as parallel arrays. The first timeout is 30000
        // ms, and so is the second, which is the read timeout that
        // aBodyCutOffByAReadTimeoutIsAnError lowers to 1000; caps and networkType decide which
        // network is used.
        http.jhttpGet(url, new String[]{"Msp"}, new String[]{"msg" + msgId}, new String[]{"a", "b"},
                new String[]{"1", "2"}, isAFile, msgId, 30000, 30000, caps, "", networkType);
    }

    private static MspStandIn.HttpResponse response(int msgId) {
        StartHarness.waitFor(() -> MspStandIn.httpResponses.containsKey(msgId), "response " + msgId);
        return MspStandIn.httpResponses.get(msgId);
    }

    private static String header(MspStandIn.HttpResponse response, String name) {
        // Header names and values are parallel arrays; a missing name gives null.
        int i = Arrays.asList(response.headerNames).indexOf(name);
        return i < 0 ? null : (String) response.headerValues[i];
    }

    @Test
    public void theMspGetsBodiesAndFilesAndPostsFiles() throws IOException {
        get(1, url("/data"), false, new int[0], "");
        MspStandIn.HttpResponse response = response(1);
        assertEquals(200, response.status);
        assertEquals("a=1&b=2", new String(response.body));
        // text is the body length as a string: a=1&b=2 is 7 bytes, hence "7".
        assertEquals("7", response.text);
        assertEquals("msg1", header(response, "Echo"));

        get(2, url("/files/seg.bin"), true, new int[0], "");
        response = response(2);
        // With isAFile set, the body is saved under msc/http_files with the attachment's file
        // name; text holds that file's absolute path and the body is empty.
        File saved = new File(filesDir, "msc/http_files/seg.bin");
        assertEquals(200, response.status);
        assertEquals(saved.getAbsolutePath(), response.text);
        assertEquals(0, response.body.length);
        assertEquals("bytes of /files/seg.bin", new String(Files.readAllBytes(saved.toPath())));
        assertEquals("msg2", header(response, "Echo"));

        Files.write(new File(filesDir, "msc/report.xml").toPath(), "<report/>".getBytes());
        // The file to post is named relative to msc, and the answer's text is that same name.
        http.jhttpPost(url("/upload"), new String[]{"Msp"}, new String[]{"msg3"}, new String[0],
                new String[0], true, "report.xml", 3, 30000, 30000, new int[0], "", "");
        response = response(3);
        assertEquals(202, response.status);
        assertEquals("report.xml", response.text);
        assertEquals("msg3", header(response, "Echo"));
        assertEquals("<report/>", new String(posted));
    }

    @Test
    public void aPostWithoutAFileSendsItsEntitiesAndIsAnswered() {
        http.jhttpPost(url("/form"), new String[]{"Msp"}, new String[]{"msg4"}, new String[]{"a", "b"},
                new String[]{"1", "2"}, false, null, 4, 30000, 30000, new int[0], "", "");
        MspStandIn.HttpResponse response = response(4);
        assertEquals(202, response.status);
        assertEquals("msg4", header(response, "Echo"));
        // Without a file, the parameters become the posted body.
        assertEquals("a=1&b=2", new String(posted));
    }

    /** Offers the device a network with a routable address, as a network agent would. */
    private Network offer(int netId, int transport, int... caps) {
        Network network = ShadowNetwork.newInstance(netId);
        LinkProperties link = new LinkProperties();
        link.addLinkAddress(new LinkAddress(InetAddress.getLoopbackAddress(), 8));
        connectivity.setLinkProperties(network, link);
        NetworkCapabilities.Builder capabilities = new NetworkCapabilities.Builder().addTransportType(transport);
        for (int cap : caps) {
            capabilities.addCapability(cap);
        }
        connectivity.setNetworkCapabilities(network, capabilities.build());
        return network;
    }

    @Test
    public void lteAsksForACellularNetworkWithTheCapabilitiesAndReleasesItAfterItsLastUser() {
        int[] caps = {NET_CAPABILITY_INTERNET, NET_CAPABILITY_IMS};
        get(20, url("/first"), false, caps, "LTE");
        get(21, url("/second"), false, caps, "LTE");
        StartHarness.waitFor(() -> !connectivity.getNetworkCallbacks().isEmpty(), "a network request");
        offer(101, TRANSPORT_WIFI, caps);
        offer(102, TRANSPORT_CELLULAR, NET_CAPABILITY_INTERNET);
        shadowOf(Looper.getMainLooper()).idle();
        // Neither offer fits: the Wi-Fi one has both capabilities but the wrong transport, and the
        // cellular one lacks IMS. After the main looper runs the callbacks, no network is mapped.
        assertTrue(APNConnectionManager.networkObjectMap.isEmpty());

        // The only matching offer; both waiting requests bind to it, as the socket count of 2
        // below confirms.
        ShadowNetwork cellular = Shadow.extract(offer(103, TRANSPORT_CELLULAR, caps));
        assertEquals(200, response(20).status);
        // The first user's stop leaves the network to the second, who still holds it.
        StartHarness.waitFor(() -> LTEHTTPClientService._httpConnThreadsMap.values().stream()
                .filter(Thread::isAlive).count() == 1, "the first user's stop");
        long firstStopped = System.currentTimeMillis();
        StartHarness.waitFor(() -> System.currentTimeMillis() - firstStopped > 6000, "a deferred stop's time");
        // More than 6 seconds after the first user stopped, one network callback is still
        // registered, because the second user holds the network.
        assertEquals(1, connectivity.getNetworkCallbacks().size());

        // Only now may /second answer, so the second user holds the network until this point.
        releaseSecond.countDown();
        MspStandIn.HttpResponse second = response(21);
        long secondDone = System.currentTimeMillis();
        assertEquals(200, second.status);
        assertEquals("a=1&b=2", new String(second.body));
        // One socket bound per request made over the network.
        assertEquals(2, cellular.boundSocketCount());
        StartHarness.waitFor(() -> connectivity.getNetworkCallbacks().isEmpty(), "the network's release");
        // The release comes some time after the last user ends, not at once: more than 3 seconds
        // pass between the second answer and the callback going.
        assertTrue(System.currentTimeMillis() - secondDone > 3000);
        assertTrue(APNConnectionManager.networkObjectMap.isEmpty());
    }

    @Test
    public void aRequestedNetworkThatIsNotUsableIsWithdrawn() throws UnknownHostException {
        int[] caps = {NET_CAPABILITY_INTERNET, NET_CAPABILITY_IMS};
        get(22, url("/data"), false, caps, "LTE");
        StartHarness.waitFor(() -> !connectivity.getNetworkCallbacks().isEmpty(), "a network request");
        // A cellular network with only an IPv6 address cannot route to the IPv4 server.
        Network network = offer(104, TRANSPORT_CELLULAR, caps);
        LinkProperties link = new LinkProperties();
        link.addLinkAddress(new LinkAddress(InetAddress.getByName("2001:db8::1"), 64));
        // The offer's link properties are replaced with an IPv6-only address, after which the
        // request is answered 503 and its network request is withdrawn.
        connectivity.setLinkProperties(network, link);
        assertEquals(503, response(22).status);
        assertTrue(connectivity.getNetworkCallbacks().isEmpty());
    }

    @Test
    public void anotherFeaturesLostNetworkDoesNotDecideAWaitingRequest() throws InterruptedException {
        get(23, url("/data"), false, new int[]{NET_CAPABILITY_IMS}, "LTE");
        StartHarness.waitFor(() -> !connectivity.getNetworkCallbacks().isEmpty(), "a network request");
        Network ims = offer(105, TRANSPORT_CELLULAR, NET_CAPABILITY_IMS);
        // The IMS-only request is served over this network.
        assertEquals(200, response(23).status);
        StartHarness.waitFor(() -> LTEHTTPClientService._httpConnThreadsMap.values().stream()
                .noneMatch(Thread::isAlive), "the first request's end");

        // The IMS network's callback is kept until its deferred release; meanwhile it is lost
        // while a request for another feature waits for its own network.
        int[] caps = {NET_CAPABILITY_INTERNET, NET_CAPABILITY_IMS};
        get(24, url("/data"), false, caps, "LTE");
        // The IMS callback, still kept until its deferred release, plus the new request for both
        // capabilities make two.
        StartHarness.waitFor(() -> connectivity.getNetworkCallbacks().size() == 2, "a second network request");
        Thread.sleep(500);
        // Removing IMS from the network's capabilities makes the IMS feature lose it while request
        // 24 waits; request 24 must still be served once its own network is offered.
        connectivity.setNetworkCapabilities(ims, new NetworkCapabilities.Builder()
                .addTransportType(TRANSPORT_CELLULAR).build());
        shadowOf(Looper.getMainLooper()).idle();
        offer(106, TRANSPORT_CELLULAR, caps);
        assertEquals(200, response(24).status);
        StartHarness.waitFor(() -> connectivity.getNetworkCallbacks().isEmpty(), "the networks' release");
    }

    @Test
    public void anyGoesByTheDefaultRouteWhileWifiIsConnected() {
        // Marks Wi-Fi as connected in the shadow's network info.
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED));
        get(30, url("/data"), false, new int[]{NET_CAPABILITY_INTERNET}, "ANY");
        assertEquals(200, response(30).status);
        // With ANY and Wi-Fi connected, the request goes by the default route and registers no
        // network callback.
        assertTrue(connectivity.getNetworkCallbacks().isEmpty());
    }

    @Test
    public void failuresReachTheMspAsStatusCodes() throws IOException {
        int closedPort;
        // Binding and then closing the socket leaves a port with no listener, so the client's
        // connection is refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        get(40, "http://127.0.0.1:" + closedPort + "/data", false, new int[0], "");
        // A network type the APN package cannot set up.
        get(41, url("/data"), false, new int[]{NET_CAPABILITY_INTERNET}, "3G");
        get(42, url("/status/404"), false, new int[0], "");
        get(43, url("/status/206"), false, new int[0], "");
        // The refused connection is reported as 408, and the network type the APN package cannot
        // set up as 503.
        assertEquals(408, response(40).status);
        assertEquals(503, response(41).status);
        MspStandIn.HttpResponse notFound = response(42);
        assertEquals(404, notFound.status);
        // A 404 reaches the MSP with an empty body, while a 206 keeps its body, the query.
        assertEquals(0, notFound.body.length);
        assertArrayEquals("a=1&b=2".getBytes(), response(43).body);
    }

    @Test
    public void aBodyCutOffByAReadTimeoutIsAnError() {
        // A read timeout of 1000 ms is far shorter than the handler's 30-second stall; the four
        // bytes already read are dropped from the answer.
        http.jhttpGet(url("/stalls"), new String[0], new String[0], new String[0], new String[0], false,
                44, 30000, 1000, new int[0], "", "");
        MspStandIn.HttpResponse response = response(44);
        // Released only after the answer, so the client gave up by itself.
        releaseStalled.countDown();
        assertEquals(408, response.status);
        assertEquals(0, response.body.length);
    }

    @Test
    public void shutdownHttpConnectionEndsTheRunningRequests() {
        get(50, url("/data"), false, new int[]{NET_CAPABILITY_INTERNET}, "LTE");
        StartHarness.waitFor(() -> !connectivity.getNetworkCallbacks().isEmpty(), "a network request");
        long asked = System.currentTimeMillis();
        // Called while the request still waits for its network.
        LTEAppHelper.getInstance().shutDownHttpService();
        assertEquals(503, response(50).status);
        // The waiting request is answered 503 in less than
        // APNFeatureHelper.networkCallbackSleepTime after the shutdown call.
        assertTrue(System.currentTimeMillis() - asked < APNFeatureHelper.networkCallbackSleepTime);
    }
}
