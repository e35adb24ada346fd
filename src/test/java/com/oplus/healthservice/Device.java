package com.oplus.healthservice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemProperties;

import java.lang.reflect.Field;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import step.StepMonitor;

/**
 * The device's part under Robolectric: its sensor manager presents the step counter and the
 * extended step counter from the start, before StepMonitor looks for them; the process starts the
 * app's provider as Android does.
 */
@Implements(SensorManager.class)
public class Device extends ShadowSensorManager {
    public static final int TYPE_EXT_STEP_COUNTER = 33171034;
    public static final String AUTHORITY = "com.oplus.healthservice.stepprovider";

    @Implementation
    @Override
    protected Sensor getDefaultSensor(int type) {
        if (super.getDefaultSensor(Sensor.TYPE_STEP_COUNTER) == null) {
            addSensor(ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER));
            addSensor(ShadowSensor.newInstance(TYPE_EXT_STEP_COUNTER));
        }
        return super.getDefaultSensor(type);
    }

    /**
     * Starts the app's process: the application and its provider, which starts StepMonitor, then
     * lets their start-up work finish. Each boot is a new process, so StepMonitor starts again, and
     * the device logs at debug level (persist.sys.assert.panic).
     */
    public static Application boot() throws ReflectiveOperationException {
        SystemProperties.set("persist.sys.assert.panic", "true");
        Field instance = StepMonitor.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Application app = RuntimeEnvironment.getApplication();
        app.getContentResolver().acquireContentProviderClient(AUTHORITY).close();
        settle();
        return app;
    }

    /**
     * Runs what every looper, the app's background threads included, has queued, until no new
     * looper appears.
     */
    public static void settle() {
        int count;
        do {
            count = ShadowLooper.getAllLoopers().size();
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                shadowOf(looper).idle();
            }
        } while (count != ShadowLooper.getAllLoopers().size());
    }
}
