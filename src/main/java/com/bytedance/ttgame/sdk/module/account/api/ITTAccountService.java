/*
 * Declares the account operations the game calls on this service: panels with UI, their without-UI
 * counterparts, history accounts, succession codes and the age gate. Asynchronous results come
 * back through an ICallback typed to the result, TTUserInfoResult for login, bind, unbind and
 * switch and TTSuccessionCodeResult for succession codes, while the age gate has its own callback
 * interfaces and isLogin, isAutoLogin, isFirstLogin and getUserInfo answer at once.
 */
package com.bytedance.ttgame.sdk.module.account.api;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Nullable;

import com.bytedance.ttgame.framework.module.callback.ICallback;
import com.bytedance.ttgame.framework.module.spi.IService;
import com.bytedance.ttgame.module.database.api.UserInfoData;

import java.util.List;
import java.util.Map;

/** The account module's service for the game: login panels, login without UI, binding, succession codes, age gate. */
public interface ITTAccountService extends IService {

    void init(TTAccountConfig config);

    void openLoginPanel(Context context, ICallback<TTUserInfoResult> cb);

    boolean isLogin();

    TTUserInfo getUserInfo();

    void realNameVerify(Context context, int verifyType, ICallback<TTUserInfoResult> callback);

    int openUserCenter(Context context, ICallback<TTUserInfoResult> callback);

    void openSwitchAccountPanel(Context context, ICallback<TTUserInfoResult> cb);

    void registerLoginCallback(ILoginStatusListener listener);

    void openVisitorBindPanel(Context context, ICallback<TTUserInfoResult> cb);

    void loginWithoutUI(Context context, int type, ICallback<TTUserInfoResult> cb);

    void createVisitor(Activity activity, ICallback<TTUserInfoResult> cb);

    /**
     * Returns the stored accounts as UserInfoData, the same values that deleteHistoryAccount and
     * switchAccountWithoutUI take.
     */
    void getHistoryAccounts(ICallback<List<UserInfoData>> callback);

    void deleteHistoryAccount(UserInfoData userInfo, ICallback<Boolean> callback);

    void switchAccountWithoutUI(UserInfoData userInfo, ICallback<TTUserInfoResult> cb);

    boolean isAutoLogin();

    void autoLoginWithoutUI(ICallback<TTUserInfoResult> callback);

    void autoLoginWithPoorNetwork(ICallback<TTUserInfoResult> callback);

    void authBindWithoutUI(Context context, int type, ICallback<TTUserInfoResult> callback);

    void unBindWithoutUI(Context context, int type, ICallback<TTUserInfoResult> callback);

    void createSuccessionCode(String password, ICallback<TTSuccessionCodeResult> result);

    void loginNoUIWithSuccessionCode(Activity activity, @Nullable TTSuccessionCodeInfo successionCodeInfo,
                                     ICallback<TTUserInfoResult> cb);

    void forceRebindWithoutUI(Context context, int type, int forceRebind, ICallback<TTUserInfoResult> callback);

    void querySuccessionCode(ICallback<TTSuccessionCodeResult> callback);

    void changeSuccessionCode(Activity activity, String newPassword, ICallback<TTSuccessionCodeResult> callback);

    void lastAccountLogin(ICallback<TTUserInfoResult> callback);

    void connectAccount(Activity activity, int type, ICallback<TTUserInfoResult> result);

    boolean isFirstLogin();

    void setupFacebookAutoEnabled(boolean isAutoEnabled);

    /**
     * Answers with SdkUserInfo, which carries the activation code check's code, message and log
     * id.
     */
    void openActivationCodePanel(Context context, Map<String, Object> params, ICallback<SdkUserInfo> callback);

    /**
     * The answer's data.hasPermission tells whether the friend-chain permission was granted for
     * platformId.
     */
    void hasOpenFriendChainPermission(int platformId, ICallback<ChainPermissionResponse> callback);

    /**
     * Answers synchronously, unlike judgeAgeGate and ageGate.
     */
    boolean queryAgeGateStatus();

    void modifyAgeGateStatus(boolean isAbroad);

    /**
     * Gives only the age-gate decision, with no UI; ageGate below needs an Activity because it
     * shows the gate and reports just pass or fail.
     */
    void judgeAgeGate(IAccountAgeGateCallback callback);

    void ageGate(Activity activity, IAgeGateCallback ageGateCallback);
}
