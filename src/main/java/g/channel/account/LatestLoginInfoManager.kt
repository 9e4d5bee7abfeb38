/*
 * Persists whether the game SDK account is logged in as a shared-preferences boolean, and checks
 * whether a given user is the first entry of the DAO's account history. The preferences open
 * lazily through LoginPrefsInitializer, so first use needs the SDK application context ready.
 */
package g.channel.account

import android.content.SharedPreferences
import androidx.annotation.WorkerThread
import com.bytedance.ttgame.module.database.api.UserInfoDao
import com.bytedance.ttgame.module.database.api.UserInfoData

/**
 * 最后登录信息管理器
 */
object LatestLoginInfoManager {
    internal const val TAG = "TTLatestLoginInfoManager"

    private const val accountLoginKey: String = "key_gsdk_account_is_login"
    /**
     * Built on first access by invoking LoginPrefsInitializer; later accesses reuse that instance.
     */
    private val prefs: SharedPreferences by lazy(LoginPrefsInitializer)

    /**
     * 设置Gsdk账号是否登录
     */
    @JvmStatic
    fun setGsdkAccountIsLogin(isLogin: Boolean) {
        DebugLogger.debug(TAG,"setGsdkAccountIsLogin -> value:$isLogin")

        // apply() updates the in-memory value at once and writes to disk in the background, so a
        // following get sees the new value.
        prefs.edit().putBoolean(accountLoginKey, isLogin).apply()
    }

    /**
     * 获取Gsdk账号是否登录
     *
     * @return true: 登录中, false: 登出状态
     */
    @JvmStatic
    fun getGsdkAccountIsLogin(): Boolean {
        // Returns false when the flag was never written.
        return prefs.getBoolean(accountLoginKey, false)
    }

    /**
     * 检查Dao表中的用户数据是否 和 首条数据相同
     */
    @JvmStatic
    @WorkerThread
    fun isDeleteFirstUserInfo(userInfoDao: UserInfoDao?, userInfoData: UserInfoData?): Boolean {
        if (userInfoData == null || userInfoDao == null) {
            DebugLogger.debug(TAG, "isDeleteFirstUserInfo -> userInfoData or UserInfoDao is null ($userInfoData) ($userInfoDao), return false")
            return false
        }

        // 拉取用户信息集合
        val userInfoDataList = userInfoDao.getHistoryAccountByThread()
        if (userInfoDataList.isNullOrEmpty()) {
            DebugLogger.debug(TAG,"isDeleteFirstUserInfo -> userInfoDataList is null or empty, return false")
            return false
        }

        // 获取首条数据
        val firstUserInfoData = userInfoDataList[0]
        // 判断userId是否相同
        val result = firstUserInfoData.userId == userInfoData.userId
        DebugLogger.debug(TAG,"isDeleteFirstUserInfo -> result:$result")
        return result
    }
}
