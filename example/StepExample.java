/*
 * Readings are parsed and fed to Device.step one at a time, and then one Device.flush follows.
 * After each broadcast Device.settle runs before the listener count is printed. The provider calls
 * come from two other packages: one granted the component permission queries every view and the
 * minute table, and one without it makes a single call whose result is printed as is.
 */
import android.app.Application;
import android.content.AttributionSource;
import android.content.Intent;
import android.content.IContentProvider;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;

import com.oplus.healthservice.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app under Robolectric and does the device's part: step readings from -Dsteps
 * (comma-separated; a reading's sensor values separated by ':'), the flush a second later, the
 * screen and boot broadcasts. Then it prints what the app stored, and what a client app gets from
 * the provider's calls.
 */
@RunWith(RobolectricTestRunner.class)
public class StepExample {
    /**
     * Queries the table's content URI with no projection, selection or sort; try-with-resources
     * closes the cursor even when printing throws.
     */
    static void printRows(Application app, String table) {
        System.out.println(table + ":");
        try (Cursor cursor = app.getContentResolver().query(
                Uri.parse("content://" + Device.AUTHORITY + "/" + table), null, null, null, null)) {
            while (cursor.moveToNext()) {
                // dumpCurrentRowToString spans several lines, so collapsing every whitespace run
                // puts each row on one line.
                System.out.println("  " + DatabaseUtils.dumpCurrentRowToString(cursor).replaceAll("\\s+", " "));
            }
        }
    }

    @Test
    public void run() throws Exception {
        Application app = Device.boot();
        // An unset property splits into one empty string, and "3,,5" has an empty middle reading;
        // both are skipped below.
        for (String reading : System.getProperty("steps", "").split(",")) {
            if (reading.isEmpty()) {
                continue;
            }
            // Example: "12:0.5" becomes {12.0, 0.5}; text that is not a float throws
            // NumberFormatException and ends the run.
            String[] parts = reading.split(":");
            float[] values = new float[parts.length];
            for (int i = 0; i < parts.length; i++) {
                values[i] = Float.parseFloat(parts[i]);
            }
            System.out.println("reading: " + reading);
            Device.step(app, values);
        }
        Device.flush();
        for (String action : new String[]{Intent.ACTION_SCREEN_OFF, Intent.ACTION_SCREEN_ON, Intent.ACTION_BOOT_COMPLETED}) {
            app.sendBroadcast(new Intent(action));
            Device.settle();
            System.out.println(action + ": extended step counter listeners=" + Device.extListeners(app));
        }
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("StepApp_BootCompleteReceiver")) {
            System.out.println("log: " + item.msg);
        }
        printRows(app, "step_data");
        printRows(app, "day_statistic");

        String screen = "com.example.assistantscreen";
        IContentProvider provider = Device.asOtherApp(app, screen, 10345, "oplus.permission.OPLUS_COMPONENT_SAFE");
        AttributionSource caller = new AttributionSource(10345, screen, null);
        Bundle extras = new Bundle();
        // All calls below share this Bundle; its JSON is a QueryData holding only startPos.
        extras.putString("query_data", "{\"startPos\":0}");
        for (String view : new String[]{"view_day", "view_week_start_mon", "view_week_start_sun", "view_month"}) {
            // Method and result key both end in the view name, e.g.
            // method_call_by_assistantscreen_from_view_day is read back under
            // query_result_from_view_day.
            Bundle result = provider.call(caller, Device.AUTHORITY, "method_call_by_assistantscreen_from_" + view, null, extras);
            System.out.println(view + ": " + result.getString("query_result_from_" + view));
        }
        Bundle minutes = provider.call(caller, Device.AUTHORITY,
                "method_call_by_assistantscreen_and_health_from_table_minute_step_data", null, extras);
        System.out.println("table_minute_step_data: " + minutes.getString("query_result_from_table_minute_step_data"));

        String other = "com.example.other";
        IContentProvider unpermitted = Device.asOtherApp(app, other, 10346);
        System.out.println("without OPLUS_COMPONENT_SAFE: " + unpermitted.call(new AttributionSource(10346, other, null),
                Device.AUTHORITY, "method_call_by_assistantscreen_from_view_day", null, extras));
    }
}
