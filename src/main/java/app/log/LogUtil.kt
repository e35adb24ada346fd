/*
 * Wraps android.util.Log so every message gets a tag prefixed with StepApp_ and a body prefixed
 * with the calling thread's name in parentheses, so debug("Utils", "x") on the main thread logs
 * tag StepApp_Utils with "(main)x". Apart from info, every method logs only when panicEnabled is
 * true. That flag is read once from a system property when the object is first used.
 */
package app.log

import android.util.Log
import compat.SystemProperties
import com.oplus.compat.utils.util.UnSupportedApiVersionException
import java.util.HashMap

/**
 * Log 工具类
 */
object LogUtil {

    private var debugEnabled = true
    private var warnEnabled = true
    private var errorEnabled = true
    private var panicEnabled = false

    private val TagCache: MutableMap<String, String> = HashMap()

    /**
     * Runs once on first access to LogUtil. If the property read throws
     * UnSupportedApiVersionException, panicEnabled keeps its false default and only info output
     * appears.
     */
    init {
        try {
            // 初始化日志开关
            panicEnabled = SystemProperties.getBoolean("persist.sys.assert.panic", false)
        } catch (e: UnSupportedApiVersionException) {
            Log.e("LogUtil", "LogUtil error$e")
        }
    }

    @JvmStatic
    fun debug(tag: String, msg: String) {
        if (panicEnabled && debugEnabled) {
            Log.d("StepApp_$tag", "(${Thread.currentThread().name})$msg")
        }
    }

    @JvmStatic
    fun info(tag: String, msg: String) {
        // No flag is checked here, so info messages reach logcat even when panicEnabled is false.
        Log.i("StepApp_$tag", "(${Thread.currentThread().name})$msg")
    }

    @JvmStatic
    fun warn(tag: String, msg: String) {
        if (panicEnabled && warnEnabled) {
            Log.w("StepApp_$tag", "(${Thread.currentThread().name})$msg")
        }
    }

    @JvmStatic
    fun error(tag: String, msg: String) {
        if (panicEnabled && errorEnabled) {
            Log.e("StepApp_$tag", "(${Thread.currentThread().name})$msg")
        }
    }

    @JvmStatic
    fun errorWithThrowable(tag: String, msg: String, throwable: Throwable?) {
        if (panicEnabled && errorEnabled) {
            Log.e("StepApp_$tag", "(${Thread.currentThread().name})$msg", throwable)
        }
    }

    // 调试日志同样受错误日志开关控制
    @JvmStatic
    fun debugWithThrowable(tag: String, msg: String, throwable: Throwable?) {
        if (panicEnabled && errorEnabled) {
            Log.d("StepApp_$tag", "(${Thread.currentThread().name})$msg",throwable)
        }
    }


}
