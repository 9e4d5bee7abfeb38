/*
 * Drives the main login screen: it builds the ordered list of login methods from the
 * cloud-configured order, shows the terms and privacy sentence with two tappable titles wrapped by
 * hand, and runs the guest ("fast game") login. A guest tap first needs the agreement checkbox. If
 * it is unchecked, the tap opens the protocol page and sets authPending, and the activity-scoped
 * accept-policy LiveData later replays the tap. A checked tap queries visitor status: an unbound
 * guest gets a confirm dialog and then the visitor login, while a guest already bound to another
 * account becomes a GUEST_ERROR response routed to account switching (when the bound user is in
 * local history) or to third-party authorization. Final results are published on the
 * activity-scoped LoginViewModel's login LiveData, and the static source field carries the
 * reporting source from openProtocolPage to the next onViewCreated.
 */
package com.bytedance.ttgame.sdk.module.account.login.ui.fragment;

import android.app.Activity;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.ttgame.channel.R;
import com.bytedance.ttgame.framework.module.network.Resource;
import com.bytedance.ttgame.framework.module.spi.ModuleManager;
import com.bytedance.ttgame.module.cloud.api.ICloudService;
import com.bytedance.ttgame.module.database.api.UserInfoData;
import com.bytedance.ttgame.module.secure.api.ISecureService;
import com.bytedance.ttgame.rocketapi.account.internal.VisitorStatusInfo;
import com.bytedance.ttgame.sdk.module.account.login.ui.LoginActivity;
import com.bytedance.ttgame.sdk.module.account.login.ui.dialog.TipsBindAccountDialog;
import com.bytedance.ttgame.sdk.module.account.pojo.TTSwitchAccountResponse;
import com.bytedance.ttgame.sdk.module.account.pojo.UserInfoResponse;
import com.bytedance.ttgame.sdk.module.account.pojo.VisitorStatusResponse;
import com.bytedance.ttgame.sdk.module.core.internal.GameSdkConfig;
import com.bytedance.ttgame.sdk.module.core.internal.SdkCoreData;

import g.base.DimensionUtils;
import g.base.PreferenceUtils;
import g.base.CertDateUtils;
import g.base.LanguageUtils;
import g.base.MessageToaster;
import g.channel.account.AccountViewModel;
import g.channel.account.AccountViewModelFactory;
import g.channel.account.LoginReporter;
import g.channel.account.NetworkImageUtils;
import g.channel.account.UserTypeUtils;
import g.channel.account.LoginMonitor;
import g.channel.account.AgreementKeys;
import g.channel.account.LoadingView;
import g.channel.account.PlatformConfig;
import g.channel.account.ServiceProvider;
import g.channel.account.LoginResultHandler;
import g.channel.account.AgeGateNoUiManager;
import g.channel.account.LoginMethodItem;
import g.channel.account.UuidHelper;
import g.channel.account.ColorClickableSpan;
import g.channel.account.ProtocolInfo;
import g.channel.account.AccountLoginRepository;
import g.channel.account.LoginMethodAdapter;
import g.channel.account.FacebookSdkHelper;
import g.channel.account.ErrorCodes;
import g.channel.account.ErrorHelper;
import g.channel.account.SwitchAccountHelper;
import g.channel.account.LoginViewModel;
import g.channel.account.LoginViewModelFactory;
import g.channel.account.SpManager;
import g.channel.account.UserAccountRepositoryImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * authorizeAccount casts the context to Activity and LoginActivity, and openProtocolPage looks up
 * my_nav_host_fragment in the activity, so this fragment must be hosted inside that activity.
 */
public class LoginMainFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "LoginMainFragment";
    /**
     * Argument key read in onCreate; when the argument is true, the back arrow is shown and
     * navigates up.
     */
    public static String IS_NEED_SHOW_BACK = "is_need_shou_back";
    private ImageView logoImage;
    private TextView protocolText;
    private CheckBox agreeCheckBox;
    private RecyclerView loginRecyclerView;
    private LoginMethodAdapter loginAdapter;
    private Button fastGameButton;
    private ImageView backImage;
    private ImageView closeImage;
    private boolean needShowBack;

    /**
     * Login methods shown in the RecyclerView, in the order built by sortLoginTypes and
     * loadLoginTypes; observeAcceptPolicy indexes it with the adapter's clicked position to replay
     * a tap.
     */
    private List<LoginMethodItem> loginTypes;

    private LoginViewModel viewModel;
    private AccountLoginRepository accountManager;
    private ViewModelProvider.Factory factory;
    /**
     * Set when the guest button is tapped while the agreement is unchecked; observeAcceptPolicy
     * replays that tap once acceptance arrives and then clears the flag.
     */
    private boolean authPending;
    /**
     * Taken in the dialog's onEnter just before the visitor login starts; handleLoginResult
     * subtracts it to report the login duration.
     */
    private long startTime;

    /**
     * These are static, so all instances share them and each onCreate overwrites them;
     * setupProtocolText finds the two titles inside fullContentText with indexOf to place the
     * clickable spans.
     */
    private static String userAgreementTitle;
    private static String privacyPolicyTitle;
    private static String fullContentText;

    /**
     * Passed to the protocol page under AgreementKeys.SEND_EVENT_AGREEMENT: the agree value when
     * the checkbox is checked at tap time, the unagree value otherwise.
     */
    private int agreeProtocolMode = 1;
    private int unagreeProtocolMode = 2;
    /**
     * Reporting source shared by all instances: onCreate may set it from arguments,
     * openProtocolPage sets it to the link that was tapped, and onViewCreated reports it with the
     * show event and then empties it.
     */
    public static String source = "";
    /**
     * Protocol kinds given to openProtocolPage. Each kind picks its own source string, and any
     * other value, such as the 0 used for the combined prompt, picks the combined source.
     */
    private int userProtocolType = 3;
    private int privacyPolicyType = 4;

    private AccountViewModel accountViewModel;
    private ViewModelProvider.Factory viewModelFactory;
    /**
     * Locally stored accounts from accountViewModel; handleAccountBinding matches a bound userId
     * against these to choose between switching accounts and authorizing.
     */
    private List<Object> historyAccounts = new ArrayList<>();
    /**
     * lastUserInfo holds the bound account from the latest GUEST_ERROR; switchAccountInfo holds
     * the matched history entry that is handed to the switch-account result handler.
     */
    private UserInfoData lastUserInfo;
    private UserInfoData switchAccountInfo;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The back flag defaults to false. source is replaced only by a non-empty argument;
        // otherwise the static value left from earlier stays.
        if (null != getArguments()) {
            needShowBack = getArguments().getBoolean(IS_NEED_SHOW_BACK, false);
            if (!TextUtils.isEmpty(getArguments().getString("source"))) {
                source = getArguments().getString("source");
            }
        }
        userAgreementTitle = getStringById(R.string.gsdk_account_user_agree);
        privacyPolicyTitle = getStringById(R.string.gsdk_account_privacy_policy);

        // The age limit is formatted into the agreement sentence only when the age gate asks for
        // it.
        if (AgeGateNoUiManager.getShouldShowAgeConfirmInfo()) {
            int ageLimit = AgeGateNoUiManager.getAgeLimitWithDefaultStrategy();
            fullContentText = getContext().getResources().getString(R.string.gsdk_account_full_content, String.valueOf(ageLimit));
        } else {
            fullContentText = getContext().getResources().getString(R.string.gsdk_account_full_content_without_age);
        }

        // Appends a zero-width space. It draws nothing, but it keeps the text from ending exactly
        // where a title ends, so the last span never reaches the end of the string.
        fullContentText = fullContentText + "\u200B";

        // Must run before loadLoginTypes, because it reorders PlatformConfig.INSTANCE.sort in
        // place and loadLoginTypes reads that list.
        sortLoginTypes();

        loginTypes = loadLoginTypes();

        boolean canShowVisitor = ModuleManager.INSTANCE.getService(ISecureService.class).canShowVisitor();

        // The adapter is built in onCreate and only attached to the RecyclerView in onViewCreated,
        // so the same adapter serves a recreated view.
        loginAdapter = new LoginMethodAdapter(loginTypes, canShowVisitor);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login_main, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Marks this screen as the activation source before any login starts from it.
        GameSdkConfig.sourceToActivation = "home";
        protocolText = view.findViewById(R.id.tv_content_protocol);
        agreeCheckBox = view.findViewById(R.id.cb_agree_protocol);
        // Every change is saved as the string "true" or "false" and passed on to
        // FacebookSdkHelper. This includes changes caused when onResume or observeAcceptPolicy
        // call setChecked.
        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SpManager.put("Login", "key_cb_agree_protocol", String.valueOf(isChecked));
                FacebookSdkHelper.handleFacebookDelaySettings(isChecked);
            }
        });
        fastGameButton = view.findViewById(R.id.btn_fast_game);
        backImage = view.findViewById(R.id.img_back);
        backImage.setOnClickListener(this);
        if (needShowBack) {
            backImage.setVisibility(View.VISIBLE);
            // In right-to-left languages the mirrored back icon is loaded through the app context,
            // guarded against a missing context or missing resources.
            if (LanguageUtils.getInstance().isRtl(Locale.getDefault().getLanguage()) && SdkCoreData.getInstance().getAppContext() != null && SdkCoreData.getInstance().getAppContext().getResources() != null) {
                backImage.setImageDrawable(SdkCoreData.getInstance().getAppContext().getResources().getDrawable(R.drawable.icon_back_rtl));
            }
        } else {
            backImage.setVisibility(View.GONE);
        }
        logoImage = view.findViewById(R.id.img_logo);
        // The logo URL comes from the cloud value logo_url, and R.drawable.logo is passed as the
        // default image.
        String logoUrl = (String) ModuleManager.INSTANCE.getService(ICloudService.class).fetchValue("logo_url");
        NetworkImageUtils.setNetworkImage(getActivity(), logoImage, logoUrl, R.drawable.logo);

        closeImage = view.findViewById(R.id.img_close);
        closeImage.setOnClickListener(this);
        // The guest button goes to handleLoginClick, which checks the agreement before any request
        // is sent.
        fastGameButton.setOnClickListener(this::handleLoginClick);

        // Widens the checkbox's tap area through its parent's TouchDelegate.
        expandTouchArea(agreeCheckBox);

        loginRecyclerView = view.findViewById(R.id.rv_login);
        loginRecyclerView.setHasFixedSize(true);
        loginRecyclerView.setAdapter(loginAdapter);
        // Login methods are laid out in a single horizontal row.
        loginRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

        // Hides the guest button and moves the list down when the secure service does not allow
        // guest entry.
        updateVisitorVisibility(ModuleManager.INSTANCE.getService(ISecureService.class).canShowVisitor());

        setupProtocolText();

        // Listens on the activity-scoped LoginViewModel, which is a different instance from the
        // fragment-scoped one created next, so a value posted on the activity's instance reaches
        // this fragment.
        observeAcceptPolicy();

        accountManager = new AccountLoginRepository();
        factory = new LoginViewModelFactory(accountManager);
        // Fragment-scoped LoginViewModel used for visitor status and visitor login; its results
        // are observed with the view lifecycle, so delivery stops when the view is destroyed.
        viewModel = ViewModelProviders.of(this, factory).get(LoginViewModel.class);

        viewModel.visitorLoginInfo().observe(getViewLifecycleOwner(), visitorLoginInfo ->
                handleLoginResult(visitorLoginInfo));

        viewModelFactory = new AccountViewModelFactory(new UserAccountRepositoryImpl());
        accountViewModel = ViewModelProviders.of(this, viewModelFactory).get(AccountViewModel.class);
        // The observer is attached before startQueryHistoryData, so the result of that query lands
        // in historyAccounts.
        accountViewModel.queryHistoryAccounts().observe(getViewLifecycleOwner(), new Observer<Resource<List<UserInfoData>>>() {
            @Override
            public void onChanged(@Nullable Resource<List<UserInfoData>> listResource) {
                saveHistoryAccounts(listResource);
            }
        });
        accountViewModel.startQueryHistoryData();
        // Emissions of secondLoginResult go to handleAutoLoginResult, which needs lastUserInfo to
        // be set.
        accountViewModel.secondLoginResult().observe(getViewLifecycleOwner(), autoLoginResult -> handleAutoLoginResult(autoLoginResult));

        // The show event carries the source captured in onCreate or left by openProtocolPage.
        LoginReporter.sendLoginShow(0, "home", source);
        source = "";//本页已展示，清空 source，避免影响后续上报
        GameSdkConfig.setLoginType("home");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the checkbox each time the fragment resumes, for example after coming back from
        // the protocol page.
        boolean isCheck = loadAgreeState();
        agreeCheckBox.setChecked(isCheck);
    }

    /**
     * Handles visitor login results from viewModel.visitorLoginInfo. A successful response is
     * published on the activity-scoped login LiveData and saved locally. A failed response is
     * reported and routed to handleLoginFailure. A transport error shows the network toast. Every
     * failure clears is_auto_login, except a response that carries no data.
     */
    private void handleLoginResult(Resource<UserInfoResponse> userInfoRes) {
        // Results that arrive after the fragment is detached are dropped.
        if (null == getContext()) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        if (userInfoRes != null) {
            switch (userInfoRes.status) {
                case SUCCESS:
                    UserInfoResponse responseData = userInfoRes.data;
                    if (responseData != null && responseData.isSuccess()) {
                        // The duration is this moment minus the startTime recorded in onEnter; for
                        // example, a start at 1,000 ms and a finish at 3,500 ms reports 2,500 ms.
                        long loginTime = System.currentTimeMillis();
                        if (getActivity() == null) {
                            return;
                        }


                        LoginReporter.sendLoginRes(null, null, UserTypeUtils.getPlatformNameByUserType(1), "normal");
                        // Publishing on the activity's LoginViewModel hands the successful user to
                        // the activity's observers; this fragment's own ViewModel is a separate
                        // instance.
                        ViewModelProviders.of(getActivity()).get(LoginViewModel.class).getLoginLiveData().setValue(userInfoRes.data);

                        UserInfoData userInfoData = responseData.data;

                        if (userInfoData != null) {
                            // multiBindStatus is copied into the shared PlatformConfig singleton.
                            PlatformConfig.INSTANCE.multiBindStatus = userInfoData.multiBindStatus;
                        }

                        accountManager.saveLoginAccount(userInfoData);
                        UuidHelper.setLastLoginVisitorClientUUID(userInfoData);
                        PreferenceUtils.putBoolean("is_auto_login", true, SdkCoreData.getInstance().getAppContext());
                        LoginMonitor.visitorLoginSuccessMonitor(userInfoData != null ? userInfoData.userId : -1L, loginTime - startTime);
                    } else if (userInfoRes.data != null) {
                        LoginReporter.sendLoginRes(String.valueOf(userInfoRes.data.code), userInfoRes.data.message, UserTypeUtils.getPlatformNameByUserType(1), "normal");
                        LoginReporter.sendLoginFail(UserTypeUtils.getPlatformNameByUserType(1), "", userInfoRes.data.code, userInfoRes.data.message, null, userInfoRes.logId, GameSdkConfig.getLoginType());
                        PreferenceUtils.putBoolean("is_auto_login", false, SdkCoreData.getInstance().getAppContext());
                        handleLoginFailure(userInfoRes.data);

                    } else {
                        // A success status without a body is reported with code -1 and the
                        // Resource's own message. Nothing is published, and is_auto_login is left
                        // unchanged.
                        LoginReporter.sendLoginRes(String.valueOf(-1), userInfoRes.message, UserTypeUtils.getPlatformNameByUserType(1), "normal");
                        LoginReporter.sendLoginFail(UserTypeUtils.getPlatformNameByUserType(1), "", -1, userInfoRes.message, null, userInfoRes.logId, GameSdkConfig.getLoginType());
                    }
                    break;
                // Transport failure: the loading dialog is closed and the failure is reported
                // under NETWORK_ERROR_CODE. When a body exists, its code and message are folded
                // into the extra field.
                case ERROR:
                    if (getActivity() != null && getActivity() instanceof LoadingView) {
                        ((LoadingView) getActivity()).dismissLoadingDialog();
                    }
                    ErrorHelper.showNetworkErrorToast();
                    PreferenceUtils.putBoolean("is_auto_login", false, SdkCoreData.getInstance().getAppContext());
                    if (userInfoRes.data != null) {
                        LoginReporter.sendLoginRes(String.valueOf(ErrorCodes.NETWORK_ERROR_CODE), userInfoRes.data.message, UserTypeUtils.getPlatformNameByUserType(1), "normal");
                        LoginReporter.sendLoginFail(UserTypeUtils.getPlatformNameByUserType(1), "", ErrorCodes.NETWORK_ERROR_CODE, userInfoRes.data.message, LoginReporter.combineExtraMsg(userInfoRes.data.code, userInfoRes.data.message), userInfoRes.logId, GameSdkConfig.getLoginType());
                        LoginMonitor.visitorLoginFailMonitor(ErrorCodes.NETWORK_ERROR_CODE, userInfoRes.data.message, "login_error");
                    } else {
                        LoginReporter.sendLoginRes(String.valueOf(ErrorCodes.NETWORK_ERROR_CODE), userInfoRes.message, UserTypeUtils.getPlatformNameByUserType(1), "normal");
                        LoginReporter.sendLoginFail(UserTypeUtils.getPlatformNameByUserType(1), "", ErrorCodes.NETWORK_ERROR_CODE, userInfoRes.message, LoginReporter.combineExtraMsg(ErrorCodes.NETWORK_ERROR_CODE, userInfoRes.message), userInfoRes.logId, GameSdkConfig.getLoginType());
                        LoginMonitor.visitorLoginFailMonitor(ErrorCodes.NETWORK_ERROR_CODE, userInfoRes.message, "login_error");
                    }
                    break;
            }
        }
    }

    /**
     * Returns without observing when the fragment has no activity; in that case acceptance never
     * replays a pending tap.
     */
    private void observeAcceptPolicy() {
        if (getActivity() == null) {
            return;
        }
        // The observer is tied to the view lifecycle, so a value the LiveData already holds is
        // delivered again when the view is recreated.
        ViewModelProviders.of(getActivity()).get(LoginViewModel.class).getAcceptPolicyLiveData().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean accepted) {
                agreeCheckBox.setChecked(accepted);
                // On acceptance, a pending guest tap is replayed through handleLoginClick, which
                // now passes the checked test. Otherwise, an item tap that the adapter flagged
                // with isAuthClick is run again using its stored position.
                if (accepted) {
                    if (authPending) {
                        handleLoginClick(getView());
                    } else if (loginAdapter != null && loginAdapter.isAuthClick() && loginAdapter.getOnClickItem() != -1) {
                        loginTypes.get(loginAdapter.getOnClickItem()).onClickAction(getView(), loginAdapter.getItemCount());
                    }
                }
                // Both pending markers are cleared whether the value is true or false, so a
                // refusal drops the pending tap.
                authPending = false;
                loginAdapter.setAuthClick(false);
                loginAdapter.setOnClickItem(-1);
                FacebookSdkHelper.handleFacebookDelaySettings(accepted);
            }
        });
    }

    /**
     * The sentinel string "null" means nothing has been saved yet. Any saved value other than
     * "true" (ignoring case) reads as false through Boolean.valueOf.
     */
    private boolean loadAgreeState() {
        String accepted = SpManager.get("Login", "key_cb_agree_protocol", "null");
        if ("null".equals(accepted)) {
            //如果没缓存，使用策略
            return AgeGateNoUiManager.getCheckboxDefaultStatus();
        }
        //如果缓存里有，使用缓存的
        return Boolean.valueOf(accepted);
    }

    /**
     * Entry point for the guest button. With the box checked, it shows loading, reports the click
     * and observes getVisitorStatus, whose answer goes to handleVisitorStatus. With the box
     * unchecked, it sets authPending and opens the protocol page listing both documents in unagree
     * mode with protocol kind 0, which sets source to user_protocol_privacy_policy.
     */
    private void handleLoginClick(View view) {
        if (agreeCheckBox.isChecked()) {
            if (getActivity() != null && getActivity() instanceof LoadingView) {
                ((LoadingView) getActivity()).showLoading();
            }

            LoginReporter.sendLoginClick(1, false);

            LiveData<Resource<VisitorStatusResponse>> checkStatus = viewModel.getVisitorStatus();
            if (checkStatus != null) {
                // Observed with the fragment itself as owner rather than the view lifecycle.
                checkStatus.observe(this, new Observer<Resource<VisitorStatusResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource<VisitorStatusResponse> visitorResponse) {
                        handleVisitorStatus(visitorResponse);
                    }
                });
            }
        } else {
            authPending = true;
            ICloudService iCloudService = ModuleManager.INSTANCE.getService(ICloudService.class);
            ProtocolInfo userInfo = new ProtocolInfo();
            // Double quotes are stripped from the titles sent to the protocol page; the text
            // search in setupProtocolText uses the titles unstripped.
            userInfo.protocolTitle = userAgreementTitle.replace("\"", "");
            userInfo.protocolUrl = iCloudService.userProtocolUrl();

            ProtocolInfo privacyInfo = new ProtocolInfo();
            privacyInfo.protocolTitle = privacyPolicyTitle.replace("\"", "");
            privacyInfo.protocolUrl = iCloudService.privatePolicyUrl();

            ArrayList<ProtocolInfo> protocolInfos = new ArrayList<>();
            protocolInfos.add(userInfo);
            protocolInfos.add(privacyInfo);

            openProtocolPage(view, protocolInfos, unagreeProtocolMode, 0);
        }
    }

    /**
     * Grows the view's hit rectangle by 50 pixels above and below and 100 to the left and right,
     * then installs it as a TouchDelegate on the parent. For a 40×40 box at (10, 10), the touch
     * area becomes (-90, -40) to (150, 100). The values are raw pixels, and a parent holds only
     * one TouchDelegate, so this replaces any earlier one.
     */
    private static void expandTouchArea(View view) {
        Rect rect = new Rect();
        view.getHitRect(rect);
        rect.top = rect.top - 50;
        rect.bottom = rect.bottom + 50;
        rect.left = rect.left - 100;
        rect.right = rect.right + 100;
        TouchDelegate touchDelegate = new TouchDelegate(rect, view);
        if (view.getParent() instanceof View) {
            ((View) view.getParent()).setTouchDelegate(touchDelegate);
        }
    }

    /**
     * Builds the displayed methods from PlatformConfig.INSTANCE.sort. Up to four entries are used
     * as they are; with more, only the first three are kept and a More item is appended. Six
     * entries, for example, become entries 0 to 2 plus More.
     */
    private List<LoginMethodItem> loadLoginTypes() {
        List<LoginMethodItem> result;
        if (PlatformConfig.INSTANCE.sort != null && PlatformConfig.INSTANCE.sort.size() > 0) {
            List<String> sortTypes = PlatformConfig.INSTANCE.sort;
            int sortTypesLength = sortTypes.size();
            if (sortTypesLength <= 4) {
                result = UserTypeUtils.getLoginTypes(sortTypes);
            } else {
                // The list returned by getLoginTypes must accept add for More to be appended.
                result = UserTypeUtils.getLoginTypes(sortTypes.subList(0, 3));
                result.add(LoginMethodItem.More);
            }
        } else {
            // A null or empty sort is passed to getLoginTypes unchanged.
            result = UserTypeUtils.getLoginTypes(PlatformConfig.INSTANCE.sort);
        }
        return result;
    }

    /**
     * Sets the plain agreement text first, then after the first layout rebuilds it with line
     * breaks inserted by hand and one ColorClickableSpan per title. The span positions found by
     * indexOf are shifted as characters are inserted or dropped, so they still cover the titles in
     * the rebuilt text.
     */
    private void setupProtocolText() {
        protocolText.setText(fullContentText);
        // LinkMovementMethod lets the clickable spans receive taps, and the transparent highlight
        // hides the selection color while a link is pressed.
        protocolText.setMovementMethod(LinkMovementMethod.getInstance());
        protocolText.setHighlightColor(SdkCoreData.getInstance().getAppContext().getResources().getColor(android.R.color
                .transparent));
        protocolText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Removed at once so the rebuild runs only on the first layout pass; the setText
                // below could otherwise trigger it again.
                protocolText.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                String allContentStr = fullContentText;
                StringBuilder allContentSb = new StringBuilder();
                Paint paint = protocolText.getPaint();
                // Width available for text once horizontal padding is excluded; each growing line
                // is measured against it.
                float visibleWidth = protocolText.getWidth() - protocolText.getPaddingLeft() - protocolText.getPaddingRight();

                int userProStart = fullContentText.indexOf(userAgreementTitle);
                int userProEnd = userProStart + userAgreementTitle.length();
                int priProStart = fullContentText.indexOf(privacyPolicyTitle);
                int priProEnd = priProStart + privacyPolicyTitle.length();

                // The rebuild happens only when the plain text took more than one line;
                // single-line text is copied unchanged.
                int lineCount = protocolText.getLineCount();
                if (lineCount > 1) {
                    // tempStart is where the current output line begins in the source text. A
                    // space at the very start of a line is dropped, which moves every later title
                    // index back by one. When the text from tempStart to index grows wider than
                    // visibleWidth, a newline is emitted, tempStart moves to index, and index
                    // steps back so that character is handled again as the first of the new line;
                    // this moves later indices forward by one.
                    int tempStart = 0;
                    for (int index = 0; index < allContentStr.length(); index++) {
                        char item = allContentStr.charAt(index);
                        if (tempStart == index && item == ' ') {
                            tempStart += 1;
                            if (index < userProStart) {
                                userProStart--;
                            }
                            if (index < userProEnd) {
                                userProEnd--;
                            }
                            if (index < priProStart) {
                                priProStart--;
                            }
                            if (index < priProEnd) {
                                priProEnd--;
                            }
                            continue;
                        }
                        // For "abc de" with room for three characters: "abc" fits, then "abc " is
                        // too wide, so "\n" is appended and the space is retried as a line start
                        // and dropped, giving "abc\nde"; a title at index 4 moves to 5 and back to
                        // 4.
                        String tempStr = allContentStr.substring(tempStart, index + 1);
                        float textWidth = paint.measureText(tempStr);
                        if (textWidth > visibleWidth) {
                            tempStart = index;
                            allContentSb.append("\n");
                            index -= 1;

                            // index has already been stepped back, so a title that starts at the
                            // retried character still moves forward by one.
                            if (index < userProStart) {
                                userProStart++;
                            }
                            if (index < userProEnd) {
                                userProEnd++;
                            }
                            if (index < priProStart) {
                                priProStart++;
                            }
                            if (index < priProEnd) {
                                priProEnd++;
                            }

                        } else {
                            allContentSb.append(item);
                        }
                    }
                } else {
                    allContentSb.append(fullContentText);
                }

                // Spans are set on a spannable copy of the rebuilt text, each over its adjusted
                // title range.
                Spannable allContentSpannable = Spannable.Factory.getInstance().newSpannable(allContentSb);
                ICloudService iCloudService = ModuleManager.INSTANCE.getService(ICloudService.class);
                ProtocolInfo userInfo = new ProtocolInfo();
                userInfo.protocolTitle = userAgreementTitle.replace("\"", "");
                userInfo.protocolUrl = iCloudService.userProtocolUrl();
                ArrayList<ProtocolInfo> protocolInfos = new ArrayList<>();
                protocolInfos.add(userInfo);
                // Agree or unagree mode is chosen from the checkbox at the moment the link is
                // tapped, not when the span is built.
                allContentSpannable.setSpan(new ColorClickableSpan(view -> openProtocolPage(view, protocolInfos, agreeCheckBox.isChecked() ? agreeProtocolMode : unagreeProtocolMode, userProtocolType)
                        , getResources().getColor(R.color.gsdk_account_color_999)), userProStart, userProEnd, Spannable
                        .SPAN_INCLUSIVE_INCLUSIVE);

                ProtocolInfo priInfo = new ProtocolInfo();
                priInfo.protocolTitle = privacyPolicyTitle.replace("\"", "");
                priInfo.protocolUrl = iCloudService.privatePolicyUrl();
                ArrayList<ProtocolInfo> priInfos = new ArrayList<>();
                priInfos.add(priInfo);
                allContentSpannable.setSpan(new ColorClickableSpan(view -> openProtocolPage(view, priInfos, agreeCheckBox.isChecked() ? agreeProtocolMode : unagreeProtocolMode, privacyPolicyType)
                        , getResources().getColor(R.color.gsdk_account_color_999)), priProStart, priProEnd, Spannable
                        .SPAN_INCLUSIVE_INCLUSIVE);

                // Replaces the plain text, so from here on each title opens the protocol page for
                // that single document.
                protocolText.setText(allContentSpannable);

            }
        });
    }

    /**
     * Records in the static source which link led here, then navigates to the protocol page with
     * the document list and the agreement mode. Navigation happens only when the activity is alive
     * and the current destination is the main login screen, so a second tap while the protocol
     * page is already showing does nothing.
     */
    private void openProtocolPage(View view, ArrayList<ProtocolInfo> arrayList, int type, int protocolType) {
        if (protocolType == privacyPolicyType) {
            source = "privacy_policy";
        } else if (protocolType == userProtocolType) {
            source = "user_protocol";
        } else {
            source = "user_protocol_privacy_policy";
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("protocol_info", arrayList);
        bundle.putInt(AgreementKeys.SEND_EVENT_AGREEMENT, type);
        NavController navController = null;
        if (null != getActivity() && !getActivity().isFinishing()) {
            navController = Navigation.findNavController(getActivity().findViewById(R.id.my_nav_host_fragment));
            if (null != navController) {
                NavDestination navDestination = navController.getCurrentDestination();
                if (navDestination != null && navDestination.getId() == R.id.main) {
                    navController.navigate(R.id.action_login_main_to_protocol, bundle);
                }
            }
        }
    }

    /**
     * Routes a failed login response. GUEST_ERROR means the guest is bound to another account, so
     * it goes to handleAccountBinding and nothing is published. Every other code is monitored and
     * published on the activity's login LiveData while the activity is still alive. A null
     * response is ignored.
     */
    private void handleLoginFailure(UserInfoResponse userInfo) {
        if (null == userInfo) {
            return;
        }
        switch (userInfo.code) {
            case ErrorCodes.GUEST_ERROR:
                handleAccountBinding(userInfo);
                break;
            default:
                if (userInfo != null) {
                    LoginMonitor.visitorLoginFailMonitor(userInfo.code, userInfo.message, "login_error");
                }
                break;
        }
        if (userInfo.code != ErrorCodes.GUEST_ERROR) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                ViewModelProviders.of(getActivity()).get(LoginViewModel.class).getLoginLiveData().setValue(userInfo);
            }
        }
    }

    /**
     * Needs the bound user in userInfo.data; handleVisitorStatus fills in userId and userType. If
     * a history account has the same userId, the first match starts an account switch with its
     * ttUserId and the search stops. If none matches, or history is empty, the user is sent to
     * authorization for the bound userType. The two routes are monitored as switch_login and
     * auth_login.
     */
    private void handleAccountBinding(UserInfoResponse userInfo) {
        UserInfoData userInfoData = userInfo.data;
        if (null == userInfoData) {
            return;
        }
        // Kept for handleAutoLoginResult, which reads its userType.
        lastUserInfo = userInfoData;
        boolean isSwitchAccountFlag = false;
        if (null != historyAccounts && historyAccounts.size() > 0) {
            for (Object historyAccount : historyAccounts) {
                if (historyAccount instanceof UserInfoData) {
                    UserInfoData localData = (UserInfoData) historyAccount;
                    if (localData.userId == userInfoData.userId) {
                        isSwitchAccountFlag = true;
                        // Stored before the switch starts, because handleSwitchAccountResult
                        // passes it on when the callback fires.
                        switchAccountInfo = localData;

                        // The login way comes from the stored account's userType.
                        GameSdkConfig.setLoginWay(UserTypeUtils.getPlatformNameByUserType(switchAccountInfo.userType));
                        LoginReporter.sendLogin(GameSdkConfig.getLoginWay(), 0, "", false, "", GameSdkConfig.getLoginType());
                        SwitchAccountHelper.startSwitchAccount(localData.ttUserId, new SwitchAccountHelper.ResultCallback() {
                            @Override
                            public void onResult(Resource<TTSwitchAccountResponse> switchAccountRes) {
                                handleSwitchAccountResult(switchAccountRes);
                            }
                        });

                        if (userInfo != null) {
                            LoginMonitor.visitorLoginFailMonitor(userInfo.code, userInfo.message, "switch_login");
                        }

                        break;
                    }
                }
            }

            if (!isSwitchAccountFlag) {
                authorizeAccount(userInfoData);
                if (userInfo != null) {
                    LoginMonitor.visitorLoginFailMonitor(userInfo.code, userInfo.message, "auth_login");
                }
            }
        } else {
            authorizeAccount(userInfoData);
            if (userInfo != null) {
                LoginMonitor.visitorLoginFailMonitor(userInfo.code, userInfo.message, "auth_login");
            }
        }
    }

    /**
     * Replaces the cached history only with a non-empty list. A null resource, null data or an
     * empty list keeps the previous contents, so a later empty query never clears it.
     */
    private void saveHistoryAccounts(Resource<List<UserInfoData>> userAccounts) {
        if (null == userAccounts) {
            return;
        }
        if (null != userAccounts.data && !userAccounts.data.isEmpty()) {
            historyAccounts.clear();
            historyAccounts.addAll(userAccounts.data);
        }
    }

    /**
     * Forwards the switch result together with accountViewModel and the matched history account.
     */
    private void handleSwitchAccountResult(Resource<TTSwitchAccountResponse> switchAccountRes) {
        LoginResultHandler.getInstance().switchAccountResult(getActivity(), switchAccountRes, accountViewModel, switchAccountInfo);
    }

    /**
     * lastUserInfo must have been set by handleAccountBinding before secondLoginResult emits,
     * since its userType is passed on with the history list.
     */
    private void handleAutoLoginResult(Resource<UserInfoResponse> autoLoginRes) {
        LoginResultHandler.getInstance().autoLoginResult(this, autoLoginRes, historyAccounts, lastUserInfo.userType, "normal");
    }

    /**
     * Sends the user through the authorize service for the platform of the bound userType. The
     * context is cast to Activity here and to LoginActivity in the callbacks. On success the
     * response is published and is_auto_login is set; on failure a response carrying only the
     * status and message is published and the flag is cleared.
     */
    private void authorizeAccount(UserInfoData userInfoData) {
        LoginReporter.sendLogin(UserTypeUtils.getPlatformNameByUserType(userInfoData.userType), 0, "", false, "", GameSdkConfig.getLoginType());
        ServiceProvider.provideAuthorizeService().authorize((Activity) getContext(), UserTypeUtils.getPlatformByUserType(userInfoData.userType), new LoginMethodItem.AuthorizeCallback() {

            @Override
            public void onSuccess(UserInfoResponse response) {
                // Callbacks that arrive after the fragment is detached are ignored.
                if (getContext() == null) {
                    return;
                }
                ViewModelProviders.of(((LoginActivity) getContext())).get(LoginViewModel.class).getLoginLiveData().setValue(response);
                PreferenceUtils.putBoolean("is_auto_login", true, SdkCoreData.getInstance().getAppContext());
            }

            @Override
            public void onFailed(int status, String message, String logId) {
                if (getContext() == null) {
                    return;
                }
                UserInfoResponse userInfoResponse = new UserInfoResponse();
                userInfoResponse.code = status;
                userInfoResponse.message = message;
                ViewModelProviders.of(((LoginActivity) getContext())).get(LoginViewModel.class).getLoginLiveData().setValue(userInfoResponse);
                PreferenceUtils.putBoolean("is_auto_login", false, SdkCoreData.getInstance().getAppContext());
            }
        }, "normal");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Back pops the navigation stack. Any exception from finding the controller or navigating
        // is printed, and the close event is still reported.
        if (id == R.id.img_back) {
            try {
                Navigation.findNavController(v).navigateUp();
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }

            LoginReporter.sendLoginShowClose("back", "home");
        } else if (id == R.id.img_close) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                getActivity().finish();
            }

            LoginReporter.sendLoginShowClose("quit", "home");
        }
    }

    /**
     * Returns the resource string as a new String built through a StringBuffer.
     */
    private String getStringById(int value) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getString(value));
        return buffer.toString();
    }

    /**
     * Acts only when guest entry is disabled: it hides the guest button and gives the list a top
     * padding of 30dp converted to pixels. A true value changes nothing, so the layout defaults
     * stay.
     */
    private void updateVisitorVisibility(boolean canShowVisitor) {
        if (!canShowVisitor) {
            //如果关闭游客入口的话，重调整。
            loginRecyclerView.setPadding(0, DimensionUtils.dp2px(SdkCoreData.getInstance().getAppContext(), 30.0F), 0, 0);
            fastGameButton.setVisibility(View.GONE);
        }
    }

    /**
     * Branches on the visitor status query. A bound guest (bindStatus true) becomes a GUEST_ERROR
     * response carrying bindUserId and bindType and follows the failure path into account binding.
     * An unbound guest sees TipsBindAccountDialog, where onBind reports a guest-login cancel and
     * onEnter calls startVisitorLogin(false). A non-zero code or missing body shows the server
     * message. A transport error shows the certificate-date message or the network toast.
     */
    private void handleVisitorStatus(Resource<VisitorStatusResponse> visitorStatusResponse) {
        if (visitorStatusResponse == null) {
            return;
        }
        switch (visitorStatusResponse.status) {
            case SUCCESS:
                VisitorStatusResponse data = visitorStatusResponse.data;
                if (data != null && data.code == 0) {
                    VisitorStatusInfo statusInfo = data.data;
                    if (statusInfo != null) {
                        boolean visitorStatus = statusInfo.bindStatus;
                        if (visitorStatus) {
                            PreferenceUtils.putBoolean("is_auto_login", false, SdkCoreData.getInstance().getAppContext());
                            UserInfoResponse userInfo = new UserInfoResponse();
                            userInfo.code = ErrorCodes.GUEST_ERROR;
                            userInfo.message = data.message;
                            UserInfoData userInfoData = new UserInfoData();
                            // bindUserId arrives as a string and is parsed into the long userId
                            // that is compared against history accounts.
                            userInfoData.userId = Long.parseLong(statusInfo.bindUserId);
                            userInfoData.userType = statusInfo.bindType;
                            userInfo.data = userInfoData;
                            handleLoginFailure(userInfo);
                        } else {
                            // The loading shown by handleLoginClick is closed before the dialog
                            // appears and is shown again only if the user enters.
                            if (getActivity() != null && !getActivity().isFinishing() && (getActivity() instanceof LoadingView)) {
                                ((LoadingView) getActivity()).dismissLoadingDialog();
                            }

                            GameSdkConfig.setLoginWay(UserTypeUtils.getPlatformNameByUserType(1));
                            LoginReporter.sendLogin(GameSdkConfig.getLoginWay(), 0, "", false, "", GameSdkConfig.getLoginType());
                            TipsBindAccountDialog.create(getActivity(), new TipsBindAccountDialog.ActionListener() {
                                @Override
                                public void onBind() {
                                    String message = SdkCoreData.getInstance().getAppContext().getString(R.string.gsdk_account_visitor_login_cancel);
                                    LoginReporter.sendGuestContinue(0, 0L);
                                    LoginReporter.sendLoginFail(UserTypeUtils.getPlatformNameByUserType(1), String.valueOf(ErrorCodes.VISITOR_LOGIN_ERROR_G_CODE), ErrorCodes.VISITOR_LOGIN_ERROR_G_CODE, message, LoginReporter.combineExtraMsg(ErrorCodes.VISITOR_LOGIN_CANCEL, message), null, GameSdkConfig.getLoginType());
                                    if (getActivity() != null && getActivity() instanceof LoadingView) {
                                        ((LoadingView) getActivity()).dismissLoadingDialog();
                                    }
                                }

                                @Override
                                public void onEnter() {
                                    LoginReporter.sendGuestContinue(1, 0L);
                                    GameSdkConfig.setLoginWay(UserTypeUtils.getPlatformNameByUserType(1));
                                    if (getActivity() != null && !getActivity().isFinishing() && getActivity() instanceof LoadingView) {
                                        ((LoadingView) getActivity()).showLoading();
                                    }
                                    if (viewModel != null) {
                                        // startTime is taken just before the request, so the
                                        // success monitor reports the visitor login's own
                                        // duration.
                                        startTime = System.currentTimeMillis();
                                        viewModel.startVisitorLogin(false);
                                    }
                                }
                            }).showDialog();

                        }
                    }
                } else {
                    if (getActivity() != null && (getActivity() instanceof LoadingView)) {
                        ((LoadingView) getActivity()).dismissLoadingDialog();
                    }
                    PreferenceUtils.putBoolean("is_auto_login", false, SdkCoreData.getInstance().getAppContext());
                    if (data != null && !TextUtils.isEmpty(data.message)) {
                        MessageToaster.show(SdkCoreData.getInstance().getAppContext(), data.message);
                    }
                    if (data != null) {
                        LoginMonitor.visitorLoginFailMonitor(data.code, data.message, "");
                    }
                }

                break;
            case ERROR:
                if (getActivity() != null && (getActivity() instanceof LoadingView)) {
                    ((LoadingView) getActivity()).dismissLoadingDialog();
                }

                // A message that CertDateUtils recognizes as an invalid certificate date gets its
                // own toast; anything else is treated as a network failure.
                if (visitorStatusResponse != null && CertDateUtils.isCertDateInvalid(visitorStatusResponse.message)) {
                    MessageToaster.show(SdkCoreData.getInstance().getAppContext(), SdkCoreData.getInstance().getAppContext().getResources().getString
                            (R.string.gsdk_account_cert_date_invalid));
                } else {
                    ErrorHelper.showNetworkErrorToast();
                }

                PreferenceUtils.putBoolean("is_auto_login", false, SdkCoreData.getInstance().getAppContext());
                LoginMonitor.visitorLoginFailMonitor(ErrorCodes.NETWORK_ERROR_CODE, visitorStatusResponse.message, "login_error");
                break;
        }
    }

    /**
     * Reorders PlatformConfig.INSTANCE.sort in place so the methods named by the cloud value
     * login_list come first, in login_list order, with the rest after them in their old relative
     * order. User types whose platform name is not in sort are ignored. For sort [A, B, C, D] with
     * login_list naming D and then B, D moves to index 0 ([D, A, B, C]), then B moves to index 1
     * ([D, B, A, C]).
     */
    private void sortLoginTypes() {
        // The cloud value is cast unchecked to a list of integer user types; a null value leaves
        // the order unchanged.
        List<Integer> loginList = (List<Integer>) ModuleManager.INSTANCE.getService(ICloudService.class).fetchValue("login_list");
        List<String> loginListOnline = new ArrayList<>();
        List<String> sortTypes = PlatformConfig.INSTANCE.sort;
        if (loginList != null && sortTypes != null && sortTypes.size() > 0) {
            for (Integer loginType : loginList) {
                if (sortTypes.contains(UserTypeUtils.getPlatformNameByUserType(loginType))) {
                    String idType = UserTypeUtils.getPlatformNameByUserType(loginType.intValue());
                    loginListOnline.add(idType);
                }
            }
        }

        if (sortTypes != null && !sortTypes.isEmpty()) {
            for (int index = 0; index < loginListOnline.size(); index++) {
                String type = loginListOnline.get(index);
                if (sortTypes.contains(type)) {
                    // Taking the entry out and inserting it at index puts the index-th listed
                    // method in that slot without disturbing the entries already placed before it.
                    sortTypes.add(index, sortTypes.remove(sortTypes.indexOf(type)));
                }
            }
            // sortTypes is the same list object, so this assignment keeps the reference; the
            // reorder above has already taken effect.
            PlatformConfig.INSTANCE.sort = sortTypes;
        }
    }
}
