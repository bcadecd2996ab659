/*
 * Plays a client app of the streaming middleware. Constructing it creates a StartHarness, which
 * installs the exit trap and the licence binder and records init states. Tests call announce
 * before start, and may announce again later to change the list. start binds and initialises, then
 * waits for onMiddlewareReady. Callbacks append strings to calls, which await matches exactly
 * while running the main looper, and onStreamingServicesUpdated stores the latest list in
 * services.
 */
package com.qualcomm.ltebc;

import android.content.Intent;
import android.telephony.mbms.IMbmsStreamingSessionCallback;
import android.telephony.mbms.IStreamingServiceCallback;
import android.telephony.mbms.StreamingServiceInfo;
import android.telephony.mbms.vendor.IMbmsStreamingService;

import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A client app of the streaming middleware, as the framework's client side talks to it: starts
 * the app behind the licence check, binds LTEBroadcastServiceSystem and calls its binder; the
 * callbacks record what they get. announce writes the MSP's announcement file.
 */
public class StreamingClient {

    /**
     * The subscription id passed to every middleware call.
     */
    public static final int SUB = 1;
    /**
     * StreamingNotificationsTest addresses its StreamingMsi notifications to this app id.
     */
    public static final String APP = LTEUtils.getAppId("Streaming-Client-");
    /**
     * Four services separated by blank lines. Trial has availability=2, which StreamingTest
     * expects to be hidden, and weather's class is never requested. Session times are in
     * milliseconds.
     */
    public static final String ANNOUNCEMENT = "serviceId=urn:news\ntype=streaming\nserviceClass=news\n"
            + "name=en:News\nname=fr:Infos\nlanguage=en\nsessionStart=1700000000000\n"
            + "sessionEnd=1700003600000\nmpdUri=http://127.0.0.1/news.mpd\n\n"
            + "serviceId=urn:sport\ntype=streaming\nserviceClass=sport\nname=en:Sport\nmpdUri=http://127.0.0.1/sport.mpd\n\n"
            + "serviceId=urn:trial\ntype=streaming\nserviceClass=news\navailability=2\nmpdUri=http://127.0.0.1/trial.mpd\n\n"
            + "serviceId=urn:weather\ntype=streaming\nserviceClass=weather\nmpdUri=http://127.0.0.1/weather.mpd\n";

    /**
     * Created as a field, so the harness is in place before start.
     */
    public final StartHarness host = new StartHarness();
    public final List<String> calls = new CopyOnWriteArrayList<>();
    /**
     * Volatile because a callback writes it while the test thread polls it; null until the first
     * update, and tests reset it to null to wait for the next one.
     */
    public volatile List<StreamingServiceInfo> services;
    public IMbmsStreamingService service;

    public final IMbmsStreamingSessionCallback session = new IMbmsStreamingSessionCallback.Stub() {
        public void onError(int code, String message) { calls.add("session onError " + code); }
        // Replaces the whole list rather than adding to it.
        public void onStreamingServicesUpdated(List<StreamingServiceInfo> list) { services = list; }
        public void onMiddlewareReady() { calls.add("onMiddlewareReady"); }
    };

    /** A stream callback that records its calls, tagged with the service id. */
    public IStreamingServiceCallback stream(String serviceId) {
        return new IStreamingServiceCallback.Stub() {
            public void onError(int code, String message) { calls.add(serviceId + " onError " + code); }
            // Yields strings such as "urn:news state 2 0", which tests match exactly.
            public void onStreamStateUpdated(int state, int reason) { calls.add(serviceId + " state " + state + " " + reason); }
            public void onMediaDescriptionUpdated() { calls.add(serviceId + " mpdUpdated"); }
            public void onBroadcastSignalStrengthUpdated(int level) { calls.add(serviceId + " signal " + level); }
            public void onStreamMethodUpdated(int method) { calls.add(serviceId + " method " + method); }
        };
    }

    /** Starts the middleware behind the licence check, binds it and initialises at once, as a client app does. */
    public StreamingClient start() throws Exception {
        host.storeLicenseValidity(true);
        Intent intent = new Intent("android.telephony.action.EmbmsStreaming");
        // onBind is called directly on the created service, and asInterface wraps the returned
        // binder for in-process calls.
        service = IMbmsStreamingService.Stub.asInterface(Robolectric.buildService(
                LTEBroadcastServiceSystem.class, intent).create().get().onBind(intent));
        // Any non-zero result is a refusal; StreamingTest expects 101 from a second initialize.
        if (service.initialize(session, SUB) != 0) {
            throw new AssertionError("initialize refused");
        }
        // initialize returns before the middleware is ready, so callers can rely on readiness only
        // after this wait.
        await("onMiddlewareReady");
        return this;
    }

    public StreamingClient announce(String text) throws Exception {
        // The files dir is the MSP's internal path, as StartTest asserts.
        File msc = new File(host.app.getFilesDir(), "msc");
        msc.mkdirs();
        // Always x.sa, so a later announce replaces the earlier text.
        Files.write(new File(msc, "x.sa").toPath(), text.getBytes("UTF-8"));
        return this;
    }

    public void await(String call) {
        // contains matches whole entries only; the failure message lists every call so far.
        StartHarness.waitFor(() -> calls.contains(call), call + ", got " + calls);
    }
}
