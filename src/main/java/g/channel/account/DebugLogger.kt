/*
 * Routes SDK debug messages at five levels to Timber and to remote monitoring. Each level method
 * logs locally under the given tag, then calls reportLog, which packs level, tag and message into
 * one JSON object and sends it to two monitor managers under the same event name. The format
 * overloads only build the string and delegate, so each call reports once.
 */
package g.channel.account

import com.bytedance.ttgame.sdk.module.core.internal.monitor.MonitorManager
import com.bytedance.ttgame.sdk.module.core.internal.monitor.SdkMonitorManager

import org.json.JSONObject

import timber.log.Timber

/**
 * SDK调试和排错和上报日志工具
 */
object DebugLogger {

    @JvmStatic
    fun v(tag: String, msg: String) {
        Timber.tag(tag).v(msg)
        reportLog("VERBOSE", tag, msg)
    }

    @JvmStatic
    fun v(tag: String, format: String, vararg args: Any?) {
        // String.format uses the default locale, and a format string that doesn't match its args
        // throws before anything is logged or reported.
        v(tag, String.format(format, *args))
    }

    @JvmStatic
    fun d(tag: String, msg: String) {
        Timber.tag(tag).d(msg)
        reportLog("DEBUG", tag, msg)
    }

    @JvmStatic
    fun d(tag: String, format: String, vararg args: Any?) {
        d(tag, String.format(format, *args))
    }

    fun debug(tag: String, msg: String) = d(tag, msg)

    @JvmStatic
    fun i(tag: String, msg: String) {
        Timber.tag(tag).i(msg)
        reportLog("INFO", tag, msg)
    }

    @JvmStatic
    fun i(tag: String, format: String, vararg args: Any?) {
        i(tag, String.format(format, *args))
    }

    @JvmStatic
    fun w(tag: String, msg: String) {
        Timber.tag(tag).w(msg)
        reportLog("WARN", tag, msg)
    }

    @JvmStatic
    fun w(tag: String, format: String, vararg args: Any?) {
        w(tag, String.format(format, *args))
    }

    @JvmStatic
    fun e(tag: String, msg: String) {
        Timber.tag(tag).e(msg)
        reportLog("ERROR", tag, msg)
    }

    @JvmStatic
    fun e(tag: String, format: String, vararg args: Any?) {
        e(tag, String.format(format, *args))
    }

    /**
     * putOpt drops any entry whose value is null, so a null tag or message yields JSON without
     * that key; the same object is handed to both managers.
     */
    private fun reportLog(logType: String?, tag: String?, message: String?) {
        val logMonitor = JSONObject()
        logMonitor.putOpt("logType", logType)
        logMonitor.putOpt("module", "gsdk_login")
        logMonitor.putOpt("tag", tag)
        logMonitor.putOpt("message", message)
        MonitorManager.monitorCommonLog("game_debug_monitor", logMonitor)
        SdkMonitorManager.monitorCommonLog("game_debug_monitor", logMonitor)
    }
}
