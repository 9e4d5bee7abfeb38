/*
 * Sets up platform login SDKs and runs their authorization flows. init registers the account
 * configuration, then sets up only those platforms whose platform id is configured and stores that
 * id on the matching Platform constant. authorize picks the auth service for the platform and
 * keeps the session it returns in pendingAuth. The host activity must then forward its result
 * through onActivityResult, which delivers it to that session once. A missing or unconfigured
 * platform leads to a toast and a failure report instead of an authorization.
 */
package g.channel.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.bytedance.ttgame.channel.R;

import timber.log.Timber;

public class PlatformChannelImpl implements PlatformChannel {

    /**
     * Extra read permission requested when the friend permission flag is set in PlatformConfig.
     */
    public static final String USER_FRIENDS = "user_friends";

    @Override
    public void init(Context context) {
        // The account configuration is registered first, whatever platforms are configured.
        AccountSdk.init(new AccountConfigProvider(context));
        // Each platform block runs only when its platform id is non-empty. Here automatic init and
        // app-event logging are both switched off before the SDK is set up.
        if (!TextUtils.isEmpty(PlatformConfig.INSTANCE.facebookPlatFormId)) {
            FacebookAppEvents.isAutoInit = false;
            FacebookAppEvents.isEnableLogAppEvent = false;
            ChannelSdk.init(context, new FacebookSdkConfig());
            Platform.Facebook.setPlatformId(PlatformConfig.INSTANCE.facebookPlatFormId);
        }
        if (!TextUtils.isEmpty(PlatformConfig.INSTANCE.googlePlatFormId)) {
            // This platform gets two configurations: its SDK app id, and an OAuth setup with fixed
            // authorization and token endpoints plus the web app id.
            ChannelSdk.init(context, new GoogleSdkConfig(PlatformConfig.INSTANCE.sGoogleAppId));
            ChannelSdk.init(context, new GoogleOAuthConfig(
                    "https://accounts.google.com/o/oauth2/v2/auth",
                    "https://www.googleapis.com/oauth2/v4/token",
                    PlatformConfig.INSTANCE.sGoogleWebAppId));
            Platform.Google.setPlatformId(PlatformConfig.INSTANCE.googlePlatFormId);
        }
        if (!TextUtils.isEmpty(PlatformConfig.INSTANCE.linePlatFormId)) {
            ChannelSdk.init(context, new LineSdkConfig(PlatformConfig.INSTANCE.sLineChannelId));
            Platform.Line.setPlatformId(PlatformConfig.INSTANCE.linePlatFormId);
        }
        if (!TextUtils.isEmpty(PlatformConfig.INSTANCE.twitterPlatFormId)) {
            ChannelSdk.init(context, new TwitterSdkConfig(PlatformConfig.INSTANCE.sTwitterKey, PlatformConfig.INSTANCE.sTwitterSecret));
            Platform.Twitter.setPlatformId(PlatformConfig.INSTANCE.twitterPlatFormId);
        }
        if (!TextUtils.isEmpty(PlatformConfig.INSTANCE.kakaoTalkPlatFormId)) {
            ChannelSdk.init(context, new KakaoSdkConfig());
            Platform.Kakao.setPlatformId(PlatformConfig.INSTANCE.kakaoTalkPlatFormId);
        }
        if (!TextUtils.isEmpty(PlatformConfig.INSTANCE.vkPlatFormId)) {
            ChannelSdk.init(context, new VkSdkConfig());
            Platform.Vk.setPlatformId(PlatformConfig.INSTANCE.vkPlatFormId);
        }


    }

    /**
     * The callback is wrapped by LoginResultHandler and not invoked directly. A null platform only
     * shows a toast, and the callback is never called.
     */
    @Override
    public void authorize(Activity targetActivity, Platform platform, @NonNull LoginMethodItem.AuthorizeCallback callback, String errorMsg, boolean isErrorLogin) {
        if (platform == null) {
            Toast.makeText(targetActivity, "The function has not been implemented yet, please wait a moment...", Toast.LENGTH_SHORT).show();
            return;
        }
        switch (platform) {
            case Facebook: {
                if (!TextUtils.isEmpty(PlatformConfig.INSTANCE.facebookPlatFormId)) {
                    // With the friend flag, the login asks for USER_FRIENDS in addition to
                    // public_profile.
                    if(PlatformConfig.INSTANCE.facebook_friend_permission){// 增加user_friends授权
                        pendingAuth = ChannelSdk.getService(FacebookAuthService.class)
                                .loginWithReadPermissions(targetActivity, ListUtils.withList("public_profile",USER_FRIENDS)
                                        , LoginResultHandler.getInstance().authorizeCallback(targetActivity, platform, callback, errorMsg, isErrorLogin));
                    }else{//默认授权public——profile
                        pendingAuth = ChannelSdk.getService(FacebookAuthService.class)
                                .loginWithReadPermissions(targetActivity, ListUtils.withList("public_profile")
                                        , LoginResultHandler.getInstance().authorizeCallback(targetActivity, platform, callback, errorMsg, isErrorLogin));
                    }
                } else {
                    // Unconfigured platform ids never start authorization; the failure is shown
                    // and reported instead.
                    showAuthFailure(platform, targetActivity);
                }
            }
            break;
            case Line: {
                if (!TextUtils.isEmpty(PlatformConfig.INSTANCE.linePlatFormId)) {
                    pendingAuth = ChannelSdk.getService(LineAuthService.class)
                            .authorize(targetActivity, LoginResultHandler.getInstance().authorizeCallback(targetActivity, platform, callback, errorMsg, isErrorLogin));
                } else {
                    showAuthFailure(platform, targetActivity);
                }
            }
            break;
            case Google: {
                if (!TextUtils.isEmpty(PlatformConfig.INSTANCE.googlePlatFormId)) {
                    // This sets auth to 1 on the shared enum constant, which stays set for later
                    // readers of Platform.Google.
                    platform.setAuth(1);
                    // A NullPointerException from the service lookup or authorize is logged and
                    // handled as an authorization failure instead of propagating.
                    try {
                        pendingAuth = ChannelSdk.getService(GoogleAuthService.class)
                                .authorize(targetActivity, 1, LoginResultHandler.getInstance().authorizeCallback(targetActivity, platform, callback, errorMsg, isErrorLogin));
                    } catch (NullPointerException e) {
                        Timber.tag("GSDK").e(e.getLocalizedMessage());
                        showAuthFailure(platform, targetActivity);
                    }
                } else {
                    showAuthFailure(platform, targetActivity);
                }
            }
            break;
            case Twitter:
                if (!TextUtils.isEmpty(PlatformConfig.INSTANCE.twitterPlatFormId)) {
                    pendingAuth = ChannelSdk.getService(TwitterAuthService.class)
                            .authorize(targetActivity, LoginResultHandler.getInstance().authorizeCallback(targetActivity, platform, callback, errorMsg, isErrorLogin));
                } else {
                    showAuthFailure(platform, targetActivity);
                }
                break;
            case Kakao:
                if (!TextUtils.isEmpty(PlatformConfig.INSTANCE.kakaoTalkPlatFormId)) {
                    pendingAuth = ChannelSdk.getService(KakaoAuthService.class)
                            .authorize(targetActivity, LoginResultHandler.getInstance().authorizeCallback(targetActivity, platform, callback, errorMsg, isErrorLogin));
                } else {
                    showAuthFailure(platform, targetActivity);
                }
                break;
            case Vk:
                if (!TextUtils.isEmpty(PlatformConfig.INSTANCE.vkPlatFormId)) {
                    pendingAuth = ChannelSdk.getService(VkAuthService.class)
                            .authorize(targetActivity, LoginResultHandler.getInstance().authorizeCallback(targetActivity, platform, callback, errorMsg, isErrorLogin));
                } else {
                    showAuthFailure(platform, targetActivity);
                }
                break;
            // Platforms without a case here, such as Tiktok, SuccessionCode and EMAIL, only get
            // the not-implemented toast.
            default:
                Toast.makeText(targetActivity, "The function has not been implemented yet, please wait a moment...", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Forwards with isErrorLogin false.
     */
    @Override
    public void authorize(Activity targetActivity, Platform platform, LoginMethodItem.AuthorizeCallback callback, String errorMsg) {
        authorize(targetActivity, platform, callback, errorMsg, false);
    }

    /**
     * Only one session is held, so a new authorize replaces an earlier one that has not received
     * its result.
     */
    private AuthSession pendingAuth;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result goes to the pending session at most once. The field is then cleared, so later
        // results with no new authorize are dropped.
        if (null != pendingAuth) {
            pendingAuth.onActivityResult(requestCode, resultCode, data);
        }
        pendingAuth = null;
    }



    /**
     * Builds a listener that only logs success data and error details, with no effect on login
     * state.
     */
    public static AuthCallbackListener simpleCallback() {
        return new AuthCallbackListener() {

            @Override
            public void onSuccess(Bundle data) {
                Timber.tag("AuthDebug").d("onSuccess: ");
                AuthLogger.onSuccess(data);
            }

            @Override
            public void onError(AuthError error) {
                Timber.tag("AuthDebug").d("onError: ");
                // A null error produces only the debug line.
                if (error != null) {
                    AuthLogger.onError("error " + error.platformErrorCode + " " + error.platformErrorMsg);
                }
            }
        };
    }

    /**
     * The dialog is dismissed and the toast shown only when the context implements
     * LoadingDialogHost. The failure is reported for any non-null context, with
     * PASSPORT_AUTH_ERROR and the name derived from the platform's user type.
     */
    private void showAuthFailure(Platform platform, Context context) {
        if (context instanceof LoadingDialogHost) {
            ((LoadingDialogHost) context).dismissLoadingDialog();
            Toast.makeText(context, R.string.gsdk_account_authorization_failure, Toast.LENGTH_SHORT).show();
        }
        if (context != null) {
            LoginMonitor.authLoginFailMonitor(ErrorCodes.PASSPORT_AUTH_ERROR, "-100001", context.getResources().getString(R.string.gsdk_account_authorization_failure),
                    UserTypeUtils.getPlatformNameByUserType(UserTypeUtils.getUserType(platform)), "passport_fail");
        }
    }

}
