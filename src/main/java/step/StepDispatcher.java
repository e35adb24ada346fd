/*
 * Moves step processing onto its own HandlerThread. dispatch converts the sensor event on the
 * caller's thread and queues it, and StepHandler runs restore, save and trim on that thread, so
 * StepDataSaver is used only there.
 */
package step;

import android.content.Context;
import android.hardware.SensorEvent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.oplus.healthservice.data.RawStepData;
import com.oplus.healthservice.provider.StepDao;

class StepDispatcher {
    private StepHandler handler;

    private static class StepHandler extends Handler {
        private final StepDataSaver saver;

        StepHandler(Looper looper, StepDao dataProvider) {
            super(looper);
            this.saver = new StepDataSaver(dataProvider);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            // Message 0 saves one reading and then pushes the store back. Removing any pending
            // message 1 before sending it again means trimMinuteData runs once, 1000 ms after the
            // latest reading in a burst.
            if (what == 0) {
                RawStepData rawData = (RawStepData) msg.obj;
                this.saver.saveStepData(rawData);
                removeMessages(1);
                sendEmptyMessageDelayed(1, 1000L);
            } else {
                if (what == 1) {
                    this.saver.trimMinuteData();
                    return;
                }
                if (what == 2) {
                    this.saver.restoreLastState();
                }
            }
        }
    }

    StepDispatcher(Context context) {
        HandlerThread thread = new HandlerThread("StepDataDispatcher");
        thread.start();
        Looper looper = thread.getLooper();
        if (looper == null) {
            return;
        }
        this.handler = new StepHandler(looper, new StepDao(context));
        // Queued before any reading can be dispatched, so the saved state is restored before the
        // first save on the same queue.
        this.handler.sendEmptyMessage(2);
    }

    void dispatch(SensorEvent event) {
        RawStepData rawData = StepDataConverter.fromSensorEvent(event);
        if (rawData == null) {
            return;
        }
        this.handler.obtainMessage(0, rawData).sendToTarget();
    }
}
