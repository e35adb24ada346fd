/*
 * Shadows SensorManager so the step sensors exist under Robolectric, and gathers the helpers the
 * tests use to act as the device. boot resets StepMonitor's singleton, starts the provider, and
 * settles the loopers. step, flush, and settle feed sensor readings and clock time to the app and
 * then run everything it queued. extListeners counts the registrations on the extended counter.
 * asOtherApp installs a caller package and sets the binder calling identity, so provider calls
 * pass through its permission checks. Most helpers end with settle, so callers can assert straight
 * away.
 */
package com.oplus.healthservice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.IContentProvider;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.os.SystemProperties;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSystemClock;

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
        // The step counter is the marker. Both sensors are added together on the first lookup of
        // any type, and never again, so neither is registered twice.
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
        // StepMonitor keeps a static instance. Clearing it makes the provider's start-up create a
        // fresh monitor instead of reusing the one from an earlier test.
        Field instance = StepMonitor.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Application app = RuntimeEnvironment.getApplication();
        // Acquiring the client is enough to start the provider. It is closed at once because only
        // that start-up is wanted.
        app.getContentResolver().acquireContentProviderClient(AUTHORITY).close();
        settle();
        return app;
    }

    /**
     * The extended step counter delivers one reading, stamped with the elapsed-realtime clock:
     * values[0] the cumulative count, then state, minute shift, run and walk counts when given.
     */
    public static void step(Application app, float... values) {
        SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensorManager.getDefaultSensor(TYPE_EXT_STEP_COUNTER);
        ShadowSensorManager shadow = Shadow.extract(sensorManager);
        // The reading goes to every listener registered for the extended sensor, with values in
        // the order the method's comment gives. For example, step(app, 120) sends a cumulative
        // count of 120 and nothing else.
        shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
                .setValues(values).setTimestamp(SystemClock.elapsedRealtimeNanos()).build(), sensor);
        // Listeners may post work to other loopers, so settle runs it before the caller checks the
        // database.
        settle();
    }

    /** How many listeners the extended step counter has. */
    public static int extListeners(Application app) {
        SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager sensors = Shadow.extract(sensorManager);
        int count = 0;
        // A listener registered only for the plain step counter does not count here.
        for (SensorEventListener listener : sensors.getListeners()) {
            count += sensors.hasListener(listener, sensorManager.getDefaultSensor(TYPE_EXT_STEP_COUNTER)) ? 1 : 0;
        }
        return count;
    }

    /** One second passes, so the app's own delayed flush runs. */
    public static void flush() {
        // Advancing the clock makes delayed messages due; they run only when settle idles the
        // loopers.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        settle();
    }

    /**
     * Another app, installed with its package name and uid and granted the given permissions,
     * calls in from its own process: the binder side of the app's provider.
     */
    public static IContentProvider asOtherApp(Application app, String packageName, int uid, String... permissions) {
        ContentProvider provider;
        try (ContentProviderClient client = app.getContentResolver().acquireContentProviderClient(AUTHORITY)) {
            // The provider object is kept after the client closes, because only its binder
            // interface is needed afterwards.
            provider = client.getLocalContentProvider();
        }
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.uid = uid;
        info.requestedPermissions = permissions;
        info.requestedPermissionsFlags = new int[permissions.length];
        // Every requested permission is marked granted in the package record, matching the runtime
        // grant on the next line.
        Arrays.fill(info.requestedPermissionsFlags, PackageInfo.REQUESTED_PERMISSION_GRANTED);
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app).grantPermissions(uid, uid, permissions);
        // The pid is set to the uid because grantPermissions above was given the uid as the pid.
        // DeviceContext checks against that pair. The calling identity stays set for the rest of
        // the test.
        ShadowBinder.setCallingPid(uid);
        ShadowBinder.setCallingUid(uid);
        // The binder interface, unlike the local provider, runs the provider's caller checks
        // against the identity set above.
        return provider.getIContentProvider();
    }

    /**
     * Runs what every looper, the app's background threads included, has queued, until no new
     * looper appears.
     */
    public static void settle() {
        int count;
        do {
            // Idling can start new handler threads. If the number of loopers changed during a
            // pass, the loop goes round again so the new ones are run too. For example, 2 loopers
            // become 3 after a pass, so one more pass runs, and it ends when the count stays at 3.
            count = ShadowLooper.getAllLoopers().size();
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                shadowOf(looper).idle();
            }
        } while (count != ShadowLooper.getAllLoopers().size());
    }
}
