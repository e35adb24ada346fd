/*
 * Creates and upgrades the SQLite store for step counts: a per-minute table, a per-day table, and
 * four views that roll the daily rows up into day, Monday-start week, Sunday-start week and month
 * totals. onCreate builds the tables and then the views. For databases older than version 4,
 * onUpgrade rebuilds both tables through TableMigrator, which copies existing rows into the new
 * definitions, and then rebuilds the views. Every view reads only day_statistic and sums its
 * day_offset columns rather than day_step. Every view also holds a row for today's local date even
 * when nothing was recorded.
 */
package app.stepdb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.log.LogUtil;

public final class StepDatabaseHelper extends SQLiteOpenHelper {
    private static final String TAG = "StepDatabaseHelper";

    /**
     * Version 4 is the schema these statements describe. A stored version below it triggers
     * onUpgrade, and one above it goes to the empty onDowngrade.
     */
    public StepDatabaseHelper(Context context) {
        super(context, "health_step.db", null, 4);
    }

    /**
     * Used only for a new database; IF NOT EXISTS keeps the statements harmless if a table is
     * already there, and the views are created after the tables they read from.
     */
    private void createTables(SQLiteDatabase db) {
        // minute_time is the only required column; every other column has a default, so an insert
        // needs to give only minute_time.
        db.execSQL("CREATE TABLE IF NOT EXISTS step_data (_id INTEGER PRIMARY KEY,minute_time TEXT NOT NULL,minute_timestamp LONG DEFAULT 0,minute_step INTEGER DEFAULT 0,minute_offset INTEGER DEFAULT 0,minute_type INTEGER DEFAULT 0,minute_state INTEGER DEFAULT 0,minute_modified_index LONG DEFAULT 0,minute_step_run INTEGER DEFAULT 0,minute_step_walk INTEGER DEFAULT 0,minute_offset_run INTEGER DEFAULT 0,minute_offset_walk INTEGER DEFAULT 0);");
        // Only day_date is required. The views read day_date and the three day_offset columns.
        db.execSQL("CREATE TABLE IF NOT EXISTS day_statistic (_id INTEGER PRIMARY KEY,day_date TEXT NOT NULL,day_timestamp LONG DEFAULT 0,day_step INTEGER DEFAULT 0,day_offset INTEGER DEFAULT 0,day_step_run INTEGER DEFAULT 0,day_step_walk INTEGER DEFAULT 0,day_offset_run INTEGER DEFAULT 0,day_offset_walk INTEGER DEFAULT 0 );");
        createViews(db);
    }

    /**
     * Each view is dropped before it is created, so IF NOT EXISTS never keeps an older definition,
     * and a changed query here takes effect on the next call. A null database skips everything.
     */
    private void createViews(SQLiteDatabase db) {
        if (db != null) {
            db.execSQL("DROP VIEW IF EXISTS day_statistic_v2");
            db.execSQL("DROP VIEW IF EXISTS week_begin_at_monday_statistic");
            db.execSQL("DROP VIEW IF EXISTS week_begin_at_sunday_statistic");
            db.execSQL("DROP VIEW IF EXISTS month_statistic");
            // Today's local date is appended as a zero row whose _id is one past the largest
            // day_statistic _id, or null when the table is empty, so today always has a row. The
            // WHERE keeps today plus earlier dates whose day_offset is above zero, dropping future
            // dates and empty past days before rows are grouped by date and summed. day_of_year is
            // the %j string, such as 032 for the first of February. first_of_year is 1 on the
            // earliest kept date of each year, and the same subquery is written twice, once for
            // that test and once as the source.
            db.execSQL("CREATE VIEW IF NOT EXISTS day_statistic_v2 as SELECT         [_id],         [date],         [day_of_year],         (CASE WHEN [date] IN (SELECT MIN ([date]) FROM   (SELECT                 [_id] AS [_id],                 [date] AS [date],                 STRFTIME ('%j', [date]) AS [day_of_year],                 SUM ([step]) AS [amount],                SUM ([step_run]) AS [amount_run],                SUM ([step_walk]) AS [amount_walk]         FROM   (SELECT                         [_id],                         [day_date] AS [date],                         [day_offset] AS [step],                        [day_offset_run] AS [step_run],                        [day_offset_walk] AS [step_walk]                 FROM   [day_statistic]                 union all                 select         (select (select max(_id) from day_statistic) + 1) as _id,                                DATE ('now', 'localtime') as [date],                                0 as step, 0 as step_run, 0 as step_walk)         WHERE  [date] = DATE ('now', 'localtime')                OR  ([date] < DATE ('now', 'localtime')                AND [step] > 0)         GROUP  BY [date]         ORDER  BY [date] ASC) GROUP  BY STRFTIME ('%Y', [date])) THEN 1 ELSE 0 END) AS [first_of_year],         [amount], [amount_run], [amount_walk]FROM   (SELECT                 [_id] AS [_id],                 [date] AS [date],                 STRFTIME ('%j', [date]) AS [day_of_year],                  SUM ([step]) AS [amount],                SUM ([step_run]) AS [amount_run],                SUM ([step_walk]) AS [amount_walk]         FROM   (SELECT                         [_id],                         [day_date] AS [date],                         [day_offset] AS [step],                        [day_offset_run] AS [step_run],                        [day_offset_walk] AS [step_walk]                 FROM   [day_statistic]                 union all                 select         (select (select max(_id) from day_statistic) + 1) as _id,                                DATE ('now', 'localtime') as [date],                                0 as step, 0 as step_run, 0 as step_walk)         WHERE  [date] = DATE ('now', 'localtime')                OR  ([date] < DATE ('now', 'localtime')                AND [step] > 0)         GROUP  BY [date]         ORDER  BY [date] ASC);");
            // 'weekday 0' moves a date forward to the next Sunday, or keeps it if it already is
            // one, so end_date is that Sunday and start_date the Monday six days before; a
            // Wednesday and the Sunday after it fall in the same week. Rows are grouped by the
            // year and %W of end_date, so a week spanning New Year belongs to the year of its
            // Sunday. week_of_year is %W of a day in the group rather than of end_date, so in such
            // a week it may differ from the grouping key. The today row and filter are the same as
            // in the day view.
            db.execSQL("CREATE VIEW IF NOT EXISTS  week_begin_at_monday_statistic as SELECT         [_id],         [start_date],         [end_date],         [week_of_year],         (CASE WHEN [end_date] IN (SELECT MIN ([end_date]) FROM   (SELECT                 [_id] AS [_id],                 DATE ([date], 'weekday 0', '-6 day') AS [start_date],                 DATE ([date], 'weekday 0', '0 day') AS [end_date],                 STRFTIME ('%W', [date]) AS [week_of_year],                 SUM ([step]) AS [amount],                SUM ([step_run]) AS [amount_run],                SUM ([step_walk]) AS [amount_walk]         FROM   (SELECT                         [_id],                         [day_date] AS [date],                         [day_offset] AS [step],                        [day_offset_run] AS [step_run],                        [day_offset_walk] AS [step_walk]                 FROM   [day_statistic]                 union all                 select         (select (select max(_id) from day_statistic) + 1) as _id,                                DATE ('now', 'localtime') as [date],                                0 as step, 0 as step_run, 0 as step_walk)         WHERE  [date] = DATE ('now', 'localtime')                OR  ([date] < DATE ('now', 'localtime')                AND [step] > 0)         GROUP  BY                   STRFTIME ('%Y', [end_date]),                    STRFTIME ('%W', [end_date])         ORDER  BY [start_date] ASC) GROUP  BY STRFTIME ('%Y', [end_date])) THEN 1 ELSE 0 END) AS [first_of_year],         [amount], [amount_run], [amount_walk] FROM   (SELECT                 [_id] AS [_id],                 DATE ([date], 'weekday 0', '-6 day') AS [start_date],                 DATE ([date], 'weekday 0', '0 day') AS [end_date],                 STRFTIME ('%W', [date]) AS [week_of_year],                  SUM ([step]) AS [amount],                SUM ([step_run]) AS [amount_run],                SUM ([step_walk]) AS [amount_walk]         FROM   (SELECT                         [_id],                         [day_date] AS [date],                         [day_offset] AS [step],                        [day_offset_run] AS [step_run],                        [day_offset_walk] AS [step_walk]                 FROM   [day_statistic]                 union all                 select         (select (select max(_id) from day_statistic) + 1) as _id,                                DATE ('now', 'localtime') as [date],                                0 as step, 0 as step_run, 0 as step_walk)         WHERE  [date] = DATE ('now', 'localtime')                OR  ([date] < DATE ('now', 'localtime')                AND [step] > 0)         GROUP  BY                   STRFTIME ('%Y', [end_date]),                    STRFTIME ('%W', [end_date])         ORDER  BY [start_date] ASC);");
            // end_date is the same or next Saturday and start_date is that Saturday minus 6 days.
            // For a Wednesday or a Sunday this gives the Sunday on or before it through the coming
            // Saturday.
            // Same grouping, today-row and first_of_year rules as the Monday view.
            db.execSQL("CREATE VIEW IF NOT EXISTS week_begin_at_sunday_statistic as SELECT         [_id],         [start_date],         [end_date],         [week_of_year],         (CASE WHEN [end_date] IN (SELECT MIN ([end_date]) FROM   (SELECT                 [_id] AS [_id],                 DATE ([date], 'weekday 6', '-6 day') AS [start_date],                 DATE ([date], 'weekday 6', '0 day') AS [end_date],                 STRFTIME ('%W', [date]) AS [week_of_year],                 SUM ([step]) AS [amount],                SUM ([step_run]) AS [amount_run],                SUM ([step_walk]) AS [amount_walk]         FROM   (SELECT                         [_id],                         [day_date] AS [date],                         [day_offset] AS [step],                        [day_offset_run] AS [step_run],                        [day_offset_walk] AS [step_walk]                 FROM   [day_statistic]                 union all                 select         (select (select max(_id) from day_statistic) + 1) as _id,                                DATE ('now', 'localtime') as [date],                                0 as step, 0 as step_run, 0 as step_walk)         WHERE  [date] = DATE ('now', 'localtime')                OR  ([date] < DATE ('now', 'localtime')                AND [step] > 0)         GROUP  BY                   STRFTIME ('%Y', [end_date]),                    STRFTIME ('%W', [end_date])         ORDER  BY [start_date] ASC) GROUP  BY STRFTIME ('%Y', [end_date])) THEN 1 ELSE 0 END) AS [first_of_year],         [amount], [amount_run], [amount_walk] FROM   (SELECT                 [_id] AS [_id],                 DATE ([date], 'weekday 6', '-6 day') AS [start_date],                 DATE ([date], 'weekday 6', '0 day') AS [end_date],                 STRFTIME ('%W', [date]) AS [week_of_year],                 SUM ([step]) AS [amount],                SUM ([step_run]) AS [amount_run],                SUM ([step_walk]) AS [amount_walk]         FROM   (SELECT                         [_id],                         [day_date] AS [date],                         [day_offset] AS [step],                        [day_offset_run] AS [step_run],                        [day_offset_walk] AS [step_walk]                 FROM   [day_statistic]                 union all                 select         (select (select max(_id) from day_statistic) + 1) as _id,                                DATE ('now', 'localtime') as [date],                                0 as step, 0 as step_run, 0 as step_walk)         WHERE  [date] = DATE ('now', 'localtime')                OR  ([date] < DATE ('now', 'localtime')                AND [step] > 0)         GROUP  BY                   STRFTIME ('%Y', [end_date]),                    STRFTIME ('%W', [end_date])         ORDER  BY [start_date] ASC); ");
            // start_date is the first of the month, and end_date is its last day, found by going
            // to the next month's first and back one day; a February date in a leap year gets the
            // 29th. Rows are grouped by the year and month of the date itself, and month_of_year
            // is the two-digit %m string, such as 02. first_of_year marks the earliest month kept
            // in each year, which is not January when earlier months had no steps.
            db.execSQL("CREATE VIEW IF NOT EXISTS month_statistic as SELECT         [_id],         [start_date],         [end_date],         [month_of_year],         (CASE WHEN [end_date] IN (SELECT MIN ([end_date]) FROM   (SELECT                 [_id] AS [_id],                 DATE ([date], 'start of month') AS [start_date],                 DATE ([date], 'start of month', '+1 month', '-1 day') AS [end_date],                 STRFTIME ('%m', [date]) AS [month_of_year],                 SUM ([step]) AS [amount],                SUM ([step_run]) AS [amount_run],                SUM ([step_walk]) AS [amount_walk]         FROM   (SELECT                         [_id],                         [day_date] AS [date],                         [day_offset] AS [step],                        [day_offset_run] AS [step_run],                        [day_offset_walk] AS [step_walk]                 FROM   [day_statistic]                 union all                 select         (select (select max(_id) from day_statistic) + 1) as _id,                                DATE ('now', 'localtime') as [date],                                0 as step, 0 as step_run, 0 as step_walk)         WHERE  [date] = DATE ('now', 'localtime')                OR  ([date] < DATE ('now', 'localtime')                AND [step] > 0)         GROUP  BY STRFTIME ('%Y-%m', [date])         ORDER  BY [start_date] ASC) GROUP  BY STRFTIME ('%Y', [end_date])) THEN 1 ELSE 0 END) AS [first_of_year],         [amount], [amount_run], [amount_walk] FROM   (SELECT                 [_id] AS [_id],                 DATE ([date], 'start of month') AS [start_date],                 DATE ([date], 'start of month', '+1 month', '-1 day') AS [end_date],                 STRFTIME ('%m', [date]) AS [month_of_year],                 SUM ([step]) AS [amount],                SUM ([step_run]) AS [amount_run],                SUM ([step_walk]) AS [amount_walk]         FROM   (SELECT                         [_id],                         [day_date] AS [date],                         [day_offset] AS [step],                        [day_offset_run] AS [step_run],                        [day_offset_walk] AS [step_walk]                 FROM   [day_statistic]                 union all                 select         (select (select max(_id) from day_statistic) + 1) as _id,                                DATE ('now', 'localtime') as [date],                                0 as step, 0 as step_run, 0 as step_walk)         WHERE  [date] = DATE ('now', 'localtime')                OR  ([date] < DATE ('now', 'localtime')                AND [step] > 0)         GROUP  BY STRFTIME ('%Y-%m', [date])         ORDER  BY [start_date] ASC); ");
        }
    }

    /**
     * SQLiteOpenHelper calls this only when the database has no version yet; it builds the version
     * 4 schema directly, so new databases skip migration.
     */
    public void onCreate(SQLiteDatabase db) {
        LogUtil.debug(TAG, "onCreate");
        createTables(db);
    }

    /**
     * Since the target version is 4, the check always holds when this is called. Tables are
     * migrated first so the views are then rebuilt against the new day_statistic, and every older
     * version takes the same path because TableMigrator copies the old table's columns by name.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtil.debug(TAG, " onUpgrade oldVersion = " + oldVersion + " newVersion = " + newVersion);
        if (oldVersion < 4) {
            // This statement repeats the one in createTables word for word; changing one without
            // the other would give new and upgraded databases different schemas.
            TableMigrator.migrateTable(db, "step_data", "CREATE TABLE IF NOT EXISTS step_data (_id INTEGER PRIMARY KEY,minute_time TEXT NOT NULL,minute_timestamp LONG DEFAULT 0,minute_step INTEGER DEFAULT 0,minute_offset INTEGER DEFAULT 0,minute_type INTEGER DEFAULT 0,minute_state INTEGER DEFAULT 0,minute_modified_index LONG DEFAULT 0,minute_step_run INTEGER DEFAULT 0,minute_step_walk INTEGER DEFAULT 0,minute_offset_run INTEGER DEFAULT 0,minute_offset_walk INTEGER DEFAULT 0);");
            TableMigrator.migrateTable(db, "day_statistic", "CREATE TABLE IF NOT EXISTS day_statistic (_id INTEGER PRIMARY KEY,day_date TEXT NOT NULL,day_timestamp LONG DEFAULT 0,day_step INTEGER DEFAULT 0,day_offset INTEGER DEFAULT 0,day_step_run INTEGER DEFAULT 0,day_step_walk INTEGER DEFAULT 0,day_offset_run INTEGER DEFAULT 0,day_offset_walk INTEGER DEFAULT 0 );");
            createViews(db);
        }
    }

    /**
     * Left empty, so opening a database stored with a higher version does not throw as
     * SQLiteOpenHelper's default onDowngrade does, and the tables and views are kept unchanged.
     */
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
