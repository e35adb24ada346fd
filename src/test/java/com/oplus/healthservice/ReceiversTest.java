/*
 * Boots the app, then sends system broadcasts and checks their effect after settling. Screen off
 * and screen on are checked by counting listeners on the extended step counter. Boot completed is
 * checked through the log line the receiver writes.
 */
package com.oplus.healthservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
    @Test
    public void screenOffUnregistersTheScreenListenerAndScreenOnRegistersItAgain() throws Exception {
        Application app = Device.boot();
        // StepMonitor's dispatching listener and the screen receiver's listener.
        assertEquals(2, Device.extListeners(app));

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Device.settle();
        // Only the screen receiver's listener goes away; StepMonitor's dispatching listener stays
        // registered.
        assertEquals(1, Device.extListeners(app));

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        Device.settle();
        // Screen on registers the listener again, and only once: the count returns to 2, not 3.
        assertEquals(2, Device.extListeners(app));
    }

    @Test
    public void bootCompletedReachesTheManifestReceiver() throws Exception {
        Application app = Device.boot();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Device.settle();
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("StepApp_BootCompleteReceiver")) {
            // The test matches the end of the message so that any prefix the logger adds does not
            // matter. Debug logging is turned on by Device.boot.
            logged |= item.msg.endsWith("onReceive action:android.intent.action.BOOT_COMPLETED");
        }
        assertTrue(logged);
    }
}
