/*
 * Calls the step provider from the binder side as another app, using Device.asOtherApp, and checks
 * each call method's JSON answer against rows written directly through StepDao. recordDays writes
 * days that rise by 10 steps each, plus one minute row now. The call helper expects a single-entry
 * bundle and returns its value, so sums of amount or offset can be compared with simple
 * arithmetic. The tests cover the day, week, month, and table views, the row count, paging by
 * startPos, the permission gate, and how the assistant screen's restore interacts with the
 * backup-restore flag.
 */
package com.oplus.healthservice.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.AttributionSource;
import android.content.IContentProvider;
import android.os.Bundle;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.oplus.healthservice.Device;
import com.oplus.healthservice.HealthServiceApplication;
import com.oplus.healthservice.data.DayStepData;
import com.oplus.healthservice.data.MinuteStepData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.log.DateUtil;

/** The assistant screen and the health app call the provider. */
@RunWith(RobolectricTestRunner.class)
public class ProviderCallTest {
    static final String SCREEN = "com.example.assistantscreen";
    static final int SCREEN_UID = 10345;
    /**
     * The uid and package match what asOtherApp installs, so the attribution and the binder
     * calling identity name the same caller.
     */
    static final AttributionSource CALLER = new AttributionSource(SCREEN_UID, SCREEN, null);
    static final String START_AT_0 = "{\"startPos\":0}";
    static final long DAY = 86_400_000L;

    private static String day(int daysAgo) {
        // The int is widened to long before the multiplication, because DAY is a long, so 250 days
        // does not overflow.
        return DateUtil.formatDay(System.currentTimeMillis() - daysAgo * DAY);
    }

    /** Days from daysBack ago to today, each with 10 more steps than the one before. */
    private static Application recordDays(int daysBack) throws Exception {
        Application app = Device.boot();
        List<DayStepData> days = new ArrayList<>();
        // Days run from oldest to today, each with step and offset equal to 10 times its position.
        // For daysBack 2 that is 10, 20, and 30, with today at 30 and a total of 60.
        for (int i = daysBack; i >= 0; i--) {
            days.add(new DayStepData().setDate(day(i)).setStep(10 * (daysBack - i + 1)).setOffset(10 * (daysBack - i + 1)));
        }
        String minute = DateUtil.formatMinute(System.currentTimeMillis());
        new StepDao(app).replaceAllData(days, Arrays.asList(
                new MinuteStepData().setTime(minute).setStep(10).setOffset(10).setState(MinuteStepData.STATE_RUN)));
        return app;
    }

    private static String call(IContentProvider provider, String method, String queryData) throws Exception {
        Bundle extras = new Bundle();
        extras.putString("query_data", queryData);
        Bundle result = provider.call(CALLER, Device.AUTHORITY, method, null, extras);
        // Every answer is expected to carry exactly one key. Its name is not checked, only its
        // string value.
        assertEquals(1, result.size());
        return result.getString(result.keySet().iterator().next());
    }

    private static int sumOf(String json, String key) {
        int sum = 0;
        for (JsonElement element : JsonParser.parseString(json).getAsJsonArray()) {
            sum += element.getAsJsonObject().get(key).getAsInt();
        }
        return sum;
    }

    @Test
    public void eachMethodAnswersFromRecordedRows() throws Exception {
        Application app = recordDays(2);
        IContentProvider provider = Device.asOtherApp(app, SCREEN, SCREEN_UID, "oplus.permission.OPLUS_COMPONENT_SAFE");

        JsonArray days = JsonParser.parseString(call(provider, "method_call_by_assistantscreen_from_view_day", START_AT_0)).getAsJsonArray();
        assertEquals(3, days.size());
        assertEquals(day(0), days.get(2).getAsJsonObject().get("date").getAsString());
        assertEquals(30, days.get(2).getAsJsonObject().get("amount").getAsInt());
        // Whatever the week and month rows look like, together they must hold all three days: 10 +
        // 20 + 30 = 60.
        assertEquals(60, sumOf(call(provider, "method_call_by_assistantscreen_from_view_week_start_mon", START_AT_0), "amount"));
        assertEquals(60, sumOf(call(provider, "method_call_by_assistantscreen_from_view_week_start_sun", START_AT_0), "amount"));
        assertEquals(60, sumOf(call(provider, "method_call_by_assistantscreen_from_view_month", START_AT_0), "amount"));
        assertEquals(60, sumOf(call(provider, "method_call_by_assistantscreen_and_health_from_table_day_step_data", "{}"), "offset"));

        JsonArray minutes = JsonParser.parseString(call(provider,
                "method_call_by_assistantscreen_and_health_from_table_minute_step_data", "{}")).getAsJsonArray();
        assertEquals(1, minutes.size());
        assertEquals(MinuteStepData.STATE_RUN, minutes.get(0).getAsJsonObject().get("state").getAsInt());
        // The type comes back as TYPE_STEP_DATA although recordDays set none.
        assertEquals(MinuteStepData.TYPE_STEP_DATA, minutes.get(0).getAsJsonObject().get("type").getAsInt());

        Bundle extras = new Bundle();
        extras.putString("query_data", "{\"uri\":\"content://com.oplus.healthservice.stepprovider/day_statistic\"}");
        // The count call takes a table uri instead of startPos and returns an int under its own
        // key: the three day rows.
        assertEquals(3, provider.call(CALLER, Device.AUTHORITY, "method_call_by_assistantscreen_for_count", null, extras)
                .getInt("query_result_from_step_for_count"));
    }

    @Test
    public void viewsArePagedFromStartPosAndAMissingStartPosGivesNull() throws Exception {
        Application app = recordDays(250);
        IContentProvider provider = Device.asOtherApp(app, SCREEN, SCREEN_UID, "oplus.permission.OPLUS_COMPONENT_SAFE");
        String method = "method_call_by_assistantscreen_from_view_day";
        // 250 days back plus today gives 251 rows. The first page from position 0 holds 201 of
        // them.
        assertEquals(201, JsonParser.parseString(call(provider, method, START_AT_0)).getAsJsonArray().size());
        // Starting at 201 leaves the remaining 251 - 201 = 50 rows.
        assertEquals(50, JsonParser.parseString(call(provider, method, "{\"startPos\":201}")).getAsJsonArray().size());
        // A start past the end gives an empty array, not null.
        assertEquals(0, JsonParser.parseString(call(provider, method, "{\"startPos\":300}")).getAsJsonArray().size());
        // Without startPos the answer's value is null rather than an empty array.
        assertNull(call(provider, method, "{}"));
    }

    @Test
    public void callersWithoutComponentSafeGetNull() throws Exception {
        Application app = recordDays(1);
        IContentProvider provider = Device.asOtherApp(app, SCREEN, SCREEN_UID, "android.permission.ACTIVITY_RECOGNITION");
        // Holding only activity recognition is not enough; without the component-safe permission
        // the whole result bundle is null.
        assertNull(provider.call(CALLER, Device.AUTHORITY, "method_call_by_assistantscreen_from_view_day", null, new Bundle()));
    }

    @Test
    public void assistantScreenRestoreWritesUnlessABackupRestoreCameFirst() throws Exception {
        Application app = recordDays(1);
        HealthServiceApplication.setHadAssistantScreenCalled(false);
        HealthServiceApplication.setHadRestoreStepData(false);
        IContentProvider provider = Device.asOtherApp(app, SCREEN, SCREEN_UID, "oplus.permission.OPLUS_COMPONENT_SAFE");
        String method = "METHOD_RESTORE_BY_ASSISTANTSCREEN";
        // One day five days back with 500, and one minute now with 7. Unlike the view calls, these
        // records are passed as the call's argument string, not inside extras.
        String records = "{\"dayStepData\":[{\"date\":\"" + day(5) + "\",\"step\":500,\"offset\":500}],"
                + "\"minuteStepData\":[{\"time\":\"" + DateUtil.formatMinute(System.currentTimeMillis()) + "\",\"step\":7,\"offset\":7}]}";

        assertTrue(provider.call(CALLER, Device.AUTHORITY, method, records, null).getBoolean("result"));
        assertTrue(HealthServiceApplication.getHadAssistantScreenCalled());
        // The restore replaces rather than adds: the 10 + 20 recorded before are gone, and 500 is
        // left.
        assertEquals(500, sumOf(call(provider, "method_call_by_assistantscreen_and_health_from_table_day_step_data", "{}"), "offset"));
        assertEquals(7, sumOf(call(provider, "method_call_by_assistantscreen_and_health_from_table_minute_step_data", "{}"), "offset"));

        // After a backup restore the assistant screen's data is skipped once.
        HealthServiceApplication.setHadRestoreStepData(true);
        // Both the step and the offset of the day become 900, so any write would change the sum
        // that follows.
        String other = records.replace("500", "900");
        assertFalse(provider.call(CALLER, Device.AUTHORITY, method, other, null).getBoolean("result"));
        // The skip happens only once: the flag is cleared, so the next assistant-screen restore
        // writes again.
        assertFalse(HealthServiceApplication.getHadRestoreStepData());
        assertEquals(500, sumOf(call(provider, "method_call_by_assistantscreen_and_health_from_table_day_step_data", "{}"), "offset"));

        // Not that JSON: the provider falls back to ContentProvider.call, which answers null.
        assertNull(provider.call(CALLER, Device.AUTHORITY, method, "not json", null));
    }
}
