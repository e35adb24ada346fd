/*
 * Reads and writes step data through a content provider that has two tables: per-minute step rows
 * and per-day statistic rows. updateStepData merges incoming minute records into the minute table.
 * It looks up the offsets already stored for those minutes, adds the new offsets on top, and
 * deletes old minute rows. It also groups the minutes by day and adds matching day-statistic
 * operations, then sends everything in one applyBatch call. replaceAllData empties both tables and
 * inserts the given rows in one batch. queryLastModifiedStepData returns the row with the highest
 * modified index and renumbers every row from 1 once that index reaches half of Long.MAX_VALUE.
 */
package com.oplus.healthservice.provider;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.oplus.healthservice.data.DayStepData;
import com.oplus.healthservice.data.MinuteStepData;

import app.log.DateUtil;
import app.log.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 封装Dao，操作本地步数数据库
 */
public class StepDao {
    private static final String TAG = "StepDAO";

    /**
     * Used to reach the content resolver for every query and batch, so each method runs against
     * the provider as seen by this context.
     */
    private Context context;

    public StepDao(Context context) {
        this.context = context;
    }

    /**
     * Builds one update per id that sets minute_modified_index to 1, 2, 3 and so on in list order,
     * so callers must pass ids already sorted by their old index to keep the relative order. For
     * example, three ids get 1, 2 and 3, and 4 is returned. An empty list or a failed batch
     * returns -1.
     */
    private long fixModifiedIndex(List<Integer> idList) {
        List<ContentProviderOperation> operationList = new ArrayList<>();
        long modifiedIndex = 1L;
        for (Integer id : idList) {
            ContentValues values = new ContentValues();
            values.put("minute_modified_index", modifiedIndex);
            ContentProviderOperation operation = ContentProviderOperation.newUpdate(StepDataColumns.getContentUri())
                    .withValues(values)
                    .withSelection(StepDataColumns._ID + "=?", new String[]{id + ""}).build();
            operationList.add(operation);
            modifiedIndex++;
        }
        if (operationList.size() > 0) {
            LogUtil.debug(TAG, "fixModifiedIndex operationList.size():" + operationList.size());
            try {
                // The cast works only because operationList was created as an ArrayList above, and
                // applyBatch takes an ArrayList.
                context.getContentResolver().applyBatch("com.oplus.healthservice.stepprovider", (ArrayList<ContentProviderOperation>) operationList);
                LogUtil.debug(TAG, "fixModifiedIndex success.");
                // The loop's last increment has already run, so the value returned is one greater
                // than the highest index written.
                return modifiedIndex;
            } catch (Exception e) {
                LogUtil.debugWithThrowable(TAG, "fixModifiedIndex exception ", e);
                return -1;
            }
        }
        return -1;
    }

    /**
     * Does nothing and returns -1 unless the given record's index has reached Long.MAX_VALUE / 2.
     * Past that point, every row is renumbered from 1 so later increments have room again, and the
     * next free index is returned.
     */
    private long fixModifiedIndexIfNeed(MinuteStepData stepData) {
        if (stepData.getModifiedIndex() < Long.MAX_VALUE / 2) {
            return -1;
        }
        // Ids come back in ascending modified-index order, so the renumbering keeps the existing
        // order of the rows.
        List<Integer> idList = queryIdListSortByModifiedIndex();
        if (idList == null || idList.isEmpty()) {
            return -1;
        }
        long newMaxModifiedIndex = fixModifiedIndex(idList);
        LogUtil.debug(TAG, "fixModifiedIndexIfNeed newMaxModifiedIndex:" + newMaxModifiedIndex);
        return newMaxModifiedIndex;
    }

    /**
     * Turns per-day aggregates into day-table operations. Days that already have stored offsets
     * get an update that adds to them, and other days get an insert. Returns null for a null or
     * empty map, so callers must check before adding the result.
     */
    private List<ContentProviderOperation> generateDayStepDataOperations(Map<String, DayStepData> dayStepDataMap) {
        LogUtil.debug(TAG, "generateDayStepDataOperation dayStepDataMap:" + dayStepDataMap);
        if (dayStepDataMap == null || dayStepDataMap.size() == 0) {
            LogUtil.error(TAG, "generateDayStepDataOperation params is null or size = 0");
            return null;
        }

        // There are three separate queries, one per offset column, and each returns a map from
        // day_date to the stored value, or null if nothing matched or the query failed.
        Map<String, Integer> oldDayOffsetMap = queryOldDayOffset(new ArrayList<>(dayStepDataMap.keySet()), "day_offset");
        LogUtil.debug(TAG, "generateDayStepDataOperation oldDayOffsetMap:" + oldDayOffsetMap);
        Map<String, Integer> oldDayOffsetRunMap = queryOldDayOffset(new ArrayList<>(dayStepDataMap.keySet()), "day_offset_run");
        LogUtil.debug(TAG, "generateDayStepDataOperation oldDayOffsetRunMap:" + oldDayOffsetRunMap);
        Map<String, Integer> oldDayOffsetWalkMap = queryOldDayOffset(new ArrayList<>(dayStepDataMap.keySet()), "day_offset_walk");
        LogUtil.debug(TAG, "generateDayStepDataOperation oldDayOffsetWalkMap:" + oldDayOffsetWalkMap);

        List<ContentProviderOperation> operationList = new ArrayList<>();
        ContentProviderOperation.Builder builder;
        for (Map.Entry<String, DayStepData> entry : dayStepDataMap.entrySet()) {
            String date = entry.getKey();
            DayStepData dayStepData = entry.getValue();
            Integer oldDayOffset = oldDayOffsetMap == null ? null : oldDayOffsetMap.get(date);
            Integer oldDayOffsetRun = oldDayOffsetRunMap == null ? null : oldDayOffsetRunMap.get(date);
            Integer oldDayOffsetWalk = oldDayOffsetWalkMap == null ? null : oldDayOffsetWalkMap.get(date);
            // An update is built only when all three stored offsets were found. If any is missing,
            // including when a whole lookup returned null, the row is inserted with zero bases.
            // For example, a stored day_offset of 100 and a new offset of 20 are written as 120.
            if (oldDayOffset != null && oldDayOffsetRun != null && oldDayOffsetWalk != null) {
                ContentValues contentValues = toDayContentValues(dayStepData, oldDayOffset, oldDayOffsetRun, oldDayOffsetWalk);
                builder = ContentProviderOperation.newUpdate(DayStatisticColumns.getContentUri())
                        .withValues(contentValues).withSelection(
                                "day_date" + "=?", new String[]{date});
            } else {
                ContentValues contentValues = toDayContentValues(dayStepData, 0, 0, 0);
                builder = ContentProviderOperation.newInsert(DayStatisticColumns.getContentUri()).withValues(contentValues);
            }
            operationList.add(builder.build());
        }
        LogUtil.debug(TAG, "generateDayStepDataOperation operationList.size():" + operationList.size());
        return operationList;
    }

    /**
     * Copies the step counts as given, but writes each offset as the supplied base plus the
     * record's own offset. Callers pass zeros when inserting and the stored values when updating.
     */
    public static ContentValues toDayContentValues(DayStepData data, int oldDayOffset, int oldDayOffsetRun, int oldDayOffsetWalk) {
        ContentValues values = new ContentValues();
        values.put("day_date", data.getDate());
        values.put("day_timestamp", data.getTimestamp());
        values.put("day_step", data.getStep());
        values.put("day_offset", oldDayOffset + data.getOffset());
        values.put("day_step_run", data.getStepRun());
        values.put("day_step_walk", data.getStepWalk());
        values.put("day_offset_run", oldDayOffsetRun + data.getOffsetRun());
        values.put("day_offset_walk", oldDayOffsetWalk + data.getOffsetWalk());
        return values;
    }

    /**
     * Groups minute records by the day string that DateUtil.minuteToDay gives, and skips minutes
     * whose day is null or empty. Within a day, step, stepRun and stepWalk take the values of the
     * last minute in list order, while the three offsets are summed. For example, (step 50, offset
     * 5) followed by (step 80, offset 3) on the same day gives step 80 and offset 8. No timestamp
     * is set on the day records.
     */
    public static Map<String, DayStepData> getDayDataByMinuteData(List<MinuteStepData> minuteList) {
        if (minuteList == null || minuteList.isEmpty()) {
            LogUtil.error(TAG, "getDayDataByMinuteData params is null or size = 0");
            // Returns an empty mutable map instead of null, so callers can iterate it without a
            // null check.
            return new HashMap<>();
        }
        Map<String, DayStepData> dayStepMap = new HashMap<>();
        DayStepData dayStepData;
        for (MinuteStepData info : minuteList) {
            String date = DateUtil.minuteToDay(info.getTime());
            if (date == null || date.length() == 0) {
                continue;
            }
            dayStepData = dayStepMap.get(date);
            if (dayStepData == null) {
                dayStepMap.put(date, new DayStepData().setDate(date).setStep(info.getStep()).setOffset(info.getOffset())
                        .setStepRun(info.getStepRun()).setStepWalk(info.getStepWalk())
                        .setOffsetRun(info.getOffsetRun()).setOffsetWalk(info.getOffsetWalk()));
            } else {
                // Step values are replaced rather than added, and offsets are added to what has
                // built up for that day so far.
                dayStepData.setStep(info.getStep()).setOffset(info.getOffset() + dayStepData.getOffset())
                        .setStepRun(info.getStepRun()).setOffsetRun(info.getOffsetRun() + dayStepData.getOffsetRun())
                        .setStepWalk(info.getStepWalk()).setOffsetWalk(info.getOffsetWalk() + dayStepData.getOffsetWalk());
            }
        }
        return dayStepMap;
    }

    /**
     * Minute counterpart of toDayContentValues: the type, state and modified index are copied as
     * given, and each offset is the base plus the record's offset.
     */
    public static ContentValues toMinuteContentValues(MinuteStepData data, int oldMinuteOffset, int oldMinuteOffsetRun, int oldMinuteOffsetWalk) {
        ContentValues values = new ContentValues();
        values.put("minute_time", data.getTime());
        values.put("minute_timestamp", data.getTimestamp());
        values.put("minute_step", data.getStep());
        values.put("minute_offset", oldMinuteOffset + data.getOffset());
        values.put("minute_type", data.getType());
        values.put("minute_state", data.getState());
        values.put("minute_modified_index", data.getModifiedIndex());
        values.put("minute_step_run", data.getStepRun());
        values.put("minute_step_walk", data.getStepWalk());
        values.put("minute_offset_run", oldMinuteOffsetRun + data.getOffsetRun());
        values.put("minute_offset_walk", oldMinuteOffsetWalk + data.getOffsetWalk());
        return values;
    }

    /**
     * Returns the _ID of every minute row in ascending minute_modified_index order. It returns
     * null when the cursor is null, the table is empty, or anything is thrown, and the cursor is
     * always closed.
     */
    private List<Integer> queryIdListSortByModifiedIndex() {
        String[] projection = new String[]{StepDataColumns._ID};
        Cursor cursor = null;
        List<Integer> idList;
        try {
            cursor = context.getContentResolver().query(StepDataColumns.getContentUri(), projection,
                    null, null, "minute_modified_index" + " ASC ");
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            int idColumn = cursor.getColumnIndex(StepDataColumns._ID);
            idList = new ArrayList<>();
            do {
                idList.add(cursor.getInt(idColumn));
            } while (cursor.moveToNext());
            LogUtil.debug(TAG, "queryIdListSortByModifiedIndex idList:" + idList);
        } catch (Throwable throwable) {
            LogUtil.errorWithThrowable(TAG, "queryIdListSortByModifiedIndex error", throwable);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return idList;
    }

    /**
     * Builds a selection such as "day_date = ? OR day_date = ?" with one placeholder per date, so
     * the dates are passed as bound arguments. Returns a map from date to the requested column's
     * value. Dates with no stored row are left out of the map. It returns null for an empty list,
     * no matching rows, or any error.
     */
    private Map<String, Integer> queryOldDayOffset(List<String> dateList, String column) {
        if (dateList == null || dateList.isEmpty()) {
            return null;
        }

        String[] projection = new String[]{"day_date", "day_offset", column};
        StringBuilder builder = new StringBuilder();
        // Adds " OR " between placeholders but not after the last one, so two dates give "day_date
        // = ? OR day_date = ?".
        for (int i = 0, size = dateList.size(); i < size; i++) {
            builder.append("day_date")
                    .append(" = ?");
            if (i < size - 1) {
                builder.append(" OR ");
            }
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(DayStatisticColumns.getContentUri(),
                    projection, builder.toString(), dateList.toArray(new String[0]), null);
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }

            int dateColumn = cursor.getColumnIndex("day_date");
            int columnIndex = cursor.getColumnIndex(column);
            Map<String, Integer> map = new HashMap<>();
            do {
                // If two rows share a date, the later row's value overwrites the earlier one in
                // the map.
                map.put(cursor.getString(dateColumn), cursor.getInt(columnIndex));
            } while (cursor.moveToNext());
            return map;
        } catch (Throwable throwable) {
            LogUtil.errorWithThrowable(TAG, "queryOld" + column + "error", throwable);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Same lookup as queryOldDayOffset, but keyed by minute_time on the minute table. Minutes that
     * are not yet stored are left out of the map, and the whole result is null on an empty list,
     * no rows, or an error.
     */
    private Map<String, Integer> queryOldMinuteOffset(List<String> minuteList, String column) {
        if (minuteList == null || minuteList.isEmpty()) {
            return null;
        }

        String[] projection = new String[]{"minute_time", "minute_offset", column};
        StringBuilder builder = new StringBuilder();
        for (int i = 0, size = minuteList.size(); i < size; i++) {
            builder.append("minute_time")
                    .append(" = ?");
            if (i < size - 1) {
                builder.append(" OR ");
            }
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(StepDataColumns.getContentUri(),
                    projection, builder.toString(), minuteList.toArray(new String[0]), null);
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }

            int minuteColumn = cursor.getColumnIndex("minute_time");
            int columnIndex = cursor.getColumnIndex(column);
            Map<String, Integer> map = new HashMap<>();
            do {
                map.put(cursor.getString(minuteColumn), cursor.getInt(columnIndex));
            } while (cursor.moveToNext());
            return map;
        } catch (Throwable throwable) {
            LogUtil.errorWithThrowable(TAG, "queryOld" + column + "error", throwable);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Reads every day-statistic row in the provider's default order. The result is never null: it
     * is empty when there are no rows, and if something is thrown partway through it holds the
     * rows read before the error.
     */
    public List<DayStepData> queryAllDayStepData() {
        String[] projection = new String[]{"day_timestamp", "day_date",
                "day_step", "day_offset", "day_step_run",
                "day_step_walk", "day_offset_run", "day_offset_walk"};
        List<DayStepData> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(DayStatisticColumns.getContentUri(),
                    projection, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int timestampColumn = cursor.getColumnIndex("day_timestamp");
                int dateColumn = cursor.getColumnIndex("day_date");
                int stepColumn = cursor.getColumnIndex("day_step");
                int offsetColumn = cursor.getColumnIndex("day_offset");
                int stepRunColumn = cursor.getColumnIndex("day_step_run");
                int stepWalkColumn = cursor.getColumnIndex("day_step_walk");
                int offsetRunColumn = cursor.getColumnIndex("day_offset_run");
                int offsetWalkColumn = cursor.getColumnIndex("day_offset_walk");
                do {
                    DayStepData dayStep = new DayStepData()
                            .setTimestamp(cursor.getLong(timestampColumn))
                            .setDate(cursor.getString(dateColumn))
                            .setStep(cursor.getInt(stepColumn))
                            .setOffset(cursor.getInt(offsetColumn))
                            .setStepRun(cursor.getInt(stepRunColumn))
                            .setStepWalk(cursor.getInt(stepWalkColumn))
                            .setOffsetRun(cursor.getInt(offsetRunColumn))
                            .setOffsetWalk(cursor.getInt(offsetWalkColumn));
                    list.add(dayStep);
                } while (cursor.moveToNext());
            }
        } catch (Throwable throwable) {
            LogUtil.errorWithThrowable(TAG, "queryAllDayStepData error", throwable);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        LogUtil.debug(TAG, "queryAllDayStepData size:" + list.size());
        return list;
    }

    /**
     * Reads every minute row into MinuteStepData objects in the provider's default order. Like
     * queryAllDayStepData, it returns an empty list rather than null, and on an error it keeps the
     * rows read so far.
     */
    public List<MinuteStepData> queryMinuteStepData() {
        String[] projection = new String[]{"minute_timestamp", "minute_time",
                "minute_step", "minute_offset", "minute_type",
                "minute_state", "minute_modified_index", "minute_step_run",
                "minute_step_walk", "minute_offset_run", "minute_offset_walk"};
        List<MinuteStepData> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(StepDataColumns.getContentUri(), projection,
                    null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int timestampColumn = cursor.getColumnIndex("minute_timestamp");
                int timeColumn = cursor.getColumnIndex("minute_time");
                int stepColumn = cursor.getColumnIndex("minute_step");
                int offsetColumn = cursor.getColumnIndex("minute_offset");
                int typeColumn = cursor.getColumnIndex("minute_type");
                int stateColumn = cursor.getColumnIndex("minute_state");
                int modifiedIndexColumn = cursor.getColumnIndex("minute_modified_index");
                int stepRunColumn = cursor.getColumnIndex("minute_step_run");
                int stepWalkColumn = cursor.getColumnIndex("minute_step_walk");
                int offsetRunColumn = cursor.getColumnIndex("minute_offset_run");
                int offsetWalkColumn = cursor.getColumnIndex("minute_offset_walk");
                do {
                    MinuteStepData minuteStep = new MinuteStepData()
                            .setTimestamp(cursor.getLong(timestampColumn))
                            .setTime(cursor.getString(timeColumn))
                            .setStep(cursor.getInt(stepColumn))
                            .setOffset(cursor.getInt(offsetColumn))
                            .setType(cursor.getInt(typeColumn))
                            .setState(cursor.getInt(stateColumn))
                            .setModifiedIndex(cursor.getLong(modifiedIndexColumn))
                            .setStepRun(cursor.getInt(stepRunColumn))
                            .setStepWalk(cursor.getInt(stepWalkColumn))
                            .setOffsetRun(cursor.getInt(offsetRunColumn))
                            .setOffsetWalk(cursor.getInt(offsetWalkColumn));
                    list.add(minuteStep);
                } while (cursor.moveToNext());
            }
        } catch (Throwable throwable) {
            LogUtil.errorWithThrowable(TAG, "queryMinuteStepData error", throwable);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        LogUtil.debug(TAG, "queryMinuteStepData size:" + list.size());
        return list;
    }

    /**
     * Returns the minute row with the highest modified index, or null when the table is empty or
     * an error is thrown. Reading this row is also when renumbering is triggered if the indexes
     * have grown too large.
     */
    public MinuteStepData queryLastModifiedStepData() {
        String[] projection = new String[]{"minute_timestamp", "minute_time",
                "minute_step", "minute_offset", "minute_type",
                "minute_state", "minute_modified_index", "minute_step_run",
                "minute_step_walk", "minute_offset_run", "minute_offset_walk"};
        Cursor cursor = null;
        MinuteStepData data;
        try {
            cursor = context.getContentResolver().query(StepDataColumns.getContentUri(),
                    projection, null, null, "minute_modified_index" + " DESC LIMIT 1");
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }

            int timestampColumn = cursor.getColumnIndex("minute_timestamp");
            int timeColumn = cursor.getColumnIndex("minute_time");
            int stepColumn = cursor.getColumnIndex("minute_step");
            int offsetColumn = cursor.getColumnIndex("minute_offset");
            int typeColumn = cursor.getColumnIndex("minute_type");
            int stateColumn = cursor.getColumnIndex("minute_state");
            int modifiedIndexColumn = cursor.getColumnIndex("minute_modified_index");
            int stepRunColumn = cursor.getColumnIndex("minute_step_run");
            int stepWalkColumn = cursor.getColumnIndex("minute_step_walk");
            int offsetRunColumn = cursor.getColumnIndex("minute_offset_run");
            int offsetWalkColumn = cursor.getColumnIndex("minute_offset_walk");
            data = new MinuteStepData()
                    .setTimestamp(cursor.getLong(timestampColumn))
                    .setTime(cursor.getString(timeColumn))
                    .setStep(cursor.getInt(stepColumn))
                    .setOffset(cursor.getInt(offsetColumn))
                    .setType(cursor.getInt(typeColumn))
                    .setState(cursor.getInt(stateColumn))
                    .setModifiedIndex(cursor.getLong(modifiedIndexColumn))
                    .setStepRun(cursor.getInt(stepRunColumn))
                    .setStepWalk(cursor.getInt(stepWalkColumn))
                    .setOffsetRun(cursor.getInt(offsetRunColumn))
                    .setOffsetWalk(cursor.getInt(offsetWalkColumn));
            LogUtil.debug(TAG, "queryLastModifiedStepData data:" + data);
            // Checks the row just read. If renumbering ran, the returned record gets the value
            // fixModifiedIndex returned, which is one greater than the highest index now stored.
            long newMaxModifiedIndex = fixModifiedIndexIfNeed(data);
            if (newMaxModifiedIndex != -1) {
                data.setModifiedIndex(newMaxModifiedIndex);
            }
        } catch (Throwable throwable) {
            LogUtil.errorWithThrowable(TAG, "queryLastModifiedStepData error", throwable);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return data;
    }

    /**
     * The two deletes go first in the batch, so the inserts after them go into emptied tables.
     * Minute rows are inserted before day rows, all with zero offset bases. A null list just skips
     * its inserts, so passing both as null only clears both tables. Returns false if applyBatch
     * throws.
     */
    public boolean replaceAllData(List<DayStepData> dayStepDataList, List<MinuteStepData> minuteStepDataList) {
        List<ContentProviderOperation> operationList = new ArrayList<>();
        operationList.add(ContentProviderOperation.newDelete(StepDataColumns.getContentUri()).build());
        operationList.add(ContentProviderOperation.newDelete(DayStatisticColumns.getContentUri()).build());

        if (minuteStepDataList != null) {
            for (MinuteStepData info : minuteStepDataList) {
                // Zero bases mean each record's own offsets are stored unchanged.
                ContentValues contentValues = toMinuteContentValues(info, 0, 0, 0);
                ContentProviderOperation operation = ContentProviderOperation.newInsert(StepDataColumns.getContentUri())
                        .withValues(contentValues).build();
                operationList.add(operation);
            }
        }
        if (dayStepDataList != null) {
            for (DayStepData info : dayStepDataList) {
                ContentValues dayContentValues = toDayContentValues(info, 0, 0, 0);
                ContentProviderOperation operation = ContentProviderOperation.newInsert(DayStatisticColumns.getContentUri())
                        .withValues(dayContentValues).build();
                operationList.add(operation);
            }
        }

        try {
            context.getContentResolver().applyBatch("com.oplus.healthservice.stepprovider", (ArrayList<ContentProviderOperation>) operationList);
            LogUtil.debug(TAG, "replaceAllData success.");
            return true;
        } catch (Exception e) {
            LogUtil.debugWithThrowable(TAG, "replaceAllData exception ", e);
            return false;
        }
    }

    /**
     * Returns false at once for a null or empty list. Otherwise it builds one update or insert per
     * minute, a delete of older minute rows, and the day-table operations, and sends them all in a
     * single applyBatch. It returns true only if that batch does not throw.
     */
    public boolean updateStepData(List<MinuteStepData> stepDataList) {
        LogUtil.debug(TAG, "updateStepData stepDataList:" + stepDataList);
        if (stepDataList == null || stepDataList.isEmpty()) {
            LogUtil.error(TAG, "updateStepData params is null or size = 0");
            return false;
        }

        // Collects the minute_time keys that the three offset lookups below are run with.
        List<String> minuteList = new ArrayList<>();
        for (MinuteStepData minuteStepData : stepDataList) {
            minuteList.add(minuteStepData.getTime());
        }
        LogUtil.debug(TAG, "updateStepData minuteList:" + minuteList);

        Map<String, Integer> minuteOffsetMap = queryOldMinuteOffset(minuteList, "minute_offset");
        LogUtil.debug(TAG, "updateStepData minuteOffsetMap:" + minuteOffsetMap);
        Map<String, Integer> minuteOffsetRunMap = queryOldMinuteOffset(minuteList, "minute_offset_run");
        LogUtil.debug(TAG, "updateStepData minuteOffsetRunMap:" + minuteOffsetRunMap);
        Map<String, Integer> minuteOffsetWalkMap = queryOldMinuteOffset(minuteList, "minute_offset_walk");
        LogUtil.debug(TAG, "updateStepData minuteOffsetWalkMap:" + minuteOffsetWalkMap);

        List<ContentProviderOperation> operationList = new ArrayList<>();
        ContentProviderOperation.Builder builder;
        for (MinuteStepData data : stepDataList) {
            String minuteTime = data.getTime();
            Integer oldMinuteOffset = minuteOffsetMap != null ? minuteOffsetMap.get(minuteTime) : null;
            Integer oldMinuteOffsetRun = minuteOffsetRunMap != null ? minuteOffsetRunMap.get(minuteTime) : null;
            Integer oldMinuteOffsetWalk = minuteOffsetWalkMap != null ? minuteOffsetWalkMap.get(minuteTime) : null;
            // Same rule as for days: all three stored offsets must be present to update, and
            // otherwise the row is inserted with zero bases. For example, a stored minute_offset
            // of 7 and an incoming offset of 2 are written as 9.
            if (oldMinuteOffset != null && oldMinuteOffsetRun != null && oldMinuteOffsetWalk != null) {
                ContentValues contentValues = toMinuteContentValues(data, oldMinuteOffset, oldMinuteOffsetRun, oldMinuteOffsetWalk);
                builder = ContentProviderOperation.newUpdate(StepDataColumns.getContentUri())
                        .withValues(contentValues).withSelection("minute_time" + "=?", new String[]{minuteTime});
            } else {
                ContentValues contentValues = toMinuteContentValues(data, 0, 0, 0);
                builder = ContentProviderOperation.newInsert(StepDataColumns.getContentUri()).withValues(contentValues);
            }
            operationList.add(builder.build());
        }
        LogUtil.debug(TAG, "updateStepData operationList.size():" + operationList.size());
        if (operationList.size() > 0) {
            // The cutoff comes from the last record in list order, not from the latest time, so
            // the delete that follows depends on the order in which callers pass the list.
            String time = DateUtil.getPreviousDayMinute(stepDataList.get(stepDataList.size() - 1).getTime());
            // 删除早于该时间的分钟记录
            operationList.add(ContentProviderOperation.newDelete(StepDataColumns.getContentUri())
                    .withSelection("minute_time" + "<?", new String[]{time}).build());

            // Day aggregates are built only from the incoming minutes, and
            // generateDayStepDataOperations then adds their offsets onto the day offsets already
            // stored.
            Map<String, DayStepData> dayStepDataMap = getDayDataByMinuteData(stepDataList);
            LogUtil.debug(TAG, "updateStepData dayStepDataMap:" + dayStepDataMap);
            List<ContentProviderOperation> dayStepDataOperations = generateDayStepDataOperations(dayStepDataMap);
            // This is null when no minute produced a valid day, and in that case only the minute
            // operations are applied.
            if (dayStepDataOperations != null && !dayStepDataOperations.isEmpty()) {
                operationList.addAll(dayStepDataOperations);
            }

            LogUtil.debug(TAG, "updateStepData operationList.size():" + operationList.size());
            try {
                // The same ArrayList cast as in the other batch calls.
                context.getContentResolver().applyBatch("com.oplus.healthservice.stepprovider", (ArrayList<ContentProviderOperation>) operationList);
                LogUtil.debug(TAG, "updateStepData success.");
                return true;
            } catch (Exception e) {
                LogUtil.debugWithThrowable(TAG, "updateStepData exception ", e);
                return false;
            }
        }
        return false;
    }
}
