/*
 * Robolectric tests that boot the app through Device and reach the step content provider as
 * another package and uid through its binder-side IContentProvider. They check which permissions
 * let a read through, that every read URI answers, and that writes are refused. Readings fed with
 * Device.step are flushed before counting. The Sunday-week test instead seeds day rows with
 * StepDao and reads them through the app's own resolver.
 */
package com.oplus.healthservice.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.AttributionSource;
import android.content.ContentValues;
import android.content.IContentProvider;
import android.database.Cursor;
import android.net.Uri;

import com.oplus.healthservice.Device;
import com.oplus.healthservice.data.DayStepData;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Other apps query the provider through its binder side. */
@RunWith(RobolectricTestRunner.class)
public class ProviderQueryTest {
    static final String OTHER = "com.example.reader";
    static final int OTHER_UID = 10234;
    static final String BASE = "content://com.oplus.healthservice.stepprovider/";
    /**
     * Carries the same uid and package as the asOtherApp calls below, so each query is attributed
     * to the app the provider was handed to.
     */
    static final AttributionSource CALLER = new AttributionSource(OTHER_UID, OTHER, null);

    /**
     * Appends path to BASE, so a path may carry a query string such as ?limit=0.
     * Try-with-resources closes the cursor even when getCount throws, and a provider exception
     * reaches the caller unchanged for assertThrows.
     */
    private static int count(IContentProvider provider, AttributionSource caller, String path) throws Exception {
        try (Cursor cursor = provider.query(caller, Uri.parse(BASE + path), null, null, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void anotherAppWithComponentSafeQueriesEveryUri() throws Exception {
        Application app = Device.boot();
        Device.step(app, 120);
        Device.flush();
        IContentProvider provider = Device.asOtherApp(app, OTHER, OTHER_UID, "oplus.permission.OPLUS_COMPONENT_SAFE");
        // One flushed reading of 120 leaves exactly one row in every view: the minute table, the
        // day tables, both kinds of week and the month.
        assertEquals(1, count(provider, CALLER, "step_data"));
        assertEquals(1, count(provider, CALLER, "day_statistic"));
        assertEquals(1, count(provider, CALLER, "day_statistic_v2"));
        assertEquals(1, count(provider, CALLER, "week_begin_at_monday_statistic"));
        assertEquals(1, count(provider, CALLER, "week_begin_at_sunday_statistic"));
        assertEquals(1, count(provider, CALLER, "month_statistic"));
        // The limit parameter cuts the result to no rows. A path the provider does not match
        // throws IllegalStateException rather than returning an empty cursor.
        assertEquals(0, count(provider, CALLER, "step_data?limit=0"));
        assertThrows(IllegalStateException.class, () -> count(provider, CALLER, "unknown"));
    }

    @Test
    public void aSundayStartsItsWeekInTheSundayView() throws Exception {
        Application app = Device.boot();
        // The two days sit on either side of a week boundary. The Saturday closes a week that
        // began six days before it, and the Sunday opens the next week, which ends six days after
        // it. Sorting by start_date yields them in that order.
        new StepDao(app).replaceAllData(Arrays.asList(new DayStepData().setDate("2026-11-28").setOffset(50),
                new DayStepData().setDate("2026-11-29").setOffset(100)), null);
        // The projection order fixes the getString indexes below, and amount is read as text, so
        // its expected values are strings.
        try (Cursor cursor = app.getContentResolver().query(Uri.parse(BASE + "week_begin_at_sunday_statistic"),
                new String[]{"start_date", "end_date", "amount"}, null, null, "start_date")) {
            cursor.moveToFirst();
            assertEquals(Arrays.asList("2026-11-22", "2026-11-28", "50"),
                    Arrays.asList(cursor.getString(0), cursor.getString(1), cursor.getString(2)));
            cursor.moveToNext();
            assertEquals(Arrays.asList("2026-11-29", "2026-12-05", "100"),
                    Arrays.asList(cursor.getString(0), cursor.getString(1), cursor.getString(2)));
        }
    }

    @Test
    public void activityRecognitionAlonePasses() throws Exception {
        Application app = Device.boot();
        IContentProvider provider = Device.asOtherApp(app, OTHER, OTHER_UID, "android.permission.ACTIVITY_RECOGNITION");
        // Holding only ACTIVITY_RECOGNITION, without the component permission, is enough to read.
        assertEquals(1, count(provider, CALLER, "day_statistic_v2"));
    }

    @Test
    public void callersWithoutAPermissionAreRefusedEvenUnderTheWhiteListedName() throws Exception {
        Application app = Device.boot();
        IContentProvider provider = Device.asOtherApp(app, OTHER, OTHER_UID);
        // A caller with nothing granted is refused with a message whose tail names
        // ACTIVITY_RECOGNITION, the permission that alone lets a reader in (see
        // activityRecognitionAlonePasses).
        SecurityException refused = assertThrows(SecurityException.class, () -> count(provider, CALLER, "step_data"));
        assertTrue(refused.getMessage().endsWith("android.permission.ACTIVITY_RECOGNITION"));

        // The white list also needs the package's signing certificate, which this one lacks.
        String health = "com.heytap.health";
        // A uid one past OTHER_UID keeps this caller apart from the first, and the attribution
        // built below repeats that uid and the package name.
        IContentProvider unsigned = Device.asOtherApp(app, health, OTHER_UID + 1);
        assertThrows(SecurityException.class,
                () -> count(unsigned, new AttributionSource(OTHER_UID + 1, health, null), "step_data"));
    }

    @Test
    public void writesFromAnotherProcessAreRefused() throws Exception {
        Application app = Device.boot();
        // Even with the component permission, which allows every read, each binder-side write
        // throws IllegalStateException rather than SecurityException.
        IContentProvider provider = Device.asOtherApp(app, OTHER, OTHER_UID, "oplus.permission.OPLUS_COMPONENT_SAFE");
        ContentValues values = new ContentValues();
        values.put("day_date", "2026-01-01");
        Uri days = Uri.parse(BASE + "day_statistic");
        assertThrows(IllegalStateException.class, () -> provider.insert(CALLER, days, values, null));
        assertThrows(IllegalStateException.class, () -> provider.update(CALLER, days, values, null));
        assertThrows(IllegalStateException.class, () -> provider.delete(CALLER, days, null));
    }
}
