package com.oplus.healthservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
    private static int listenersOf(ShadowSensorManager sensors, Sensor sensor) {
        int count = 0;
        for (SensorEventListener listener : sensors.getListeners()) {
            count += sensors.hasListener(listener, sensor) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void screenOffUnregistersTheScreenListenerAndScreenOnRegistersItAgain() throws Exception {
        Application app = Device.boot();
        SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager sensors = shadowOf(sensorManager);
        Sensor ext = sensorManager.getDefaultSensor(Device.TYPE_EXT_STEP_COUNTER);
        // StepMonitor's dispatching listener and the screen receiver's listener.
        assertEquals(2, listenersOf(sensors, ext));

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Device.settle();
        assertEquals(1, listenersOf(sensors, ext));

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        Device.settle();
        assertEquals(2, listenersOf(sensors, ext));
    }

    @Test
    public void bootCompletedReachesTheManifestReceiver() throws Exception {
        Application app = Device.boot();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Device.settle();
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("StepApp_BootCompleteReceiver")) {
            logged |= item.msg.endsWith("onReceive action:android.intent.action.BOOT_COMPLETED");
        }
        assertTrue(logged);
    }
}
