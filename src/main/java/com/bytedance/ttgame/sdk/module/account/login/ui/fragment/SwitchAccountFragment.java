/*
 * Lists saved history accounts and logs in with the one the user picks. onViewCreated builds an
 * AccountViewModel on a new repository, observes the history query and the second-login result,
 * then starts the query. The first successful result fills accountItems with up to maxHistoryCount
 * accounts and one trailing String placeholder for the "add more" row, and binds the top account
 * as currentAccount. A popup, created on the first tap, shows the same accountItems list through a
 * MultiTypeAdapter, so selections and deletions in it change the shared list and currentAccount.
 * The enter button sends currentAccount either to second login or to an account switch, and both
 * results are handed to LoginResultHandler.
 */
package com.bytedance.ttgame.sdk.module.account.login.ui.fragment;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;
import androidx.navigation.NavOptions;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.ttgame.channel.R;
import com.bytedance.ttgame.framework.module.network.Resource;
import com.bytedance.ttgame.framework.module.spi.ModuleManager;
import com.bytedance.ttgame.module.cloud.api.ICloudService;
import com.bytedance.ttgame.module.database.api.UserInfoData;
import com.bytedance.ttgame.sdk.module.account.login.ui.dialog.DeleteAccountDialog;
import com.bytedance.ttgame.sdk.module.account.login.utils.RecyclerLinearLayoutManager;
import com.bytedance.ttgame.sdk.module.account.pojo.TTSwitchAccountResponse;
import com.bytedance.ttgame.sdk.module.account.pojo.UserInfoResponse;
import com.bytedance.ttgame.sdk.module.core.internal.GameSdkConfig;
import com.bytedance.ttgame.sdk.module.core.internal.SdkCoreData;

import g.base.DimensionUtils;
import g.base.LanguageUtils;
import g.base.SdkStateUtils;
import g.channel.account.AccountViewModel;
import g.channel.account.AccountViewModelFactory;
import g.channel.account.AddAccountBinder;
import g.channel.account.ErrorCodes;
import g.channel.account.HistoricalAccountBinder;
import g.channel.account.HistoryClickListener;
import g.channel.account.HistoryDeleteListener;
import g.channel.account.LoadingView;
import g.channel.account.LoginReporter;
import g.channel.account.LoginResultHandler;
import g.channel.account.LoginViewModel;
import g.channel.account.DateFormatUtils;
import g.channel.account.NetworkImageUtils;
import g.channel.account.SwitchAccountHelper;
import g.channel.account.PlatformConfig;
import g.channel.account.UserAccountRepositoryImpl;
import g.channel.account.UserTypeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import me.drakeet.multitype.MultiTypeAdapter;

import timber.log.Timber;

public class SwitchAccountFragment extends Fragment implements View.OnClickListener {
    private UserAccountRepositoryImpl repository;
    private TextView moreText;
    private ImageView accountIcon;
    private TextView nicknameText;
    private ImageView showAllIcon;
    private TextView lastLoginTimeText;
    private TextView lastLoginTipText;
    private Button enterGameButton;
    private RelativeLayout currentAccountLayout;
    private PopupWindow popupWindow;
    private MultiTypeAdapter adapter;
    /**
     * Shared with the popup adapter. It holds UserInfoData entries followed by exactly one String
     * placeholder, so a size of 1 means no accounts remain.
     */
    private List<Object> accountItems = new ArrayList<>();
    private HistoryClickListener itemClickListener;
    private HistoryDeleteListener deleteListener;
    private ViewModelProvider.Factory viewModelFactory;
    private AccountViewModel viewModel;
    /**
     * The account the enter button will log in with. It is set by updateLastAccount or by tapping
     * a row.
     */
    private UserInfoData currentAccount;
    private ImageView closeImage;
    // 弹窗列表的固定高度（dp）
    private static final int POPUP_HEIGHT_DP = 176;
    // 历史页面单项数量。
    private int maxHistoryCount = 6;
    /**
     * The first record of the initial query. Deleting an account with the same userId posts a
     * login result for it.
     */
    private UserInfoData lastLoginAccount;
    private ImageView logoImage;
    /**
     * Set to "home" by navigateToMain. It is reported with the next login-show event in
     * onViewCreated and then cleared, so only the first show after returning carries it.
     */
    private String pendingSource = "";
    /**
     * One account plus the placeholder. Below this count the enter button does nothing.
     */
    public static final int MIN_ACCOUNT_IN_RECYCLER_DATA = 2;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_switch_account, container, false);
        showAllIcon = view.findViewById(R.id.img_show_all_count);
        showAllIcon.setImageResource(R.drawable.icon_down);
        accountIcon = view.findViewById(R.id.img_icon);
        nicknameText = view.findViewById(R.id.tv_nickname);
        lastLoginTipText = view.findViewById(R.id.tv_last_login_tip);
        lastLoginTimeText = view.findViewById(R.id.tv_last_login_time);
        currentAccountLayout = view.findViewById(R.id.rl_current_acount);
        currentAccountLayout.setOnClickListener(this);
        moreText = view.findViewById(R.id.tv_more);
        moreText.setOnClickListener(this);
        enterGameButton = view.findViewById(R.id.btn_enter_game);
        enterGameButton.setOnClickListener(this);
        closeImage = view.findViewById(R.id.img_close);
        closeImage.setOnClickListener(this);
        // logo配置
        logoImage = view.findViewById(R.id.img_logo);
        // The logo is replaced only when the cloud config returns a non-empty URL. The drawable
        // passed along is the fallback image.
        ICloudService cloudService = ModuleManager.INSTANCE.getService(ICloudService.class);
        String logoUrl =(String) cloudService.fetchValue("logo_url");
        if (!TextUtils.isEmpty(logoUrl) && logoImage != null) {
            NetworkImageUtils.setNetworkImage(getActivity(), logoImage, logoUrl, R.drawable.logo);
        }
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 默认为历史页。
        GameSdkConfig.sourceToActivation = "history";

        repository = new UserAccountRepositoryImpl();
        viewModelFactory = new AccountViewModelFactory(repository);
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(AccountViewModel.class);
        // The observer is registered with the view lifecycle before the query starts, so the first
        // result is delivered to onHistoryAccountsResult.
        viewModel.queryHistoryAccounts().observe(getViewLifecycleOwner(),
                resource -> onHistoryAccountsResult(resource));
        // 查询历史账号
        viewModel.startQueryHistoryData();
        viewModel.secondLoginResult().observe(getViewLifecycleOwner(),
                resource -> onAutoLoginResult(resource));
        LoginReporter.sendLoginShow(1, "history", pendingSource);
        pendingSource = "";
    }

    private void onAutoLoginResult(Resource<UserInfoResponse> resource) {
        // Example: a response with no inner data but a selected account uses that account's
        // userType. With no response data at all, -1 is passed on.
        int userType = -1;
        if (null != resource && null != resource.data) {
            if (null !=resource.data.data) {
                PlatformConfig.INSTANCE.multiBindStatus = resource.data.data.multiBindStatus;
                userType = resource.data.data.userType;
                Timber.tag("gsdk_login").d(String.valueOf(userType));
            } else {
                if (null != currentAccount) {
                    userType = currentAccount.userType;
                }
            }
        }
        LoginResultHandler.getInstance().autoLoginResult(this, resource, accountItems, userType ,"history");
    }

    private void onSwitchAccountResult(Resource<TTSwitchAccountResponse> resource) {
        // A loginWay of 0 is replaced by the account's userType before the switch result is
        // handled.
        if (null != currentAccount && currentAccount.loginWay == 0) {
            currentAccount.loginWay = currentAccount.userType;
        }
        LoginResultHandler.getInstance().switchAccountResult(getActivity(), resource, viewModel, currentAccount);
    }
    private void onDeleteAccountResult(Resource<UserInfoData> resource) {
        if (null != resource &&
                Resource.Status.SUCCESS == resource.status &&
                resource.data != null) {
            // Removal matches by UserInfoData equality. If nothing was removed, neither the list
            // nor the UI changes.
            if (accountItems.remove(resource.data)) {
                // 如果删除的是最近一次登录的账号，则通知登录结果
                if (lastLoginAccount != null && resource.data.userId == lastLoginAccount.userId) {
                    // 此处直接将UserInfoData转换为UserInfoResponse。
                    UserInfoResponse response = new UserInfoResponse();
                    response.code = ErrorCodes.SWITCH_ACCOUNT;
                    response.data = lastLoginAccount;
                    if (getActivity() != null) {
                        LoginViewModel viewModel = ViewModelProviders.of(getActivity()).get(LoginViewModel.class);
                        viewModel.getLoginLiveData().setValue(response);
                    }
                }
                adapter.notifyDataSetChanged();
                // More than one item means at least one account is left beside the placeholder,
                // and the new first account becomes currentAccount.
                if (accountItems.size() > 1) {
                    updateLastAccount((UserInfoData )accountItems.get(0));
                } else {
                    dismissPopup();
                    // Only the placeholder remains, so the main page is opened and this
                    // destination is popped inclusively, which stops back navigation from
                    // returning to an empty list.
                    NavOptions options = new NavOptions.Builder()
                            .setPopUpTo(R.id.switch_account, true).build();
                    if (null != getActivity()) {
                        try {
                            Bundle bundle = new Bundle();
                            bundle.putString("source", "history");
                            Navigation.findNavController(getActivity().findViewById(R.id.my_nav_host_fragment))
                                    .navigate(R.id.action_to_main, bundle, options);
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    private void onHistoryAccountsResult(Resource<List<UserInfoData>> resource) {
        // Only SUCCESS is handled. Loading and error states leave the list and the views
        // unchanged.
        switch (resource.status) {
            case SUCCESS:
                // An empty list means this is the first delivery. Later deliveries only rebind the
                // view and never append again.
                if (accountItems.isEmpty()) {
                    if (null != resource) {
                        if (resource.data != null && !resource.data.isEmpty()) {
                            updateLastAccount(resource.data.get(0));
                            lastLoginAccount = resource.data.get(0);
                            if (resource.data.size() >= maxHistoryCount) {
                                accountItems.addAll(resource.data.subList(0, maxHistoryCount));
                            } else {
                                accountItems.addAll(resource.data);
                            }
                        }
                        // 数据源最后添加一条自定义数据，用来展示“添加更多”item
                        accountItems.add(new String());
                        // 有数据更新，则通知adapter刷新
                        if (null != adapter) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                } else if (accountItems.get(0) instanceof UserInfoData) {
                    // A selection the user made earlier takes precedence over the first stored
                    // account when the result is delivered again.
                    UserInfoData userInfoData = null;
                    if (null != currentAccount) {
                        userInfoData = currentAccount;
                    } else {
                        userInfoData = (UserInfoData) accountItems.get(0);
                    }
                    updateLastAccount(userInfoData);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (R.id.rl_current_acount == v.getId()) {
            showPopup(currentAccountLayout);
        } else if (R.id.tv_more == v.getId()) {
            navigateToMain();
            LoginReporter.sendLoginMoreClick(1);
        } else if (R.id.btn_enter_game == v.getId()) {
            // A loading view is shown only when the host activity implements LoadingView.
            if (getActivity() instanceof LoadingView) {
                ((LoadingView) getActivity()).showLoading();
            }
            // Stored user info and login state are cleared before the new login, and this happens
            // even if the guard below then blocks the login.
            GameSdkConfig.resetUserInfo();

            SdkStateUtils.clearLoginState();
            LoginResultHandler.getInstance().setTTUserInfo(null);
            GameSdkConfig.setLoginType("history");
            if (null != accountItems && !accountItems.isEmpty() && accountItems.size() >= MIN_ACCOUNT_IN_RECYCLER_DATA && currentAccount != null) {
                GameSdkConfig.setLoginWay(UserTypeUtils.getPlatformNameByUserType(currentAccount.userType));
                LoginReporter.sendLoginClick(currentAccount.userType, false);
                LoginReporter.sendLogin(GameSdkConfig.getLoginWay(), 1, "", false, "", "history");
                // userType 1 or isScLogin 1 goes through the view model's second login, whose
                // result reaches onAutoLoginResult. Every other account is switched by its
                // ttUserId.
                if (currentAccount.userType == 1 || currentAccount.isScLogin == 1) {
                    Timber.tag("skj").d("currentChoseData:" + currentAccount.toString());
                    viewModel.startSecondLogin(currentAccount);
                } else {
                    if (null != currentAccount) {
                        SwitchAccountHelper.startSwitchAccount(currentAccount.ttUserId,
                                new SwitchAccountHelper.ResultCallback() {
                                    @Override
                                    public void onResult(Resource<TTSwitchAccountResponse> resource) {
                                        onSwitchAccountResult(resource);
                                    }
                                });
                   }
                }
            }
        } else if (R.id.img_close == v.getId()) {
            if (null != getActivity()) {
                // Closing ends the whole activity, not just this page, and the quit event is sent
                // even when there is no activity.
                getActivity().finish();
            }
            LoginReporter.sendLoginShowClose("quit", "history");
        }
    }
    private void initItemListeners() {
        itemClickListener = (v, position) -> {
            // In a list of two or more items the last position is the placeholder row, so tapping
            // it opens the main page instead of selecting an account.
            if (accountItems != null && position == accountItems.size() - 1 && accountItems.size() > 1) {
                // 点击最后一项“添加更多”
                navigateToMain();
            } else {
                if (null == accountItems || accountItems.isEmpty()) {
                    return;
                }
                Object o = accountItems.get(position);
                if (o instanceof UserInfoData) {
                    UserInfoData userInfoData = (UserInfoData) o;
                    currentAccount = userInfoData;
                    // The last-login tip is shown only when the picked account is the first (most
                    // recent) entry.
                    if (isCurrentFirstAccount()) {
                        lastLoginTipText.setVisibility(View.VISIBLE);
                    } else {
                        lastLoginTipText.setVisibility(View.GONE);
                    }
                    bindAccountView(userInfoData);
                    lastLoginTimeText.setText(String.format(getString(R.string.gsdk_account_last_login_time), DateFormatUtils.getYMDByLocale(userInfoData.loginTime, Locale.ENGLISH)));
                }
            }
            // The popup closes for every tap, whether a row was selected or the main page was
            // opened.
            dismissPopup();
        };

        deleteListener = position -> {
            DeleteAccountDialog.Callback callback = new DeleteAccountDialog.Callback() {
                @Override
                public void onDelete() {
                    if (null == accountItems || accountItems.isEmpty()) {
                        return;
                    }
                    // 删除本地历史账号信息
                    UserInfoData userInfoData = (UserInfoData) accountItems.get(position);
                    viewModel.startDeleteData(userInfoData);
                }

                @Override
                public void onCancel() {
                    // 取消删除
                }
            };
            DeleteAccountDialog.create(getContext(), callback).showDialog();
        };
    }
    /**
     * A null account is ignored, and currentAccount keeps its previous value.
     */
    private void updateLastAccount(UserInfoData userInfoData) {
        if (null != userInfoData) {
            currentAccount = userInfoData;
            // The date is formatted with Locale.ENGLISH regardless of the device language.
            lastLoginTimeText.setText(String.format(getString(R.string.gsdk_account_last_login_time), DateFormatUtils.getYMDByLocale(userInfoData.loginTime, Locale.ENGLISH)));
            bindAccountView(userInfoData);
        }
    }

    private void showPopup(View anchor) {
        // The popup, the adapter and the delete observer are created once, on the first tap. Later
        // taps reuse them, and the adapter keeps showing the same accountItems list.
        if (popupWindow == null) {
            viewModel.deleteAccount().observe(this, resource -> onDeleteAccountResult(resource));
            View view = LayoutInflater.from(getContext())
                    .inflate(R.layout.item_popup_history_account, null, false);
            RecyclerView recyclerView = view.findViewById(R.id.ry_history_account);

            // The list height is fixed at POPUP_HEIGHT_DP converted to pixels for the application
            // context.
            RecyclerLinearLayoutManager layoutManager = new RecyclerLinearLayoutManager(getActivity(), DimensionUtils.dp2px(SdkCoreData.getInstance().getAppContext(), POPUP_HEIGHT_DP));
            recyclerView.setLayoutManager(layoutManager);

            initItemListeners();
            adapter = new MultiTypeAdapter();
            adapter.register(String.class, new AddAccountBinder(itemClickListener, getActivity()));
            adapter.register(UserInfoData.class, new HistoricalAccountBinder(itemClickListener, deleteListener, getActivity()));
            adapter.setItems(accountItems);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            // The last argument makes the popup focusable. The interceptor returns false, so
            // touches are not consumed before the popup's normal handling.
            popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setTouchable(true);
            popupWindow.setTouchInterceptor((v, motionEvent) -> false);
            popupWindow.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.shape_auto_login_acc));
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    setContentVisibility(View.VISIBLE);
                }
            });
        }

        // Right-to-left languages pass true, which selects left gravity in showPopupAt.
        if (LanguageUtils.getInstance().isRtl(Locale.getDefault().getLanguage())) {
            showPopupAt(true, anchor);
        } else {
            showPopupAt(false, anchor);
        }
        // The covered content is hidden while the popup is shown, and the dismiss listener brings
        // it back.
        setContentVisibility(View.GONE);
    }

    /**
     * 设置内容可视化
     */
    private void setContentVisibility(int visibility) {
        if (null != currentAccountLayout) {
            currentAccountLayout.setVisibility(visibility);
        }
        if (null != moreText) {
            moreText.setVisibility(visibility);
        }
        if (null != enterGameButton) {
            enterGameButton.setVisibility(visibility);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the popup window from staying on screen after the fragment is
        // destroyed.
        dismissPopup();
    }

    private void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    private void navigateToMain() {
        // Set before navigating, so the next onViewCreated of this fragment reports "home" as the
        // source.
        pendingSource = "home";
        Bundle bundle = new Bundle();
        bundle.putString("source", "history");
        bundle.putBoolean("is_need_shou_back", true);
        if (null != getActivity()) {
            try {
                // Any exception from the navigation controller is printed, and the user stays on
                // this page.
                Navigation.findNavController(getActivity().findViewById(R.id.my_nav_host_fragment)).navigate(R.id.action_to_main, bundle);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    private boolean isCurrentFirstAccount() {
        if (accountItems == null || accountItems.isEmpty()) {
            return true;
        } else {
            // An empty list counts as the first account. Otherwise only the userId of the first
            // entry is compared.
            return ((UserInfoData)accountItems.get(0)).userId == currentAccount.userId;
        }
    }

    private void bindAccountView(UserInfoData data) {
        if (null == data) {
            return;
        }
        // With multi-bind enabled, a userType 1 account that has connect_infos shows the icon and
        // nickname of the last linked entry. Otherwise it shows its own values.
        if (PlatformConfig.INSTANCE.multiBindStatus &&
                data.userType == 1 &&
                null != data.connect_infos &&
                data.connect_infos.size() > 0) {
            accountIcon.setImageDrawable(UserTypeUtils.getIconByUserType(getContext(), data.connect_infos.get(data.connect_infos.size() - 1).user_type));
            nicknameText.setText(data.connect_infos.get(data.connect_infos.size() - 1).nickname);
        } else {
            accountIcon.setImageDrawable(UserTypeUtils.getIconByUserType(getContext(), data.userType));
            nicknameText.setText(data.nickname);
        }
    }

    // 7.0 上按窗口坐标显示弹窗
    private void showPopupAt(boolean isSupported, View view) {
        // On API 24 the anchor's window position is passed to showAtLocation on the decor view.
        // update() applies the placement after the popup is shown.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
            int[] location = new int[2];
            view.getLocationInWindow(location);
            if (isSupported) {
                popupWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.LEFT, location[0], location[1]);
            } else {
                popupWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.NO_GRAVITY, location[0], location[1]);
            }
            popupWindow.update();
        } else {
            // The gravity overload of showAsDropDown needs API 19. The negative y offset aligns
            // the popup's top with the anchor's top, placing it over the hidden row.
            if (isSupported && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                popupWindow.showAsDropDown(view, 0, -view.getHeight(), Gravity.LEFT);
            } else {
                popupWindow.showAsDropDown(view, 0, -view.getHeight());
            }
        }
    }
}
