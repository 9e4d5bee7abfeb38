/*
 * Runs an age check before a caller continues, then reports a pass or fail through
 * IAgeGateCallback. If AgeGateNoUiManager already holds a passed status, it answers true at once.
 * Otherwise it fetches the gate setup from AgeGateNoUiManager and uses the window type to pick a
 * date, year or confirm dialog, or to pass without any UI. A failed check either offers one retry
 * of the same dialog or stores a failed status. A fetch error shows a retry dialog that runs the
 * fetch again. The callback is called only when a branch finishes, so a null activity or a dialog
 * that is never answered leaves it uncalled.
 */
package g.channel.account

import android.app.Activity
import com.bytedance.ttgame.sdk.module.account.api.IAccountAgeGateCallback
import com.bytedance.ttgame.sdk.module.account.api.IAgeGateCallback
import java.util.Calendar
import kotlin.jvm.JvmStatic

/**
 * Age Gate UI 管理类
 */
object AgeGateWithUIManager {
    private const val TAG = "AgeGateWithUIManager"

    /**
     * Entry point: a passed status that is already stored skips the network call and all dialogs.
     */
    @JvmStatic
    fun ageGateWithUI(activity: Activity?, callback: IAgeGateCallback?) {
        DebugLogger.d(
            TAG, "ageGateWithUI -> activity:" + activity + ", callback:" + callback
        )

        val currentStatus = AgeGateNoUiManager.queryAgeGateNoUI()
        if (currentStatus) {
            DebugLogger.d(
                TAG, "ageGateWithUI -> current age gate status is true, so do nothing"
            )

            callback?.onResult(true)
        } else {
            judgeAgeGate(activity, callback)
        }
    }

    /**
     * 判断gate配置
     *
     * @param activity arg from [ageGateWithUI]
     * @param callback arg from [ageGateWithUI]
     */
    private fun judgeAgeGate(activity: Activity?, callback: IAgeGateCallback?) {
        // The result arrives asynchronously; every branch below either calls the callback itself
        // or passes it on to a dialog that will call it later.
        AgeGateNoUiManager.judgeAgeGateNoUI(object : IAccountAgeGateCallback {
            override fun onSuccess(
                currentTimestamp: Long,
                windowType: Int,
                limitAge: Int,
                isInCoolingPeriod: Boolean
            ) {
                DebugLogger.d(
                    TAG, "ageGateWithUI -> onSuccess, currentTimestamp:" + currentTimestamp + ", windowType:" + windowType + ", limitAge:" + limitAge + ", isInCoolingPeriod:" + isInCoolingPeriod
                )

                // During the cooling period the user gets no new input dialog. The not-satisfy
                // dialog is shown with the default no-retry settings and a null retry listener, so
                // a retry click there only clears the chance flag and gives no result.
                if (isInCoolingPeriod) {
                    DebugLogger.d(
                        TAG, "ageGateWithUI -> current is in cooling period"
                    )

                    showNotSatisfyAgeGateDialog(activity, limitAge, callback)

                    return
                }

                when (windowType) {
                    AgeGateWindowType.TYPE_DATE_SELECT -> {
                        showDateSelectDialog(activity, currentTimestamp, limitAge, callback)
                    }

                    AgeGateWindowType.TYPE_AGE_CONFIRM -> {
                        showAgeConfirmDialog(activity, currentTimestamp, limitAge, callback)
                    }

                    AgeGateWindowType.TYPE_YEAR_SELECT -> {
                        showYearSelectDialog(activity, currentTimestamp, limitAge, callback)
                    }

                    // Both check-box types end the same way, whatever their default selection.
                    AgeGateWindowType.TYPE_CHECK_BOX_DEFAULT_SELECTED, AgeGateWindowType.TYPE_CHECK_BOX_DEFAULT_NOT_SELECTED -> {
                        processCheckBoxType(callback)
                    }

                    else -> {
                        DebugLogger.d(
                            TAG, "ageGateWithUI -> window type is not match any type dialog, windowType:" + windowType
                        )

                        callback?.onResult(true)
                    }
                }
            }

            override fun onFail(code: Int, message: String) {
                DebugLogger.d(
                    TAG, "ageGateWithUI -> onFail, code:" + code + ", message:" + message
                )

                // The callback stays pending here; it is answered only when a retry, through
                // judgeAgeGate, reaches a final branch.
                showNetworkErrorDialog(activity, callback, code, message)
            }
        })
    }

    /**
     * 处理带复选框的类型. 不弹出UI, 直接返回 true
     *
     * @param callback 类型处理结果回调
     */
    private fun processCheckBoxType(callback: IAgeGateCallback?) {
        DebugLogger.d(
            TAG, "processCheckBoxType"
        )

        // Passes without calling modifyAgeGateNoUI, so the next ageGateWithUI call fetches the
        // setup again.
        callback?.onResult(true)
    }

    /**
     * 显示选择年份弹框
     *
     * @param activity arg from [ageGateWithUI]
     * @param timestamp arg from [ageGateWithUI]
     * @param limitAge arg from [ageGateWithUI]
     * @param callback arg from [ageGateWithUI]
     */
    private fun showYearSelectDialog(activity: Activity?, timestamp: Long, limitAge: Int, callback: IAgeGateCallback?) {
        DebugLogger.d(
            TAG, "showYearSelectDialog"
        )

        // With a null activity nothing is shown and the callback is never called.
        if (null != activity) {
            val dialog = AgeGateYearDialog.create(activity, onClickListener@{ dialog ->
                val selectYear = (dialog as AgeGateYearDialog).selectedYear
                // A value of zero or less means no year was picked; the dialog closes with no
                // result, and the callback stays pending.
                if (selectYear <= 0) {
                    DebugLogger.d(
                        TAG, "showYearSelectDialog -> have not select year, selectedYear:$selectYear"
                    )

                    dialog.dismiss()

                    return@onClickListener
                }

                val timeCalendar = Calendar.getInstance()
                // The server timestamp is in seconds, but Calendar works in milliseconds.
                timeCalendar.timeInMillis = timestamp * 1000

                val currentYear = timeCalendar.get(Calendar.YEAR)
                // Only whole years are compared: with limitAge 18 and a server year of N, any year
                // up to N - 18 passes, even if the birthday in that year has not come yet.
                val satisfyAge = (selectYear <= currentYear - limitAge)
                DebugLogger.d(
                    TAG, "showYearSelectDialog -> selectedYear:" + selectYear + ", currentYear:" + currentYear + ", result:" + satisfyAge
                )

                if (satisfyAge) {
                    AgeGateNoUiManager.modifyAgeGateNoUI(true)
                    callback?.onResult(true)
                } else {
                    // The chance flag is read before the not-satisfy dialog runs, so the dialog
                    // and the stored status both use the same value.
                    val hasReEnterChance: Boolean = AgeGateNoUiManager.getAgeGateHaveReEnterChance()
                    showNotSatisfyAgeGateDialog(
                        activity, limitAge, callback,
                        hasReEnterChance, ::showYearSelectDialog
                    )
                    // A failed status is stored only when no retry is left. While a retry remains,
                    // the status stays unset, so a retry can still pass.
                    if (!hasReEnterChance) {
                        AgeGateNoUiManager.modifyAgeGateNoUI(false)
                    }
                }

                dialog.dismiss()
            })

            dialog.show()
        }
    }

    /**
     * 显示网络异常弹框
     *
     * @param activity arg from [ageGateWithUI]
     * @param callback arg from [ageGateWithUI]
     * @param code 状态码
     * @param message 状态码描述
     */
    private fun showNetworkErrorDialog(activity: Activity?, callback: IAgeGateCallback?, code: Int, message: String) {
        DebugLogger.d(
            TAG, "showNetworkErrorDialog"
        )

        if (null != activity) {
            val dialog = AgeGateNetworkErrorDialog.create(activity, onClickListener@{ dialog ->
                DebugLogger.d(
                    TAG, "showNetworkErrorDialog -> click retry"
                )

                dialog.dismiss()

                // The retry runs the whole fetch again with the same activity and callback, and
                // can lead here again if it also fails.
                judgeAgeGate(activity, callback)
            })

            dialog.show()
        }
    }

    /**
     * 显示年龄确认弹框
     *
     * @param activity arg from [ageGateWithUI]
     * @param timestamp arg from [ageGateWithUI]
     * @param limitAge arg from [ageGateWithUI]
     * @param callback arg from [ageGateWithUI]
     */
    private fun showAgeConfirmDialog(activity: Activity?, timestamp: Long, limitAge: Int, callback: IAgeGateCallback?) {
        DebugLogger.d(
            TAG, "showAgeConfirmDialog, activity:" + activity
        )

        if (null != activity) {
            val dialog = AgeConfirmDialog.create(activity, limitAge,
                onClickListener@{ dialog, isOverAgeLimit ->
                    DebugLogger.d(
                        TAG, "showAgeConfirmDialog -> isOverAgeLimit:$isOverAgeLimit"
                    )

                    // Here the dialog is closed before the answer is handled, which differs from
                    // the date and year dialogs, where it is closed last.
                    dialog.dismiss()

                    if (isOverAgeLimit) {
                        // isOverAgeLimit is true in this branch, so a passed status is stored.
                        AgeGateNoUiManager.modifyAgeGateNoUI(isOverAgeLimit)
                        callback?.onResult(true)
                    } else {
                        val hasReEnterChance: Boolean = AgeGateNoUiManager.getAgeGateHaveReEnterChance()
                        showNotSatisfyAgeGateDialog(
                            activity, limitAge, callback,
                            hasReEnterChance, ::showAgeConfirmDialog
                        )
                        if (!hasReEnterChance) {
                            // isOverAgeLimit is false here, so this stores a failed status, but
                            // only once the retry has been used.
                            AgeGateNoUiManager.modifyAgeGateNoUI(isOverAgeLimit)
                        }
                    }
                })

            dialog.show()
        }
    }

    /**
     * 显示选年月日弹框
     *
     * @param activity arg from [ageGateWithUI]
     * @param timestamp arg from [ageGateWithUI]
     * @param limitAge arg from [ageGateWithUI]
     * @param callback arg from [ageGateWithUI]
     */
    private fun showDateSelectDialog(activity: Activity?, timestamp: Long, limitAge: Int, callback: IAgeGateCallback?) {
        DebugLogger.d(
            TAG, "showDateSelectDialog, activity:" + activity
        )

        if (null != activity) {
            val dialog = AgeGateDateDialog.create(activity, onClickListener@{ dialog ->
                // 毫秒转秒
                val selectedTimestamp: Long = (dialog as AgeGateDateDialog).selectedTimestamp / 1000
                // The check uses the raw millisecond value, since a small non-zero value could
                // drop to zero after the division by 1000.
                if (dialog.selectedTimestamp == 0L) {
                    DebugLogger.d(
                        TAG, "showDateSelectDialog -> have not select time, selectedTimestamp:$selectedTimestamp"
                    )

                    dialog.dismiss()

                    return@onClickListener
                }

                // Both sides are compared in seconds: the server time goes to milliseconds for
                // Calendar, and the cutoff comes back to seconds.
                val limitedTimestamp: Long = getLimitedTimestamp(timestamp * 1000, limitAge) / 1000
                // A birth instant on or before the cutoff passes; a later one, even on the same
                // day, fails.
                val satisfyAge: Boolean = (selectedTimestamp <= limitedTimestamp)

                DebugLogger.d(
                    TAG, "showDateSelectDialog -> selectedTimestamp:" + selectedTimestamp + ", limitedTimestamp:" + limitedTimestamp + ", result:" + satisfyAge
                )

                if (satisfyAge) {
                    AgeGateNoUiManager.modifyAgeGateNoUI(true)
                    callback?.onResult(true)
                } else {
                    val hasReEnterChance: Boolean = AgeGateNoUiManager.getAgeGateHaveReEnterChance()
                    showNotSatisfyAgeGateDialog(
                        activity, limitAge, callback,
                        hasReEnterChance, ::showDateSelectDialog
                    )
                    if (!hasReEnterChance) {
                        AgeGateNoUiManager.modifyAgeGateNoUI(false)
                    }
                }

                dialog.dismiss()
            })

            dialog.show()
        }
    }

    /**
     * 显示未满足年龄弹框
     *
     * @param activity arg from [ageGateWithUI]
     * @param callback arg from [ageGateWithUI]
     * @param retryListener 重试回调
     */
    private fun showNotSatisfyAgeGateDialog(activity: Activity?, limitAge: Int, callback: IAgeGateCallback?, hasReEnterChance: Boolean = false, retryListener: ((activity: Activity?, timestamp: Long, limitAge: Int, callback: IAgeGateCallback?) -> Unit)? = null) {
        DebugLogger.d(
            TAG, "showNotSatisfyAgeGateDialog"
        )

        if (null != activity) {
            val dialog = AgeNotSatisfyDialog.create(
                activity, limitAge, hasReEnterChance,
                onClickListener@{ dialog, isRetryButton ->
                    DebugLogger.d(
                        TAG, "showNotSatisfyAgeGateDialog -> isRetryButton:$isRetryButton"
                    )

                    if (isRetryButton) {
                        // The chance is used up before the dialog reopens, so a second failure in
                        // that dialog shows no retry and stores a failed status.
                        AgeGateNoUiManager.setAgeGateHaveReEnterChance(false)
                        retryListener?.invoke(
                            activity,
                            AgeGateNoUiManager.serverTimeStamp,
                            limitAge,
                            callback
                        )
                    } else {
                        // The quit button is the only place that reports a failed result to the
                        // caller.
                        callback?.onResult(false)

                        LoginReporter.sendAgeGateNotSatisfyDialogQuit()
                    }

                    dialog.dismiss()
                })

            dialog.show()

            // Logged only when the dialog is really shown, after show() and never for a null
            // activity.
            LoginReporter.sendAgeGateShowNotSatisfyDialog()
        }
    }

    /**
     * Turns a millisecond time into the same month, day and time of day limitAge years earlier;
     * for example, limitAge 18 applied to a time in year Y gives that moment in year Y - 18. Only
     * the date fields change, so the hour, minute and second stay the same.
     */
    private fun getLimitedTimestamp(timestamp: Long, limitAge: Int): Long {
        val timeCalendar = Calendar.getInstance()
        timeCalendar.timeInMillis = timestamp

        // The lenient default Calendar rolls a February 29 that does not exist in the target year
        // forward to March 1.
        timeCalendar.set(
            timeCalendar.get(Calendar.YEAR) - limitAge,
            timeCalendar.get(Calendar.MONTH),
            timeCalendar.get(Calendar.DAY_OF_MONTH)
        )

        return timeCalendar.timeInMillis
    }

    /**
     * Window type values that judgeAgeGate matches on; values 4 and 5 lead to the same branch.
     */
    interface AgeGateWindowType {
        companion object {
            // 未配置
            const val TYPE_NO_CONFIGURE: Int = -1

            // 未知类型
            const val TYPE_UNKNOWN: Int = 0

            // 选年月日
            const val TYPE_DATE_SELECT: Int = 1

            // 年龄确认
            const val TYPE_AGE_CONFIRM: Int = 2

            // 选年份
            const val TYPE_YEAR_SELECT: Int = 3

            // 默认勾选复选框
            const val TYPE_CHECK_BOX_DEFAULT_SELECTED: Int = 4

            // 默认不勾选复选框
            const val TYPE_CHECK_BOX_DEFAULT_NOT_SELECTED: Int = 5
        }
    }
}
