/*
 * Robolectric tests of how step readings become stored rows. Device.step feeds readings,
 * Device.flush writes them, and the sum helpers read step_data and day_statistic back through the
 * app's own content resolver. Other tests drive StepDataSaver and StepDao directly, covering
 * restore after a restart, renumbering of modified indexes, offset arithmetic, and how
 * StepDataConverter turns sensor values into a RawStepData.
 */
package step;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.database.Cursor;
import android.hardware.SensorEvent;
import android.net.Uri;

import com.oplus.healthservice.Device;
import com.oplus.healthservice.data.MinuteStepData;
import com.oplus.healthservice.data.RawStepData;
import com.oplus.healthservice.provider.StepDao;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.log.DateUtil;

@RunWith(RobolectricTestRunner.class)
public class StepRecordingTest {
    private static final Uri STEP_DATA = Uri.parse("content://com.oplus.healthservice.stepprovider/step_data");
    private static final Uri DAY_STATISTIC = Uri.parse("content://com.oplus.healthservice.stepprovider/day_statistic");

    /**
     * Runs an aggregate projection such as SUM(minute_offset) over every row of the URI and reads
     * the single result row as a long.
     */
    private static long sum(Application app, Uri uri, String column) {
        try (Cursor cursor = app.getContentResolver().query(uri, new String[]{"SUM(" + column + ")"}, null, null, null)) {
            cursor.moveToFirst();
            return cursor.getLong(0);
        }
    }

    /**
     * Takes the largest minute_modified_index over all step_data rows, which shows how far the
     * numbering has advanced.
     */
    private static long lastModifiedIndex(Application app) {
        try (Cursor cursor = app.getContentResolver().query(STEP_DATA, new String[]{"MAX(minute_modified_index)"}, null, null, null)) {
            cursor.moveToFirst();
            return cursor.getLong(0);
        }
    }

    /** A new process's saver restores from the database, then saves one reading and flushes it. */
    private static void saveAfterRestart(StepDao dao, int step) {
        // Restoring before saving lets the new reading be measured against the last stored minute,
        // and trimMinuteData then writes it out, playing the part of the flush.
        StepDataSaver saver = new StepDataSaver(dao);
        saver.restoreLastState();
        saver.saveStepData(new RawStepData().setStep(step).setTimestamp(android.os.SystemClock.elapsedRealtimeNanos()));
        saver.trimMinuteData();
    }

    @Test
    public void readingsAreRecordedIntoStepDataAndDayStatistic() throws Exception {
        Application app = Device.boot();
        Device.step(app, 120);
        Device.step(app, 250, 0, 6, 0, 30, 200);
        // Before the flush neither reading has reached the table, so the sum is still 0.
        assertEquals(0, sum(app, STEP_DATA, "minute_offset"));
        Device.flush();

        // The first reading after a fresh install counts from 0.
        assertEquals(250, sum(app, STEP_DATA, "minute_offset"));
        assertEquals(30, sum(app, STEP_DATA, "minute_offset_run"));
        assertEquals(250, sum(app, DAY_STATISTIC, "day_offset"));
        assertEquals(200, sum(app, DAY_STATISTIC, "day_offset_walk"));
        assertEquals(2, lastModifiedIndex(app));
    }

    @Test
    public void aNewSaverPicksUpFromTheLastStoredMinute() throws Exception {
        Application app = Device.boot();
        StepDao dao = new StepDao(app);
        // The stored minute lies one minute back, so it is the latest row the restored saver finds
        // when the new reading arrives.
        String minute = DateUtil.formatMinute(System.currentTimeMillis() - 60_000L);
        dao.updateStepData(Arrays.asList(new MinuteStepData().setTime(minute).setStep(1000).setOffset(40)
                .setModifiedIndex(5)));

        saveAfterRestart(dao, 1030);
        // Worked through: the stored step is 1000 with offset 40, so the reading 1030 adds 1030 −
        // 1000 = 30, making 40 + 30 = 70. The new row takes modified index 5 + 1 = 6.
        assertEquals(70, sum(app, STEP_DATA, "minute_offset"));
        assertEquals(6, lastModifiedIndex(app));
    }

    @Test
    public void restoreRenumbersModifiedIndexesPastHalfTheRange() throws Exception {
        Application app = Device.boot();
        StepDao dao = new StepDao(app);
        long now = System.currentTimeMillis();
        // Indexes at Long.MAX_VALUE − 1 and Long.MAX_VALUE leave no room to count upward, which is
        // the case the restore renumbering handles.
        dao.replaceAllData(null, Arrays.asList(
                new MinuteStepData().setTime(DateUtil.formatMinute(now - 120_000L)).setStep(10).setModifiedIndex(Long.MAX_VALUE - 1),
                new MinuteStepData().setTime(DateUtil.formatMinute(now - 60_000L)).setStep(20).setModifiedIndex(Long.MAX_VALUE)));

        saveAfterRestart(dao, 25);
        // The two stored minutes become 1 and 2; the new one continues at 4, one past fixModifiedIndex's 3.
        assertEquals(4, lastModifiedIndex(app));
        // The stored rows carry no offset, and the reading 25 against the last stored step of 20
        // adds 25 − 20 = 5.
        assertEquals(5, sum(app, STEP_DATA, "minute_offset"));
    }

    @Test
    public void calcOffsetCountsBackwardsCountersAsZeroOrTheReadingAfterReboot() {
        StepDataSaver saver = new StepDataSaver(null);
        // With the flag false, a reading of 1250 after 1200 gives 1250 − 1200 = 50, and a reading
        // of 30 that falls below 1200 gives 0. With the flag true, the same 30 counts in full, as
        // a counter that restarted after a reboot. No DAO is needed for this arithmetic, so the
        // saver is built with null.
        assertEquals(50, saver.calcOffset(1250, 1200, false));
        assertEquals(0, saver.calcOffset(30, 1200, false));
        assertEquals(30, saver.calcOffset(30, 1200, true));
    }

    @Test
    public void converterDropsEmptyEventsAndShiftsTimeByValues3Minutes() {
        // A null event and an event with an empty values array both give null instead of a
        // reading.
        assertNull(StepDataConverter.fromSensorEvent(null));
        assertNull(StepDataConverter.fromSensorEvent(new SensorEvent(null, 0, 1, new float[0])));

        // 600,000,000,000 ns is ten minutes. Because values[3] is 2, the timestamp moves back
        // 120,000,000,000 ns, two minutes. Likewise values[2] becomes the state, values[4] the run
        // steps and values[5] the walk steps.
        long tenMinutes = 600_000_000_000L;
        RawStepData full = StepDataConverter.toRawStepData(new float[]{100, 0, 7, 2, 10, 20}, tenMinutes);
        assertEquals(tenMinutes - 120_000_000_000L, full.getTimestamp());
        assertEquals(7, full.getState());
        assertEquals(10, full.getStepRun());
        assertEquals(20, full.getStepWalk());
        // With a single value, the timestamp is not shifted and the state falls back to 6.
        RawStepData shortValues = StepDataConverter.toRawStepData(new float[]{100}, tenMinutes);
        assertEquals(6, shortValues.getState());
        assertEquals(tenMinutes, shortValues.getTimestamp());
    }

    @Test
    public void updateStepDataAddsOffsetsOntoExistingRows() throws Exception {
        Application app = Device.boot();
        StepDao dao = new StepDao(app);
        String minute = DateUtil.formatMinute(System.currentTimeMillis());
        // The second write to the same minute adds its offsets onto the row (10 + 5 = 15 and 3 + 1
        // = 4), but minute_step takes the newer 15 instead of summing to 25. The day row follows,
        // giving day_offset 15 and day_step 15.
        dao.updateStepData(Arrays.asList(new MinuteStepData().setTime(minute).setStep(10).setOffset(10).setOffsetRun(3)));
        dao.updateStepData(Arrays.asList(new MinuteStepData().setTime(minute).setStep(15).setOffset(5).setOffsetRun(1)));

        assertEquals(15, sum(app, STEP_DATA, "minute_offset"));
        assertEquals(4, sum(app, STEP_DATA, "minute_offset_run"));
        assertEquals(15, sum(app, STEP_DATA, "minute_step"));
        assertEquals(15, sum(app, DAY_STATISTIC, "day_offset"));
        assertEquals(15, sum(app, DAY_STATISTIC, "day_step"));
    }
}
