/*
 * Checks that an older step database is brought up to the current schema without losing its rows,
 * both end to end and at the level of a single table. The first test writes a version-3 file by
 * hand, boots the app so its provider opens it, then reads the rows back through the provider and
 * checks the version and column counts. The second test calls TableMigrator.migrateTable directly
 * on an in-memory database, once on a table the new schema cannot take and once on a table that
 * does not exist yet.
 */
package app.stepdb;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.oplus.healthservice.Device;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An older health_step.db is migrated when the app opens it. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseUpgradeTest {
    /**
     * The current step_data schema has 12 columns. That count is what the upgrade test expects
     * after migration, and it is what the failed copy below is measured against.
     */
    static final String STEP_DATA = "CREATE TABLE IF NOT EXISTS step_data (_id INTEGER PRIMARY KEY,minute_time TEXT NOT NULL,minute_timestamp LONG DEFAULT 0,minute_step INTEGER DEFAULT 0,minute_offset INTEGER DEFAULT 0,minute_type INTEGER DEFAULT 0,minute_state INTEGER DEFAULT 0,minute_modified_index LONG DEFAULT 0,minute_step_run INTEGER DEFAULT 0,minute_step_walk INTEGER DEFAULT 0,minute_offset_run INTEGER DEFAULT 0,minute_offset_walk INTEGER DEFAULT 0);";

    private static List<String> columns(SQLiteDatabase db, String table) {
        List<String> names = new ArrayList<>();
        try (Cursor cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(cursor.getColumnIndex("name")));
            }
        }
        return names;
    }

    @Test
    public void anOlderDatabaseKeepsItsRowsUnderTheCurrentSchema() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // openOrCreateDatabase does not create directories, so the databases folder must exist
        // before the old file is written.
        app.getDatabasePath("health_step.db").getParentFile().mkdirs();
        try (SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("health_step.db"), null)) {
            // The old layouts have only four columns each, so every column the upgrade adds must
            // take its default value.
            old.execSQL("CREATE TABLE step_data (_id INTEGER PRIMARY KEY,minute_time TEXT NOT NULL,minute_step INTEGER DEFAULT 0,minute_offset INTEGER DEFAULT 0)");
            old.execSQL("CREATE TABLE day_statistic (_id INTEGER PRIMARY KEY,day_date TEXT NOT NULL,day_step INTEGER DEFAULT 0,day_offset INTEGER DEFAULT 0)");
            old.execSQL("INSERT INTO step_data (minute_time, minute_step, minute_offset) VALUES (?, ?, ?)", new Object[]{"2026-12-01-10-00", 80, 8});
            old.execSQL("INSERT INTO day_statistic (day_date, day_step, day_offset) VALUES (?, ?, ?)", new Object[]{"2026-12-01", 80, 80});
            // Version 3 is below the helper's current version 4, which makes the next open run the
            // upgrade path.
            old.setVersion(3);
        }

        // Booting opens the database through the provider, and that open is what performs the
        // upgrade.
        Device.boot();
        try (Cursor cursor = app.getContentResolver().query(Uri.parse("content://" + Device.AUTHORITY + "/step_data"),
                new String[]{"minute_step", "minute_offset", "minute_offset_walk"}, null, null, null)) {
            cursor.moveToFirst();
            // The two old values survive (80 steps, offset 8). minute_offset_walk did not exist
            // before, so it reads back as its default of 0.
            assertEquals(Arrays.asList(80, 8, 0), Arrays.asList(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2)));
        }
        try (Cursor cursor = app.getContentResolver().query(Uri.parse("content://" + Device.AUTHORITY + "/month_statistic"),
                new String[]{"start_date", "amount"}, null, null, "start_date")) {
            cursor.moveToFirst();
            assertEquals("2026-12-01", cursor.getString(0));
            assertEquals(80, cursor.getInt(1));
        }
        // A second helper opens the file that has already been upgraded, so it only reports the
        // version and the columns.
        try (SQLiteDatabase db = new StepDatabaseHelper(app).getReadableDatabase()) {
            assertEquals(4, db.getVersion());
            assertEquals(12, columns(db, "step_data").size());
            // day_statistic goes from 4 to 9 columns.
            assertEquals(9, columns(db, "day_statistic").size());
        }
    }

    @Test
    public void aFailedCopyKeepsTheOldRowsAndAMissingTableIsCreated() {
        try (SQLiteDatabase db = SQLiteDatabase.create(null)) {
            // legacy_flag is not in STEP_DATA, and this row is what the copy into the new layout
            // has to cope with.
            db.execSQL("CREATE TABLE step_data (_id INTEGER PRIMARY KEY,minute_time TEXT NOT NULL,legacy_flag INTEGER)");
            db.execSQL("INSERT INTO step_data (minute_time, legacy_flag) VALUES ('2026-12-01-10-00', 1)");
            TableMigrator.migrateTable(db, "step_data", STEP_DATA);

            // The table keeps its old three columns rather than the new twelve, which shows the
            // migration was rolled back.
            assertEquals(3, columns(db, "step_data").size());
            // An empty column list means the temporary table was dropped and not left behind.
            assertEquals(0, columns(db, "step_data_temp").size());
            try (Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM step_data", null)) {
                cursor.moveToFirst();
                assertEquals(1, cursor.getInt(0));
            }

            // day_statistic does not exist here, so migration must simply create it from the given
            // statement, with 2 columns.
            TableMigrator.migrateTable(db, "day_statistic", "CREATE TABLE IF NOT EXISTS day_statistic (_id INTEGER PRIMARY KEY,day_date TEXT NOT NULL)");
            assertEquals(2, columns(db, "day_statistic").size());
        }
    }
}
