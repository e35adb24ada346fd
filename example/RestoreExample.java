/*
 * Runs as a Robolectric JUnit test, so the plugin sees the Application that Device.boot returns.
 * The calls follow onCreate, onPrepare, onRestore and onDestroy, and the two tables are read back
 * through the app's provider, via StepExample.printRows, only after onDestroy.
 */
import android.app.Application;
import android.os.Bundle;

import com.heytap.backup.sdk.common.host.BREngineConfig;
import com.oplus.healthservice.Device;
import com.oplus.healthservice.backuprestore.StepRestorePlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Does the backup host's part: loads StepRestorePlugin with the restore root folder from
 * -Dbackup, drives it in the host's order and prints its progress, its result and the step data
 * the app then holds.
 */
@RunWith(RobolectricTestRunner.class)
public class RestoreExample {
    @Test
    public void run() throws Exception {
        Application app = Device.boot();
        StepRestorePlugin plugin = new StepRestorePlugin();
        // The lambda prints each progress report the plugin sends; with -Dbackup unset, an empty
        // root path is passed.
        plugin.onCreate(app, progress -> System.out.println("progress: " + progress),
                new BREngineConfig(System.getProperty("backup", "")));
        System.out.println("onPrepare: " + plugin.onPrepare(new Bundle()));
        plugin.onRestore(new Bundle());
        System.out.println("onDestroy: " + plugin.onDestroy(new Bundle()));
        StepExample.printRows(app, "step_data");
        StepExample.printRows(app, "day_statistic");
    }
}
