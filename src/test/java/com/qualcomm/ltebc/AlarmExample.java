package com.qualcomm.ltebc;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.MspStandIn;

/**
 * The README's alarm example: the wake_up_in_bg alarm reaches LTEBroadcastAlarmReceiver, which
 * starts the app in the background; an alarm start runs no licence check.
 * Run: mvn -B -ntp test -Dtest=AlarmExample
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmExample {

    @Test
    public void alarmStart() {
        StartHarness host = new StartHarness();

        host.app.sendBroadcast(new Intent(host.app, LTEBroadcastAlarmReceiver.class)
                .setAction(LTEBroadcastAlarmReceiver.ACTION_ALARM_WAKEUP_BG));
        host.waitForState(LTEBCInitInterface.LTEBC_STATE_ENUM.LTEBC_MSP_INIT_DONE);

        System.out.println("start reason: " + LTEAppHelper.getInstance().getStartupReason());
        System.out.println("init states: " + host.states);
        System.out.println("MSP stand-in MSI port: " + MspStandIn.jgetMsiPort()
                + ", wakeup mode " + MspStandIn.wakeupMode);
    }
}
