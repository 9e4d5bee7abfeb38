/*
 * Screen shown to a guest user that either upgrades the guest account by binding it to the login
 * way passed in (confirm) or logs in through that way without binding (cancel). The arguments
 * supply the user id, the bind way and a password flag. onViewCreated builds two view models
 * scoped to this fragment and observes both before any click can start a request. Each click
 * stamps a start time and shows the host LoginActivity's loading dialog. The matching observer
 * dismisses it, pushes a successful result into the activity-scoped LoginViewModel, stores the
 * account and the auto-login flag, and sends monitor and reporter events timed from that stamp.
 */
package com.bytedance.ttgame.sdk.module.account.login.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import com.bytedance.ttgame.channel.R;
import com.bytedance.ttgame.framework.module.network.Resource;
import com.bytedance.ttgame.module.database.api.UserInfoData;
import com.bytedance.ttgame.sdk.module.account.login.ui.LoginActivity;
import com.bytedance.ttgame.sdk.module.account.pojo.UserInfoResponse;
import com.bytedance.ttgame.sdk.module.core.internal.SdkCoreData;

import g.base.MessageToaster;
import g.base.PreferenceUtils;
import g.channel.account.AccountLoginRepository;
import g.channel.account.AuthLogger;
import g.channel.account.BindVisitorRepositoryImpl;
import g.channel.account.BindVisitorViewModel;
import g.channel.account.BindVisitorViewModelFactory;
import g.channel.account.ErrorCodes;
import g.channel.account.LoginMonitor;
import g.channel.account.LoginReporter;
import g.channel.account.LoginViewModel;
import g.channel.account.LoginViewModelFactory;
import g.channel.account.Platform;
import g.channel.account.PlatformConfig;
import g.channel.account.UserTypeUtils;

public class BindGuestFragment extends Fragment implements View.OnClickListener {

    private BindVisitorRepositoryImpl sourceRepository;
    private LoginViewModel loginViewModel;
    private BindVisitorViewModel bindViewModel;

    private AccountLoginRepository accountStore;

    private ViewModelProvider.Factory loginViewModelFactory;
    private ViewModelProvider.Factory bindViewModelFactory;

    private Button cancelButton;
    private Button confirmButton;
    private ImageView loginTypeIcon;

    /**
     * Copied from the arguments in onCreate; these stay 0, 0 and false when no arguments are
     * given.
     */
    private long userId;
    private int bindWay;
    private String loginTypeName;
    private boolean isPwdLogin;
    /**
     * Set on every click and subtracted from the response time to give the duration sent to
     * LoginMonitor, e.g. a click at 1000 ms and a response at 1350 ms reports 350.
     */
    private long sdkLoginStartTime;

    /**
     * Click types for LoginReporter; the bind observer also passes them to sendVisitorBindSuccess,
     * 1 for a bound account and 2 for a failed bind.
     */
    private int confirmClickType = 1;
    private int cancelClickType = 2;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            userId = args.getLong("tt_user_id");
            bindWay = args.getInt("bind_way");
            isPwdLogin = args.getBoolean("is_pwd_login");

        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated without attaching it; the fragment manager adds it to the
        // container.
        return inflater.inflate(R.layout.fragment_bind_guest, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        cancelButton = view.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);

        confirmButton = view.findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(this);

        loginTypeIcon = view.findViewById(R.id.img_login_type);
        // bindWay selects both the icon here and, through getLoginTypeName, the name used in every
        // monitor and report.
        loginTypeIcon.setImageDrawable(UserTypeUtils.getIconByUserType(getActivity(),bindWay));

        // Each of these view models is keyed to this fragment, so both live only as long as it
        // does and are separate from the LoginActivity's own LoginViewModel that receives the
        // final result.
        sourceRepository = new BindVisitorRepositoryImpl();
        bindViewModelFactory = BindVisitorViewModelFactory.getInstance(sourceRepository);
        bindViewModel = ViewModelProviders.of(this, bindViewModelFactory).get(BindVisitorViewModel.class);

        accountStore = new AccountLoginRepository();
        loginViewModelFactory = new LoginViewModelFactory(accountStore);
        loginViewModel = ViewModelProviders.of(this, loginViewModelFactory).get(LoginViewModel.class);

        // Observers are attached before the buttons can be used, so no response is missed, and
        // they follow this fragment's lifecycle.
        observeAccountLogin();

        observeBindVisitor();

        // Computed after onCreate has read isPwdLogin, which this name depends on when bindWay is
        // 2.
        loginTypeName = getLoginTypeName(bindWay);

        //游客页面曝光
        LoginReporter.guestBindShow();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Stamped before either request starts so both observers can time the round trip.
        sdkLoginStartTime = System.currentTimeMillis();
        if (id == R.id.btn_cancel) {
            // The host is cast to LoginActivity; the loading dialog is skipped when the activity
            // is gone or finishing.
            if (getActivity() != null && !getActivity().isFinishing()) {
                ((LoginActivity) getActivity()).showLoading();
            }
            // Cancel still signs in: it runs a plain account login through the same way, with 0 as
            // its first argument, instead of binding the guest.
            loginViewModel.startAccountLogin(0, bindWay);
            LoginReporter.sendVisitorBindClick(cancelClickType);

        } else if (id == R.id.btn_confirm) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                ((LoginActivity) getActivity()).showLoading();
            }
            // Confirm asks the bind view model to attach the guest account to bindWay; its result
            // arrives in observeBindVisitor.
            bindViewModel.startBindVisitor(bindWay);
            LoginReporter.sendVisitorBindClick(confirmClickType);

        }
    }

    private void observeAccountLogin() {
        loginViewModel.accountLogin().observe(this, new Observer<Resource<UserInfoResponse>>() {
            @Override
            public void onChanged(@Nullable Resource<UserInfoResponse> response) {
                // A null value only clears the loading dialog.
                if (response == null) {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        ((LoginActivity) getActivity()).dismissLoadingDialog();
                    }
                    return;
                }
                // A SUCCESS status only means a response came back; result.isSuccess() decides
                // between the success and failure paths below.
                switch (response.status) {
                    case SUCCESS:
                        long sdkRequestEndTime = System.currentTimeMillis();
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            ((LoginActivity) getActivity()).dismissLoadingDialog();
                        }
                        UserInfoResponse result = response.data;
                        if (result != null && result.isSuccess()) {
                            UserInfoData userInfoData = result.data;
                            if (userInfoData != null) {
                                // The returned user info takes the user id from the arguments, and
                                // its multi-bind status is copied into the global PlatformConfig.
                                userInfoData.ttUserId = userId;
                                PlatformConfig.INSTANCE.multiBindStatus = userInfoData.multiBindStatus;
                            }
                            result.data = userInfoData;

                            if (getActivity() != null && !getActivity().isFinishing()) {
                                // This is the activity-scoped LoginViewModel, a different instance
                                // from the fragment's field; setting its login LiveData hands the
                                // result to observers at activity level.
                                LoginViewModel loginViewModel = ViewModelProviders.of(getActivity()).get(LoginViewModel.class);
                                loginViewModel.getLoginLiveData()
                                        .setValue(result);
                            }

                            //内部保存登录状态
                            PreferenceUtils.putBoolean("is_auto_login", true, SdkCoreData.getInstance().getAppContext());

                            // Saving uses a fresh repository and is skipped when the response
                            // carried no user info.
                            if (result.data != null) {
                                AccountLoginRepository accountLoginRepository = new AccountLoginRepository();
                                accountLoginRepository.saveLoginAccount(result.data);
                            }

                            // bindWay 2 is the phone path, split by isPwdLogin into password and
                            // verification-code monitors; every other way is reported as a
                            // third-party login under loginTypeName.
                            if (bindWay == 2 && userInfoData != null) {
                                if (isPwdLogin) {
                                    //密码登录是否有网络异常
                                    LoginMonitor.phonePasswordLoginSuccessMonitor(userInfoData.userId, sdkRequestEndTime - sdkLoginStartTime);
                                } else {
                                    //手机登录是否有网络异常
                                    LoginMonitor.phoneCodeLoginSuccessMonitor(userInfoData.userId, sdkRequestEndTime - sdkLoginStartTime);
                                }
                            } else if (bindWay != 2 && userInfoData != null) {
                                if (userInfoData != null) {
                                    //第三方登录
                                    LoginMonitor.authLoginSuccessMonitor(userInfoData.userId, loginTypeName, sdkRequestEndTime - sdkLoginStartTime);
                                }
                            }
                        } else {
                            // Failure path: the server message, if any, is toasted and auto-login
                            // is turned off.
                            if (result != null) {
                                String tip = result.message;
                                if (!TextUtils.isEmpty(tip)) {
                                    AuthLogger.showToast(SdkCoreData.getInstance().getAppContext(), tip);
                                }
                            }
                            PreferenceUtils.putBoolean("is_auto_login", false, SdkCoreData.getInstance().getAppContext());
                            // Fail monitors follow the same bindWay split as success and are
                            // tagged bsdk_bind_visitor_cancel_fail; the third-party one uses the
                            // fixed code -100018 with the server code as text.
                            if (bindWay == 2 && result != null) {
                                if (isPwdLogin) {
                                    //密码登录是否有网络异常
                                    LoginMonitor.phonePasswordLoginFailMonitor(result.code, result.code + "", result.message, "bsdk_bind_visitor_cancel_fail");
                                } else {
                                    //手机验证码登录是否有网络异常
                                    LoginMonitor.phoneCodeLoginFailMonitor(result.code, result.code + "", result.message, "bsdk_bind_visitor_cancel_fail");
                                }
                            } else if (bindWay != 2 && result != null) {
                                //第三方登录是否成功
                                LoginMonitor.authLoginFailMonitor(-100018, result.code + "", result.message, loginTypeName, "bsdk_bind_visitor_cancel_fail");
                            }
                            // With no response body, the failure is reported with code -1 and the
                            // message fail.
                            int errorCode = result != null ? result.code : -1;
                            String errorMessage = result != null ? result.message : "fail";
                            LoginReporter.sendLoginFail(loginTypeName, "", errorCode, errorMessage, null, response.logId, "home");
                        }
                        break;
                    // Network or transport failure: a fixed network-error toast, a monitor event
                    // with NETWORK_ERROR_CODE, and auto-login switched off.
                    case ERROR:
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            ((LoginActivity) getActivity()).dismissLoadingDialog();
                        }
                        Context context = SdkCoreData.getInstance().getAppContext();
                        AuthLogger.showToast(context, context.getResources().getString(R.string.gsdk_account_network_error));
                        if (response != null) {
                            //网络错误是否有误
                            LoginMonitor.authLoginFailMonitor(ErrorCodes.NETWORK_ERROR_CODE, "-3000", response.message, loginTypeName, "bsdk_bind_visitor_cancel_fail");
                            LoginReporter.sendLoginFail(loginTypeName, "", ErrorCodes.NETWORK_ERROR_CODE, response.message, null, response.logId, "home");
                        }
                        PreferenceUtils.putBoolean("is_auto_login", false, SdkCoreData.getInstance().getAppContext());
                        break;
                    // Any other status leaves the loading dialog showing until a later value or
                    // onDestroyView clears it.
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Mirrors observeAccountLogin for the bind request, without the multi-bind status update, and
     * also reports the bind outcome through sendVisitorBindSuccess.
     */
    private void observeBindVisitor() {
        bindViewModel.bindVisitor().observe(this, new Observer<Resource<UserInfoResponse>>() {
            @Override
            public void onChanged(@Nullable Resource<UserInfoResponse> response) {
                if (response == null) {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        ((LoginActivity) getActivity()).dismissLoadingDialog();
                    }
                    return;
                }
                switch (response.status) {
                    case SUCCESS:
                        long sdkRequestEndTime = System.currentTimeMillis();
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            ((LoginActivity) getActivity()).dismissLoadingDialog();
                        }
                        UserInfoResponse result = response.data;
                        // Success needs both a body and its own success flag; otherwise the
                        // failure branch runs even under a SUCCESS status.
                        if (result != null && result.isSuccess()) {
                            UserInfoData userInfoData = result.data;
                            if (userInfoData != null) {
                                userInfoData.ttUserId = userId;
                            }
                            result.data = userInfoData;
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                LoginViewModel loginViewModel = ViewModelProviders.of(getActivity()).get(LoginViewModel.class);
                                loginViewModel.getLoginLiveData()
                                        .setValue(result);
                            }
                            //内部保存登录状态
                            PreferenceUtils.putBoolean("is_auto_login", true, SdkCoreData.getInstance().getAppContext());

                            if (result.data != null) {
                                AccountLoginRepository accountLoginRepository = new AccountLoginRepository();
                                accountLoginRepository.saveLoginAccount(result.data);
                            }

                            if (userInfoData != null) {
                                //游客升级
                                LoginMonitor.authVisitorBindSuccessMonitor(userInfoData.userId, loginTypeName, sdkRequestEndTime - sdkLoginStartTime);
                            }
                            // Type 1 marks a successful bind.
                            LoginReporter.sendVisitorBindSuccess(confirmClickType);

                        } else {
                            // Here the server message is shown through MessageToaster rather than
                            // AuthLogger.
                            if (result != null && !TextUtils.isEmpty(result.message)) {
                                MessageToaster.show(SdkCoreData.getInstance().getAppContext(), result.message);
                            }
                            PreferenceUtils.putBoolean("is_auto_login", false, SdkCoreData.getInstance().getAppContext());
                            if (result != null) {
                                //游客升级
                                LoginMonitor.authVisitorBindFailMonitor(result.code, result.code, result.message, loginTypeName);
                            }
                            // A refused bind is reported as type 2 and also as a login failure
                            // with NETWORK_ERROR_CODE and the response's own message, whatever the
                            // server code was.
                            LoginReporter.sendVisitorBindSuccess(cancelClickType);
                            LoginReporter.sendLoginFail(loginTypeName, "", ErrorCodes.NETWORK_ERROR_CODE, response.message, null, response.logId, "home");

                        }
                        break;
                    case ERROR:
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            ((LoginActivity) getActivity()).dismissLoadingDialog();
                        }
                        Context context = SdkCoreData.getInstance().getAppContext();
                        AuthLogger.showToast(context, context.getResources().getString(R.string.gsdk_account_network_error));
                        if (response != null) {
                            //网络错误
                            LoginMonitor.authVisitorBindFailMonitor(ErrorCodes.NETWORK_ERROR_CODE, ErrorCodes.NETWORK_ERROR_CODE, response.message, loginTypeName);
                        }
                        // Same reporting as a refused bind, after the network-error toast.
                        PreferenceUtils.putBoolean("is_auto_login", false, SdkCoreData.getInstance().getAppContext());
                        LoginReporter.sendVisitorBindSuccess(cancelClickType);
                        LoginReporter.sendLoginFail(loginTypeName, "", ErrorCodes.NETWORK_ERROR_CODE, response.message, null, response.logId, "home");
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Maps a bind way to the name used in reports: 2 gives password or verify_code depending on
     * isPwdLogin, other ways use the platform name from UserTypeUtils, and an unknown way gives an
     * empty string.
     */
    private String getLoginTypeName(int loginType) {
        if (loginType == 2) {
            if (isPwdLogin) {
                return "password";
            } else {
                return "verify_code";
            }
        }

        Platform platformType = UserTypeUtils.getPlatformByUserType(loginType);
        if (platformType != null) {
            return platformType.getPlatformName();
        }
        return "";
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears any loading dialog still showing so it does not outlive this view, e.g. when the
        // user leaves before a response arrives.
        if (getActivity() != null && !getActivity().isFinishing()) {
            ((LoginActivity) getActivity()).dismissLoadingDialog();
        }
    }
}
