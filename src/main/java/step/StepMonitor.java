/*
 * Starts step monitoring once per process through a lazily created singleton. startMonitor runs
 * startMonitorInner on the monitor's own HandlerThread when its Looper was obtained, and on the
 * calling thread otherwise. The static started flag turns later calls into no-ops. Readings from
 * the extended step sensor go to a StepDispatcher, while the standard step counter is registered
 * with the field listener, whose callbacks do nothing.
 */
package step;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import app.screen.ScreenOnOffReceiver;
import app.log.LogUtil;
import app.log.StepUtils;

public class StepMonitor {
    /**
     * Volatile so that the double-checked lock in getInstance publishes a fully built monitor.
     */
    private static volatile StepMonitor instance;
    private static volatile boolean started;
    private Handler handler;
    final android.hardware.SensorEventListener listener;

    public StepMonitor() {
        this.listener = new android.hardware.SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        };
        started = false;
        HandlerThread stepThread = new HandlerThread("step_monitor_thread");
        stepThread.start();
        Looper looper = stepThread.getLooper();
        if (looper != null) {
            this.handler = new Handler(looper);
        }
    }

    public static StepMonitor getInstance() {
        // The unlocked check avoids taking the lock once the instance exists; the second check
        // inside the lock stops two racing threads from each building one.
        if (instance == null) {
            synchronized (StepMonitor.class) {
                if (instance == null) {
                    instance = new StepMonitor();
                }
            }
        }
        return instance;
    }

    private void registerStepCounter(Context context) {
        if (context == null) {
            LogUtil.warn("StepDataMonitor", "registerStepCounter return, context is null!");
            return;
        }
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager == null) {
            LogUtil.warn("StepDataMonitor", "registerStepCounter return, sensorManager is null!");
            return;
        }
        Sensor stepCounterSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        if (stepCounterSensor == null) {
            LogUtil.warn("StepDataMonitor", "registerStepCounter return, default sensor is null!");
        } else {
            LogUtil.debug("StepDataMonitor", "registerStepCounter ");
            sensorManager.registerListener(this.listener, stepCounterSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    private void startMonitorInner(final Context context) {
        LogUtil.info("StepDataMonitor", "startMonitorInner");
        // The flag is read and set without a lock, so calls are serialized only when they all pass
        // through the handler thread.
        if (started) {
            LogUtil.info("StepDataMonitor", "startMonitor already start,return");
            return;
        }
        started = true;
        // Each start creates one dispatcher with its own thread and StepDao, and only events from
        // the extended sensor reach it.
        final StepDispatcher dispatcher = new StepDispatcher(context);
        android.hardware.SensorEventListener eventListener = new android.hardware.SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                dispatcher.dispatch(event);
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        };
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // extended step counter sensor
        Sensor extStepCounterSensor = sensorManager.getDefaultSensor(33171034);
        // When the extended sensor is missing, nothing is registered for the dispatcher, and only
        // the standard counter with its empty listener is set up.
        if (extStepCounterSensor != null) {
            LogUtil.debug("StepDataMonitor", "registerExtStepCounterSensor ");
            sensorManager.registerListener(eventListener, extStepCounterSensor, SensorManager.SENSOR_DELAY_NORMAL);
            ScreenOnOffReceiver receiver = new ScreenOnOffReceiver(sensorManager, extStepCounterSensor);
            // The receiver's registerSensor is called at start only if the screen is already on;
            // registerScreenReceiver then connects the receiver to the context.
            if (StepUtils.isScreenOn(context)) {
                LogUtil.debug("StepDataMonitor", "screen is on, notify bsp");
                receiver.registerSensor();
            }
            receiver.registerScreenReceiver(context);
        } else {
            LogUtil.debug("StepDataMonitor", "extStepCounterSensor is null");
        }
        registerStepCounter(context);
    }

    public void startMonitor(final Context context) {
        LogUtil.info("StepDataMonitor", "startMonitor hanlder:" + this.handler);
        if (this.handler != null) {
            // Posting keeps sensor registration and the started check on the single monitor thread
            // instead of the caller's thread.
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    LogUtil.info("StepDataMonitor", "startMonitor use thread" + StepMonitor.this.handler);
                    StepMonitor.this.startMonitorInner(context);
                }
            });
        } else {
            startMonitorInner(context);
        }
    }
}
