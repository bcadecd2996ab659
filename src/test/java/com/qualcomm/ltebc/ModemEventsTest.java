/*
 * Drives a running middleware through radio and E911 changes from the modem and checks how the app
 * reacts to each. A download client is bound and initialised first, so the E911 error has a
 * receiver. Once the MSP reports LTEBC_MSP_INIT_DONE, ModemStandIn's state is flipped in a fixed
 * order. Each step waits on a recorded broadcast, on the helper's private roaming timer, or on the
 * init state, because the app reacts on other threads. E911 out has to come last: it ends with the
 * app shutting down and a restart alarm being set.
 */
package com.qualcomm.ltebc;

import static com.qualcomm.ltebc.LTEBCInitInterface.LTEBC_STATE_ENUM.LTEBC_INIT_EMBMS_SERVICE_E911_IN_ERROR;
import static com.qualcomm.ltebc.LTEBCInitInterface.LTEBC_STATE_ENUM.LTEBC_MSP_INIT_DONE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.telephony.mbms.MbmsDownloadSessionCallback;
import android.telephony.mbms.vendor.MbmsDownloadServiceBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.ModemStandIn;
import standin.MspStandIn;

/**
 * Job 6: the modem reports radio unavailable and available again (roaming monitoring stops and
 * starts, the state is broadcast), then E911 in (the MSP is shut down, the bound client gets
 * 65003, the state is broadcast) and out again (the restart alarm is set and the app exits).
 */
@RunWith(RobolectricTestRunner.class)
public class ModemEventsTest {

    private StartHarness host;

    @Test
    public void radioAndE911ChangesAtRunTime() throws Exception {
        host = new StartHarness();
        // A stored valid result lets initialisation pass the licence step. LicenseTest shows that
        // with none stored, the server is asked and refuses.
        host.storeLicenseValidity(true);
        Intent bind = new Intent("android.telephony.action.EmbmsDownload");
        // The binder returned by onBind is cast to MbmsDownloadServiceBase, so initialize is
        // called in-process with no AIDL proxy.
        MbmsDownloadServiceBase download = (MbmsDownloadServiceBase) Robolectric
                .buildService(LTEFileDeliveryServiceSystem.class, bind).create().get().onBind(bind);
        host.waitForState(LTEBC_MSP_INIT_DONE);
        // The callback runs on the app's threads while the test polls this list, so it must be
        // safe for concurrent use.
        List<Integer> errors = new CopyOnWriteArrayList<>();
        assertEquals(0, download.initialize(1, new MbmsDownloadSessionCallback() {
            @Override
            public void onError(int errorCode, String message) {
                errors.add(errorCode);
            }
        }));

        ModemStandIn.getInstance().setRadioState(1);
        assertEquals(1, broadcast(IntentSender.ACTION_RADIO_STATE_CHANGED).getIntExtra(IntentSender.EXTRA_RADIO_STATE, -1));
        // While monitoring runs, mRoamingTimer is non-null, so null here means the
        // radio-unavailable report stopped it.
        StartHarness.waitFor(() -> roamingTimer() == null, "roaming monitoring stopped");
        ModemStandIn.getInstance().setRadioState(0);
        assertEquals(0, broadcast(IntentSender.ACTION_RADIO_STATE_CHANGED).getIntExtra(IntentSender.EXTRA_RADIO_STATE, -1));
        StartHarness.waitFor(() -> roamingTimer() != null, "roaming monitoring started");

        ModemStandIn.getInstance().setE911State(1);
        // The E911 broadcast carries the state's enum name as a string, unlike the radio
        // broadcast's int.
        assertEquals("E911_STATE_IN", broadcast(IntentSender.ACTION_E911_STATE_CHANGED).getStringExtra(IntentSender.EXTRA_E911_STATE));
        host.waitForState(LTEBC_INIT_EMBMS_SERVICE_E911_IN_ERROR);
        assertNull(MspStandIn.getMsiServer());
        assertEquals(LTEAppHelper.MSPState.MSP_STATE_SHUTDOWN, LTEAppHelper.getInstance().mspState);
        assertNull(roamingTimer());
        // The client sees 204, not the MSP's 65003.
        StartHarness.waitFor(() -> errors.contains(204), "E911 error (65003) to the client, got " + errors);

        // Taken before E911 out, so a trigger time of at least before + 2000 proves the restart
        // alarm is set 2 s or more ahead.
        long before = System.currentTimeMillis();
        ModemStandIn.getInstance().setE911State(0);
        String exit = StartHarness.waitForExit();
        assertTrue(exit, exit.contains("LTEAppHelper.shutdownApp"));
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf(host.app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
        assertNotNull(alarm);
        assertTrue(alarm.triggerAtTime >= before + 2000);
        // The alarm's PendingIntent keeps the intent it will send, which names the receiver and
        // the restart action.
        Intent restart = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("Alarm To Ensure Restart", restart.getAction());
        assertEquals(LTEBroadcastReceiver.class.getName(), restart.getComponent().getClassName());
    }

    /** Waits for a broadcast with this action, returns it and clears the recorded broadcasts. */
    private Intent broadcast(String action) {
        // find is run again after the wait because the lambda's result is not kept.
        StartHarness.waitFor(() -> find(action) != null, action);
        Intent sent = find(action);
        // Without clearing, the second radio broadcast would not be found: find would return the
        // earlier one (value 1) again instead of the new one (value 0).
        shadowOf(host.app).clearBroadcastIntents();
        return sent;
    }

    private Intent find(String action) {
        // Returns the first recorded broadcast with a matching action, or null if none.
        for (Intent sent : shadowOf(host.app).getBroadcastIntents()) {
            if (action.equals(sent.getAction())) {
                return sent;
            }
        }
        return null;
    }

    private Object roamingTimer() {
        // The field is private, so it is read by reflection. Its null or non-null state is the
        // only sign of roaming monitoring that the test checks.
        return ReflectionHelpers.getField(LTEAppHelper.getInstance(), "mRoamingTimer");
    }
}
