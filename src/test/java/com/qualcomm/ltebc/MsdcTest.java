/*
 * Checks the MSDC AIDL service end to end. Registration depends on the app's group-call client.
 * Added service announcements are written to disk and offered to streaming clients, while
 * malformed ones are refused through the callback. A registration from another uid is released
 * when its binder dies. Callback events are recorded as strings in a list that is safe for
 * concurrent use and then waited for, since responses arrive asynchronously. Order matters: the
 * group-call initialize supplies the first ready event, and the service is destroyed and rebuilt
 * before the other-uid part, so that part starts with no registrations.
 */
package com.qualcomm.ltebc;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Process;
import android.os.RemoteCallbackList;
import android.util.ArrayMap;
import android.telephony.mbms.vendor.IMbmsGroupCallService;
import android.telephony.mbms.vendor.IMbmsStreamingService;

import com.cysara.ltebc.ILTEMSDCService;
import com.cysara.ltebc.ILTEMSDCServiceCallback;
import com.cysara.ltebc.LTEMSDCService;
import com.cysara.ltebc.LTEMSDCServiceHelper;
import com.cysara.ltebc.LTEMSDCServiceImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBinder;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Job 10: an MSDC client beside its group-call client adds service announcements. */
@RunWith(RobolectricTestRunner.class)
public class MsdcTest {

    /**
     * Lines are key=value pairs. serviceClass matches the streaming request below, and serviceId
     * is the id that request must return.
     */
    static final String GOOD = "serviceId=urn:test:msdc-news\ntype=streaming\nserviceClass=urn:class:news\n"
            + "name=en:News\nmpdUri=http://127.0.0.1/news.mpd\n";

    @Test
    public void clientRegistersAndAddsServiceAnnouncements() throws Exception {
        StartHarness host = new StartHarness();
        GroupCallTest.Client gcClient = new GroupCallTest.Client();
        List<String> events = new CopyOnWriteArrayList<>();
        // The callbacks are Stub instances, so they are real binders that the service can hold in
        // its RemoteCallbackList. The event strings are what the assertions match; for example,
        // code 0 with an empty reason is recorded as "sa 0 ".
        ILTEMSDCServiceCallback cb = new ILTEMSDCServiceCallback.Stub() {
            public void onMiddlewareReady() { events.add("ready"); }
            public void onError(int code, String description) { events.add("error " + code + " " + description); }
            public void addSAResponse(int code, String reason) { events.add("sa " + code + " " + reason); }
        };
        ServiceController<LTEMSDCService> msdcService = Robolectric.buildService(LTEMSDCService.class).create();
        ILTEMSDCService msdc = ILTEMSDCService.Stub.asInterface(msdcService.get().onBind(null));
        IMbmsGroupCallService gc = GroupCallTest.bindGroupCall(host);

        // Before the app's group-call client registers: an error, and no announcement is sent.
        assertEquals(0, msdc.register(cb));
        assertEquals(Arrays.asList("error 1 Groupcall not registered."), events);
        // Before ready, addSA is refused with 1 and writes nothing, so the directory checked later
        // holds only the later announcement's files.
        assertEquals(1, msdc.addSA(GOOD));
        // The group-call client registering after it makes the MSDC client ready too.
        assertEquals(0, gc.initialize(gcClient.session, 0));
        gcClient.waitFor("ready");
        StartHarness.waitFor(() -> events.contains("ready"), "MSDC ready, got " + events);
        // Registering while the group-call client is registered: ready at once.
        assertEquals(0, msdc.deregister());
        assertEquals(0, msdc.register(cb));
        // Two ready events: one from the group-call client registering, and one from this
        // re-register, which got ready at once.
        assertEquals(2, events.stream().filter("ready"::equals).count());

        // Announcements are stored per caller, in a folder named after the calling uid.
        File dir = new File(host.app.getFilesDir(), "msc/mcdata/" + Binder.getCallingUid());
        assertEquals(0, msdc.addSA(GOOD));
        StartHarness.waitFor(() -> events.contains("sa 0 "), "good announcement's response, got " + events);
        File[] written = dir.listFiles();
        // One accepted announcement leaves two files, and each holds the text exactly as sent.
        assertEquals(2, written.length);
        for (File file : written) {
            assertEquals(GOOD, new String(Files.readAllBytes(file.toPath())));
        }
        // The added service is announced to streaming clients.
        StreamingClient streaming = new StreamingClient();
        Intent intent = new Intent("android.telephony.action.EmbmsStreaming");
        IMbmsStreamingService service = IMbmsStreamingService.Stub.asInterface(Robolectric.buildService(
                LTEBroadcastServiceSystem.class, intent).create().get().onBind(intent));
        assertEquals(0, service.initialize(streaming.session, StreamingClient.SUB));
        streaming.await("onMiddlewareReady");
        service.requestUpdateStreamingServices(StreamingClient.SUB, Arrays.asList("urn:class:news"));
        StartHarness.waitFor(() -> streaming.services != null, "streaming services");
        assertEquals("urn:test:msdc-news", streaming.services.get(0).getServiceId());

        assertEquals(0, msdc.addSA("serviceId=urn:test:bad\nno key here\n"));
        StartHarness.waitFor(() -> events.stream().anyMatch(e -> e.startsWith("sa 1 ")
                && e.endsWith(":2: not key=value")), "bad announcement's response, got " + events);
        assertEquals(0, msdc.deregister());

        // The service is made again after a destroy. Another app's client registers, its process
        // dies (the notice comes outside its calls), and it can then register anew.
        msdcService.destroy();
        msdc = ILTEMSDCService.Stub.asInterface(Robolectric.buildService(LTEMSDCService.class).create().get().onBind(null));
        List<String> other = new CopyOnWriteArrayList<>();
        ILTEMSDCServiceCallback otherCb = new ILTEMSDCServiceCallback.Stub() {
            public void onMiddlewareReady() { other.add("ready"); }
            public void onError(int code, String description) { other.add("error " + code); }
            public void addSAResponse(int code, String reason) { }
        };
        // Binder.getCallingUid now reports a uid that is not the test's own, so the registration
        // counts as another app's. The uid is restored before the reflection steps and set again
        // for the second register.
        ShadowBinder.setCallingUid(10123);
        assertEquals(0, msdc.register(otherCb));
        ShadowBinder.setCallingUid(Process.myUid());
        // RemoteCallbackList keeps its registrations in the private mCallbacks map. Each value
        // there is the death recipient linked to a callback's binder.
        Field listField = LTEMSDCServiceImpl.class.getDeclaredField("remoteCallbackList");
        listField.setAccessible(true);
        Field callbacks = RemoteCallbackList.class.getDeclaredField("mCallbacks");
        callbacks.setAccessible(true);
        ArrayMap<?, ?> registered = (ArrayMap<?, ?>) callbacks.get(
                listField.get(LTEMSDCServiceHelper.getInstance().getMSDCServiceImpl()));
        // Only the other app's callback is registered, since the rebuilt service started with
        // none.
        assertEquals(1, registered.size());
        ((IBinder.DeathRecipient) registered.valueAt(0)).binderDied();
        ShadowBinder.setCallingUid(10123);
        assertEquals(0, msdc.register(otherCb));
        // Each of the two registrations draws code 1 on the callback, the same code the first
        // client got before the group-call client registered.
        assertEquals(Arrays.asList("error 1", "error 1"), other);
    }
}
