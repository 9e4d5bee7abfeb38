/*
 * Runs a screen where the signed-in user links an email address by requesting a verification code
 * and then confirming it. Taps are routed through onClick to the view model, whose send-code and
 * bind results come back through LiveData observers to the two handle methods. Those methods toast
 * errors, start a 60-second resend countdown, update the cached user's email and report each
 * outcome to the monitor. The "source" argument decides whether a back button is shown and whether
 * a successful bind navigates to the user center. Views are bound in onViewCreated before
 * onActivityCreated adds the observers, the text watchers and the monitor, so clicks depend on
 * both having run.
 */
package com.bytedance.ttgame.sdk.module.account.mailbox;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProviders;
import androidx.navigation.NavController;
import androidx.navigation.NavOptions;
import androidx.navigation.Navigation;

import com.bytedance.ttgame.channel.R;
import com.bytedance.ttgame.framework.module.network.Resource;
import com.bytedance.ttgame.sdk.module.account.api.TTUserInfo;
import com.bytedance.ttgame.sdk.module.account.pojo.UserInfoResponse;
import com.bytedance.ttgame.sdk.module.core.internal.SdkCoreData;

import g.channel.account.AssociateEmailMonitor;
import g.channel.account.AuthLogger;
import g.channel.account.BindEmailViewModel;
import g.channel.account.BindEmailViewModelFactory;
import g.channel.account.CaptchaCountDownTimer;
import g.channel.account.ErrorCodes;
import g.channel.account.LoadingView;
import g.channel.account.LoginResultHandler;
import g.channel.account.MailboxRepositoryImpl;

public class AssociatedMailboxFragment extends Fragment implements View.OnClickListener {

    private TTUserInfo userInfo;
    private EditText emailInput;
    private EditText codeInput;
    private TextView sendCodeView;
    private ImageView clearEmailButton;
    private ImageView clearCodeButton;
    private Button confirmButton;
    private BindEmailViewModel viewModel;
    private CaptchaCountDownTimer countDownTimer;
    private String email;
    private ImageView closeButton;
    private ImageView backButton;
    /**
     * Read from the arguments in onCreate. When it is empty, the back button is hidden and a
     * successful bind leaves this screen in place instead of navigating.
     */
    private String source;
    private AssociateEmailMonitor monitor;

    public AssociatedMailboxFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (null != getArguments()) {
            // The "" default keeps source non-null when the argument is present but has no
            // "source" key. Without any arguments it stays null, which TextUtils.isEmpty also
            // treats as empty.
            source = getArguments().getString("source", "");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_associated_mailbox, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emailInput = view.findViewById(R.id.et_email);
        codeInput = view.findViewById(R.id.et_code);
        sendCodeView = view.findViewById(R.id.send_code);
        clearEmailButton = view.findViewById(R.id.img_clear_email);
        clearCodeButton = view.findViewById(R.id.img_clear_code);
        confirmButton = view.findViewById(R.id.btn_ok);
        backButton = view.findViewById(R.id.img_back);
        if (TextUtils.isEmpty(source)) {
            backButton.setVisibility(View.GONE);
        }
        clearEmailButton.setOnClickListener(this);
        sendCodeView.setOnClickListener(this);
        clearCodeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        // Cached for monitor reporting. When it is null, the failure reports below pass -1 as the
        // user id.
        userInfo = LoginResultHandler.getInstance().getTTUserInfo();
        closeButton = view.findViewById(R.id.img_close);
        closeButton.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The factory is given a new MailboxRepositoryImpl, while ViewModelProviders returns the
        // view model already kept for this fragment if one exists.
        viewModel = ViewModelProviders.of(this, BindEmailViewModelFactory.getInstance(new MailboxRepositoryImpl())).get(BindEmailViewModel.class);
        // Observers use the fragment as lifecycle owner, so results are only delivered while it is
        // at least started.
        viewModel.sendEmailCodeResult().observe(this, resource -> {
            handleSendCodeResult(resource);
        });
        viewModel.bindEmailResult().observe(this, resource -> {
            handleBindEmailResult(resource);
        });
        addTextWatchers();
        monitor = new AssociateEmailMonitor();
    }

    /**
     * A SUCCESS status only means the request completed; the server code in the body decides the
     * outcome. Code 0 starts the countdown, and any other code toasts the server message. Resource
     * statuses other than SUCCESS and ERROR are ignored.
     */
    private void handleSendCodeResult(Resource<UserInfoResponse> resource) {
        if (resource == null) {
            return;
        }
        switch (resource.status) {
            case SUCCESS:
                UserInfoResponse baseResponse = resource.data;
                if (baseResponse != null) {
                    if (baseResponse.code == 0) {
                        if (userInfo != null) {
                            monitor.sendCodeSuccessMonitor(userInfo.getUserId());
                        }
                        if (countDownTimer != null) {
                            // Cancelling the previous timer keeps two countdowns from updating
                            // sendCodeView at the same time after a resend.
                            countDownTimer.cancel();
                        }
                        // The timer runs for 60000 ms and ticks every 1000 ms, which gives 60
                        // one-second steps on the send-code view.
                        countDownTimer = new CaptchaCountDownTimer(sendCodeView, 60000, 1000);
                        countDownTimer.start();
                    } else {
                        AuthLogger.showToast(SdkCoreData.getInstance().getAppContext(), baseResponse.message);

                        if (userInfo != null) {
                            monitor.sendCodeFailMonitor(userInfo.getUserId(), baseResponse.code, baseResponse.message);
                        } else {
                            monitor.sendCodeFailMonitor(-1, baseResponse.code, baseResponse.message);
                        }
                    }
                }
                break;

            case ERROR:
                showNetworkError();

                if (userInfo != null) {
                    monitor.sendCodeFailMonitor(userInfo.getUserId(), ErrorCodes.NETWORK_ERROR_CODE, resource.message);
                } else {
                    monitor.sendCodeFailMonitor(-1, ErrorCodes.NETWORK_ERROR_CODE, resource.message);
                }
                break;
        }
    }

    /**
     * The loading dialog from the confirm tap is dismissed before anything else, so it closes even
     * when the resource is null.
     */
    private void handleBindEmailResult(Resource<UserInfoResponse> resource) {
        ((LoadingView) getActivity()).dismissLoadingDialog();

        if (resource == null) {
            return;
        }
        switch (resource.status) {
            case SUCCESS:
                UserInfoResponse baseResponse = resource.data;
                if (baseResponse != null) {
                    if (baseResponse.code == 0) {
                        if (!TextUtils.isEmpty(source)) {
                            navigateToUserCenter();
                        }
                        //  更新USerInfo
                        TTUserInfo ttUserInfo = LoginResultHandler.getInstance().getTTUserInfo();
                        if (ttUserInfo != null) {
                            // The stored email is masked from the address captured at send-code
                            // time. For example, an input whose part before the @ is abcdef is
                            // stored as abc***.
                            ttUserInfo.setEmail(replaceUserName(email));
                        }
                        if (ttUserInfo != null) {
                            monitor.associateEmailSuccessMonitor(ttUserInfo.getUserId());
                        }
                    } else {
                        AuthLogger.showToast(SdkCoreData.getInstance().getAppContext(), baseResponse.message);
                        if (userInfo != null) {
                            monitor.associateEmailFailMonitor(userInfo.getUserId(), baseResponse.code, baseResponse.message);
                        } else {
                            monitor.associateEmailFailMonitor(-1, baseResponse.code, baseResponse.message);
                        }
                    }
                }
                break;

            case ERROR:
                showNetworkError();
                if (userInfo != null) {
                    monitor.associateEmailFailMonitor(userInfo.getUserId(), ErrorCodes.NETWORK_ERROR_CODE, resource.message);
                } else {
                    monitor.associateEmailFailMonitor(-1, ErrorCodes.NETWORK_ERROR_CODE, resource.message);
                }
                break;
        }
    }

    /**
     * The send-code view is clickable only while the email field is non-empty. Emptying either
     * field disables confirm. A non-blank code enables confirm, and typing in the email field also
     * enables it when a code is already present. The clear icons appear only while their field has
     * text.
     */
    private void addTextWatchers() {
        emailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    sendCodeView.setClickable(false);
                    confirmButton.setEnabled(false);
                    clearEmailButton.setVisibility(View.GONE);
                } else {
                    sendCodeView.setClickable(true);
                    clearEmailButton.setVisibility(View.VISIBLE);
                    String code = codeInput.getText().toString().trim();
                    if (!TextUtils.isEmpty(code)) {
                        confirmButton.setEnabled(true);
                    }
                }
            }
        });
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    confirmButton.setEnabled(false);
                    clearCodeButton.setVisibility(View.GONE);
                } else {
                    clearCodeButton.setVisibility(View.VISIBLE);
                    String code = codeInput.getText().toString().trim();
                    if (!TextUtils.isEmpty(code)) {
                        confirmButton.setEnabled(true);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_clear_email) {
            emailInput.setText("");
        } else if (v.getId() == R.id.img_clear_code) {
            codeInput.setText("");
        } else if (v.getId() == R.id.send_code) {
            // The address is captured at send time so that the email later masked into the user
            // info is the one the code was sent to, even if the field is edited afterwards.
            email = emailInput.getText().toString().trim();
            if (!TextUtils.isEmpty(email)) {
                monitor.startSendCode();
                viewModel.startSendEmailCode(email);
            }
        } else if (v.getId() == R.id.img_back) {
            NavController navController = Navigation.findNavController(v);
            navController.navigateUp();
        } else if (v.getId() == R.id.btn_ok) {
            // The typed email is used here only when no code has been requested in this fragment
            // yet.
            if (TextUtils.isEmpty(email)) {
                email = emailInput.getText().toString().trim();
            }
            String code = codeInput.getText().toString().trim();
            if (!TextUtils.isEmpty(code)) {
                monitor.startAssociateEmail();
                if (null != getActivity() && !getActivity().isFinishing() && getActivity() instanceof LoadingView) {
                    ((LoadingView) getActivity()).showLoading();
                }
                // Only the code is passed on. The loading dialog is shown only when the host
                // activity implements LoadingView and is not finishing.
                viewModel.startBindEmail(code);
            }

        } else if (v.getId() == R.id.img_close) {
            if (null != getActivity() && !getActivity().isFinishing()) {
                getActivity().finish();
            }
        }
    }


    private void showNetworkError() {
        String error = SdkCoreData.getInstance().getAppContext().getResources().getString(R.string.gsdk_account_network_error);
        AuthLogger.showToast(SdkCoreData.getInstance().getAppContext(), error);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the countdown stops it from updating the view after the fragment is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (null != getActivity() && !getActivity().isFinishing()) {
            ((LoadingView) getActivity()).dismissLoadingDialog();
        }
    }

    private void navigateToUserCenter() {
        try {
            // A null name with POP_BACK_STACK_INCLUSIVE pops every entry on this fragment
            // manager's back stack. Setting popUpTo user_center inclusive then replaces any
            // existing user center entry instead of stacking a second one.
            getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            NavOptions navOptions = new NavOptions.Builder()
                    .setPopUpTo(R.id.user_center, true)
                    .build();
            if (null != getActivity() && !getActivity().isFinishing()) {
                NavController navController = Navigation.findNavController(getActivity().findViewById(R.id.my_nav_host_fragment));
                navController.navigate(R.id.user_center, null, navOptions);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the first three characters before the first @ and appends ***. A part shorter than
     * three characters is returned whole with no mask; for example, "ab" before the @ gives "ab".
     * Input without any @ gives the empty string.
     */
    public String replaceUserName(String username) {
        StringBuilder stringBuilder = new StringBuilder();
        String localPart;
        if (username.indexOf("@") >= 0) {
            localPart = username.substring(0, username.indexOf("@"));
            //  保留前3位，后接***
            if (localPart.length() < 3) {
                return localPart;
            }
            localPart = localPart.substring(0, 3);

            stringBuilder.append(localPart)
                    .append("***");
        } else {
            stringBuilder.append("");
        }

        return stringBuilder.toString();
    }
}
