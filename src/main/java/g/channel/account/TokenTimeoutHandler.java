/*
 * Runs login again after a token timeout, picking the route from the user type. The login type is
 * set to "history" before any route is chosen.
 */
package g.channel.account;

import android.app.Activity;

import com.bytedance.ttgame.sdk.module.core.internal.GameSdkConfig;
import com.bytedance.ttgame.sdk.module.core.internal.SdkCoreData;

public class TokenTimeoutHandler {


    public static void tokenTimeoutAuthLogin(Activity activity, int userType){
        //token 过期，重新登录
        GameSdkConfig.setLoginType("history");

        // Type 1 goes to visitor login and returns. Types 5 to 10 go on to third-party
        // authorization and a login report. Any other type does nothing beyond setting the login
        // type.
        switch (userType) {
            case 1:
                LoginHelper.visitorLogin(activity);
                return;
            case 5:
                // For type 5, googleSignOut runs before authorization only when the config exists
                // and its channel op equals the literal checked here.
                if (null != SdkCoreData.getInstance().getConfig() &&
                        SdkCoreData.getInstance().getConfig().getChannelOp().equals("bsdkintl")) {
                    GoogleAuthService googleAuthService = ChannelSdk.getService(GoogleAuthService.class);
                    if (googleAuthService != null) {
                        googleAuthService.googleSignOut();
                    }
                }
                break;
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
                break;
            default:
                return;
        }
        LoginHelper.thirdAuthLogin(activity, userType,false);
        LoginReporter.sendLogin(UserTypeUtils.getPlatformNameByUserType(userType), 1, "", false, "","history");

    }

}
