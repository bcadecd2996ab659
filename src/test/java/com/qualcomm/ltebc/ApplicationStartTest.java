package com.qualcomm.ltebc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApplicationStartTest {

    @Test
    public void applicationStartsFromTheManifest() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof LTEQTIApplication);
        assertTrue(LTEApplication.getInstance().isMSPLibLoaded());
        assertNotNull(LTEAppHelper.getInstance().getConnectionMgr());
        assertEquals(LTEBCInitInterface.LTEBC_STATE_ENUM.LTEBC_MSP_NOT_INITIALIZED,
                LTEBCInitManager.getLTEBCInitInterface().getState());

        // IntentSender was initialised: its broadcasts go out.
        IntentSender.getInstance().processRadioStateNotification(1);
        Intent sent = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(IntentSender.ACTION_RADIO_STATE_CHANGED, sent.getAction());

        // The root service's foreground notification takes its icon from notify_icon.
        Intent start = new Intent(app, LTERootService.class).setAction("wake_up_in_fg")
                .putExtra("SRV_FG_START_MODE", LTEAppHelper.SRV_FG_START_MODE_FD_FR);
        LTERootService service = Robolectric.buildService(LTERootService.class, start)
                .create().startCommand(0, 1).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        int icon = app.getResources().getIdentifier("notify_icon", "drawable", app.getPackageName());
        assertTrue(icon != 0);
        assertEquals(icon, notification.getSmallIcon().getResId());
        assertEquals("Download in progress...", notification.extras.getString(Notification.EXTRA_TITLE));
    }
}
