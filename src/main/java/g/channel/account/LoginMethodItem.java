/*
 * Lists the third-party login buttons on the main login screen, each pairing an icon, a label and
 * a Platform. More has no platform and instead navigates to the more-options screen. A platform
 * click first checks the stored protocol agreement. Without agreement it opens the protocol screen
 * with the user agreement and privacy policy. With agreement it shows loading, reports the click
 * and starts authorization. Authorization results, success and failure alike, are pushed into the
 * LoginActivity's LoginViewModel login LiveData, and is_auto_login is set to match.
 */
package g.channel.account;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.ViewModelProviders;
import androidx.navigation.Navigation;

import com.bytedance.ttgame.channel.R;
import com.bytedance.ttgame.framework.module.spi.ModuleManager;
import com.bytedance.ttgame.module.cloud.api.ICloudService;
import com.bytedance.ttgame.module.database.api.UserInfoData;
import com.bytedance.ttgame.sdk.module.account.login.ui.LoginActivity;
import com.bytedance.ttgame.sdk.module.account.login.ui.fragment.LoginMainFragment;
import com.bytedance.ttgame.sdk.module.account.pojo.UserInfoResponse;
import com.bytedance.ttgame.sdk.module.core.internal.GameSdkConfig;
import com.bytedance.ttgame.sdk.module.core.internal.SdkCoreData;

import g.base.PreferenceUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public enum LoginMethodItem {
    Tiktok(R.drawable.icon_tiktok, "Tiktok", Platform.Tiktok),
    Facebook(R.drawable.icon_facebook, "Facebook", Platform.Facebook),
    Gmail(R.drawable.icon_gmail, "Google", Platform.Google),
    Kakao(R.drawable.icon_kakao, "Kakao Talk", Platform.Kakao),
    VK(R.drawable.icon_vk, "VK", Platform.Vk),
    Twitter(R.drawable.icon_twitter, "Twitter", Platform.Twitter),
    Line(R.drawable.icon_line, "Line", Platform.Line),
    /**
     * More replaces the base click handling. It marks the source as more_options and navigates
     * with source "home". Navigation exceptions, such as a view that is not inside a nav host, are
     * caught and printed.
     */
    More(R.drawable.icon_more, "More", null) {
        @Override
        public void onClickAction(View view, int position) {
            try {
                LoginMainFragment.source = "more_options";
                Bundle bundle = new Bundle();
                bundle.putString("source", "home");
                Navigation.findNavController(view)
                          .navigate(R.id.action_login_main_to_more, bundle);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private int icon;
    private String displayName;
    /**
     * platform is null only for More, which is why the base onClickAction guards it and More
     * overrides that method.
     */
    private Platform platform;

    public Platform getPlatform() {
        return platform;
    }

    LoginMethodItem(int icon, String displayName, Platform platform) {
        this.icon = icon;
        this.displayName = displayName;
        this.platform = platform;
    }

    public int getIcon() {
        return icon;
    }

    public String getName() {
        return displayName;
    }

    public void onClickAction(View view, int position) {

        // authType is set before the agreement check, so it is updated even when the user is sent
        // to the protocol screen.
        if (platform != null) {
            LoginActivity.authType = UserTypeUtils.getUserType(platform);
        }

        // Only a stored value equal to "true", ignoring case, counts as agreement under
        // Boolean.valueOf. The default "false" and any other string lead to the protocol screen.
        String agreeProtocol =
                SpManager.get("Login", "key_cb_agree_protocol", "false");
        ICloudService iCloudService =
                ModuleManager.INSTANCE.getService(ICloudService.class);
        if (!Boolean.valueOf(agreeProtocol)) {
            ProtocolInfo protocolInfo = new ProtocolInfo();

            protocolInfo.protocolTitle =
                    SdkCoreData.getInstance().getAppContext().getString(R.string.gsdk_account_user_agree);
            protocolInfo.protocolUrl = iCloudService.userProtocolUrl();

            ProtocolInfo privateInfo = new ProtocolInfo();
            privateInfo.protocolTitle =
                    SdkCoreData.getInstance().getAppContext().getString(R.string.gsdk_account_privacy_policy);
            privateInfo.protocolUrl = iCloudService.privatePolicyUrl();

            List<ProtocolInfo> list = new ArrayList<>();
            list.add(protocolInfo);
            list.add(privateInfo);

            Bundle bundle = new Bundle();
            // The cast is valid because ArrayList is Serializable and ProtocolInfo implements
            // Serializable, which lets the list travel in the Bundle.
            bundle.putSerializable("protocol_info", (Serializable) list);
            try {
                Navigation.findNavController(view).navigate(R.id.action_login_main_to_protocol,
                        bundle
                );
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // This null check covers only the agreed branch; the protocol branch passes view
            // straight to Navigation.
            if (null == view || null == view.getContext()) {
                return;
            }
            // Loading is shown only when the hosting context implements LoadingView.
            if (view.getContext() instanceof LoadingView) {
                LoadingView viewLoading = (LoadingView) view.getContext();
                viewLoading.showLoading();
            }

            LoginReporter.sendLoginClick(getPlatform().getPlatformName(), false, null);
            LoginReporter.sendLogin(getPlatform().getPlatformName(), 0, "", false, "", GameSdkConfig.getLoginType());
            // The context is cast to Activity here, and the callbacks cast it to LoginActivity, so
            // this path needs the view to be hosted in a LoginActivity.
            ServiceProvider.provideAuthorizeService()
                           .authorize((Activity) view.getContext(), getPlatform(),
                                   new AuthorizeCallback() {
                                       @Override
                                       public void onSuccess(UserInfoResponse userInfoResponse) {
                                           ViewModelProviders.of((LoginActivity) view.getContext())
                                                             .get(LoginViewModel.class).getLoginLiveData()
                                                             .setValue(userInfoResponse);
                                           PreferenceUtils.putBoolean("is_auto_login", true, view.getContext().getApplicationContext());
                                       }

                                       @Override
                                       public void onFailed(int code, String msg, String type) {
                                           // The String-typed failure is forwarded to the long
                                           // overload with -1, which means no local user id.
                                           onFailed(code, msg, -1L);
                                       }

                                       @Override
                                       public void onFailed(int code, String msg,
                                               long localUserId) {
                                           UserInfoResponse userInfoResponse = new UserInfoResponse();
                                           userInfoResponse.code = code;
                                           userInfoResponse.message = msg;
                                           // When a local user id is known, it is placed in
                                           // ttUserId of a fresh UserInfoData; for example,
                                           // localUserId 42 yields data.ttUserId 42. With -1, data
                                           // is left unset.
                                           if (localUserId != -1L) {
                                               UserInfoData data = new UserInfoData();
                                               data.ttUserId = localUserId;
                                               userInfoResponse.data = data;
                                           }

                                           ViewModelProviders.of((LoginActivity) view.getContext()).get(LoginViewModel.class).getLoginLiveData()
                                                             .setValue(userInfoResponse);
                                           PreferenceUtils.putBoolean("is_auto_login", false, view.getContext().getApplicationContext());
                                       }
                                   },
                                   "normal", true
                           );
        }
    }

    /**
     * This overload takes a caller-supplied callback. It skips the agreement check, the loading
     * view and reporting, and calls the four-argument authorize. With a null view or context it
     * returns without calling the callback.
     */
    public void onClickAction(View view, AuthorizeCallback callback) {
        if (null != view && view.getContext() != null) {
            ServiceProvider.provideAuthorizeService()
                           .authorize((Activity) view.getContext(), getPlatform(), callback,
                                   "normal"
                           );
        } else {
            return;
        }
    }

    public interface LoginTokenCallback {
        void onSuccess(String userId);

        void onFail(String username);
    }

    public interface AuthorizeCallback {
        void onSuccess(UserInfoResponse userInfoResponse);

        void onFailed(final int code, final String msg, String type);

        /**
         * The default body is empty, so an implementation that does not override this overload
         * ignores failures reported with a local user id.
         */
        default void onFailed(final int code, final String msg, long userId) {

        }

        /**
         * By default a cancel becomes a failure with PASSPORT_AUTHLOGIN_CANCEL and message
         * "cancel", with the platform name passed as the type.
         */
        default void onCancel(String platformName) {
            onFailed(ErrorCodes.PASSPORT_AUTHLOGIN_CANCEL, "cancel", platformName);
        }
    }

    /**
     * Adds no members, so any AuthorizeListener can be used wherever an AuthorizeCallback is
     * expected.
     */
    public interface AuthorizeListener extends AuthorizeCallback {
    }
}
