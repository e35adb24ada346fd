/*
 * Gson turns the backup text into BackupData, and restoreStepData hands both lists to
 * StepDao.replaceAllData in one call. parse is package-visible so that RestoreByAsHelper applies
 * the same acceptance rules to its call argument.
 */
package com.oplus.healthservice.backuprestore;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.oplus.healthservice.data.DayStepData;
import com.oplus.healthservice.data.MinuteStepData;
import com.oplus.healthservice.provider.StepDao;

import java.util.List;

import app.log.LogUtil;

/**
 * Applies backed-up step data: one JSON object with all day records and all minute records.
 */
public class StepRestoreHelper {
    private static final String TAG = "StepRestoreHelper";

    private final StepDao mStepDao;

    /**
     * Gson fills the fields by their SerializedName keys; a key absent from the JSON leaves its
     * list null.
     */
    static class BackupData {
        @SerializedName("dayStepData")
        List<DayStepData> mDayStepDataList;

        @SerializedName("minuteStepData")
        List<MinuteStepData> mMinuteStepDataList;
    }

    public StepRestoreHelper(StepDao stepDao) {
        mStepDao = stepDao;
    }

    /**
     * Null for empty content, content that is not that JSON, or an object holding neither list.
     */
    static BackupData parse(String content) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        try {
            BackupData data = new Gson().fromJson(content, BackupData.class);
            // Gson gives null for whitespace-only text, and "{}" gives an object with both lists
            // null; both are rejected here.
            if (data != null && (data.mDayStepDataList != null || data.mMinuteStepDataList != null)) {
                return data;
            }
        } catch (Throwable throwable) {
            // Malformed JSON throws from fromJson; catching Throwable turns it into a logged null
            // result.
            LogUtil.errorWithThrowable(TAG, "parse backup data error", throwable);
        }
        return null;
    }

    /**
     * Replaces both tables with the content's records; content that parse rejects changes nothing.
     */
    public void restoreStepData(String content) {
        BackupData data = parse(content);
        if (data == null) {
            LogUtil.warn(TAG, "restoreStepData nothing to restore");
            return;
        }
        // Either list may be null here, since parse requires only one of them.
        boolean result = mStepDao.replaceAllData(data.mDayStepDataList, data.mMinuteStepDataList);
        LogUtil.debug(TAG, "restoreStepData result:" + result);
    }
}
