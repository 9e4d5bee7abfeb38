/*
 * Shows a verification challenge dialog and reports its outcome through SharkCallback.
 * showSharkProcessingDialog builds a VerifyConfig from SDK core data and device identifiers and
 * initialises BdTuringManager with it. It then sets a challenge code derived from the server's
 * code, opens the dialog and forwards the success or failure to the caller.
 */
package g.channel.account

import android.app.Activity

import com.bytedance.ttgame.sdk.module.core.internal.SdkCoreData
import com.ss.android.common.applog.TeaAgent

import g.base.AppInfoUtil

import java.util.Locale

import org.json.JSONObject

import timber.log.Timber

object SharkProcessingHelper {
    private const val TAG = "SharkProcessingHelper"

    interface SharkCallback {
        fun onSuccess()
        /**
         * Receives the dialog's failure code and result, plus the callback instance itself, which
         * showSharkProcessingDialog always passes as the third argument.
         */
        fun onFail(errorCode: Int, verifyResult: JSONObject?, callback: SharkCallback?)
    }

    @JvmStatic
    fun showSharkProcessingDialog(
        activity: Activity?,
        serverSharkCode: Int,
        callback: SharkCallback?
    ) {
        Timber.tag(TAG).d("showSharkProcessingDialog -> activity: $activity, serverSharkCode: $serverSharkCode, callback: $callback")
        // With no callback there is nobody to notify, so nothing happens; a null activity instead
        // fails at once with code -1 and no result.
        callback ?: return
        activity ?: return callback.onFail(-1, null, callback)
        val verifyConfig = VerifyConfig.Builder()
            .appId(SdkCoreData.getInstance().config.appId)
            .appName(AppInfoUtil.getAppName(SdkCoreData.getInstance().appContext))
            .appVersion("" + AppInfoUtil.getVersionCode(SdkCoreData.getInstance().appContext))
            .language(Locale.getDefault().language)
            .channel(SdkCoreData.getInstance().config.channel)
            .deviceId(TeaAgent.getServerDeviceId())
            .installId(TeaAgent.getInstallId())
            .regionType(toRegionType(SdkCoreData.getInstance().config.serverRegion).also {
                Timber.tag(TAG).d("showSharkProcessingDialog -> regionType: $it") })
            .build(SdkCoreData.getInstance().appContext)

        // The challenge code is set on the returned instance's config before showVerifyDialog is
        // called, so the dialog uses the code chosen for this call.
        val bdTuring = BdTuringManager.getInstance().init(verifyConfig)
        bdTuring.config
            .apply {
                val challengeCode = getChallengeCode(serverSharkCode).also {
                    Timber.tag(TAG).d("showSharkProcessingDialog -> challengeCode: $it")
                }
                setChallengeCode(challengeCode)
            }

        bdTuring
            .showVerifyDialog(activity, 2, object : VerifyCallback {
                override fun onSuccess(code: Int, verifyResult: JSONObject?) {
                    Timber.tag(TAG).d("showSharkProcessingDialog -> showVerifyDialog -> onSuccess -> code: $code, json: ${verifyResult?.toString()}")
                    callback.onSuccess()
                }

                override fun onFail(code: Int, verifyResult: JSONObject?) {
                    Timber.tag(TAG).d("showSharkProcessingDialog -> showVerifyDialog -> onFail -> code: $code, json: ${verifyResult?.toString()}")
                    callback.onFail(code, verifyResult, callback)
                }
            })

    }

    /**
     * Slider maps to 1105 and click to 1104; any other server code yields -1.
     */
    private fun getChallengeCode(serverSharkCode: Int): Int =
        when (serverSharkCode) {
            ErrorCodes.SUCCESSION_CODE_SHARK_SLIDER -> 1105
            ErrorCodes.SUCCESSION_CODE_SHARK_CLICK -> 1104
            else -> -1
        }

    /**
     * Codes 0, 10 and 20 each select a region; any other value falls back to the same region as
     * 10.
     */
    private fun toRegionType(serverRegionCode: Int): VerifyConfig.Region {
        return when (serverRegionCode) {
            0 -> VerifyConfig.Region.REGION_CHINA
            10 -> VerifyConfig.Region.REGION_SINGAPOER
            20 -> VerifyConfig.Region.REGION_USA_EAST
            else -> VerifyConfig.Region.REGION_SINGAPOER
        }
    }
}
