/*
 * Converts the account SDK's user models into the types kept or returned to callers, and syncs the
 * global request headers with the current user. invertTTUserInfoToUserInfoData is static; the
 * other methods need an instance.
 */
package g.channel.account;

import com.bytedance.ttgame.module.database.api.UserInfoData;
import com.bytedance.ttgame.sdk.module.account.api.TTUserInfo;
import com.bytedance.ttgame.sdk.module.account.api.TTUserInfoResult;
import com.bytedance.ttgame.sdk.module.account.pojo.UserInfoResponse;
import com.bytedance.ttgame.sdk.module.core.internal.GameSdkConfig;

import g.base.HeaderHelper;

public class UserInfoConverter {
    /**
     * Copies each listed field from TTUserInfo into a new UserInfoData; any other UserInfoData
     * field keeps its default. A null userInfo throws on the first getter.
     */
    public static UserInfoData invertTTUserInfoToUserInfoData(TTUserInfo userInfo) {
        UserInfoData data = new UserInfoData();
        data.avatarUrl = userInfo.getAvatarUrl();
        data.awemeName = userInfo.getAwemeName();
        data.canBindVisitor = userInfo.isCanBindVisitor();
        data.email = userInfo.getEmail();
        data.hasPwd = userInfo.hasPwd;
        data.isAwemeNew = userInfo.isAwemeNew();
        data.isBound = userInfo.isBound();
        data.isPay = userInfo.isPay();
        data.isToutiaoNew = userInfo.isToutiaoNew();
        data.isVerified = userInfo.isVerified();
        data.loginTime = userInfo.getLoginTime();
        data.loginWay = userInfo.getLoginWay();
        data.mobile = userInfo.getMobile();
        data.nickname = userInfo.getNickname();
        data.sdkOpenId = userInfo.getSdkOpenId();
        data.token = userInfo.getToken();
        data.toutiaoName = userInfo.getToutiaoName();
        data.userType = userInfo.getUserType();
        data.userId = userInfo.getUserId();
        return data;
    }

    public TTUserInfoResult convertToTTUserInfo(UserInfoResponse response) {

        TTUserInfoResult result = new TTUserInfoResult();

        // The user data comes from LoginResultHandler's current state, not from the response; only
        // code and message come from the response.
        result.data = LoginResultHandler.getInstance().getTTUserInfo();
        result.code = response.code;
        result.message = response.message;

        return result;
    }

    public TTUserInfoResult errorData(int code, String message) {
        TTUserInfoResult result = new TTUserInfoResult();
        // data holds an empty TTUserInfo rather than null, so callers reading result.data after a
        // failure still get an object.
        result.data = new TTUserInfo();
        result.code = code;
        result.message = message;

        return result;
    }

    public void updateHeaders(UserInfoData userInfo) {
        // A null user resets GameSdkConfig's user info; otherwise only the user id is set.
        // refreshHeaders runs after either branch, so it sees the updated state.
        if (userInfo == null) {
            GameSdkConfig.resetUserInfo();
        } else {
            GameSdkConfig.setUserId(userInfo.userId);
        }

        HeaderHelper.refreshHeaders();
    }
}
