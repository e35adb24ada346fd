/*
 * Serves step counts held in a local SQLite database through a content provider with six table
 * URIs, plus a call() entry point that runs those same queries and returns the rows as JSON
 * strings in a Bundle. Reads from other processes pass checkCallingPermission before any table is
 * touched. Writes (insert, update, delete) are allowed only from this provider's own process and
 * reach just the step_data and day_statistic tables. Every database access goes through
 * getDatabase, which shares the single dbHelper created in onCreate. applyBatch wraps its
 * operations in one transaction and is the only path that notifies observers of changes.
 */
package com.oplus.healthservice.provider

import android.content.ContentProvider
import android.content.ContentProviderOperation
import android.content.ContentProviderResult
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.UriMatcher
import android.content.pm.PackageManager
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteQueryBuilder
import android.net.Uri
import android.os.Binder
import android.os.Build
import android.os.Bundle
import android.os.Process
import android.text.TextUtils
import app.log.LogUtil
import app.log.StepUtils
import app.log.WhiteListChecker
import app.stepdb.StepDatabaseHelper
import com.oplus.healthservice.backuprestore.RestoreByAsHelper
import com.oplus.healthservice.data.QueryData
import step.StepMonitor
import java.io.File

class StepProvider : ContentProvider() {
    /**
     * Runs all operations inside one transaction on the shared database, and the per-operation
     * insert, update and delete calls reuse that same database through getDatabase. If any
     * operation throws, the finally block ends the transaction without marking it successful, so
     * the whole batch rolls back and no change notification is sent.
     */
    override fun applyBatch(operations: ArrayList<ContentProviderOperation>): Array<ContentProviderResult> {
        // dbHelper is still null before onCreate has run, so the batch does nothing and returns no
        // results.
        if (dbHelper == null) {
            return emptyArray()
        }
        val db = getDatabase(null, true)
        try {
            db.beginTransaction()
            val retResult: Array<ContentProviderResult> = super.applyBatch(operations)
            db.setTransactionSuccessful()
            // Observers hear about the change only after the transaction has been marked
            // successful.
            notifyStepChanged()
            return retResult
        } finally {
            db.endTransaction()
        }
    }

    companion object {
        /**
         * Maps each table path under the provider authority to an integer code from 1 to 6. query,
         * insert, update and delete switch on these codes, and a URI that matches none of them
         * gives NO_MATCH (-1), which falls into their throwing else branches.
         */
        private val uriMatcher: UriMatcher = UriMatcher(UriMatcher.NO_MATCH)

        init {
            uriMatcher.addURI("com.oplus.healthservice.stepprovider", "step_data", 1)
            uriMatcher.addURI("com.oplus.healthservice.stepprovider", "day_statistic", 2)
            uriMatcher.addURI("com.oplus.healthservice.stepprovider", "day_statistic_v2", 3)
            uriMatcher.addURI("com.oplus.healthservice.stepprovider", "week_begin_at_monday_statistic", 4)
            uriMatcher.addURI("com.oplus.healthservice.stepprovider", "week_begin_at_sunday_statistic", 5)
            uriMatcher.addURI("com.oplus.healthservice.stepprovider", "month_statistic", 6)
        }
    }

    /**
     * Assigned in onCreate and then shared by all requests; getDatabase may close it and then
     * reopen through it.
     */
    private var dbHelper: StepDatabaseHelper? = null

    /**
     * Skips the check when no calling package is reported; otherwise it delegates to StepUtils
     * with the caller's package name.
     */
    private fun enforceComponentSafePermission() {
        val context: Context? = context
        if (this.callingPackage != null) {
            val callingPackageName: String? = this.callingPackage
            if (callingPackageName != null) {
                StepUtils.enforceComponentSafePermission(context, callingPackageName)
            }
        }
    }

    /**
     * Compares process ids, so any call arriving from another process throws IllegalStateException
     * with the given message.
     */
    private fun assertSelfCall(msg: String?) {
        if (Binder.getCallingPid() != Process.myPid()) throw IllegalStateException(msg)
    }

    /**
     * Calls from this process skip every check. For other callers, the first passing check returns
     * early: the component-safe permission, then the signature allow list, then the
     * activity-recognition permission.
     */
    private fun checkCallingPermission() {
        if (Binder.getCallingPid() == Process.myPid()) {
            return
        }

        val context: Context? = context
        val callingPackageName: String? = callingPackage!!

        if (context == null || TextUtils.isEmpty(callingPackageName)) { return }
        callingPackageName ?: kotlin.run { return }

        //first check the component safe permission
        if (StepUtils.hasComponentSafePermission(context, callingPackageName)) {
            return
        }
        //second check allow white list
        if (WhiteListChecker.verifySignature(context, callingPackageName)) {
            return
        }
        // last check the ability of android.permission.ACTIVITY_RECOGNITION
        val sdkVersion: Int = Build.VERSION.SDK_INT
        // The activity-recognition check applies only above Android P (API 28). So on API 28 or
        // lower, a caller that fails the first two checks is still let through without an
        // exception.
        if (sdkVersion > Build.VERSION_CODES.P) {
            val result: Int = context.packageManager.checkPermission(
                    "android.permission.ACTIVITY_RECOGNITION",
                    callingPackageName
            )
            LogUtil.debug(
                    "StepProvider", "checkRecognitionPermission "
                    + "callingPackage:"
                    + callingPackageName
                    + " result:" + result
            )
            if (result != PackageManager.PERMISSION_GRANTED) {
                throw SecurityException("Needs permission to query step data, "
                        + "android.permission.ACTIVITY_RECOGNITION")
            }
        } else {
            LogUtil.debug("StepProvider", "checkRecognitionPermissionIfNeed no need to check, sdk version:" + sdkVersion)
        }
    }

    /**
     * The ifNeedCreate flag only chooses between the writable and readable handle. The uri is used
     * just to label the error message, with "applyBatch" used when it is null.
     */
    private fun getDatabase(uri: Uri?, ifNeedCreate: Boolean): SQLiteDatabase {
        val file: File? = context?.getDatabasePath("health_step.db")
        // drop the cached connection when the database file is gone
        if (file == null || !file.exists()) {
            dbHelper?.close()
        }

        var db = if (ifNeedCreate) {
            dbHelper!!.writableDatabase
        } else {
            dbHelper!!.readableDatabase
        }
        if (db == null) {
            throw IllegalStateException("Couldn't open database for " + (uri ?: "applyBatch"))
        }
        return db
    }

    /**
     * Notifies only the two tables that insert, update and delete can write.
     */
    private fun notifyStepChanged() {
        val context: Context? = context
        if (context != null) {
            context.contentResolver.notifyChange(DayStatisticColumns.getContentUri(), null)
            context.contentResolver.notifyChange(StepDataColumns.getContentUri(), null)
        }
    }

    /**
     * Each known method maps to a fixed table URI and runs this provider's own query, so
     * checkCallingPermission runs again on that query. The cursor is turned into a list by a
     * StepUtils parser and returned as a JSON string under a method-specific key.
     */
    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        var resultString: String? = null
        var resultKey: String? = null

        LogUtil.debug("StepProvider", "call. method:" + method + " pid:" + Process.myPid())

        val context: Context? = context
        val callingPackage: String? = callingPackage
        // A missing context or calling package makes call return null rather than throw.
        if (context == null || TextUtils.isEmpty(callingPackage)) {
            LogUtil.warn("StepProvider", "context null or callingPackage null")
            return null
        }

        // checkCallingOrSelfPermission also passes for calls from this process, because the
        // provider holds its own permissions.
        if (context.checkCallingOrSelfPermission("oplus.permission.OPLUS_COMPONENT_SAFE")
            != PackageManager.PERMISSION_GRANTED
        ) {
            LogUtil.warn("StepProvider", "checkCallingOrSelfPermission wrong, direct return")
            return null
        }

        // The "query_data" extra supplies the projection, selection, arguments, sort order and,
        // for the view methods, a start position. When it is absent or does not parse, all of
        // these are null and the full table is queried.
        val innerQueryData: QueryData? = StepUtils.parseQueryData(extras?.getString("query_data"))

        when (method) {
            "method_call_by_assistantscreen_from_view_day" -> {
                val uri = Uri.parse("content://com.oplus.healthservice.stepprovider/day_statistic_v2")
                val dayCursor: Cursor? = query(uri, innerQueryData?.projection, innerQueryData?.selection, innerQueryData?.selectionArgs, innerQueryData?.sortOrder)
                val assistantScreenDayStatisticColumns =
                        StepUtils.parseDayColumnsV2(dayCursor, innerQueryData?.startPos)

                // This let block always runs, so the result key is set even when the parser
                // returns null. In that case the bundle carries the key with a null string.
                assistantScreenDayStatisticColumns.let {
                    resultKey = "query_result_from_view_day"
                    resultString =
                            if (assistantScreenDayStatisticColumns == null) null else StepUtils.toJsonString(
                                assistantScreenDayStatisticColumns
                                    )
                }
            }
            "method_call_by_assistantscreen_from_view_month" -> {
                val uriMonth = Uri.parse("content://com.oplus.healthservice.stepprovider/month_statistic")
                val monthCursor: Cursor? = query(uriMonth, innerQueryData?.projection, innerQueryData?.selection, innerQueryData?.selectionArgs, innerQueryData?.sortOrder)
                val assistantScreenMonthStatisticColumn =
                        StepUtils.parseMonthColumns(monthCursor, innerQueryData?.startPos)

                assistantScreenMonthStatisticColumn.let {
                    resultKey = "query_result_from_view_month"
                    resultString =
                            if (assistantScreenMonthStatisticColumn == null) null else StepUtils.toJsonString(
                                assistantScreenMonthStatisticColumn
                                    )
                }
            }
            "method_call_by_assistantscreen_from_view_week_start_mon" -> {
                val uriWeekStart = Uri.parse("content://com.oplus.healthservice.stepprovider/week_begin_at_monday_statistic")
                val weekStartCursor: Cursor? = query(uriWeekStart, innerQueryData?.projection, innerQueryData?.selection, innerQueryData?.selectionArgs, innerQueryData?.sortOrder)
                val weekStartColumnsList = StepUtils.parseWeekColumns(weekStartCursor, innerQueryData?.startPos)

                weekStartColumnsList.let {
                    resultKey = "query_result_from_view_week_start_mon"
                    resultString =
                            if (weekStartColumnsList == null) null else StepUtils.toJsonString(
                                weekStartColumnsList
                                    )
                }
            }
            "method_call_by_assistantscreen_from_view_week_start_sun" -> {
                val uriWeekStartSun = Uri.parse("content://com.oplus.healthservice.stepprovider/week_begin_at_sunday_statistic")
                val cursor: Cursor? = query(uriWeekStartSun, innerQueryData?.projection, innerQueryData?.selection, innerQueryData?.selectionArgs, innerQueryData?.sortOrder)
                val assistantScreenWeekStartColumns =
                        StepUtils.parseWeekColumns(cursor, innerQueryData?.startPos)

                assistantScreenWeekStartColumns.let {
                    resultKey = "query_result_from_view_week_start_sun"
                    resultString =
                            if (assistantScreenWeekStartColumns == null) null else StepUtils.toJsonString(
                                assistantScreenWeekStartColumns
                                    )
                }
            }
            "method_call_by_assistantscreen_and_health_from_table_day_step_data" -> {
                val uriDay = Uri.parse("content://com.oplus.healthservice.stepprovider/day_statistic")
                val dayCursor: Cursor? = query(uriDay, innerQueryData?.projection, innerQueryData?.selection, innerQueryData?.selectionArgs, innerQueryData?.sortOrder)
                val assistantScreenDayStepColumnDayList =
                        StepUtils.parseDaySteps(dayCursor)

                assistantScreenDayStepColumnDayList.let {
                    resultKey = "query_result_from_table_day_step_data"
                    resultString =
                            if (assistantScreenDayStepColumnDayList == null) null else StepUtils.toJsonString(
                                assistantScreenDayStepColumnDayList
                                    )
                }

                LogUtil.debug("StepProvider", "resultListString :$resultString")
            }
            "method_call_by_assistantscreen_and_health_from_table_minute_step_data" -> {
                val minuteUri = Uri.parse("content://com.oplus.healthservice.stepprovider/step_data")
                val minuteCursor: Cursor? = query(minuteUri, innerQueryData?.projection, innerQueryData?.selection, innerQueryData?.selectionArgs, innerQueryData?.sortOrder)
                val stepColumnMinuteList = StepUtils.parseMinuteSteps(minuteCursor)

                stepColumnMinuteList.let {
                    resultKey = "query_result_from_table_minute_step_data"
                    resultString =
                            if (stepColumnMinuteList == null) null else StepUtils.toJsonString(
                                stepColumnMinuteList
                                    )
                }
            }
            "method_call_by_assistantscreen_for_count" -> {
                var cursorForCount: Cursor? = null
                var bundle: Bundle? = null
                // Returns a bundle holding only a row count instead of JSON. The target URI comes
                // from query_data itself and is sent back through query.
                return try {
                    // Uri.parse throws on a null uri, and query throws for an unknown path before
                    // its own try block. Either one lands in the catch block while bundle is still
                    // null, so the method returns null.
                    val countUri = Uri.parse(innerQueryData?.uri)
                    cursorForCount = this@StepProvider.query(countUri, null, null, null, null)
                    bundle = Bundle()
                    // When query returns null after catching a database error, the bundle is
                    // returned empty, without the count key.
                    if (cursorForCount != null) {
                        bundle.putInt("query_result_from_step_for_count", cursorForCount.getCount())
                    }
                    bundle
                } catch (e: Exception) {
                    e.message?.let { LogUtil.error("get cursor count fail ", it) }
                    bundle
                } finally {
                    // The count has already been copied into the bundle, so closing the cursor
                    // here cannot affect the result.
                    cursorForCount?.close()
                }
            }
            "METHOD_RESTORE_BY_ASSISTANTSCREEN" -> {
                // Restoring needs write access, so it opens the writable handle before handing
                // everything to RestoreByAsHelper.
                val db = getDatabase(null, true)
                val resultBundle = RestoreByAsHelper.call(method, arg, extras, context, callingPackage, db)
                // A null result from the helper falls back to the base ContentProvider.call, which
                // returns null.
                return resultBundle ?: return super.call(method, arg, extras)
            }
            else -> return super.call(method, arg, extras)
        }

        return StepUtils.createStringBundle(resultKey, resultString)
    }

    /**
     * Only step_data (code 1) and day_statistic (code 2) can be deleted from, and only from this
     * process. Database errors are logged and reported as 0 rows deleted.
     */
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String?>?): Int {
        assertSelfCall(" not support delete ")
        enforceComponentSafePermission()
        val db: SQLiteDatabase = getDatabase(uri, true)
        val uriType = uriMatcher.match(uri)
        val tableName = when (uriType) {
            1 -> "step_data"
            2 -> "day_statistic"
            else -> throw IllegalStateException("delete Unknown URL: $uri")
        }

        return try {
            db.delete(tableName, selection, selectionArgs)
        } catch (t: Throwable) {
            LogUtil.errorWithThrowable("StepProvider", "delete error $uri", t)
            0
        }
    }

    /**
     * No MIME types are declared for any URI.
     */
    override fun getType(uri: Uri): String? {
        return null
    }

    /**
     * An insert that throws is logged and returns an empty Uri. SQLiteDatabase.insert reports a
     * failed insert as -1 instead of throwing, which gives a URI ending in /-1, for example
     * step_data/-1.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        assertSelfCall(" not support insert ")
        enforceComponentSafePermission()

        val db: SQLiteDatabase = getDatabase(uri, true)
        val uriType = uriMatcher.match(uri)
        val uriLocal: Uri
        val tableName = when (uriType) {
            1 -> {
                uriLocal = StepDataColumns.getContentUri()
                "step_data"
            }
            2 -> {
                uriLocal = DayStatisticColumns.getContentUri()
                "day_statistic"
            }
            else -> throw IllegalStateException("insert Unknown URL: $uri")
        }

        try {
            val id = db.insert(tableName, null, values)
            return ContentUris.withAppendedId(uriLocal, id)
        } catch (t: Throwable) {
            LogUtil.errorWithThrowable("StepProvider", "insert error $uri", t)
            return Uri.parse("")
        }
    }

    /**
     * The database file is opened lazily, at the first getDatabase call. The step monitor starts
     * as soon as the provider is created.
     */
    override fun onCreate(): Boolean {
        dbHelper = StepDatabaseHelper(context)
        LogUtil.info("StepProvider", "onCreate")
        StepMonitor.getInstance().startMonitor(context)
        return true
    }

    /**
     * Uses a read-only handle and accepts all six table codes.
     */
    override fun query(uri: Uri, projection: Array<String?>?, selection: String?, selectionArgs: Array<String?>?, sortOrder: String?): Cursor? {
        checkCallingPermission()
        val match = uriMatcher.match(uri)
        val db = getDatabase(uri, false)
        // A limit query parameter is passed through as the SQL LIMIT. For example,
        // day_statistic?limit=7 returns at most 7 rows, and with no parameter the row count is
        // unbounded.
        val limit = uri.getQueryParameter("limit")
        val sqLiteQueryBuilder = SQLiteQueryBuilder()
        LogUtil.debug("StepProvider", ("query match=[" + match + "] order=[" + sortOrder + "] CPID=" + Binder.getCallingPid()) + " CUID=" + Binder.getCallingUid())
        val tableName = when (match) {
            1 -> "step_data"
            2 -> "day_statistic"
            3 -> "day_statistic_v2"

            4 -> "week_begin_at_monday_statistic"

            5 -> "week_begin_at_sunday_statistic"

            6 -> "month_statistic"
            else -> throw IllegalStateException("query Unknown URL: $uri")
        }
        sqLiteQueryBuilder.tables = tableName
        // Strict mode makes SQLiteQueryBuilder run extra validation on the caller's selection
        // before it executes.
        sqLiteQueryBuilder.setStrict(true)

        // Only errors thrown while running the query become a null cursor. Permission failures and
        // unknown URIs still throw to the caller.
        return try {
            sqLiteQueryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder, limit)
        } catch (t: Throwable) {
            LogUtil.errorWithThrowable("StepProvider", "query Exception!", t)
            null
        }
    }

    /**
     * Follows the same rules as delete: only this process may call it, only table codes 1 and 2
     * are accepted, and a failed update is logged and reported as 0 rows changed.
     */
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String?>?): Int {
        assertSelfCall(" not support update ")
        enforceComponentSafePermission()

        val db = getDatabase(uri, true)
        val uriType = uriMatcher.match(uri)
        val tableName = when (uriType) {
            1 -> "step_data"
            2 -> "day_statistic"
            else -> throw IllegalStateException("update Unknown URL: $uri")
        }

        return try {
            db.update(tableName, values, selection, selectionArgs)
        } catch (e: Throwable) {
            LogUtil.error("StepProvider", "update error:$e")
            0
        }
    }
}
