/*
 * Turns a step-counter SensorEvent into a RawStepData record. fromSensorEvent rejects missing or
 * empty events, toRawStepData reads the value array by position and back-dates the timestamp, and
 * logSensorData writes the raw and the converted values to one info log line. Indexes 2 to 5 are
 * read only when the array is long enough, so a one-element array still yields a record.
 */
package step;

import android.hardware.SensorEvent;

import com.oplus.healthservice.data.MinuteStepData;
import com.oplus.healthservice.data.RawStepData;
import app.log.LogUtil;
import app.log.StepUtils;

class StepDataConverter {

    /**
     * Index 0 is the step count and index 1 is never read; missing trailing values default to
     * STATE_WALK and zero for the rest.
     */
    public static RawStepData toRawStepData(float[] sensorValues, Long timestamp) {
        int state;
        int step = (int) sensorValues[0];
        if (sensorValues.length > 2) {
            state = (int) sensorValues[2];
        } else {
            state = MinuteStepData.STATE_WALK;
        }
        // Index 3 is a delay in minutes. For example, 2 gives 60000 * 2 * 1000000 =
        // 120,000,000,000 ns subtracted from the event timestamp, while a shorter array gives 0
        // and keeps the timestamp.
        long minuteDelta = sensorValues.length > 3 ? (long) sensorValues[3] : 0L;
        // shift the event time back by minuteDelta minutes, in nanoseconds
        long realTimestamp = timestamp - ((60000 * minuteDelta) * 1000000);
        // The float is narrowed through long to int, which drops any fraction; indexes 4 and 5
        // become the run and walk counts.
        int stepRun = sensorValues.length > 4 ? (int) ((long) sensorValues[4]) : 0;
        int stepWalk = sensorValues.length > 5 ? (int) ((long) sensorValues[5]) : 0;
        return new RawStepData().setStep(step).setTimestamp(realTimestamp).setState(state).setStepRun(stepRun).setStepWalk(stepWalk);
    }

    public static RawStepData fromSensorEvent(SensorEvent sensorEvent) {
        // A null event, null values or an empty array is logged as an error and returns null,
        // which StepDispatcher.dispatch treats as nothing to queue.
        if (sensorEvent == null || sensorEvent.values == null || sensorEvent.values.length == 0) {
            LogUtil.error("StepDataPreHandler", "SensorEvent return error");
            return null;
        }
        RawStepData rawStepData = toRawStepData(sensorEvent.values, sensorEvent.timestamp);
        logSensorData(sensorEvent, rawStepData);
        return rawStepData;
    }

    private static void logSensorData(SensorEvent sensorEvent, RawStepData rawStepData) {
        StringBuilder logBuilder = new StringBuilder();
        logBuilder.append("onSensorChanged").append(" raw data:").append(" step=").append(sensorEvent.values[0]);
        if (sensorEvent.values.length > 2) {
            logBuilder.append(" state=").append(sensorEvent.values[2]);
        }
        if (sensorEvent.values.length > 3) {
            logBuilder.append(" minuteDelta=").append(sensorEvent.values[3]);
        }
        logBuilder.append(" timestamp=").append(sensorEvent.timestamp);
        if (sensorEvent.values.length > 4) {
            logBuilder.append(" steprun=").append(sensorEvent.values[4]);
        }
        if (sensorEvent.values.length > 5) {
            logBuilder.append(" stepwalk=").append(sensorEvent.values[5]);
        }
        // The converted part also shows the back-dated timestamp as wall-clock time, so the
        // minuteDelta shift can be checked against the raw timestamp above.
        logBuilder.append(" formatted data:").append(" step=").append(rawStepData.getStep()).append(" state=").append(rawStepData.getState()).append(" timestamp=").append(rawStepData.getTimestamp()).append(" time=").append(StepUtils.toWallClockTime(rawStepData.getTimestamp())).append(" steprun=").append(rawStepData.getStepRun()).append(" stepwalk=").append(rawStepData.getStepWalk());
        LogUtil.info("StepDataPreHandler", logBuilder.toString());
    }
}
