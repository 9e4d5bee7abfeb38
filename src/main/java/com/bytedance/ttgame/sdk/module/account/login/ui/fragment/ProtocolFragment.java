/*
 * Shows one or two agreement pages in an embedded web view and records whether the user accepts
 * them. onCreate reads the agreement list and a source flag from the arguments. onCreateView
 * builds the web container without loading a page. onViewCreated then loads the first page and
 * labels the radio buttons, and the radio group switches the page when the user picks the other
 * button. Accept and decline write the choice to the activity-scoped LoginViewModel and to a
 * stored "Login" preference, then navigate back. Checking the first button more than
 * MAX_CLICK_COUNT times reveals a did/uid/sdkVersion line for the newest history account.
 */
package com.bytedance.ttgame.sdk.module.account.login.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.navigation.Navigation;

import com.bytedance.ttgame.channel.R;
import com.bytedance.ttgame.framework.module.spi.ModuleManager;
import com.bytedance.ttgame.framework.module.util.FlavorUtilKt;
import com.bytedance.ttgame.module.database.api.IDatabaseService;
import com.bytedance.ttgame.module.database.api.UserInfoData;
import com.just.agentweb.AgentWeb;
import com.ss.android.common.applog.TeaAgent;

import g.base.SafeWebViewClient;
import g.base.WebSettingsFactory;
import g.channel.account.AgreementKeys;
import g.channel.account.LoginReporter;
import g.channel.account.LoginViewModel;
import g.channel.account.ProtocolInfo;
import g.channel.account.SpManager;

import java.util.ArrayList;
import java.util.List;

public class ProtocolFragment extends Fragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    /**
     * Replaced in onCreate by the "protocol_info" argument, which can be null if that key is
     * missing. Only lists of size 1 or 2 are displayed.
     */
    private List<ProtocolInfo> protocolInfos = new ArrayList<>();
    private ImageView closeImage;
    private AgentWeb.PreAgentWeb preAgentWeb;
    private AgentWeb currentAgentWeb;
    private RadioGroup protocolRadioGroup;
    private RadioButton radioOne;
    private RadioButton radioTwo;
    private View countersignLayout;
    public static final int ONLY_ONE_ITEM = 1;
    // 记录点击协议的次数
    private int clickCount;
    private TextView didTipView;
    public static final int MAX_CLICK_COUNT = 5;
    /**
     * Stays -1 when there are no arguments. With arguments, Bundle.getInt gives 0 for a missing
     * key, and only the value 1 sends the extra success report in onCreate.
     */
    private int agreementSource = -1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (null !=getArguments()) {
            protocolInfos = (List<ProtocolInfo>) getArguments().getSerializable("protocol_info");
            agreementSource = getArguments().getInt(AgreementKeys.SEND_EVENT_AGREEMENT);
        }

        // The show event is sent on every create, including recreation. The success event is sent
        // here as well only when the source flag is 1.
        LoginReporter.sendAgreementShow();
        if (agreementSource == 1) {
            LoginReporter.sendAgreementSuccess();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_protocol, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        FrameLayout webViewParent = view.findViewById(R.id.webview_parent);
        // The web view is prepared here but left empty. Pages are loaded later through
        // preAgentWeb.go from showProtocols and onCheckedChanged.
        preAgentWeb = AgentWeb.with(this)
                .setAgentWebParent(webViewParent, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))//传入AgentWeb的父控件
                .useDefaultIndicator() // 使用默认进度条
                .setAgentWebWebSettings(WebSettingsFactory.create())
                .setWebViewClient(new SafeWebViewClient())
                .closeWebViewClientHelper()
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
                .createAgentWeb()
                .ready();
        closeImage = view.findViewById(R.id.img_close);
        closeImage.setOnClickListener(this);

        countersignLayout = view.findViewById(R.id.ll_countersign);
        protocolRadioGroup = view.findViewById(R.id.rg);
        radioOne = view.findViewById(R.id.rb_one);
        radioTwo = view.findViewById(R.id.rb_two);
        // The listener is attached before showProtocols runs. Its setChecked(true) in the two-item
        // case therefore already calls onCheckedChanged once and counts as one click.
        protocolRadioGroup.setOnCheckedChangeListener(this);

        Button disagreeBtn = view.findViewById(R.id.btn_disagree);
        Button acceptBtn = view.findViewById(R.id.btn_accept);
        disagreeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view model is scoped to the activity so the login screen can observe the
                // choice after this fragment is popped. The preference keeps the choice as the
                // string "false".
                if (null != getActivity()) {
                    LoginViewModel viewModel = ViewModelProviders.of(getActivity()).get(LoginViewModel.class);
                    viewModel.getAcceptPolicyLiveData().setValue(false);
                    SpManager.put("Login", "key_cb_agree_protocol", "false");
                }

                // Navigation runs even when there is no activity, so the button always closes the
                // page.
                Navigation.findNavController(v).navigateUp();
            }
        });
        acceptBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    LoginViewModel viewModel = ViewModelProviders.of(getActivity()).get(LoginViewModel.class);
                    viewModel.getAcceptPolicyLiveData().setValue(true);
                    // Stores the string "true", which mirrors the decline handler.
                    SpManager.put("Login", "key_cb_agree_protocol", "true");
                }
                // The success event is sent only from the accept button, or from onCreate when the
                // source flag is 1.
                LoginReporter.sendAgreementSuccess();
                Navigation.findNavController(v).navigateUp();
            }
        });

    }

    /**
     * A null or empty list, or a list longer than two, leaves the radio texts and the web view
     * untouched.
     */
    private void showProtocols(List<ProtocolInfo> protocolInfos) {
        if (protocolInfos != null && !protocolInfos.isEmpty()) {
            if (protocolInfos.size() == ONLY_ONE_ITEM) {
                // With one item, size() - 1 is index 0. The countersign row is hidden because
                // there is no second page to switch to.
                ProtocolInfo protocolInfo = protocolInfos.get(protocolInfos.size() - 1);
                currentAgentWeb = preAgentWeb.go(protocolInfo.protocolUrl);
                radioOne.setText(protocolInfo.protocolTitle);
                radioTwo.setVisibility(View.GONE);
                countersignLayout.setVisibility(View.GONE);
                radioOne.setChecked(false);
            } else if (protocolInfos.size() == 2) {
                ProtocolInfo firstProtocol = protocolInfos.get(0);
                // Checking the first button before any load fires onCheckedChanged, which also
                // loads the first URL. The go call below loads it again.
                radioOne.setChecked(true);
                radioOne.setText(firstProtocol.protocolTitle);
                ProtocolInfo secondProtocol = protocolInfos.get(protocolInfos.size() - 1);
                radioTwo.setText(secondProtocol.protocolTitle);
                radioTwo.setVisibility(View.VISIBLE);
                currentAgentWeb = preAgentWeb.go(firstProtocol.protocolUrl);
                countersignLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // This runs after initViews, so the radio buttons and the web view already exist when the
        // first page is loaded.
        showProtocols(protocolInfos);
        didTipView = view.findViewById(R.id.tv_did_tip);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (R.id.rb_one == checkedId) {
            // 只有一个协议时不切换页面
            if (protocolInfos != null && !protocolInfos.isEmpty() && protocolInfos.size() > ONLY_ONE_ITEM) {
                ProtocolInfo protocolInfo = protocolInfos.get(0);
                preAgentWeb.go(protocolInfo.protocolUrl);
            }
            // Example: for a two-item list the automatic check makes the count 1. Five more checks
            // of the first button bring it to 6, which passes MAX_CLICK_COUNT, resets it to 0 and
            // starts the query.
            ++clickCount;
            if (clickCount > MAX_CLICK_COUNT) {
                clickCount = 0;
                IDatabaseService dataService = ModuleManager.INSTANCE.getService(IDatabaseService.class);
                // 查询数据库登录最近的一个用户的信息
                LiveData<List<UserInfoData>> historyAccount = dataService.getUserInfoDao().getHistoryAccount();
                historyAccount.observe(this, new Observer<List<UserInfoData>>() {
                    @Override
                    public void onChanged(@Nullable List<UserInfoData> userInfoData) {
                        // The observer removes itself on the first emission, so later database
                        // changes do not redraw the tip.
                        historyAccount.removeObserver(this);
                        UserInfoData data = null;
                        // An empty or null history list leaves data null, and showDeviceInfo then
                        // reports uid 0.
                        if (userInfoData != null && userInfoData.size() > 0) {
                            data = userInfoData.get(0);
                        }
                        showDeviceInfo(data, didTipView);
                    }
                });
            }
        } else if (R.id.rb_two == checkedId) {
            // The second button only has a page when there are at least two agreements. Otherwise
            // the check is ignored.
            if (protocolInfos == null || protocolInfos.isEmpty() || protocolInfos.size() <= ONLY_ONE_ITEM) {
                // 如果集合为空，则不需要做处理，或者如果只有一个协议就不展示联署协议
                return;
            }
            // The last element is used, which is index 1 for the two-item case.
            ProtocolInfo protocolInfo = protocolInfos.get(protocolInfos.size() - 1);
            preAgentWeb.go(protocolInfo.protocolUrl);
        }
    }

    @Override
    public void onClick(View view) {
        if (R.id.img_close == view.getId()){
            Navigation.findNavController(view).navigateUp();
        }
    }

    private void showDeviceInfo(UserInfoData userInfoData, TextView content) {
        try {
            String versionName = FlavorUtilKt.isI18nFlavor() ? "2.10.0-rc3" : "2.10.0-rc3";
            // Stays 0 when no history account exists.
            long userId = 0;
            if (userInfoData != null) {
                userId = userInfoData.userId;
            }
            String showInfo = String.format("did:%s,uid:%s,sdkVersion:%s",
                    TeaAgent.getServerDeviceId(),
                    userId,
                    versionName);
            // The tip view stays hidden until this point and is only shown when the view was
            // found.
            if (content != null && !TextUtils.isEmpty(showInfo)) {
                content.setVisibility(View.VISIBLE);
                content.setText(showInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
