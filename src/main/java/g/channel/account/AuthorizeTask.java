package g.channel.account;

import android.content.Context;
import android.os.Bundle;

import com.bytedance.ttgame.module.database.api.UserInfoData;
import com.bytedance.ttgame.sdk.module.account.pojo.UserInfoResponse;
import com.bytedance.ttgame.sdk.module.core.internal.GameSdkConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * One third-party sign-in. Takes the platform's answer, signs in to passport with the platform's token, then goes on
 * with the flow: a login flow in {@link #authorizeComplete} (the game-account login follows); a bind or connect flow
 * ({@link LoginMethodItem.AuthorizeListener}) gets the authorization itself, the passport user, and makes its own server
 * call under the new passport session.
 */
public abstract class AuthorizeTask implements AuthCallbackListener {
    private final Context context;
    private final String platformId;
    private final String platformName;
    private final int userType;
    private final LoginMethodItem.AuthorizeCallback cb;
    private final LoadingDialogHost host;
    private final Platform platform;
    private final BDAccountApi bdAccountApi;
    /** 1: the platform may answer by its web (OAuth) flow, with an authorization code instead of a token. */
    private int appAuth;
    OriginErrorInfo authOriginErrorInfo;
    UserInfoData authUserInfoData;

    AuthorizeTask(Context context, String platformId, String platformName, long startMillis, int userType,
                  LoginMethodItem.AuthorizeCallback cb, LoadingDialogHost host, Platform platform, boolean checkBind,
                  String loginWay, BDAccountApi bdAccountApi) {
        this.context = context;
        this.platformId = platformId;
        this.platformName = platformName;
        this.userType = userType;
        this.cb = cb;
        this.host = host;
        this.platform = platform;
        this.bdAccountApi = bdAccountApi;
    }

    protected abstract void authorizeComplete(Context context, Platform platform, Bundle authResult);

    protected abstract void authorizeError(Context context, Platform platform, int errorCode, String errorMsg);

    protected abstract void authorizeCancel(Context context, Platform platform);

    protected abstract void autoLoginComplete(Context context, Bundle bundle);

    protected abstract void autoLoginError(Context context, int errorCode, String errorMsg);

    protected abstract void autoLoginCancel(Context context);

    void setAppAuth(int appAuth) {
        this.appAuth = appAuth;
    }

    @Override
    public void onSuccess(final Bundle data) {
        Map<String, String> credential = new HashMap<>();
        if (appAuth == 1 && data.containsKey("code")) {
            credential.put("code", data.getString("code"));
        } else {
            credential.put("access_token", data.getString("access_token"));
            GameSdkConfig.setAccessToken(data.getString("access_token"));
        }
        bdAccountApi.ssoLogin(platformId, platformName, credential, new ApiCallback<OriginErrorInfo>() {
            @Override
            public void onSuccess(OriginErrorInfo info) {
                authOriginErrorInfo = info;
                authUserInfoData = LoginResultHandler.getInstance().adaptPassport(info);
                if (cb instanceof LoginMethodItem.AuthorizeListener) {
                    cb.onSuccess(buildAuthorizeResponse(platformId, data));
                } else {
                    authorizeComplete(context, platform, data);
                }
            }

            @Override
            public void onError(OriginErrorInfo info, int errorCode) {
                authOriginErrorInfo = info;
                host.dismissLoadingDialog();
                LoginMonitor.authLoginFailMonitor(errorCode, String.valueOf(errorCode), info.errorMsg, platformName, "passport_fail");
                authorizeError(context, platform, ErrorCodeManager.getAuthLoginErrorGCode(errorCode), info.errorMsg);
            }
        });
    }

    @Override
    public void onError(AuthError error) {
        host.dismissLoadingDialog();
        if (error.isCancel) {
            authorizeCancel(context, platform);
            return;
        }
        LoginMonitor.authLoginFailMonitor(ErrorCodes.PASSPORT_AUTH_ERROR, error.platformErrorCode, error.platformErrorMsg, platformName, "passport_fail");
        authorizeError(context, platform, ErrorCodes.PASSPORT_AUTH_ERROR, error.platformErrorMsg);
    }

    /**
     * The authorization as an account answer, for a bind or connect flow: code 0 and the passport user
     * ({@code data.ttUserId} is the passport uid). The authorization alone is no game login, so a login flow gets
     * null, which its callbacks pass over; its answer comes from the game-account login that follows.
     */
    UserInfoResponse buildAuthorizeResponse(String platformId, Bundle authResult) {
        if (!(cb instanceof LoginMethodItem.AuthorizeListener)) {
            return null;
        }
        return buildAuthorizeResponse(authResult, userType);
    }

    /** Code 0 and the passport user signed in by this task, as an account of the given user type. */
    UserInfoResponse buildAuthorizeResponse(Bundle bundle, int userType) {
        UserInfoResponse response = new UserInfoResponse();
        response.code = 0;
        response.message = "success";
        response.data = authUserInfoData != null ? authUserInfoData : new UserInfoData();
        response.data.userType = userType;
        return response;
    }
}
