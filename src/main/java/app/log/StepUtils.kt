/*
 * Sits between a step-count data source and its callers. It checks whether a calling package holds
 * the component-safe permission, converts boot-relative timestamps to wall-clock time, and turns
 * query cursors into lists of day, minute, week, month and day-column step records. Each parse
 * method closes a non-null cursor once it starts reading, so the cursor must not be reused after
 * the call. Parsed lists can be serialized with Gson through toJsonString, and parseQueryData
 * reads JSON back into a QueryData. Apart from the enforcement method, failures are logged and
 * turned into a null or false result rather than thrown.
 */
package app.log

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.database.Cursor
import android.os.Bundle
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import android.view.Display
import android.view.WindowManager
import com.google.gson.Gson
import com.oplus.healthservice.data.DayColumnsV2StepData
import com.oplus.healthservice.data.DayStepData
import com.oplus.healthservice.data.MinuteStepData
import com.oplus.healthservice.data.MonthColumnsStepData
import com.oplus.healthservice.data.QueryData
import com.oplus.healthservice.data.WeekColumnsStepData
import java.io.IOException

class StepUtils {

    companion object {
        /**
         * 校验组件调用是否具有"OPLUS_COMPONENT_SAFE"权限
         *
         * @param context 上下文
         * @param callingPackage 调用方包名
         * @throws SecurityException 如果调用方未授予权限
         */
        fun enforceComponentSafePermission(context: Context?, callingPackage: String) {
            // 非空校验
            if (context == null || TextUtils.isEmpty(callingPackage)) {
                // A null context or an empty package name gets the same exception as a real
                // denial, so the caller cannot tell these cases apart.
                throw SecurityException("Needs permission : oplus.permission.OPLUS_COMPONENT_SAFE")
            }

            // 判断调用方包名是否持有"OPLUS_COMPONENT_SAFE"权限
            val result: Int = context.packageManager
                .checkPermission("oplus.permission.OPLUS_COMPONENT_SAFE", callingPackage)
            // This line reaches logcat only when LogUtil's panic property is set.
            LogUtil.debug ("Utils", "checkComponentSafePermission callingPackage:$callingPackage result:$result")
            // Any result other than PERMISSION_GRANTED throws, so the method returns normally only
            // for a granted caller.
            if (result != PackageManager.PERMISSION_GRANTED) {
                throw SecurityException("Needs permission : oplus.permission.OPLUS_COMPONENT_SAFE")
            }
        }

        /**
         * 判断调用方包名是否具有"OPLUS_COMPONENT_SAFE"权限
         *
         * @param context 上下文
         * @param callingPackage 调用方包名
         * @return {@code true}表示已授予权限，{@code false}表示未授予权限
         */
        fun hasComponentSafePermission(context: Context?, callingPackage: String?): Boolean {
            // Unlike enforceComponentSafePermission, this rejects only null. An empty package name
            // is still passed to checkPermission.
            if (context == null || callingPackage == null) {
                return false
            }

            // 判断调用方包名是否持有"OPLUS_COMPONENT_SAFE"权限
            val result: Int = context.packageManager
                .checkPermission("oplus.permission.OPLUS_COMPONENT_SAFE", callingPackage)
            LogUtil.debug ("Utils", "checkComponentSafePermission callingPackage:$callingPackage result:$result")
            return result == PackageManager.PERMISSION_GRANTED
        }

        /**
         * 将elapsedRealTime时间戳转换为wallClock时间戳
         *
         * @param elapsedRealtimeNanos 经过时间戳（纳秒）
         * @return 挂钟时间戳
         */
        @JvmStatic
        fun toWallClockTime(elapsedRealtimeNanos: Long): Long {
            // 返回算出的挂钟时间戳
            return System.currentTimeMillis() - ((SystemClock.elapsedRealtimeNanos() - elapsedRealtimeNanos) / 1000000)
        }

        /**
         * 解析天步数数据
         *
         * @param cursor 数据库查询结果
         * @return DayStepData集合
         */
        @SuppressLint("Range")
        fun parseDaySteps(cursor: Cursor?): ArrayList<DayStepData>? {
            // The list is created before the null check, so a null cursor gives null while a
            // cursor with no rows gives an empty list.
            val list = ArrayList<DayStepData>()
            if (cursor == null) {
                Log.e("Utils", "query failed,cursor is null")
                return null
            }

            try {
                // Reads every row after the cursor's current position. A fresh cursor sits at -1,
                // so the first moveToNext lands on row 0, and a cursor already past its last row
                // yields an empty list.
                while (cursor.moveToNext()) {
                    val daySteps = DayStepData()
                    // @SuppressLint("Range") silences lint's warning that getColumnIndex returns
                    // -1 for an absent column. The column names must therefore match the query's
                    // projection.
                    val date = cursor.getString(cursor.getColumnIndex("day_date"))
                    val timestamp = cursor.getLong(cursor.getColumnIndex("day_timestamp"))
                    val step = cursor.getInt(cursor.getColumnIndex("day_step"))
                    val offset = cursor.getInt(cursor.getColumnIndex("day_offset"))
                    val runStep = cursor.getInt(cursor.getColumnIndex("day_step_run"))
                    val walkStep = cursor.getInt(cursor.getColumnIndex("day_step_walk"))
                    val runOffset = cursor.getInt(cursor.getColumnIndex("day_offset_run"))
                    val walkOffset = cursor.getInt(cursor.getColumnIndex("day_offset_walk"))
                    // The setters are chained, so each must return the same DayStepData for the
                    // added object to carry all eight values.
                    daySteps.setDate(date)
                        .setTimestamp(timestamp)
                        .setStep(step)
                        .setOffset(offset)
                        .setStepRun(runStep)
                        .setStepWalk(walkStep)
                        .setOffsetRun(runOffset)
                        .setOffsetWalk(walkOffset)
                    list.add(daySteps)
                }
            } catch (e: IOException) {
                Log.e("Utils", "query failed " + e.message)
                return null
            } finally {
                // The finally block runs on every path through the try, including the null return
                // from the catch, so the cursor is always closed here.
                cursor.close()
            }
            return list
        }

        /**
         * 解析分钟步数数据
         *
         * @param cursor 数据库查询结果
         * @return MinuteStepData集合
         */
        @SuppressLint("Range")
        fun parseMinuteSteps(cursor: Cursor?): ArrayList<MinuteStepData>? {
            // As in parseDaySteps, a null cursor gives null and an empty cursor gives an empty
            // list.
            val list = ArrayList<MinuteStepData>()
            if (cursor == null) {
                Log.e("Utils", "query failed,cursor is null")
                return null
            }
            try {
                while (cursor.moveToNext()) {
                    val minuteStep = MinuteStepData()
                    val time = cursor.getString(cursor.getColumnIndex("minute_time"))
                    val timestamp = cursor.getLong(cursor.getColumnIndex("minute_timestamp"))
                    val step = cursor.getInt(cursor.getColumnIndex("minute_step"))
                    val type = cursor.getInt(cursor.getColumnIndex("minute_type"))
                    val state = cursor.getInt(cursor.getColumnIndex("minute_state"))
                    val offset = cursor.getInt(cursor.getColumnIndex("minute_offset"))
                    // The modified index is read with getLong. The step, type, state and offset
                    // columns are read with getInt.
                    val modifiedIndex = cursor.getLong(cursor.getColumnIndex("minute_modified_index"))
                    val runStep = cursor.getInt(cursor.getColumnIndex("minute_step_run"))
                    val walkStep = cursor.getInt(cursor.getColumnIndex("minute_step_walk"))
                    val runOffset = cursor.getInt(cursor.getColumnIndex("minute_offset_run"))
                    val walkOffset = cursor.getInt(cursor.getColumnIndex("minute_offset_walk"))
                    // All eleven values go through one setter chain, which relies on each setter
                    // returning the same MinuteStepData.
                    minuteStep.setTime(time)
                        .setTimestamp(timestamp)
                        .setStep(step)
                        .setType(type)
                        .setState(state)
                        .setOffset(offset)
                        .setModifiedIndex(modifiedIndex)
                        .setStepRun(runStep)
                        .setStepWalk(walkStep)
                        .setOffsetRun(runOffset)
                        .setOffsetWalk(walkOffset)
                    list.add(minuteStep)
                }
            } catch (e: IOException) {
                Log.e("Utils", "query failed " + e.message)
                return null
            } finally {
                // Closes the cursor whether the loop finished or the catch returned null.
                cursor.close()
            }
            return list
        }

        /**
         * 创建字符串类型的Bundle
         *
         * @param key   bundle的key
         * @param value bundle的value
         * @return 请求参数bundle
         */
        fun createStringBundle(key: String?, value: String?): Bundle {
            // Returns a new Bundle holding exactly this one string entry.
            val bundle = Bundle()
            bundle.putString(key, value)
            return bundle
        }

        /**
         * 解析按天统计步数数据
         *
         * @param cursor 数据库查询结果
         * @param startPos 开始的cursor位置
         * @return DayColumnsV2StepData集合
         */
        @SuppressLint("Range")
        fun parseDayColumnsV2(cursor: Cursor?, startPos: Int?): ArrayList<DayColumnsV2StepData>? {
            // startPos is checked before cursor. When startPos is null the method returns without
            // touching or closing the cursor, which stays with the caller.
            val list = ArrayList<DayColumnsV2StepData>()
            if (startPos == null) {
                Log.e("Utils", "query failed,startPos is null")
                return null
            }
            if (cursor == null) {
                Log.e("Utils", "query failed,cursor is null")
                return null
            }

            try {
                // Sets the page window: with startPos 0, endPos is 200.
                val length = 200
                val endPos = startPos + length
                // 将cursor移动到开始的位置
                if (!cursor.moveToPosition(startPos)) {
                    return list
                }
                // The position check runs before moveToNext. With startPos 0, row 199 is read, the
                // cursor moves to 200 and that row is read too, and only then does the loop stop.
                // One call therefore returns up to 201 rows, from startPos through startPos + 200.
                do {
                    val date = cursor.getString(cursor.getColumnIndex("date"))
                    val dayOfYear = cursor.getString(cursor.getColumnIndex("day_of_year"))
                    val firstOfYear = cursor.getInt(cursor.getColumnIndex("first_of_year"))
                    val amount = cursor.getInt(cursor.getColumnIndex("amount"))
                    val amountRun = cursor.getInt(cursor.getColumnIndex("amount_run"))
                    val amountWalk = cursor.getInt(cursor.getColumnIndex("amount_walk"))
                    // The arguments are positional, so their order must follow the
                    // DayColumnsV2StepData constructor.
                    val day = DayColumnsV2StepData(
                        date,
                        dayOfYear,
                        firstOfYear,
                        amount,
                        amountRun,
                        amountWalk
                    )
                    list.add(day)
                } while (cursor.position < endPos && cursor.moveToNext())
            } catch (e: IOException) {
                Log.e("Utils", "query failed " + e.message)
                return null
            } finally {
                // Also reached after the empty-list return above, so the cursor is closed on that
                // path too.
                cursor.close()
            }
            return list
        }

        /**
         * 解析按月统计步数数据
         *
         * @param cursor 数据库查询结果
         * @param startPos 开始的cursor位置
         * @return MonthColumnsStepData集合
         */
        @SuppressLint("Range")
        fun parseMonthColumns(cursor: Cursor?, startPos: Int?): ArrayList<MonthColumnsStepData>? {
            val list = ArrayList<MonthColumnsStepData>()
            if (startPos == null) {
                Log.e("Utils", "query failed,startPos is null")
                return null
            }
            if (cursor == null) {
                Log.e("Utils", "query failed,cursor is null")
                return null
            }

            try {
                val length = 200
                // Uses the same window as the day-column parser, reading rows startPos through
                // startPos + 200 at most.
                val endPos = startPos + length
                // 将cursor移动到开始的位置
                if (!cursor.moveToPosition(startPos)) {
                    return list
                }
                do {
                    val startDate = cursor.getString(cursor.getColumnIndex("start_date"))
                    val endDate = cursor.getString(cursor.getColumnIndex("end_date"))
                    val monthOfYear = cursor.getString(cursor.getColumnIndex("month_of_year"))
                    val firstOfYear = cursor.getInt(cursor.getColumnIndex("first_of_year"))
                    val amount = cursor.getInt(cursor.getColumnIndex("amount"))
                    val amountRun = cursor.getInt(cursor.getColumnIndex("amount_run"))
                    val amountWalk = cursor.getInt(cursor.getColumnIndex("amount_walk"))
                    // firstOfYear is passed before monthOfYear, the reverse of the order they were
                    // read. The argument order has to match the MonthColumnsStepData constructor,
                    // not the read order.
                    val data = MonthColumnsStepData(
                        startDate,
                        endDate,
                        firstOfYear,
                        monthOfYear,
                        amount,
                        amountRun,
                        amountWalk
                    )
                    list.add(data)
                } while (cursor.position < endPos && cursor.moveToNext())
            } catch (e: IOException) {
                Log.e("Utils", "query failed " + e.message)
                return null
            } finally {
                // Closes the cursor on every path through the try, including the empty-list
                // return.
                cursor.close()
            }
            return list
        }

        /**
         * 解析按周统计步数数据
         *
         * @param cursor 数据库查询结果
         * @param startPos 开始的cursor位置
         * @return WeekColumnsStepData集合
         */
        @SuppressLint("Range")
        fun parseWeekColumns(cursor: Cursor?, startPos: Int?): ArrayList<WeekColumnsStepData>? {
            // A null startPos or null cursor gives null, while an out-of-range startPos gives an
            // empty list, so callers can tell a bad call from an empty page.
            val list = ArrayList<WeekColumnsStepData>()
            if (startPos == null) {
                Log.e("Utils", "query failed,startPos is null")
                return null
            }
            if (cursor == null) {
                Log.e("Utils", "query failed,cursor is null")
                return null
            }
            try {
                val length = 200
                val endPos = startPos + length
                // 将cursor移动到开始的位置
                if (!cursor.moveToPosition(startPos)) {
                    return list
                }
                // This loop has the same bounds as the month parser: at most 201 rows, from
                // startPos to startPos + 200.
                do {
                    val startDate = cursor.getString(cursor.getColumnIndex("start_date"))
                    val endDate = cursor.getString(cursor.getColumnIndex("end_date"))
                    val weekOfYear = cursor.getString(cursor.getColumnIndex("week_of_year"))
                    val firstOfYear = cursor.getInt(cursor.getColumnIndex("first_of_year"))
                    val amount = cursor.getInt(cursor.getColumnIndex("amount"))
                    val amountRun = cursor.getInt(cursor.getColumnIndex("amount_run"))
                    val amountWalk = cursor.getInt(cursor.getColumnIndex("amount_walk"))
                    // As with months, weekOfYear follows firstOfYear here to match the
                    // WeekColumnsStepData constructor's parameter order.
                    val data = WeekColumnsStepData(
                        startDate,
                        endDate,
                        firstOfYear,
                        weekOfYear,
                        amount,
                        amountRun,
                        amountWalk
                    )
                    list.add(data)
                } while (cursor.position < endPos && cursor.moveToNext())
            } catch (e: IOException) {
                Log.e("Utils", "query failed " + e.message)
                return null
            } finally {
                // Closes the cursor after any return inside the try.
                cursor.close()
            }
            return list
        }

        @JvmStatic
        fun isScreenOn(context: Context): Boolean {
            // Stays false unless the display state is read successfully.
            var isScreenOn = false
            try {
                // The cast sits inside the try, so a service that is not a WindowManager is logged
                // and reported as false instead of crashing.
                val windowManager = context.getSystemService(Context.WINDOW_SERVICE)
                        as WindowManager
                // Only Display.STATE_ON counts. Off and dozing states return false.
                isScreenOn = windowManager
                    .defaultDisplay.state == Display.STATE_ON
            } catch (t: Throwable) {
                LogUtil.errorWithThrowable("Utils", "isScreenOn error", t)
            }
            return isScreenOn
        }

        fun <T> toJsonString(dataQueryResultList: ArrayList<T>): String? {
            // Stays null if serialization throws.
            var jsonString: String? = null
            try {
                // Any Gson failure is logged and yields null. An empty list serializes to the JSON
                // text [].
                jsonString = Gson().toJson(dataQueryResultList)
            } catch (throwable: Throwable) {
                LogUtil.errorWithThrowable("Utils", "parserBackupData error", throwable)
            }
            return jsonString
        }

        /**
         * 解析json格式的数据拿到其中的各种数据类型的集合
         *
         * @param json json数据
         * @return QueryData json数据中的内容
         */
        fun parseQueryData(json: String?): QueryData? {
            var queryData: QueryData? = null
            // Null input returns null without logging.
            if (json == null) {
                return null
            }
            try {
                val gson = Gson()
                // Malformed JSON is caught and logged, and the method then returns the initial
                // null.
                queryData = gson.fromJson(json, QueryData::class.java)
            } catch (t: Throwable) {
                LogUtil.errorWithThrowable("Utils", "parserQueryData error", t)
            }
            return queryData
        }
    }
}
