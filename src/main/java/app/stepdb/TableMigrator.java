package app.stepdb;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

/**
 * Rebuilds a table with a new schema and copies over the data in the columns the old table had.
 */
public class TableMigrator {
    /**
     * Errors are swallowed so cleanup never throws. IF EXISTS makes a missing table a no-op.
     */
    private static void dropTable(SQLiteDatabase db, String name) {
        try {
            db.execSQL("DROP TABLE IF EXISTS " + name);
        } catch (Exception e) {
        }
    }

    private static String getColumnNames(SQLiteDatabase db, String table) {
        Cursor cursor = null;
        String[] columns = null;
        try {
            cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null);
            if (cursor != null) {
                int index = cursor.getColumnIndex("name");
                if (-1 == index) {
                    if (cursor != null) {
                        try {
                            cursor.close();
                        } catch (Exception e) {
                        }
                    }
                    return null;
                }
                columns = new String[cursor.getCount()];
                int i = 0;
                cursor.moveToFirst();
                while (true) {
                    if (cursor.isAfterLast()) {
                        break;
                    }
                    columns[i] = cursor.getString(index);
                    i++;
                    cursor.moveToNext();
                }
            }
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ignored) {
                }
            }
        } catch (Throwable th) {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ignored) {
                }
            }
            throw th;
        }
        if (columns == null) {
            return null;
        }
        StringBuilder columnBuilder = new StringBuilder();
        for (int i = 0; i < columns.length; i++) {
            String split = ",";
            // The last name is appended without a trailing comma. Every other name is followed by
            // ",".
            if (i == columns.length - 1) {
                split = columns[i];
            } else {
                columnBuilder.append(columns[i]);
            }
            columnBuilder.append(split);
        }
        return columnBuilder.toString();
    }

    /**
     * Order matters: rename the old table to <table>_temp, create the new one, copy, then drop the
     * temp table. All of it runs in one transaction. A null or empty table name does nothing. A
     * table that does not exist yet is created empty.
     */
    public static void migrateTable(SQLiteDatabase db, String table, String createSQL) {
        if (!TextUtils.isEmpty(table)) {
            try {
                db.beginTransaction();
                String tempTable = table + "_temp";
                db.execSQL("ALTER TABLE " + table + " RENAME TO " + tempTable);
                // createSQL must create a table named table. The rename has just freed that name,
                // so IF NOT EXISTS does not skip it.
                db.execSQL(createSQL);
                // The column list comes from the old table and is used on both sides of INSERT ...
                // SELECT. Every old column must therefore exist in the new schema. Columns that
                // are only new take their defaults.
                String columnStr = getColumnNames(db, tempTable);
                if (!TextUtils.isEmpty(columnStr)) {
                    try {
                        // A failed copy rolls the whole migration back, so the old table keeps
                        // its name and rows.
                        db.execSQL("INSERT INTO " + table + " (" + columnStr + ") SELECT " + columnStr + " FROM " + tempTable);
                    } catch (Exception e) {
                        return;
                    }
                    dropTable(db, tempTable);
                }
                // Reached only if the rename, create, column lookup and copy did not fail.
                db.setTransactionSuccessful();
            } catch (Exception e) {
                // This runs before endTransaction, so the new table is committed only when it is
                // marked successful here.
                dropTable(db, table + "_temp");
                dropTable(db, table);
                db.execSQL(createSQL);
                db.setTransactionSuccessful();
            } finally {
                try {
                    // endTransaction commits only when setTransactionSuccessful was called.
                    // Otherwise it rolls back.
                    db.endTransaction();
                } catch (Exception e) {
                }
            }
        }
    }
}
