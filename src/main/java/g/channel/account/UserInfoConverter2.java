package g.channel.account;

import com.bytedance.ttgame.module.database.api.UserInfoData;
import com.bytedance.ttgame.sdk.module.account.api.TTUserInfo;
import com.bytedance.ttgame.sdk.module.account.api.TTUserInfoResult;
import com.bytedance.ttgame.sdk.module.account.pojo.UserInfoResponse;
import com.bytedance.ttgame.sdk.module.core.internal.GameSdkConfig;

import g.base.HeaderHelper;

public class UserInfoConverter2 {

    public TTUserInfoResult convertToTTUserInfo(UserInfoResponse response) {

        TTUserInfoResult result = new TTUserInfoResult();

        result.data = LoginResultHandler.getInstance().getTTUserInfo();
        result.code = response.code;
        result.message = response.message;

        return result;
    }

    public TTUserInfoResult errorData(int code, String message) {
        TTUserInfoResult result = new TTUserInfoResult();
        result.data = new TTUserInfo();
        result.code = code;
        result.message = message;

        return result;
    }

    public void updateHeaders(UserInfoData userInfo) {
        if (userInfo == null) {
            GameSdkConfig.resetUserInfo();
        } else {
            GameSdkConfig.setsUserId(userInfo.userId);
        }

        HeaderHelper.refreshHeaders();
    }
}
