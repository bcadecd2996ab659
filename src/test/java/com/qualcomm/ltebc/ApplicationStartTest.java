/*
 * Checks the state right after Robolectric creates the application from the manifest: the
 * application class is LTEQTIApplication, the MSP library reports as loaded, the helper has a
 * connection manager, and init has not begun.
 */
package com.qualcomm.ltebc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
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
        // Nothing has started the MSP yet, so init is still in its first state.
        assertEquals(LTEBCInitInterface.LTEBC_STATE_ENUM.LTEBC_MSP_NOT_INITIALIZED,
                LTEBCInitManager.getLTEBCInitInterface().getState());
    }
}
