/*
 * Keeps the no-UI age-gate state in the private "tt_game" SharedPreferences file. It decides
 * whether the player is still in a cooling period from a server timestamp and cloud-config values.
 * judgeAgeGateNoUI fetches the server time asynchronously and stores it in serverTimeStamp. It
 * then resolves the window type and age limit, using the cloud value or a region default when the
 * cloud returns 0, and reports through the callback. modifyAgeGateNoUI saves the pass status, and
 * a failed status starts the cooling period at that stored server time, so it depends on a prior
 * successful judgeAgeGateNoUI. Preferences and the Retrofit client are built lazily on first use.
 */
package g.channel.account

import android.content.Context
import android.content.SharedPreferences

import com.bytedance.retrofit2.Call
import com.bytedance.ttgame.channel.R
import com.bytedance.ttgame.framework.module.network.IRetrofit
import com.bytedance.ttgame.framework.module.network.IRetrofitService
import com.bytedance.ttgame.framework.module.spi.ModuleManager
import com.bytedance.ttgame.module.cloud.api.ICloudService
import com.bytedance.ttgame.sdk.module.account.agegate.ServerTimestampResponse
import com.bytedance.ttgame.sdk.module.account.api.IAccountAgeGateCallback
import com.bytedance.ttgame.sdk.module.core.internal.ChannelConstants
import com.bytedance.ttgame.sdk.module.core.internal.SdkCoreData

import g.base.RetrofitCallback
import g.base.RetrofitResponse

object AgeGateNoUiManager {

    private const val TAG = "AgeGateNoUIManager"

    private const val STATUS_KEY = "ttgame_age_gate_status"

    private const val COOLING_START_KEY = "ttgame_age_gate_cooling_period_start_timestamp"

    private const val REENTER_CHANCE_KEY = "key_age_gate_have_reenter_chance"

    /**
     * Built on first access, so SdkCoreData must already hold the application context by then.
     */
    private val prefsLazy = lazy {
        SdkCoreData.getInstance()
            .appContext
            .getSharedPreferences("tt_game", Context.MODE_PRIVATE)
    }

    private val prefs: SharedPreferences get() = prefsLazy.value

    @JvmStatic
    fun queryAgeGateNoUI(): Boolean {
        // Reads false when nothing was ever written, so a fresh install counts as not passed.
        val status = prefs.getBoolean(STATUS_KEY, false)
        LoginReporter.sendAgeGateIsPassed(status)
        return status
    }

    @JvmStatic
    fun modifyAgeGateNoUI(status: Boolean) {
        prefs.edit().putBoolean(STATUS_KEY, status).apply()
        // A cooling start is recorded only for a failed status after a server time was fetched.
        // For example, status false with serverTimeStamp 5000 stores 5000. Status true, or
        // serverTimeStamp still 0, stores 0 instead.
        if (!status && serverTimeStamp > 0L) {
            setCoolingPeriodStart(serverTimeStamp)
            DebugLogger.debug(TAG, "modifyAgeGate -> setAgeGateCoolingPeriodStartTimeStamp:$serverTimeStamp")
        } else {
            // A start of 0 means no cooling period, because isInCoolingPeriod requires a start
            // greater than 0.
            setCoolingPeriodStart(0L)
            DebugLogger.debug(TAG, "modifyAgeGate -> setAgeGateCoolingPeriodStartTimeStamp:0")
        }
        LoginReporter.sendAgeGateIsRequired(status)
    }

    @JvmStatic
    fun judgeAgeGateNoUI(callback: IAccountAgeGateCallback?) {
        DebugLogger.debug(TAG, "judgeAgeGate -> callback:$callback")
        // The request is asynchronous and every outcome goes through the callback. A null callback
        // means the result is only logged and reported.
        retrofit.create(ClientIpApi::class.java).getServerTimestamp().enqueue(
            object : RetrofitCallback<ServerTimestampResponse> {
                override fun onResponse(
                    call: Call<ServerTimestampResponse>?,
                    response: RetrofitResponse<ServerTimestampResponse>?
                ) {
                    DebugLogger.debug(TAG, "judgeAgeGate -> getServerTimeStamp onResponse, response: ${response?.body()}")
                    val data = response?.body()
                    // A response without a body is reported as a network error with the localized
                    // network-error message.
                    if (data == null) {
                        DebugLogger.debug(TAG, "judgeAgeGate -> getServerTimeStamp fail, return data is null")
                        callback?.onFail(
                            ErrorCodes.NETWORK_ERROR_CODE,
                            SdkCoreData.getInstance()
                                .appContext
                                .getString(
                                    R.string.gsdk_account_network_error
                                )
                        )
                        return
                    }
                    if (data.isSuccess) {
                        // On success the nested data object is read without a null check, so the
                        // server must supply it.
                        processAgeGateParams(data.data.timestamp, callback)
                    } else {
                        DebugLogger.debug(
                            TAG,
                            "judgeAgeGate -> getServerTimeStamp fail, code:${data.code}, message:${data.message}"
                        )
                        callback?.onFail(data.code, data.message)
                    }
                }

                override fun onFailure(call: Call<ServerTimestampResponse>?, t: Throwable?) {
                    DebugLogger.debug(TAG, "judgeAgeGate -> getServerTimeStamp onFailure, message: $t")
                    // A failure with no throwable message passes an empty string to the callback.
                    callback?.onFail(ErrorCodes.NETWORK_ERROR_CODE, t?.message ?: "")
                }
            }
        )
    }

    @JvmStatic
    fun getAgeLimitWithDefaultStrategy(): Int {
        val ageLimitFromCloud = getAgeLimitFromCloud()
        // A cloud value of 0 means unset and falls back to the region default. Any other value,
        // including -1, is returned unchanged.
        return if (ageLimitFromCloud == 0) {
            RegionStrategy.ageLimitDefaultStrategy()
        } else {
            ageLimitFromCloud
        }
    }

    @JvmStatic
    fun getWindowTypeWithDefaultStrategy(): Int {
        val windowTypeFromCloud = getWindowTypeFromCloud()
        return if (windowTypeFromCloud == 0) {
            RegionStrategy.windowTypeDefaultStrategy()
        } else {
            windowTypeFromCloud
        }
    }

    private fun getAgeLimitFromCloud(): Int {
        // The !! throws if no ICloudService is registered, and the cast throws unless fetchValue
        // returns an Int. The same holds for the two sibling getters below.
        val iCloudService = ModuleManager.getService(ICloudService::class.java)!!
        return iCloudService.fetchValue("age_limit") as Int
    }

    private fun getWindowTypeFromCloud(): Int {
        val iCloudService = ModuleManager.getService(ICloudService::class.java)!!
        return iCloudService.fetchValue("gate_type") as Int
    }

    private fun getGateCdFromCloud(): Int {
        val iCloudService = ModuleManager.getService(ICloudService::class.java)!!
        return iCloudService.fetchValue("gate_cd") as Int
    }

    @JvmStatic
    fun getCheckboxDefaultStatus(): Boolean {
        DebugLogger.debug(TAG, "getCheckboxDefaultStatus")
        val windowType = getWindowTypeWithDefaultStrategy()
        // Only TYPE_CHECK_BOX_DEFAULT_SELECTED makes the checkbox start selected. Every other
        // type, including region defaults, yields false.
        val result = when (windowType) {
            AgeGateWithUIManager.AgeGateWindowType.TYPE_CHECK_BOX_DEFAULT_SELECTED -> true
            else -> false
        }
        DebugLogger.debug(TAG, "getCheckboxDefaultStatus -> windowType:$windowType, result:$result")
        return result
    }

    @JvmStatic
    fun getShouldShowAgeConfirmInfo(): Boolean {
        DebugLogger.debug(TAG, "getShouldShowAgeConfirmInfo")
        val windowType = getWindowTypeWithDefaultStrategy()
        val result = when (windowType) {
            // Every window type except TYPE_NO_CONFIGURE shows the confirmation info.
            AgeGateWithUIManager.AgeGateWindowType.TYPE_NO_CONFIGURE -> false
            else -> true
        }
        DebugLogger.debug(TAG, "getShouldShowAgeConfirmInfo -> windowType:$windowType, result:$result")
        return result
    }

    private fun isInCoolingPeriod(currentTimeStampMS: Long): Boolean {
        // Works from the raw cloud values rather than the default-strategy ones, so the -1 and 0
        // sentinels stay visible here.
        val gateTypeFromCloud = getWindowTypeFromCloud()
        val ageLimitFromCloud = getAgeLimitFromCloud()
        val gateCDFromCloud = getGateCdFromCloud()
        // All three at -1 means the gate is not configured, so the player is never in cooling.
        if (gateTypeFromCloud == -1 && ageLimitFromCloud == -1 && gateCDFromCloud == -1) {
            DebugLogger.debug(
                TAG,
                "judgeIsInCoolingPeriod -> not configured, currentTimestamp:$currentTimeStampMS, windowTypeFromCloud:$gateTypeFromCloud, ageLimitFromCloud:$ageLimitFromCloud, gateCDFromCloud:$gateCDFromCloud, result:false"
            )
            return false
        }
        // The region default CD applies only when all three values are 0. If any value is set,
        // gate_cd is used as is. For example, type 2, limit 0 and cd 0 gives a CD of 0, so the
        // player is never cooling.
        val gateCD = if (gateTypeFromCloud == 0 && ageLimitFromCloud == 0 && gateCDFromCloud == 0) {
            RegionStrategy.gateCDDefaultStrategy()
        } else {
            gateCDFromCloud
        }
        val coolingPeriodStartTimeStamp = getCoolingPeriodStart()
        // The CD is added in the same unit as the timestamps. For example, a start of 1000 with a
        // CD of 500 gives cooling at 1400 but not at 1500. A start of 0 never cools.
        val result = coolingPeriodStartTimeStamp > 0 && currentTimeStampMS < coolingPeriodStartTimeStamp + gateCD
        DebugLogger.debug(
            TAG,
            "judgeIsInCoolingPeriod -> currentTimestamp:$currentTimeStampMS, coolingPeriodStartTimestamp:$coolingPeriodStartTimeStamp, windowTypeFromCloud:$gateTypeFromCloud, ageLimitFromCloud:$ageLimitFromCloud, gateCDFromCloud:$gateCDFromCloud, gateCD:$gateCD, result:$result"
        )
        return result
    }

    private fun processAgeGateParams(timestamp: Long, callback: IAccountAgeGateCallback?) {
        // Kept so a later modifyAgeGateNoUI(false) can use it as the cooling start.
        serverTimeStamp = timestamp
        val windowType = getWindowTypeWithDefaultStrategy()
        val ageLimit = getAgeLimitWithDefaultStrategy()
        // Both -1 survive the default strategy, because only 0 is replaced. This case skips the
        // cooling check and always reports false.
        if (windowType == -1 && ageLimit == -1) {
            DebugLogger.debug(
                TAG,
                "processAgeGateParams -> 1, windowType:$windowType, ageLimit:$ageLimit, isInCoolingPeriod:false"
            )
            LoginReporter.sendAgeGateIsInCD(false)
            callback?.onSuccess(timestamp, windowType, ageLimit, false)
            return
        }
        val isInCoolingPeriod = isInCoolingPeriod(timestamp)
        DebugLogger.debug(
            TAG,
            "processAgeGateParams -> 2, windowType:$windowType, ageLimit:$ageLimit, isInCoolingPeriod:$isInCoolingPeriod"
        )
        LoginReporter.sendAgeGateIsInCD(isInCoolingPeriod)
        callback?.onSuccess(timestamp, windowType, ageLimit, isInCoolingPeriod)
    }

    private fun setCoolingPeriodStart(timestamp: Long) {
        // apply writes asynchronously, but later reads in the same process already see the new
        // value.
        prefs.edit().putLong(COOLING_START_KEY, timestamp).apply()
    }

    private fun getCoolingPeriodStart(): Long {
        return prefs.getLong(COOLING_START_KEY, 0L)
    }

    fun setAgeGateHaveReEnterChance(hasChance: Boolean) {
        prefs.edit().putBoolean(REENTER_CHANCE_KEY, hasChance).apply()
    }

    fun getAgeGateHaveReEnterChance(): Boolean {
        // Defaults to true, so a player has a re-enter chance until false is stored.
        return prefs.getBoolean(REENTER_CHANCE_KEY, true)
    }

    /**
     * Shared between judgeAgeGateNoUI and modifyAgeGateNoUI. It is held only in memory, so it is 0
     * again after a restart until the next successful fetch.
     */
    var serverTimeStamp: Long = 0L

    /**
     * Built once against GSDK_SERVER_URL on the first judgeAgeGateNoUI call. The !! throws if no
     * IRetrofitService is registered.
     */
    private val retrofitLazy = lazy {
        ModuleManager.getService(IRetrofitService::class.java)!!
            .createNewRetrofit(ChannelConstants.GSDK_SERVER_URL)
    }

    private val retrofit: IRetrofit get() = retrofitLazy.value
}
