package com.qualcomm.ltebc;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.telephony.mbms.IGroupCallCallback;
import android.telephony.mbms.IMbmsGroupCallSessionCallback;
import android.telephony.mbms.vendor.IMbmsGroupCallService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.GroupCallMsi;
import standin.MspStandIn;

/** Job 9: a group-call client starts, updates and stops a group call on a TMGI. */
@RunWith(RobolectricTestRunner.class)
public class GroupCallTest {

    static final long TMGI = 0x123456L;

    /** Records a client's callbacks as text. */
    static class Client {
        /**
         * Binder threads add events while the test thread polls, hence the copy-on-write list.
         */
        final List<String> events = new CopyOnWriteArrayList<>();

        final IMbmsGroupCallSessionCallback session = new IMbmsGroupCallSessionCallback.Stub() {
            public void onError(int code, String message) { events.add("error " + code + " " + message); }
            public void onAvailableSaisUpdated(List current, List available) { events.add("sais " + current + " " + available); }
            public void onServiceInterfaceAvailable(String name, int index) { events.add("interface " + name + " " + index); }
            public void onMiddlewareReady() { events.add("ready"); }
        };

        final IGroupCallCallback call = new IGroupCallCallback.Stub() {
            public void onError(int code, String message) { events.add("call error " + code); }
            public void onGroupCallStateChanged(int state, int reason) { events.add("state " + state + " " + reason); }
            // Signal strength is not recorded, so it never appears in events.
            public void onBroadcastSignalStrengthUpdated(int strength) { }
        };

        /**
         * Waits for the exact event text and, on timeout, reports every event received so far.
         */
        void waitFor(String event) {
            StartHarness.waitFor(() -> events.contains(event), event + ", got " + events);
        }
    }

    /** Creates the group-call service (which starts the MSP) and binds it as the system does. */
    static IMbmsGroupCallService bindGroupCall(StartHarness host) {
        // The licence validity is stored before the service is created and bound.
        host.storeLicenseValidity(true);
        ServiceController<LTEGroupCallServiceSystem> controller = Robolectric.buildService(
                LTEGroupCallServiceSystem.class, new Intent("android.telephony.action.EmbmsGroupCall")).create();
        // Wraps the binder the service returns for its own start intent in the AIDL proxy, so the
        // test's calls go through the interface as a client's would.
        return IMbmsGroupCallService.Stub.asInterface(controller.get().onBind(controller.getIntent()));
    }

    @Test
    public void clientStartsUpdatesAndStopsAGroupCall() throws Exception {
        IMbmsGroupCallService gc = bindGroupCall(new StartHarness());
        String app = LTEUtils.getAppId("GroupCall-Client-");
        Client client = new Client();

        // initialize on subscription 0 returns 0 at once, and readiness arrives later as a
        // callback.
        assertEquals(0, gc.initialize(client.session, 0));
        client.waitFor("ready");

        // Subscription 0, SAIs 101 and 102, frequency 5230; the call callback then reports state 2
        // with reason 0.
        assertEquals(0, gc.startGroupCall(0, TMGI, Arrays.asList(101, 102), Arrays.asList(5230), client.call));
        client.waitFor("state 2 0");
        // A second start of a running TMGI is refused.
        assertEquals(502, gc.startGroupCall(0, TMGI, Arrays.asList(101), Arrays.asList(5230), new Client().call));

        JSONObject iface = GroupCallMsi.interfaceIndication(app);
        client.waitFor("interface " + iface.getString("interfaceName") + " " + iface.getInt("interfaceIndex"));

        gc.updateGroupCall(0, TMGI, Arrays.asList(103, 104), Arrays.asList(5240));
        // Checks the MSP side directly: some call on the TMGI must now hold the new SAI and
        // frequency lists.
        StartHarness.waitFor(() -> GroupCallMsi.calls.values().stream().anyMatch(call -> call.tmgi == TMGI
                && call.saiList.equals(Arrays.asList(103, 104)) && call.freqList.equals(Arrays.asList(5240))),
                "the MSP's call updated");
        GroupCallMsi.saiListUpdate(app);
        // The pushed update appears as current list [103, 104] and available list [[103, 104]].
        client.waitFor("sais [103, 104] [[103, 104]]");

        gc.stopGroupCall(0, TMGI);
        client.waitFor("state 1 0");
        assertEquals(0, GroupCallMsi.calls.size());

        gc.dispose(0);
        // Deregistration and the closed connection happen asynchronously, so both are awaited
        // together.
        StartHarness.waitFor(() -> !GroupCallMsi.apps.contains(app)
                && MspStandIn.getMsiServer().find(app) == null, "deregistered, connection closed");
        // The refused second start used a separate Client, so its callbacks never enter this list.
        assertEquals("[ready, state 2 0, interface " + iface.getString("interfaceName") + " "
                + iface.getInt("interfaceIndex") + ", sais [103, 104] [[103, 104]], state 1 0]",
                client.events.toString());
    }
}
