/*
 * Runs StepRestorePlugin the way the backup host would: create it over a folder holding
 * step_data.json, prepare it, restore, and destroy it to read the result bundle. Each test first
 * stores one earlier day with offset 999. After the run, the sum of the day offsets shows whether
 * anything happened: 999 means untouched, and 500 means the backup replaced the day table. The
 * pause and cancel tests run onRestore on its own thread, because a paused restore blocks until
 * the host continues or cancels.
 */
package com.oplus.healthservice.backuprestore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;

import com.heytap.backup.sdk.common.host.BREngineConfig;
import com.heytap.backup.sdk.host.listener.ProgressHelper;
import com.oplus.healthservice.Device;
import com.oplus.healthservice.HealthServiceApplication;
import com.oplus.healthservice.data.DayStepData;
import com.oplus.healthservice.provider.StepDao;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The backup host drives StepRestorePlugin. */
@RunWith(RobolectricTestRunner.class)
public class StepRestorePluginTest {
    /**
     * The two days add up to 300 + 200 = 500 offset, and the one minute row carries offset 20.
     */
    static final String BACKUP = "{\"dayStepData\":[{\"date\":\"2026-12-01\",\"step\":300,\"offset\":300},"
            + "{\"date\":\"2026-12-02\",\"step\":200,\"offset\":200}],"
            + "\"minuteStepData\":[{\"time\":\"2026-12-02-10-00\",\"step\":200,\"offset\":20}]}";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;
    /**
     * Collects every progress bundle the plug-in reports, in order, through the listener passed to
     * onCreate.
     */
    private final List<Bundle> progress = new ArrayList<>();

    /** The app holds one earlier day; the host creates the plug-in over a backup file holding content. */
    private StepRestorePlugin prepare(String content) throws Exception {
        app = Device.boot();
        // The two restore flags are static, so they are reset to give every test the same starting
        // state.
        HealthServiceApplication.setHadRestoreStepData(false);
        HealthServiceApplication.setHadAssistantScreenCalled(false);
        // The 999 day stands apart from anything in BACKUP. The minute list is null, so only the
        // day table holds data before the restore.
        new StepDao(app).replaceAllData(Arrays.asList(new DayStepData().setDate("2026-11-30").setOffset(999)), null);
        // The plug-in reads step_data.json from the folder handed over in BREngineConfig.
        Files.write(new File(folder.getRoot(), "step_data.json").toPath(), content.getBytes(StandardCharsets.UTF_8));
        StepRestorePlugin plugin = new StepRestorePlugin();
        plugin.onCreate(app, progress::add, new BREngineConfig(folder.getRoot().getPath()));
        plugin.onPrepare(new Bundle());
        return plugin;
    }

    private int dayOffsets() {
        int sum = 0;
        for (DayStepData day : new StepDao(app).queryAllDayStepData()) {
            sum += day.getOffset();
        }
        return sum;
    }

    @Test
    public void restoreReplacesBothTablesWithTheBackupFile() throws Exception {
        StepRestorePlugin plugin = prepare(BACKUP);
        plugin.onRestore(new Bundle());

        // The sum is 500 rather than 1499, so the earlier day was removed, not merged.
        assertEquals(500, dayOffsets());
        assertEquals(20, new StepDao(app).queryMinuteStepData().get(0).getOffset());
        // A successful restore reports progress exactly once, with one item completed.
        assertEquals(1, progress.size());
        assertEquals(1, progress.get(0).getInt(ProgressHelper.KEY_COMPLETED_COUNT));
        Bundle result = plugin.onDestroy(new Bundle());
        // 1 is the result this test expects for a finished restore.
        assertEquals(1, result.getInt(ProgressHelper.KEY_BR_RESULT));
        assertEquals(1, result.getInt(ProgressHelper.KEY_COMPLETED_COUNT));
        assertTrue(HealthServiceApplication.getHadRestoreStepData());
    }

    @Test
    public void restoreAfterTheAssistantScreenClearsBothFlags() throws Exception {
        StepRestorePlugin plugin = prepare(BACKUP);
        HealthServiceApplication.setHadAssistantScreenCalled(true);
        plugin.onRestore(new Bundle());
        // With the assistant screen already seen, the restore clears both flags instead of setting
        // hadRestoreStepData, yet the data is still replaced.
        assertFalse(HealthServiceApplication.getHadRestoreStepData());
        assertFalse(HealthServiceApplication.getHadAssistantScreenCalled());
        assertEquals(500, dayOffsets());
    }

    @Test
    public void anEmptyFileRestoresNothing() throws Exception {
        StepRestorePlugin plugin = prepare("");
        plugin.onRestore(new Bundle());
        assertEquals(999, dayOffsets());
        assertTrue(progress.isEmpty());
        Bundle result = plugin.onDestroy(new Bundle());
        assertEquals(0, result.getInt(ProgressHelper.KEY_COMPLETED_COUNT));
        // The maximum count stays at 1 even when nothing is restored, so an empty file is reported
        // as 0 of 1 done.
        assertEquals(1, result.getInt(ProgressHelper.KEY_MAX_COUNT));
        assertFalse(HealthServiceApplication.getHadRestoreStepData());
    }

    /** The host pauses the plug-in, then starts onRestore on a thread of its own. */
    private static Thread pausedRestore(StepRestorePlugin plugin) throws InterruptedException {
        plugin.onPause(new Bundle());
        Thread restore = new Thread(() -> plugin.onRestore(new Bundle()));
        restore.start();
        // Waits at most 300 ms. The thread should still be alive afterwards because the paused
        // plug-in holds it, so this check depends on timing.
        restore.join(300);
        return restore;
    }

    @Test
    public void pauseHoldsTheRestoreUntilContinue() throws Exception {
        StepRestorePlugin plugin = prepare(BACKUP);
        Thread restore = pausedRestore(plugin);
        assertTrue(restore.isAlive());
        // While paused, nothing has been written yet.
        assertEquals(999, dayOffsets());

        plugin.onContinue(new Bundle());
        // The 10-second bound keeps the test from hanging if continuing does not release the
        // thread.
        restore.join(10_000);
        assertFalse(restore.isAlive());
        assertEquals(500, dayOffsets());
        assertEquals(1, plugin.onDestroy(new Bundle()).getInt(ProgressHelper.KEY_BR_RESULT));
    }

    @Test
    public void cancelWhilePausedRestoresNothingAndReportsCancelled() throws Exception {
        StepRestorePlugin plugin = prepare(BACKUP);
        Thread restore = pausedRestore(plugin);
        plugin.onCancel(new Bundle());
        restore.join(10_000);
        assertFalse(restore.isAlive());
        assertEquals(999, dayOffsets());
        assertTrue(progress.isEmpty());
        Bundle result = plugin.onDestroy(new Bundle());
        // 3 is the result this test expects for a cancelled restore.
        assertEquals(3, result.getInt(ProgressHelper.KEY_BR_RESULT));
        assertEquals(0, result.getInt(ProgressHelper.KEY_COMPLETED_COUNT));
    }
}
