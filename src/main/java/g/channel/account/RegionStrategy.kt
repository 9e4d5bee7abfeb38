/*
 * Maps the device's country to a default age-gate threshold and a window type code, and supplies a
 * fixed gate cooldown in seconds. Both lookup methods ask the location service for the current
 * country code. When that code is null or empty, they fall back to the system locale's country,
 * then read the code from a static table. A code absent from the table yields -1. All state is
 * static and filled once when the companion first loads, and nothing here writes to the tables
 * afterwards.
 */
package g.channel.account

import com.bytedance.ttgame.framework.module.spi.ModuleManager
import com.bytedance.ttgame.module.loccom.api.ILocationCommonService
import com.bytedance.ttgame.sdk.module.core.internal.SdkCoreData
import java.util.Locale
import java.util.concurrent.TimeUnit

class RegionStrategy {
    companion object {
        private const val LOG_TAG = "DefaultStrategyHelper"
        /**
         * Sentinel returned by both lookup methods when the country code has no table entry.
         */
        private const val NOT_SELECTED = -1

        /**
         * Cooldown in seconds: 24 hours converts to 86,400, which fits in an Int, so toInt() loses
         * nothing.
         */
        private var DEFAULT_GATE_CD: Int = TimeUnit.HOURS.toSeconds(24).toInt()

        /**
         * Resolved on the first lookup call, not at class load. The !! throws NullPointerException
         * there if ModuleManager has no ILocationCommonService, and because a lazy initializer
         * that throws is retried, each later call tries again.
         */
        private val locationService by lazy {
            ModuleManager.getService(ILocationCommonService::class.java)!!
        }

        /**
         * Country code to window type code. Keys are upper-case two-letter codes and the lookup is
         * case-sensitive, so a lower-case code would miss and give -1. The table holds the same
         * set of countries as countryAgeLimits.
         */
        private val countryWindowTypes: MutableMap<String, Int> = HashMap()

        /**
         * 默认策略
         */
        init {
            // 美国
            countryWindowTypes["US"] = 1
            countryWindowTypes["KR"] = 2
            countryWindowTypes["RU"] = 2

            // 欧洲
            countryWindowTypes["AT"] = 2
            countryWindowTypes["BE"] = 2
            countryWindowTypes["BG"] = 2
            countryWindowTypes["CY"] = 2
            countryWindowTypes["HR"] = 2
            countryWindowTypes["CZ"] = 2
            countryWindowTypes["DK"] = 2
            countryWindowTypes["EE"] = 2
            countryWindowTypes["FI"] = 2
            countryWindowTypes["FR"] = 2
            countryWindowTypes["DE"] = 2
            countryWindowTypes["GR"] = 2
            countryWindowTypes["HU"] = 2
            countryWindowTypes["IE"] = 2
            countryWindowTypes["IT"] = 2
            countryWindowTypes["LV"] = 2
            countryWindowTypes["LT"] = 2
            countryWindowTypes["LU"] = 2
            countryWindowTypes["MT"] = 2
            countryWindowTypes["NL"] = 2
            countryWindowTypes["PL"] = 2
            countryWindowTypes["PT"] = 2
            countryWindowTypes["RO"] = 2
            countryWindowTypes["SK"] = 2
            countryWindowTypes["SI"] = 2
            countryWindowTypes["ES"] = 2
            countryWindowTypes["SE"] = 2
            countryWindowTypes["GB"] = 2
            countryWindowTypes["CH"] = 2

            // 东南亚
            countryWindowTypes["ID"] = 2
            countryWindowTypes["TH"] = 2
            countryWindowTypes["VN"] = 2

            countryWindowTypes["BR"] = 3
            countryWindowTypes["CO"] = 3

            countryWindowTypes["IL"] = 5
            countryWindowTypes["IN"] = 5
            countryWindowTypes["TR"] = 5

            countryWindowTypes["AU"] = 5
            countryWindowTypes["CA"] = 5

            countryWindowTypes["BH"] = 5
            countryWindowTypes["QA"] = 5
            countryWindowTypes["AE"] = 5
            countryWindowTypes["EG"] = 5

            countryWindowTypes["MU"] = 5 // 毛里求斯
            countryWindowTypes["AO"] = 5 // 安哥拉
            countryWindowTypes["ML"] = 5 // 马里
            countryWindowTypes["ZA"] = 5 // 南非
            countryWindowTypes["GA"] = 5 // 加蓬
            countryWindowTypes["GH"] = 5 // 加纳
            countryWindowTypes["SN"] = 5 // 塞内加尔
            countryWindowTypes["CI"] = 5 // 科特迪瓦（象牙海岸）
            countryWindowTypes["BF"] = 5 // 布基纳法索
            countryWindowTypes["BJ"] = 5 // 贝宁
            countryWindowTypes["LS"] = 5 // 莱索托
            countryWindowTypes["RW"] = 5 // 卢旺达
            countryWindowTypes["SC"] = 5 // 塞舌尔
            countryWindowTypes["MG"] = 5 // 马达加斯加
            countryWindowTypes["KM"] = 5 // 科摩罗

            countryWindowTypes["SA"] = 5 // 沙特阿拉伯
            countryWindowTypes["KE"] = 5
            countryWindowTypes["NG"] = 5
        }

        /**
         * 各国家的年龄阈值
         */
         private val countryAgeLimits: MutableMap<String, Int> = HashMap()
        /**
         * Companion initializers run in the order written, so this block must stay below the
         * countryAgeLimits declaration it fills.
         */
        init {
            // 美国
            countryAgeLimits["US"] = 13
            // 巴西 18岁
            countryAgeLimits["BR"] = 18
            // 哥伦比亚 18岁
            countryAgeLimits["CO"] = 18
            countryAgeLimits["KR"] = 14
            countryAgeLimits["RU"] = 14

            // 欧洲
            countryAgeLimits["AT"] = 13
            countryAgeLimits["BE"] = 13
            countryAgeLimits["BG"] = 13
            countryAgeLimits["CY"] = 13
            countryAgeLimits["HR"] = 13
            countryAgeLimits["CZ"] = 13
            countryAgeLimits["DK"] = 13
            countryAgeLimits["EE"] = 13
            countryAgeLimits["FI"] = 13
            countryAgeLimits["FR"] = 13
            countryAgeLimits["GR"] = 13
            countryAgeLimits["HU"] = 13
            countryAgeLimits["IE"] = 13
            countryAgeLimits["IT"] = 13
            countryAgeLimits["LV"] = 13
            countryAgeLimits["LT"] = 13
            countryAgeLimits["LU"] = 13
            countryAgeLimits["MT"] = 13
            countryAgeLimits["NL"] = 13
            countryAgeLimits["PL"] = 13
            countryAgeLimits["PT"] = 13
            countryAgeLimits["RO"] = 13
            countryAgeLimits["SK"] = 13
            countryAgeLimits["SI"] = 13
            countryAgeLimits["ES"] = 13
            countryAgeLimits["SE"] = 13
            countryAgeLimits["GB"] = 13
            countryAgeLimits["CH"] = 13

            // 东南亚
            countryAgeLimits["ID"] = 18
            countryAgeLimits["TH"] = 16
            countryAgeLimits["VN"] = 16

            // 德国16岁
            countryAgeLimits["DE"] = 16

            // 以色列 18岁
            countryAgeLimits["IL"] = 18
            // 印度 18岁
            countryAgeLimits["IN"] = 18
            // 土耳其
            countryAgeLimits["TR"] = 16

            countryAgeLimits["EG"] = 16
            countryAgeLimits["MU"] = 16 // 毛里求斯
            countryAgeLimits["AO"] = 16 // 安哥拉
            countryAgeLimits["ML"] = 16 // 马里
            countryAgeLimits["ZA"] = 16 // 南非
            countryAgeLimits["GA"] = 16 // 加蓬
            countryAgeLimits["GH"] = 16 // 加纳
            countryAgeLimits["SN"] = 16 // 塞内加尔
            countryAgeLimits["CI"] = 16 // 科特迪瓦（象牙海岸）
            countryAgeLimits["BF"] = 16 // 布基纳法索
            countryAgeLimits["BJ"] = 16 // 贝宁
            countryAgeLimits["LS"] = 16 // 莱索托
            countryAgeLimits["RW"] = 16 // 卢旺达
            countryAgeLimits["SC"] = 16 // 塞舌尔
            countryAgeLimits["MG"] = 16 // 马达加斯加
            countryAgeLimits["KM"] = 16 // 科摩罗

            countryAgeLimits["KE"] = 16
            countryAgeLimits["NG"] = 16

            countryAgeLimits["AU"] = 16
            countryAgeLimits["CA"] = 13

            countryAgeLimits["BH"] = 16
            countryAgeLimits["QA"] = 16
            countryAgeLimits["AE"] = 16
            countryAgeLimits["SA"] = 16
        }

        /**
         * 根据国家编码查找年龄阈值，找不到时返回 -1
         */
        fun ageLimitDefaultStrategy(): Int {
            // Worked example: a location code of "BR" gives 18. A null location, or an empty code
            // with a system locale country of "DE", gives 16. An unlisted code such as "JP" gives
            // -1. The location service is queried on every call and nothing is cached.
            val location = locationService.getLocationInfo(SdkCoreData.getInstance().appContext)
            // 位置信息没有国家编码时使用系统区域
            val countryCode = if (location?.countryCode.isNullOrEmpty()) {
                // This fallback is taken when the location is null, its countryCode is null, or
                // the code is empty; the system locale is then the only source.
                Locale.getDefault().country
            } else {
                location?.countryCode
            }
            // Exact map lookup; a missing key returns null, which is turned into NOT_SELECTED on
            // return.
            val returnValue = countryAgeLimits[countryCode]
            if (returnValue == null) {
                DebugLogger.d(LOG_TAG, "ageLimitDefaultStrategy -> not hit local strategy, return default value : $NOT_SELECTED")
            }
            DebugLogger.d(LOG_TAG, "ageLimitDefaultStrategy -> location:$location, countryCode:$countryCode, return value:${returnValue ?: NOT_SELECTED}")
            return returnValue ?: NOT_SELECTED
        }

        /**
         * 如果根据国家编码找不到策略，就返回默认值 -1
         */
        fun windowTypeDefaultStrategy(): Int {
            // Resolves the country the same way as ageLimitDefaultStrategy, then checks the window
            // type table: "US" gives 1, "DE" gives 2, "BR" gives 3, and an unlisted code gives -1.
            // Each call queries the location service again.
            val location = locationService.getLocationInfo(SdkCoreData.getInstance().appContext)
            // 位置信息没有国家编码时使用系统区域
            val countryCode = if (location?.countryCode.isNullOrEmpty()) {
                Locale.getDefault().country
            } else {
                location?.countryCode
            }
            val returnValue = countryWindowTypes[countryCode]
            if (returnValue == null) {
                DebugLogger.d(LOG_TAG, "windowTypeDefaultStrategy -> not hit local strategy, return default value : TYPE_CHECK_BOX_DEFAULT_NOT_SELECTED")
            }
            DebugLogger.d(LOG_TAG, "windowTypeDefaultStrategy -> location:$location, countryCode:$countryCode, return value:${returnValue ?: NOT_SELECTED}")
            return returnValue ?: NOT_SELECTED
        }

        /**
         * Returns the fixed 86,400-second cooldown regardless of country or location.
         */
        fun gateCDDefaultStrategy(): Int {
            DebugLogger.d(LOG_TAG, "gateCDDefaultStrategy -> return value:$DEFAULT_GATE_CD")
            return DEFAULT_GATE_CD
        }
    }
}
