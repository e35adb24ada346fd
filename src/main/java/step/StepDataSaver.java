/*
 * Turns cumulative step-counter readings into per-minute increments and batches them for StepDao.
 * saveStepData subtracts the last cumulative step, run and walk values from each reading, adds the
 * differences to the in-memory record for that reading's minute, and stamps the record with a
 * rising modifiedIndex. trimMinuteData hands the batch to StepDao, and restoreLastState reseeds
 * the counters from the last stored record. All this state is unsynchronized and is used from
 * StepDispatcher's single handler thread.
 */
package step;

import android.os.SystemClock;
import android.text.TextUtils;

import com.oplus.healthservice.data.MinuteStepData;
import com.oplus.healthservice.data.RawStepData;
import com.oplus.healthservice.data.StepType;
import com.oplus.healthservice.provider.StepDao;
import app.log.DateUtil;
import app.log.LogUtil;
import app.log.StepUtils;

import java.util.ArrayList;
import java.util.List;

public class StepDataSaver {
    private final StepDao dataProvider;
    private String lastMinuteTime;
    /**
     * Records stay here across trims while StepDao returns false, so later readings for the same
     * minute keep adding to the record found for it.
     */
    private final List<MinuteStepData> minuteDataList = new ArrayList<>();
    private int lastStep = 0;
    private int lastStepRun = 0;
    private int lastStepWalk = 0;
    /**
     * Written to each record after adding one, so with 7 here the next record gets 8.
     */
    private long modifiedIndex = 0;

    public StepDataSaver(StepDao dataProvider) {
        this.dataProvider = dataProvider;
    }

    private MinuteStepData findMinuteData(String minute) {
        if (TextUtils.isEmpty(minute)) {
            return null;
        }
        for (MinuteStepData data : this.minuteDataList) {
            if (minute.equals(data.getTime())) {
                return data;
            }
        }
        return null;
    }

    /**
     * Computes the increment from the previous cumulative reading: 1500 after 1200 gives 300. A
     * reading below the previous one gives the reading itself after a reboot, for example 50 when
     * the counter restarted, and 0 otherwise.
     */
    int calcOffset(int sensorValue, int offset, boolean isReboot) {
        int retOffset = 0;
        if (sensorValue >= offset) {
            retOffset = sensorValue - offset;
        } else if (isReboot) {
            retOffset = sensorValue;
        }
        LogUtil.info("StepDataSaver", "calOffSet:sensorStep = " + sensorValue + "\t lastModifiedStep = " + offset + "\t offSet = " + retOffset);
        return retOffset;
    }

    int getFixedOffsetStep(StepType stepType, int sensorValue, int offset) {
        LogUtil.info("StepDataSaver", "getNewFixedOffsetStep type is " + stepType.name());
        // The reboot check runs before saveStepData moves lastMinuteTime on, so it compares the
        // previous save's minute with the boot time. The reading then becomes the new last value
        // for its type.
        int fixedOffset = calcOffset(sensorValue, offset, isRebootCount());
        switch (stepType) {
            case STEP:
                this.lastStep = sensorValue;
                break;
            case RUN:
                this.lastStepRun = sensorValue;
                break;
            case WALK:
                this.lastStepWalk = sensorValue;
                break;
            default:
                break;
        }
        return fixedOffset;
    }

    void trimMinuteData() {
        boolean flush = this.dataProvider.updateStepData(this.minuteDataList);
        // The list is cleared when StepDao returns true, or once it holds more than 200 records
        // even if StepDao returns false, which keeps it from growing without limit.
        if (flush || this.minuteDataList.size() > 200) {
            this.minuteDataList.clear();
        }
    }

    public void saveStepData(RawStepData rawData) {
        long timestamp = rawData.getTimestamp();
        int state = rawData.getState();
        String minuteTime = DateUtil.formatMinute(StepUtils.toWallClockTime(timestamp));
        int stepValue = rawData.getStep();
        int stepRunValue = rawData.getStepRun();
        int stepWalkValue = rawData.getStepWalk();
        int newOffset = getFixedOffsetStep(StepType.STEP, stepValue, this.lastStep);
        int newOffsetRun = getFixedOffsetStep(StepType.RUN, stepRunValue, this.lastStepRun);
        int newOffsetWalk = getFixedOffsetStep(StepType.WALK, stepWalkValue, this.lastStepWalk);
        // Holds the current wall-clock minute, not the reading's minute. It is set only after the
        // three offset calls, so their reboot checks see the earlier value.
        this.lastMinuteTime = DateUtil.formatMinute(System.currentTimeMillis());
        MinuteStepData minuteRecord = findMinuteData(minuteTime);
        if (minuteRecord == null) {
            minuteRecord = new MinuteStepData();
            this.minuteDataList.add(minuteRecord);
        } else {
            newOffset += minuteRecord.getOffset();
            newOffsetRun += minuteRecord.getOffsetRun();
            newOffsetWalk += minuteRecord.getOffsetWalk();
        }
        minuteRecord.setTimestamp(timestamp).setTime(minuteTime).setStep(stepValue).setOffset(newOffset).setType(MinuteStepData.TYPE_STEP_DATA).setModifiedIndex(this.modifiedIndex + 1).setState(state).setStepRun(stepRunValue).setStepWalk(stepWalkValue).setOffsetRun(newOffsetRun).setOffsetWalk(newOffsetWalk);
        this.modifiedIndex++;
    }

    void restoreLastState() {
        MinuteStepData lastMinuteData = this.dataProvider.queryLastModifiedStepData();
        // With no stored record the counters stay at zero, so the first reading's whole cumulative
        // value counts as its increment.
        if (lastMinuteData == null) {
            return;
        }
        this.lastStep = lastMinuteData.getStep();
        this.lastStepRun = lastMinuteData.getStepRun();
        this.lastStepWalk = lastMinuteData.getStepWalk();
        this.modifiedIndex = lastMinuteData.getModifiedIndex();
        this.lastMinuteTime = lastMinuteData.getTime();
        LogUtil.info("StepDataSaver", "mLastModifiedStep:" + this.lastStep + " mLastModifiedStepRun:" + this.lastStepRun + " mLastModifiedStepWalk:" + this.lastStepWalk + " mNewLastModifiedIndex:" + this.modifiedIndex + " mLastModifiedMinuteTime:" + lastMinuteData.getTime() + " lastMinuteTimestamp:" + lastMinuteData.getTimestamp());
    }

    boolean isRebootCount() {
        try {
            long lastRealTimeStamp = DateUtil.parseMinute(this.lastMinuteTime);
            long bootTimestamp = System.currentTimeMillis() - SystemClock.elapsedRealtime();
            // A last saved minute earlier than the boot time (now minus the time since boot) means
            // the counter has restarted since then. Any exception during the check counts as no
            // reboot.
            boolean isReboot = lastRealTimeStamp < bootTimestamp;
            LogUtil.info("StepDataSaver", "isRebootCountStep:" + isReboot + "\t lastRealTimeStamp = " + lastRealTimeStamp + "\t bootTimestamp = " + bootTimestamp + "\t mLastModifiedMinuteTime = " + this.lastMinuteTime);
            return isReboot;
        } catch (Exception e) {
            LogUtil.error("StepDataSaver", "isRebootCountState error:" + e);
            return false;
        }
    }
}
