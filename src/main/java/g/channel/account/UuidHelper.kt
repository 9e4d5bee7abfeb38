/*
 * Chooses and persists the client UUID held by DeviceUuidHelper, and manages stored accounts whose
 * userType is 1 through LoginWithoutUiManager. The handleUUIDStuff overloads set that UUID from a
 * supplied account, from the UUID last saved in the "tt_game" preferences, or from a newly
 * generated one. The account queries are asynchronous and always pass a fresh mutable list to
 * their callback, so the deletion and migration helpers can filter it. Two preference keys are
 * shared state: the last saved UUID, and a flag that makes compatOldVersionVisitor run its work at
 * most once.
 */
package g.channel.account

import android.content.Context
import android.content.SharedPreferences

import com.bytedance.ttgame.framework.module.callback.ICallback
import com.bytedance.ttgame.framework.module.spi.ModuleManager
import com.bytedance.ttgame.module.database.api.IDatabaseService
import com.bytedance.ttgame.module.database.api.UserInfoDao
import com.bytedance.ttgame.module.database.api.UserInfoData
import com.bytedance.ttgame.sdk.module.core.internal.GameSdkConfig
import com.bytedance.ttgame.sdk.module.core.internal.SdkCoreData

import g.base.DeviceUuidHelper

import kotlin.jvm.JvmStatic

import timber.log.Timber

object UuidHelper {
    private const val TAG = "MultiVisitorManager"

    private val userInfoDaoLazy = lazy {
        ModuleManager.getService(IDatabaseService::class.java)!!.userInfoDao
    }

    /**
     * Opened on first access and reused afterwards, so SdkCoreData must already hold an
     * application context by the first preference read or write.
     */
    private val sharedPreferencesLazy = lazy {
        SdkCoreData.getInstance().appContext.getSharedPreferences("tt_game", Context.MODE_PRIVATE)
    }

    private val userInfoDao: UserInfoDao
        get() = userInfoDaoLazy.value

    private val sharedPreferences: SharedPreferences
        get() = sharedPreferencesLazy.value

    @JvmStatic
    fun handleUUIDStuff(isCreateVisitor: Boolean, userInfoData: UserInfoData?) {
        Timber.tag(TAG).d("handleUUIDStuff -> isCreateVisitor:$isCreateVisitor, userInfoData:$userInfoData")
        // Three outcomes: a new account gets a fresh UUID; with no account data the saved UUID is
        // reused, or a fresh one is made if none is saved; otherwise the account's own uuid is
        // applied.
        if (isCreateVisitor) {
            DeviceUuidHelper.setClientUuid(DeviceUuidHelper.generateClientUuid())
        } else {
            if (userInfoData == null) {
                val lastLoginVisitorClientUUID = getLastLoginVisitorClientUUID()
                // The getter defaults to "" and a null is stored as "", so both an unset and a
                // cleared value lead to generating a new UUID.
                if (lastLoginVisitorClientUUID.isNullOrEmpty()) {
                    DeviceUuidHelper.setClientUuid(DeviceUuidHelper.generateClientUuid())
                } else {
                    DeviceUuidHelper.setClientUuid(getLastLoginVisitorClientUUID())
                }
            } else {
                DeviceUuidHelper.setClientUuid(userInfoData.uuid)
            }
        }
    }

    @JvmStatic
    fun handleUUIDStuff(userInfoData: UserInfoData?) {
        // isWithoutUi only feeds this log line; the UI mode does not change what happens below.
        Timber.tag(TAG).d("handleUUIDStuff -> isWithoutUI:${isWithoutUi()}, userInfoData:$userInfoData")

        // A null account leaves the current client UUID as it is.
        if (userInfoData != null) {
            DeviceUuidHelper.setClientUuid(userInfoData.uuid)
        }
    }

    @JvmStatic
    fun deleteOldVisitor(callback: (Boolean) -> Unit) {
        Timber.tag(TAG).d("deleteOldVisitor")
        // Only the first entry of the filtered list is deleted, so each call removes at most one
        // account. The callback gets false both when the list is empty and when the deletion
        // fails.
        getAllVisitorAccountAsync { allVisitorAccount: MutableList<UserInfoData> ->
            if (allVisitorAccount.isNotEmpty()) {
                val visitor = allVisitorAccount[0]
                LoginWithoutUiManager().deleteAccount(visitor, object : ICallback<Boolean> {
                    override fun onSuccess(result: Boolean?) {
                        Timber.tag(TAG).d("deleteOldVisitor -> delete visitor account success:$visitor")
                        callback(true)
                    }

                    override fun onFailed(exception: Boolean?) {
                        Timber.tag(TAG).d("deleteOldVisitor -> delete visitor account fail:$visitor")
                        callback(false)
                    }
                })
            } else {
                Timber.tag(TAG).d("deleteOldVisitor -> delete visitor account fail:no visitor account")
                callback(false)
            }
        }
    }

    @JvmStatic
    fun deleteOtherVisitor(userInfoData: UserInfoData?) {
        Timber.tag(TAG).d("deleteOtherVisitor")
        getAllVisitorAccountAsync { allVisitorAccount ->
            Timber.tag(TAG)
                .d("deleteOtherVisitor -> all visitor account(${allVisitorAccount.size}):${allVisitorAccount}")
            // Relies on getAllVisitorAccountAsync handing over a mutable copy. With a null
            // argument the comparison is against null, so only entries whose userId is null are
            // removed.
            allVisitorAccount.removeAll { it.userId == userInfoData?.userId }
            // At most one remaining account is deleted per call, and no result is reported back to
            // the caller.
            if (allVisitorAccount.isNotEmpty()) {
                val data = allVisitorAccount[0]
                LoginWithoutUiManager().deleteAccount(data, object : ICallback<Boolean> {
                    override fun onSuccess(result: Boolean?) {
                        Timber.tag(TAG).d("deleteOtherVisitor -> delete visitor account success:${data}")
                    }

                    override fun onFailed(exception: Boolean?) {
                        Timber.tag(TAG).d("deleteOtherVisitor -> delete visitor account fail:${data}")
                    }
                })
            } else {
                Timber.tag(TAG).d("deleteOtherVisitor -> delete visitor account fail:no visitor account")
            }
        }
    }

    @JvmStatic
    fun compatOldVersionVisitor() {
        // The stored flag stops the lookup on every later call, whether or not an earlier run
        // changed an account.
        if (hasCompatOldVersion()) {
            return
        }

        Timber.tag(TAG).d("compatOldVersionVisitor")

        getAllVisitorAccountIncludeMultiBindAsync { userInfoDataList ->
            val data: UserInfoData? = userInfoDataList.filter { it.uuid.isNullOrEmpty() }.firstOrNull()
            if (data != null) {
                val uuid = DeviceUuidHelper.getClientUuid()
                // Without a current client UUID the account is left untouched, but the flag below
                // is still set, so it is not retried later.
                if (!uuid.isNullOrEmpty()) {
                    Timber.tag(TAG).d("compatOldVersionVisitor -> old version visitor:$data")
                    data.uuid = DeviceUuidHelper.getClientUuid()
                    AccountLoginRepository().saveLoginAccount(data)
                    Timber.tag(TAG).d("compatOldVersionVisitor -> handle old version visitor:$data")
                }
            }

            // Set inside the callback, so it is written only once the account list query has
            // reported back.
            setHasCompatOldVersion(true)
        }
    }

    @JvmStatic
    fun getAllVisitorAccountAsync(callback: ((MutableList<UserInfoData>) -> Unit)?) {
        LoginWithoutUiManager().getAccountList(object : ICallback<List<UserInfoData>> {
            override fun onSuccess(result: List<UserInfoData>?) {
                // A null result and a result with no matching entries both reach the callback as
                // an empty list.
                val list = result?.filter { isUnbindVisitor(it) }
                if (list.isNullOrEmpty()) {
                    Timber.tag(TAG).d("getAllVisitorAccountAsync -> success, get all visitor accounts(0):empty list")
                    callback?.invoke(ArrayList())
                } else {
                    Timber.tag(TAG).d("getAllVisitorAccountAsync -> success, get all visitor accounts(${list.size}):$list")
                    // toMutableList copies the filtered list, so callers can remove entries
                    // without touching the original result.
                    callback?.invoke(list.toMutableList())
                }
            }

            override fun onFailed(exception: List<UserInfoData>?) {
                Timber.tag(TAG).d("getAllVisitorAccountAsync -> fail, get all visitor accounts(0):empty list")
                // A failed query looks the same to the callback as having no accounts.
                callback?.invoke(ArrayList())
            }
        })
    }

    /**
     * 是否是未绑定其他帐号的游客
     */
    @JvmStatic
    fun isUnbindVisitor(userInfoData: UserInfoData?): Boolean {
        // Example: userType 1 with connect_infos holding one entry whose user_type is 1 gives
        // true. Two entries give false, and so does userType 2 or a null argument.
        if (userInfoData != null) {
            if (userInfoData.userType != 1) {
                return false
            }

            val connectInfos = userInfoData.connect_infos
            return connectInfos.isNullOrEmpty() ||
                (connectInfos.size == 1 && connectInfos[0].user_type == 1)
        }

        return false
    }

    @JvmStatic
    fun getAllVisitorAccountIncludeMultiBindAsync(callback: ((MutableList<UserInfoData>) -> Unit)?) {
        LoginWithoutUiManager().getAccountList(object : ICallback<List<UserInfoData>> {
            override fun onSuccess(result: List<UserInfoData>?) {
                // Unlike getAllVisitorAccountAsync, connect_infos is not checked here, so
                // userType-1 accounts with several entries are included.
                val visitorAccount = result?.filter { it.userType == 1 }
                if (visitorAccount.isNullOrEmpty()) {
                    Timber.tag(TAG)
                        .d("getAllVisitorAccountIncludeMultiBindAsync -> success, get all visitor accounts(0):empty list")
                    callback?.invoke(ArrayList())
                } else {
                    Timber.tag(TAG)
                        .d("getAllVisitorAccountIncludeMultiBindAsync -> success, get all visitor accounts(${visitorAccount.size}):$visitorAccount")
                    callback?.invoke(visitorAccount.toMutableList())
                }
            }

            override fun onFailed(exception: List<UserInfoData>?) {
                Timber.tag(TAG)
                    .d("getAllVisitorAccountIncludeMultiBindAsync -> failed, get all visitor accounts(0):empty list")
                callback?.invoke(ArrayList())
            }
        })
    }

    /**
     * True only when the UI flag is exactly 0.
     */
    private fun isWithoutUi(): Boolean {
        return GameSdkConfig.getUiFlag() == 0
    }

    private const val HAS_COMPAT_OLD_VERSION_VISITOR_KEY =
        "ttgame_has_compat_old_version_visitor"

    internal fun setHasCompatOldVersion(value: Boolean) {
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background.
        sharedPreferences.edit().putBoolean(HAS_COMPAT_OLD_VERSION_VISITOR_KEY, value).apply()
    }

    private fun hasCompatOldVersion(): Boolean {
        return sharedPreferences.getBoolean(HAS_COMPAT_OLD_VERSION_VISITOR_KEY, false)
    }

    private const val LAST_LOGIN_VISITOR_UUID_KEY =
        "ttgame_last_login_visitor_client_uuid"

    @JvmStatic
    fun setLastLoginVisitorClientUUID(clientUUID: String?) {
        // A null is stored as "", so readers only need to test for an empty string.
        sharedPreferences.edit()
            .putString(LAST_LOGIN_VISITOR_UUID_KEY, clientUUID ?: "")
            .apply()
    }

    /**
     * 游客帐号时设置client_uuid
     */
    @JvmStatic
    fun setLastLoginVisitorClientUUID(userInfoData: UserInfoData?) {
        Timber.tag(TAG).d("setLastLoginVisitorClientUUID -> user info:$userInfoData")
        // Accounts of any other userType leave the saved UUID unchanged. A null uuid is saved as
        // "" through the overload above.
        if (userInfoData != null && userInfoData.userType == 1) {
            Timber.tag(TAG)
                .d("setLastLoginVisitorClientUUID -> set client_uuid:${userInfoData.uuid}")
            setLastLoginVisitorClientUUID(userInfoData.uuid)
        }
    }

    /**
     * 游客绑定帐号之后应该清除client_uuid
     */
    @JvmStatic
    fun clearLastLoginVisitorClientUUIDIfBound(userInfoData: UserInfoData?) {
        Timber.tag(TAG).d("clearLastLoginVisitorClientUUIDIfBound -> user info:$userInfoData")
        if (userInfoData != null) {
            val lastLoginVisitorClientUUID = getLastLoginVisitorClientUUID()
            // Example: saved "abc", and an account of userType 1 with two connect_infos entries
            // and uuid "abc" clears it. With a single entry, or with a different uuid, the saved
            // value stays.
            if (userInfoData.userType == 1 &&
                (userInfoData.connect_infos?.size
                    ?: 0) > 1 && userInfoData.uuid == lastLoginVisitorClientUUID
            ) {
                Timber.tag(TAG).d("clearLastLoginVisitorClientUUIDIfBound -> cleared")
                setLastLoginVisitorClientUUID("")
            }
        }
    }

    @JvmStatic
    fun getLastLoginVisitorClientUUID(): String? {
        // Returns "" when nothing has been saved yet.
        return sharedPreferences.getString(LAST_LOGIN_VISITOR_UUID_KEY, "")
    }
}
