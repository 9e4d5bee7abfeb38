package g.channel.account;

import com.bytedance.ttgame.module.database.api.UserInfoData;
import com.bytedance.ttgame.sdk.module.account.api.TTUserInfo;

public class UserInfoConverter {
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
}
