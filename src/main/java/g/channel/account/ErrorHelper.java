/*
 * Sorts result codes into categories and builds failed UserInfoResponse objects. Text is read
 * through the SDK core's application context, so SdkCoreData must already hold that context before
 * any method that loads a string is called.
 */
package g.channel.account;

import com.bytedance.ttgame.channel.R;
import com.bytedance.ttgame.sdk.module.account.pojo.UserInfoResponse;
import com.bytedance.ttgame.sdk.module.core.internal.SdkCoreData;

public class ErrorHelper {
    /**
     * Only the token and session codes -1004, -1003 and -1002 count. SERVER_ERROR and every other
     * code return false.
     */
    public static boolean isTokenError(int code) {
        switch (code) {
            case ErrorCodes.TOKEN_NOTMATCH_ERROR:
            case ErrorCodes.TOKEN_EXPIRED_ERROR:
            case ErrorCodes.SESSION_EXPIRED_ERROR:
                return true;
            case ErrorCodes.SERVER_ERROR:
            default:
                return false;
        }
    }

    public static void showNetworkErrorToast() {
        AuthLogger.init(SdkCoreData.getInstance().getAppContext());
        AuthLogger.showToast(SdkCoreData.getInstance().getAppContext(), getString(R.string.gsdk_account_network_error));
    }

    public static UserInfoResponse failWithNetWorkError() {
        UserInfoResponse r = new UserInfoResponse();
        r.code = ErrorCodes.NETWORK_ERROR_CODE;
        r.message = getString(R.string.gsdk_account_network_error);
        return r;
    }

    /**
     * Uses AUTH_AUTHORIZATION (-100001) as the code and stores the caller's message as given.
     */
    public static UserInfoResponse authTriFailure(String msg) {
        UserInfoResponse r = new UserInfoResponse();
        r.code = ErrorCodes.AUTH_AUTHORIZATION;
        r.message = msg;
        return r;
    }

    private static String getString(int resId) {
        return SdkCoreData.getInstance().getAppContext().getResources().getString(resId);
    }

    public static boolean isNeedBindVisitor(int code) {
        if (code == ErrorCodes.NEED_BIND_VISITOR) {
            return true;
        }
        return false;
    }
}
