/*
 * Handles a provider call whose argument carries step records. It parses them with
 * StepRestoreHelper.parse, checks HealthServiceApplication's backup-restore flag, and then
 * replaces step_data and day_statistic inside one database transaction. The flag works once: a
 * call that finds it set writes nothing and clears it, so the next call goes ahead.
 */
package com.oplus.healthservice.backuprestore;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.oplus.healthservice.HealthServiceApplication;
import com.oplus.healthservice.data.DayStepData;
import com.oplus.healthservice.data.MinuteStepData;
import com.oplus.healthservice.provider.StepDao;

import app.log.LogUtil;

/**
 * Writes the step data that the assistant screen hands over, unless a backup restore came first.
 */
public class RestoreByAsHelper {
    private static final String TAG = "RestoreByAsHelper";
    public static final String KEY_RESULT = "result";

    /**
     * arg holds the records in the backup file's JSON. Returns null when arg is empty or not that
     * JSON; otherwise a Bundle whose KEY_RESULT says whether the records were written.
     */
    public static Bundle call(String method, String arg, Bundle extras, Context context, String callingPackage, SQLiteDatabase db) {
        StepRestoreHelper.BackupData data = StepRestoreHelper.parse(arg);
        if (data == null) {
            LogUtil.warn(TAG, method + " from " + callingPackage + ": no step data");
            return null;
        }
        Bundle result = new Bundle();
        // Example: with the flag true, the result is false, the flag becomes false and both tables
        // keep their rows.
        if (HealthServiceApplication.getHadRestoreStepData()) {
            LogUtil.debug(TAG, "backup restore came first, skip");
            HealthServiceApplication.setHadRestoreStepData(false);
            result.putBoolean(KEY_RESULT, false);
            return result;
        }
        // Set before the write starts, so it stays true even when the transaction below fails.
        HealthServiceApplication.setHadAssistantScreenCalled(true);
        boolean written = false;
        db.beginTransaction();
        try {
            // Both tables are emptied first, so a list the JSON leaves out ends as an empty table,
            // not as the old rows.
            db.delete("step_data", null, null);
            db.delete("day_statistic", null, null);
            if (data.mMinuteStepDataList != null) {
                for (MinuteStepData minute : data.mMinuteStepDataList) {
                    db.insert("step_data", null, StepDao.toMinuteContentValues(minute, 0, 0, 0));
                }
            }
            if (data.mDayStepDataList != null) {
                for (DayStepData day : data.mDayStepDataList) {
                    db.insert("day_statistic", null, StepDao.toDayContentValues(day, 0, 0, 0));
                }
            }
            // Reached only when no step threw; otherwise endTransaction rolls every delete and
            // insert back and written stays false.
            db.setTransactionSuccessful();
            written = true;
        } catch (Throwable throwable) {
            LogUtil.errorWithThrowable(TAG, "restore error", throwable);
        } finally {
            db.endTransaction();
        }
        result.putBoolean(KEY_RESULT, written);
        return result;
    }
}
