/*
 * Keeps a sensor listener registered only while the screen is on. It listens for screen-on and
 * screen-off broadcasts and, in response, registers or unregisters its listener with the given
 * SensorManager. The constructor starts a background HandlerThread so that, once
 * registerScreenReceiver is called, broadcasts can be delivered on that thread instead of the main
 * one. The listener itself only logs readings and accuracy changes.
 */
package app.screen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import app.log.LogUtil;

public class ScreenOnOffReceiver extends BroadcastReceiver {
    private static final String TAG = "ScreenOnOffReceiver";
    private Handler handler;
    private Sensor sensor;
    private SensorManager sensorManager;
    /**
     * Only logs; no reading is stored, so no data reaches other code through this class.
     */
    private SensorEventListener sensorListener = new SensorEventListener() {
        public void onSensorChanged(SensorEvent event) {
            LogUtil.debug(ScreenOnOffReceiver.TAG, "onSensorChanged " + event);
        }

        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            LogUtil.debug(ScreenOnOffReceiver.TAG, "onAccuracyChanged " + accuracy + " " + sensor);
        }
    };

    public ScreenOnOffReceiver(SensorManager sensorManager, Sensor sensor) {
        this.sensor = sensor;
        this.sensorManager = sensorManager;
        // getLooper waits until the new thread has a looper and returns null if the thread is not
        // alive; in that case handler stays null and registerScreenReceiver falls back to the main
        // thread.
        HandlerThread handlerThread = new HandlerThread("screenreceiver_thread");
        handlerThread.start();
        Looper looper = handlerThread.getLooper();
        if (looper != null) {
            this.handler = new Handler(looper);
        }
    }

    /**
     * Any Throwable, such as a NullPointerException from a null manager, is logged and swallowed,
     * so a screen-off broadcast cannot crash the thread it runs on.
     */
    private void unregisterSensor() {
        LogUtil.debug(TAG, "onScreenOff ");
        try {
            this.sensorManager.unregisterListener(this.sensorListener, this.sensor);
        } catch (Throwable err) {
            LogUtil.errorWithThrowable(TAG, "onScreenOff unregisterListener error", err);
        }
    }

    /**
     * Being public, this can be called before any screen-on broadcast; otherwise the listener is
     * first registered when that broadcast arrives.
     */
    public void registerSensor() {
        LogUtil.debug(TAG, "onScreenOn ");
        try {
            this.sensorManager.registerListener(this.sensorListener, this.sensor, SensorManager.SENSOR_DELAY_GAME);
        } catch (Throwable err) {
            LogUtil.errorWithThrowable(TAG, "onScreenOn registerListener error", err);
        }
    }

    /**
     * Screen on and off broadcasts reach only receivers registered at run time like this. Passing
     * the handler makes onReceive run on the background thread, and the null permission means no
     * permission is required of the sender.
     */
    public void registerScreenReceiver(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        if (this.handler != null) {
            LogUtil.debug(TAG, "register receiver in thread");
            context.registerReceiver(this, filter, null, this.handler);
            return;
        }
        LogUtil.debug(TAG, "register receiver in main");
        context.registerReceiver(this, filter);
    }

    public void onReceive(Context context, Intent intent) {
        LogUtil.debug(TAG, "ScreenOnOffReceiver onReceive, " + intent + " thread: " + Thread.currentThread().getName());
        if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
            String action = intent.getAction();
            // An action matching neither case does nothing.
            switch (action) {
                case Intent.ACTION_SCREEN_OFF:
                    unregisterSensor();
                    break;
                case Intent.ACTION_SCREEN_ON:
                    registerSensor();
                    break;
            }
        }
    }
}
