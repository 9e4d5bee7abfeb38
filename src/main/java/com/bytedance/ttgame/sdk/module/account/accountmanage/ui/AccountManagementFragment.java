/*
 * Shows the account-binding screen: a list of third-party login methods, each marked bound or not,
 * from which the user can bind, switch, unbind or force-rebind an account, and can also log off or
 * open the mailbox page. onViewCreated builds the rows in one of two ways. In multi-bind mode
 * every row is checked against the account's connect infos; otherwise only the row matching the
 * account's user type is bound, and bindPosition tracks it. A row click goes through the listener
 * built in initClickListener, which picks a dialog or a bind path. The bind and switch paths first
 * authorize through the row's LoginMethodItem; the unbind and force-rebind paths call the
 * activity-scoped AccountBindViewModel directly. Each path observes the matching LiveData and
 * removes its observer once it has handled a result. Results flip the row's isBind flag, save the
 * account, send reports and monitor data, and either publish to getBindLiveData or post a
 * LoginStatusEvent on EventBus.
 */
package com.bytedance.ttgame.sdk.module.account.accountmanage.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.ttgame.base.BaseResponse;
import com.bytedance.ttgame.channel.R;
import com.bytedance.ttgame.framework.module.network.Resource;
import com.bytedance.ttgame.framework.module.spi.ModuleManager;
import com.bytedance.ttgame.module.cloud.api.ICloudService;
import com.bytedance.ttgame.module.database.api.ConnectInfoData;
import com.bytedance.ttgame.module.database.api.UserInfoData;
import com.bytedance.ttgame.sdk.module.account.accountmanage.dialog.BindConflictTipDialog;
import com.bytedance.ttgame.sdk.module.account.accountmanage.dialog.ChangeBindTipDialog;
import com.bytedance.ttgame.sdk.module.account.accountmanage.dialog.UnbindAlertDialog;
import com.bytedance.ttgame.sdk.module.account.accountmanage.dialog.UnbindTipDialog;
import com.bytedance.ttgame.sdk.module.account.api.LoginStatusEvent;
import com.bytedance.ttgame.sdk.module.account.api.TTUserInfo;
import com.bytedance.ttgame.sdk.module.account.api.TTUserInfoResult;
import com.bytedance.ttgame.sdk.module.account.pojo.UserInfoResponse;
import com.bytedance.ttgame.sdk.module.core.internal.SdkCoreData;

import g.base.MessageToaster;
import g.channel.account.LoginReporter;
import g.channel.account.UserTypeUtils;
import g.channel.account.LoginMonitor;
import g.channel.account.LoadingView;
import g.channel.account.GoogleAuthService;
import g.channel.account.ChannelSdk;
import g.channel.account.PlatformConfig;
import g.channel.account.LoginResultHandler;
import g.channel.account.BindAuthInfo;
import g.channel.account.AccountConstants;
import g.channel.account.BindConfirmListener;
import g.channel.account.AuthBindAdapter;
import g.channel.account.AccountBindViewModel;
import g.channel.account.LoginMethodItem;
import g.channel.account.UuidHelper;
import g.channel.account.AccountLoginRepository;
import g.channel.account.HistoryClickListener;
import g.channel.account.ErrorCodes;
import g.channel.account.ErrorHelper;
import g.channel.account.LogOffViewModel;
import g.channel.account.LogOffViewModelFactory;
import g.channel.account.NetworkLogOffRepository;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.drakeet.multitype.MultiTypeAdapter;

import org.greenrobot.eventbus.EventBus;

/**
 * Also serves as the click listener for the close button; all row clicks go through clickListener
 * instead.
 */
public class AccountManagementFragment extends Fragment implements View.OnClickListener {

    /**
     * Current account read from the fragment arguments under CURRENT_ACCOUNT; it stays null when
     * no arguments were given. Every bind, unbind and rebind path reads its user id, token or user
     * type.
     */
    private UserInfoData userInfo;
    private RecyclerView recyclerView;
    private MultiTypeAdapter adapter;
    private HistoryClickListener clickListener;
    /**
     * Backing list for the adapter and the only place bind state lives on screen. A row's position
     * is its index here and, in single-bind mode, also its index in loginTypes. Paths change
     * isBind in place and then call notifyItemChanged for that position.
     */
    private List<BindAuthInfo> items = new ArrayList<>();
    /**
     * Index of the one bound row in single-bind mode, or -1 when none is bound. The click listener
     * uses it to choose between a plain bind and the change-bind dialog, and it is pushed into
     * itemBinder whenever it changes.
     */
    private int bindPosition = -1;
    /**
     * Login methods in the order given by PlatformConfig.sort; the row list is built from it one
     * row per entry.
     */
    private List<LoginMethodItem> loginTypes = new ArrayList<>();
    /**
     * Scoped to the activity, so bind results set on getBindLiveData reach whoever observes the
     * same activity's view model. It stays null if the fragment had no activity when the view was
     * created.
     */
    private AccountBindViewModel viewModel;
    private ImageView closeButton;
    /**
     * Row binder; it gets bindPosition at construction and is updated through setBindPosition
     * later.
     */
    private AuthBindAdapter itemBinder;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (null != getArguments()) {
            userInfo = (UserInfoData) getArguments().getSerializable(
                    AccountConstants.CURRENT_ACCOUNT);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_account_management, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new MultiTypeAdapter();
        // Must run before the binder is built, since AuthBindAdapter receives clickListener and
        // would otherwise get null.
        initClickListener();
        // bindPosition is still -1 here; buildItemsFromUserType updates the binder through
        // setBindPosition once the bound row is known.
        itemBinder = new AuthBindAdapter(clickListener, bindPosition);
        adapter.register(BindAuthInfo.class, itemBinder);
        adapter.setItems(items);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // Must come before either builder below, because both iterate loginTypes; the rows are
        // appended after the adapter has been given items.
        loadLoginTypes();
        // Multi-bind mode can mark several rows bound from connect_infos; otherwise at most one
        // row is bound, based on userType.
        if (PlatformConfig.INSTANCE.multiBindStatus) {
            addLoginTypeItems();
        } else {
            buildItemsFromUserType();
        }
        closeButton = view.findViewById(R.id.img_close);
        closeButton.setOnClickListener(this);
        view.findViewById(R.id.tv_associate_email).setOnClickListener(v -> {
            Bundle args = new Bundle();
            // Tells the mailbox destination it was opened from this screen.
            args.putString("source", "account_management");
            Navigation.findNavController(v).navigate(R.id.associated_mailbox, args);
        });
        // The log-off view model is scoped to this fragment and built through the factory with a
        // network repository, unlike the bind view model, which is activity-scoped.
        LogOffViewModel logOff = ViewModelProviders.of(this, LogOffViewModelFactory.getInstance(new NetworkLogOffRepository())).get(LogOffViewModel.class);
        // Tied to the view lifecycle so the observer is dropped when the view is destroyed; the
        // fragment itself may outlive the view.
        logOff.getLogOffResult().observe(getViewLifecycleOwner(), this::handleLogOffResult);
        view.findViewById(R.id.tv_log_off).setOnClickListener(v -> logOff.startLogOffI18n());
        if (getActivity()!= null) {
            // Activity scope lets the hosting activity and this fragment share one
            // AccountBindViewModel instance.
            viewModel = ViewModelProviders.of(getActivity()).get(AccountBindViewModel.class);
        }
        if (PlatformConfig.INSTANCE.multiBindStatus) {
            // Paired with sendBindingManageCardClose in onDestroy; both are sent only in
            // multi-bind mode.
            LoginReporter.sendBindingManageCardShow();
        }
    }

    // Log-off: a refusal -1511…-1517 lists its reasons on log_off_fail; otherwise the server's message, and on 0 the screen closes.
    private void handleLogOffResult(Resource<BaseResponse> resource) {
        // Uses the application context so the toast still works if the fragment has been detached
        // when the result arrives.
        Context context = SdkCoreData.getInstance().getAppContext();
        // ERROR shows a generic network toast; any other status, or SUCCESS without data, shows
        // nothing.
        if (resource.status == Resource.Status.ERROR) {
            MessageToaster.show(context, context.getString(R.string.gsdk_account_network_error));
        } else if (resource.status == Resource.Status.SUCCESS && resource.data != null) {
            if (resource.data.code <= -1511 && resource.data.code >= -1517) {
                Bundle args = new Bundle();
                args.putInt("error_code", resource.data.code);
                Navigation.findNavController(requireView()).navigate(R.id.log_off_fail, args);
            } else {
                MessageToaster.show(context, resource.data.message);
                // Any code outside the refusal range shows the server message, but only code 0
                // closes the activity; for example, code -1 shows its message and stays on the
                // screen.
                if (resource.data.code == 0 && getActivity() != null) {
                    getActivity().finish();
                }
            }
        }
    }

    private void loadLoginTypes() {
        // Replaces the field's initial empty list; the rows are appended afterwards by the caller.
        loginTypes = UserTypeUtils.getLoginTypes(PlatformConfig.INSTANCE.sort);
    }

    private void addLoginTypeItems() {
        // Appends exactly one row per login type, in sorted order.
        for (LoginMethodItem loginType : loginTypes) {
          addLoginTypeItem(loginType);
        }
    }

    private void addLoginTypeItem(LoginMethodItem loginType) {
        // A row is bound if any connect info's user_type equals the type of the row's platform.
        // The early return stops at the first match, so duplicate connect infos still give one
        // row. For example, connect infos with types 6 and 6 produce one bound Facebook-type row
        // when that platform's type is 6.
        for (ConnectInfoData connectInfoData : userInfo.connect_infos) {
            if (connectInfoData.user_type==UserTypeUtils.getUserType(loginType.getPlatform())) {
                items.add(new BindAuthInfo(loginType, true));
                return;
            }
        }
        // Reached only when no connect info matched, including when connect_infos is empty.
        items.add(new BindAuthInfo(loginType, false));
    }

    private void buildItemsFromUserType() {
        // Starts empty and is filled only for the user types listed below; other types leave
        // loginType as the no-argument constructor set it.
        BindAuthInfo currentUser = new BindAuthInfo();
        if (null != userInfo) {
            // Maps account user types to rows: 5 Gmail, 6 Facebook, 7 Twitter, 8 Line, 9 Kakao, 10
            // VK. Any other value matches no login type, so no row is bound.
            switch (userInfo.userType) {
                case 5:
                    currentUser.loginType = LoginMethodItem.Gmail;
                    currentUser.isBind = true;
                    break;

                case 6:
                    currentUser.loginType = LoginMethodItem.Facebook;
                    currentUser.isBind = true;
                    break;

                case 7:
                    currentUser.loginType = LoginMethodItem.Twitter;
                    currentUser.isBind = true;
                    break;

                case 10:
                    currentUser.loginType = LoginMethodItem.VK;
                    currentUser.isBind = true;
                    break;

                case 9:
                    currentUser.loginType = LoginMethodItem.Kakao;
                    currentUser.isBind = true;
                    break;

                case 8:
                    currentUser.loginType = LoginMethodItem.Line;
                    currentUser.isBind = true;
                    break;

                default:
            }
        }

        // Compares by reference against each sorted login type. For example, userType 6 with
        // loginTypes [Gmail, Facebook, Twitter] gives bindPosition 1 and rows false, true, false.
        // If the same item appeared twice, both rows would be bound and bindPosition would end at
        // the later index.
        for (int i = 0; i < loginTypes.size(); i++) {
            if (loginTypes.get(i) == currentUser.loginType) {
                bindPosition = i;
                itemBinder.setBindPosition(bindPosition);
                items.add(new BindAuthInfo(loginTypes.get(i), true));
            } else {
                items.add(new BindAuthInfo(loginTypes.get(i), false));
            }
        }
    }

    private void initClickListener() {

        clickListener = (view, position) -> {
            // Bind state is read from items at click time, so the choice reflects earlier binds or
            // unbinds on this screen.
            final boolean isBind = items.get(position).isBind;
            if (PlatformConfig.INSTANCE.multiBindStatus) {
                // The user type is derived from the row's platform, the same way as in the bind
                // paths.
                LoginReporter.sendBindingBindClick(isBind, UserTypeUtils.getUserType(items.get(position).loginType.getPlatform()));
            }
            if (isBind) {
                // In single-bind mode a click on the bound row does nothing; unbinding is offered
                // only in multi-bind mode.
                if (PlatformConfig.INSTANCE.multiBindStatus) {
                    ICloudService service = ModuleManager.INSTANCE.getService(ICloudService.class);
                    // A remote config flag; when it is false, tapping a bound row is ignored with
                    // no dialog and no report.
                    boolean isCanUnBindConfig = (boolean)service.fetchValue("is_can_unbind");
                    if (!isCanUnBindConfig) {
                        return;
                    }
                    TTUserInfo ttUserInfo = LoginResultHandler.getInstance().getTTUserInfo();
                    // When the current user's type is not 1 and it has no connect infos or only
                    // one, the alert is shown, which only acknowledges and never unbinds.
                    // Otherwise the confirm tip is shown, which leads to unbindAccount.
                    if (ttUserInfo.getUserType()!=1&&(null==ttUserInfo.getConnect_infos()||ttUserInfo.getConnect_infos().size()<=1)) {
                        showUnbindAlert(position);
                    } else {
                        showUnbindTip(position);
                    }
                }
            } else {
                if (PlatformConfig.INSTANCE.multiBindStatus) {
                    // Binding more is allowed only when hosted by AccountManagementActivity and it
                    // reports capacity; any other host or a full account gets the bind-limit
                    // toast.
                    if (getActivity() instanceof AccountManagementActivity && ((AccountManagementActivity) getActivity()).canBindMore()) {
                        bindAccountMulti(view, position);
                    } else {
                        Context context = SdkCoreData.getInstance().getAppContext();
                        MessageToaster.show(context, SdkCoreData.getInstance().getAppContext().getResources().getString(
                                R.string.gsdk_account_bind_limit));
                    }
                } else {
                    // With a bound row, the change must be confirmed first and goes through
                    // switchBindAccount with flag 1; with none, it binds directly with flag 0.
                    if (bindPosition >= 0) {
                        showChangeBindTip(view, position);
                    } else {
                        bindAccount(view, position);
                    }
                }
            }
        };
    }

    private void showUnbindAlert(int position) {
        // Computed before the dialog so the acknowledge callback reports the same type as the show
        // event.
        int userType = UserTypeUtils.getUserType(items.get(position).loginType.getPlatform());
        UnbindAlertDialog unbindAlert = UnbindAlertDialog.create(getContext(), ()->{
            LoginReporter.sendBindingKnownClick(userType);
        });
        // A null or already-showing dialog means nothing is shown and no show event is reported,
        // which keeps repeated taps from stacking dialogs.
        if (unbindAlert == null || unbindAlert.isShowing()) {
            return;
        }
        unbindAlert.showDialog();
        LoginReporter.sendBindingReserveShow(userType);
    }

    private void showUnbindTip(final int position) {
        int userType = UserTypeUtils.getUserType(items.get(position).loginType.getPlatform());
        // Only onConfirm starts the unbind; onCancel only reports.
        UnbindTipDialog unbindTipDialog = UnbindTipDialog.create(getContext(), new BindConfirmListener() {
            @Override
            public void onConfirm() {
                LoginReporter.sendBindingUnbindConfirmClick(userType);
                unbindAccount(position);
            }

            @Override
            public void onCancel() {
                LoginReporter.sendBindingUnbindCancelClick(userType);
            }
        });
        if (unbindTipDialog == null || unbindTipDialog.isShowing()) {
            return;
        }
        unbindTipDialog.showDialog();
        LoginReporter.sendBindingUnbindCardShow(userType);
    }

    private void showChangeBindTip(final View view, final int position) {
        // onChange starts the switch; cancel leaves the current binding untouched.
        ChangeBindTipDialog changeBindTipDialog = ChangeBindTipDialog.create(getContext(), new ChangeBindTipDialog.ChangeBindListener() {
            @Override
            public void onChange() {
                switchBindAccount(view, position);
            }

            @Override
            public void onCancel() {

            }
        });
        if (changeBindTipDialog == null || changeBindTipDialog.isShowing()) {
            return;
        }
        changeBindTipDialog.showDialog();
    }

    private void showBindConflict(int position, String message) {
        int userType = UserTypeUtils.getUserType(items.get(position).loginType.getPlatform());
        // Shown when a multi-bind attempt returns BIND_CONFLICT. Confirm calls forceRebind for the
        // same row; cancel hands userInfo to the activity's bindFailProcess.
        BindConflictTipDialog bindConflictTipDialog = BindConflictTipDialog.create(getContext(),
                new BindConfirmListener() {
                    @Override
                    public void onConfirm() {
                        LoginReporter.sendBindingConflictConfirmClick(userType);
                        forceRebind(position);
                    }

                    @Override
                    public void onCancel() {
                        LoginReporter.sendBindingConflictCancelClick(userType);
                        if (getActivity() instanceof  AccountManagementActivity) {
                            ((AccountManagementActivity) getActivity()).bindFailProcess(userInfo);
                        }
                    }
                }, message
        );
        if (null == bindConflictTipDialog || bindConflictTipDialog.isShowing()) {
            return;
        }
        bindConflictTipDialog.showDialog();
        LoginReporter.sendBindingConflictShow(userType);
    }

    /**
     * First bind in single-bind mode. It authorizes with the row's platform, then sends flag 0,
     * the row's type and a user_type of 1. The outcome reaches the activity through
     * getBindLiveData rather than an EventBus event, and the loading view shown here is not
     * dismissed in this method.
     */
    private void bindAccount(View view, final int position) {

        // Start time of the whole flow, authorization included, used for the duration sent to the
        // monitor.
        final long startTime = System.currentTimeMillis();
        items.get(position).loginType.onClickAction(view, new LoginMethodItem.AuthorizeListener() {

            @Override
            public void onSuccess(UserInfoResponse authResponse) {
                if(getActivity() instanceof LoadingView) {
                    ((LoadingView)getActivity()).showLoading();
                }
                HashMap<String, Object> map = buildBindParams(0, UserTypeUtils.getUserType(items.get(position).loginType.getPlatform()), 1);
                viewModel.startBind(map);
                // A new observer is added on every attempt. Removing it after SUCCESS or ERROR
                // keeps an older closure from also handling later results with its own position.
                viewModel.getBindData().observe(AccountManagementFragment.this, new Observer<Resource<UserInfoResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource<UserInfoResponse> resource) {
                        int userType = UserTypeUtils.getUserType(items.get(position).loginType.getPlatform());
                        if (resource == null) {
                            return;
                        }
                        switch (resource.status) {
                            case SUCCESS:
                                final UserInfoResponse response = resource.data;
                                if (response != null && response.isSuccess()) {
                                    long endTime = System.currentTimeMillis();
                                    items.get(position).isBind = true;
                                    // Recording the bound row means the next click on another row
                                    // goes through the change-bind dialog instead of a second
                                    // plain bind.
                                    bindPosition = position;
                                    itemBinder.setBindPosition(bindPosition);
                                    adapter.notifyItemChanged(position);
                                    // The bind response takes ttUserId from the authorization
                                    // response before it is saved as the login account.
                                    response.data.ttUserId = authResponse.data.ttUserId;
                                    new AccountLoginRepository().saveLoginAccount(response.data);
                                    // Publishes the successful response to the activity-scoped
                                    // view model.
                                    viewModel.getBindLiveData().setValue(response);
                                    // response is already known to be non-null here, so the -1
                                    // fallback user id applies only when response.data is null.
                                    if (response != null && response.data != null) {
                                        LoginMonitor.authBindSuccessMonitor(response.data.userId, UserTypeUtils.getPlatformNameByUserType(userType), true,
                                                endTime - startTime);
                                    } else {
                                        LoginMonitor.authBindSuccessMonitor(-1, UserTypeUtils.getPlatformNameByUserType(userType), true,
                                                endTime - startTime);
                                    }
                                } else {
                                    // On failure the activity gets a new response carrying only
                                    // code and message, with no data; a null response leaves both
                                    // unset.
                                    UserInfoResponse data = new UserInfoResponse();
                                    if (response != null) {
                                        data.code = response.code;
                                        data.message = response.message;
                                    }
                                    viewModel.getBindLiveData().setValue(data);
                                    if (response != null) {
                                        LoginMonitor.authBindFailMonitor(response.code, response.message, "bsdk_fail",
                                                userInfo == null ? -1:userInfo.userId,  UserTypeUtils.getPlatformNameByUserType(userType), true);
                                    }
                                    // Signs out of Google so the next authorization starts without
                                    // the previous Google session.
                                    signOutGoogle();
                                }
                                viewModel.getBindData().removeObserver(this);
                                break;
                            case ERROR:
                                signOutGoogle();
                                // Network failures are forwarded as the standard network-error
                                // response, not as the resource itself.
                                viewModel.getBindLiveData().setValue(ErrorHelper.failWithNetWorkError());
                                if (resource != null && userInfo!=null) {
                                    LoginMonitor.authBindFailMonitor(ErrorCodes.NETWORK_ERROR_CODE, resource.message, "bsdk_fail",
                                           userInfo.userId, UserTypeUtils.getPlatformNameByUserType(userType), true);
                                }
                                viewModel.getBindData().removeObserver(this);
                                break;
                            default:
                        }
                    }
                });
            }

            @Override
            public void onFailed(int code, String reason, String channel) {
                // Authorization failure never reaches the server; the activity gets an
                // authorization-failure response, and the Google session is cleared.
                UserInfoResponse response = ErrorHelper.authTriFailure(SdkCoreData.getInstance().getAppContext().getResources().getString(
                        R.string.gsdk_account_authorization_failure));
                viewModel.getBindLiveData().setValue(response);
                signOutGoogle();
            }
        });
    }


    /**
     * Multi-bind variant. It sends flag 0, the row's type and the account's own userType, and it
     * shows its own toasts, dismisses loading and posts a LoginStatusEvent instead of writing to
     * getBindLiveData.
     */
    private void bindAccountMulti(View view, final int position) {
        final long startTime = System.currentTimeMillis();
        int userType = UserTypeUtils.getUserType(items.get(position).loginType.getPlatform());
        // Type 5 is the type buildItemsFromUserType maps to the Gmail row; any Google session is
        // cleared before authorizing so the choice starts fresh.
        if(userType == 5) {
            signOutGoogle();
        }
        items.get(position).loginType.onClickAction(view, new LoginMethodItem.AuthorizeListener() {

            @Override
            public void onSuccess(UserInfoResponse authResponse) {
                // Without the activity-scoped view model nothing is sent and no loading view is
                // shown.
                if (viewModel == null) {
                    return;
                }
                if(getActivity() instanceof LoadingView) {
                    ((LoadingView)getActivity()).showLoading();
                }
                HashMap<String, Object> map = buildBindParams(0, userType, userInfo.userType);
                viewModel.startBind(map);
                viewModel.getBindData().observe(AccountManagementFragment.this, new Observer<Resource<UserInfoResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource<UserInfoResponse> resource) {
                        if (resource == null) {
                            return;
                        }
                        switch (resource.status) {
                            case SUCCESS:
                                final UserInfoResponse response = resource.data;
                                // A SUCCESS without data returns without dismissing loading or
                                // removing the observer, so a later emission is still handled by
                                // this closure.
                                if (response == null) {
                                    return;
                                }
                                if(getActivity() instanceof LoadingView) {
                                    ((LoadingView)getActivity()).dismissLoadingDialog();
                                }
                                if (response.isSuccess()) {
                                    final long endTime = System.currentTimeMillis();
                                    items.get(position).isBind = true;
                                    // bindPosition is not touched here because multi-bind mode can
                                    // have several bound rows.
                                    adapter.notifyItemChanged(position);
                                    response.data.ttUserId = authResponse.data.ttUserId;
                                    new AccountLoginRepository().saveLoginAccount(response.data);
                                    // Keeps the activity's current account in step with the saved
                                    // one.
                                    if (getActivity() instanceof AccountManagementActivity) {
                                        ((AccountManagementActivity) getActivity()).mCurrentUserInfoData = response.data;
                                    }
                                    LoginReporter.sendBindingBindResult(true, userType, 0, "");
                                    if (userInfo != null) {
                                        LoginMonitor.authBindSuccessMonitor(userInfo.userId, UserTypeUtils.getPlatformNameByUserType(userType), true,
                                                endTime - startTime);
                                    }
                                    Context context = SdkCoreData.getInstance().getAppContext();
                                    MessageToaster.show(context, SdkCoreData.getInstance().getAppContext().getResources().getString(
                                            R.string.gsdk_account_bind_success));
                                } else {
                                    signOutGoogle();
                                    // Bind conflict: let the user decide whether to force a rebind
                                    if (response.code == ErrorCodes.BIND_CONFLICT) {
                                        // The observer is removed before showing the dialog, and
                                        // the early return skips bindFailProcess, reporting and
                                        // the LoginStatusEvent; forceRebind or the cancel callback
                                        // handles the outcome.
                                        showBindConflict(position, response.message);
                                        viewModel.getBindData().removeObserver(this);
                                        return;
                                    }
                                    if (getActivity() instanceof AccountManagementActivity) {
                                        ((AccountManagementActivity) getActivity()).bindFailProcess(userInfo);
                                    }
                                    LoginReporter.sendBindingBindResult(false, userType, response.code, response.message);
                                    if (userInfo != null) {
                                        LoginMonitor.authBindFailMonitor(response.code, response.message, "bsdk_fail",
                                                userInfo.userId, UserTypeUtils.getPlatformNameByUserType(userType), true);
                                    }
                                    MessageToaster.show(SdkCoreData.getInstance().getAppContext(), response.message);
                                }
                                // Posted for both success and ordinary failure with bindStatus 1,
                                // which marks a bind; unbindAccount uses 0.
                                postLoginStatusEvent(response, userType, 1);
                                viewModel.getBindData().removeObserver(this);
                                break;
                            case ERROR:
                                signOutGoogle();
                                if(getActivity() instanceof LoadingView) {
                                    ((LoadingView)getActivity()).dismissLoadingDialog();
                                }
                                if (getActivity() instanceof AccountManagementActivity) {
                                    ((AccountManagementActivity) getActivity()).bindFailProcess(userInfo);
                                }
                                LoginReporter.sendBindingBindResult(false, userType, ErrorCodes.NETWORK_ERROR_CODE, resource.message);
                                if (userInfo != null) {
                                    LoginMonitor.authBindFailMonitor(ErrorCodes.NETWORK_ERROR_CODE, resource.message, "bsdk_fail",
                                            userInfo.userId, UserTypeUtils.getPlatformNameByUserType(userType), true);
                                }
                                Context context = SdkCoreData.getInstance().getAppContext();
                                MessageToaster.show(context, SdkCoreData.getInstance().getAppContext().getResources().getString(
                                        R.string.gsdk_account_network_error));
                                // Uses a synthetic network-error response, so the event carries no
                                // account data.
                                postLoginStatusEvent(ErrorHelper.failWithNetWorkError(), userType, 1);
                                viewModel.getBindData().removeObserver(this);
                                break;
                            default:
                        }
                    }
                });
            }

            @Override
            public void onFailed(int code, String reason, String channel) {
                String authMsg = SdkCoreData.getInstance().getAppContext().getResources().getString(
                        R.string.gsdk_account_authorization_failure);
                Context context = SdkCoreData.getInstance().getAppContext();
                MessageToaster.show(context, authMsg);
                // Reports the authorization's own code and reason, while the event carries the
                // generic authorization-failure message.
                LoginReporter.sendBindingBindResult(false, userType, code, reason);
                UserInfoResponse rs = ErrorHelper.authTriFailure(authMsg);
                postLoginStatusEvent(rs, userType, 1);

            }
        });
    }

    /**
     * Unbinds the row's platform from the current account, with no new authorization. It sends the
     * row's type as unbind_type together with the account's user_type and token, and the loading
     * view is shown before the request.
     */
    private void unbindAccount(final int position) {
        if (getActivity() instanceof LoadingView) {
            ((LoadingView) getActivity()).showLoading();
        }

        final long startTime = System.currentTimeMillis();
        final int unbindType = UserTypeUtils.getUserType(items.get(position).loginType.getPlatform());
        HashMap<String, Object> map = new HashMap<>();
        map.put("unbind_type", unbindType);
        map.put("user_type", userInfo.userType);
        map.put("token", userInfo.token);
        viewModel.startUnBind(map);
        viewModel.getUnBindData().observe(AccountManagementFragment.this, new Observer<Resource<UserInfoResponse>>() {
            @Override
            public void onChanged(@Nullable Resource<UserInfoResponse> resource) {
                if (resource == null) {
                    return;
                }
                switch (resource.status) {
                    case SUCCESS:
                        final UserInfoResponse response = resource.data;
                        // A SUCCESS without data returns early and keeps both the loading view and
                        // the observer.
                        if (response == null) {
                            return;
                        }
                        if (getActivity() instanceof LoadingView) {
                            ((LoadingView) getActivity()).dismissLoadingDialog();
                        }
                        if (response.isSuccess()) {
                            final long endTime = System.currentTimeMillis();
                            // When the unbound account is a visitor one, other visitor records are
                            // deleted and this one is stored as the last visitor login.
                            if (UuidHelper.isUnbindVisitor(response.data)){
                                UuidHelper.deleteOtherVisitor(response.data);
                                UuidHelper.setLastLoginVisitorClientUUID(response.data);
                            }

                            items.get(position).isBind = false;
                            adapter.notifyItemChanged(position);

                            // Only an AccountManagementActivity host gets account updates.
                            // findBackCurrentPassportUid runs first, and then either the
                            // current-account unbind process runs, or the response is saved and
                            // becomes the current account. Under any other host the save is
                            // skipped.
                            if (getActivity() instanceof AccountManagementActivity) {
                                AccountManagementActivity activity = (AccountManagementActivity)getActivity();
                                activity.findBackCurrentPassportUid(response.data);
                                if (activity.isUnBindCurrentAccount(unbindType, response.data)) {
                                    activity.unbindCurrentProcess(response.data);
                                } else {
                                    new AccountLoginRepository().saveLoginAccount(response.data);
                                    activity.mCurrentUserInfoData = response.data;
                                }
                            }

                            LoginReporter.sendBindingUnbindResult(true, unbindType, 0, "");
                            if (userInfo != null) {
                                LoginMonitor.unBindSuccessMonitor(userInfo.userId, UserTypeUtils.getPlatformNameByUserType(unbindType),
                                        endTime - startTime);
                            }
                            Context context = SdkCoreData.getInstance().getAppContext();
                            MessageToaster.show(context, SdkCoreData.getInstance().getAppContext().getResources().getString(
                                    R.string.gsdk_account_unbind_success));
                        } else {
                            LoginReporter.sendBindingUnbindResult(false, unbindType, response.code, response.message);
                            if (userInfo != null) {
                                LoginMonitor.unBindFailMonitor(response.code, response.message, "bsdk_fail",
                                        userInfo.userId, UserTypeUtils.getPlatformNameByUserType(unbindType));
                            }
                            MessageToaster.show(SdkCoreData.getInstance().getAppContext(), response.message);
                        }
                        // bindStatus 0 marks an unbind for listeners of the event.
                        postLoginStatusEvent(response, unbindType, 0);
                        viewModel.getUnBindData().removeObserver(this);
                        break;
                    case ERROR:
                        if (getActivity() instanceof LoadingView) {
                            ((LoadingView) getActivity()).dismissLoadingDialog();
                        }
                        LoginReporter.sendBindingUnbindResult(false, unbindType, ErrorCodes.NETWORK_ERROR_CODE, resource.message);
                        if (userInfo != null) {
                            LoginMonitor.unBindFailMonitor(ErrorCodes.NETWORK_ERROR_CODE, resource.message, "bsdk_fail",
                                    userInfo.userId, UserTypeUtils.getPlatformNameByUserType(unbindType));
                        }
                        Context context = SdkCoreData.getInstance().getAppContext();
                        MessageToaster.show(context, SdkCoreData.getInstance().getAppContext().getResources().getString(
                                R.string.gsdk_account_network_error));
                        postLoginStatusEvent(ErrorHelper.failWithNetWorkError(), unbindType, 0);
                        viewModel.getUnBindData().removeObserver(this);
                        break;
                    default:
                }
            }
        });
    }

    /**
     * Replaces the single bound platform with the clicked one, using flag 1. The caller only comes
     * here when bindPosition is at least 0, which the first line of the success branch relies on.
     */
    private void switchBindAccount(View view, final int position) {
        final long startTime = System.currentTimeMillis();
        items.get(position).loginType.onClickAction(view, new LoginMethodItem.AuthorizeListener() {

            @Override
            public void onSuccess(UserInfoResponse authResponse) {

                if(getActivity() instanceof LoadingView) {
                    ((LoadingView)getActivity()).showLoading();
                }
                HashMap<String, Object> map = buildBindParams(1, UserTypeUtils.getUserType(items.get(position).loginType.getPlatform()), 1);
                viewModel.startBind(map);
                viewModel.getBindData().observe(AccountManagementFragment.this, new Observer<Resource<UserInfoResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource<UserInfoResponse> resource) {
                        int userType = UserTypeUtils.getUserType(items.get(position).loginType.getPlatform());
                        if (resource == null) {
                            return;
                        }
                        switch (resource.status) {
                            case SUCCESS:
                                UserInfoResponse response = resource.data;
                                // A null context here means the fragment is detached; it returns
                                // before touching rows and keeps the observer.
                                if (response == null || getContext() == null) {
                                    return;
                                }

                                if (response.isSuccess()) {
                                    long endTime = System.currentTimeMillis();
                                    // Clears the old row before marking the new one. For example,
                                    // with row 0 bound and row 2 clicked, row 0 becomes false, row
                                    // 2 true, and bindPosition becomes 2.
                                    items.get(bindPosition).isBind = false;
                                    adapter.notifyItemChanged(bindPosition);
                                    items.get(position).isBind = true;
                                    adapter.notifyItemChanged(position);
                                    bindPosition = position;
                                    itemBinder.setBindPosition(bindPosition);
                                    response.data.ttUserId = authResponse.data.ttUserId;
                                    new AccountLoginRepository().saveLoginAccount(response.data);
                                    // Gets the activity-scoped view model through the context cast
                                    // to AccountManagementActivity; for the same activity this is
                                    // the instance held in viewModel.
                                    ViewModelProviders.of((AccountManagementActivity) getContext()).
                                            get(AccountBindViewModel.class).getBindLiveData().setValue(response);
                                    // The third argument is false here, while the first-bind paths
                                    // pass true.
                                    LoginMonitor.authBindSuccessMonitor(userInfo == null ? -1:userInfo.userId,  UserTypeUtils.getPlatformNameByUserType(userType), false,
                                            endTime - startTime);
                                } else {
                                    signOutGoogle();
                                    // Unlike bindAccount, the failed response itself is forwarded,
                                    // data included.
                                    viewModel.getBindLiveData().setValue(response);
                                    LoginMonitor.authBindFailMonitor(response.code, response.message, "bsdk_fail",
                                            userInfo == null ? -1:userInfo.userId,  UserTypeUtils.getPlatformNameByUserType(userType), false);
                                }
                                viewModel.getBindData().removeObserver(this);
                                break;
                            case ERROR:
                                signOutGoogle();
                                viewModel.getBindLiveData().setValue(ErrorHelper.failWithNetWorkError());
                                if (resource != null) {
                                    LoginMonitor.authBindFailMonitor(ErrorCodes.NETWORK_ERROR_CODE, resource.message, "bsdk_fail",
                                            userInfo == null ? -1:userInfo.userId,  UserTypeUtils.getPlatformNameByUserType(userType), false);
                                }
                                viewModel.getBindData().removeObserver(this);
                                break;
                            default:
                        }
                    }
                });
            }

            @Override
            public void onFailed(int code, String reason, String channel) {
                UserInfoResponse response = ErrorHelper.authTriFailure(SdkCoreData.getInstance().getAppContext().getResources().getString(
                        R.string.gsdk_account_authorization_failure));
                viewModel.getBindLiveData().setValue(response);
                signOutGoogle();
            }
        });
    }

    /**
     * Forces a bind that conflicted, called from the conflict dialog's confirm. It sends force 1
     * and a flag taken from userInfo.isBound, with no new authorization; results are reported as a
     * bind and posted with bindStatus 1.
     */
    public void forceRebind(int position) {
        if (getActivity() instanceof LoadingView) {
            ((LoadingView) getActivity()).showLoading();
        }
        final long startTime = System.currentTimeMillis();
        final int bindType = UserTypeUtils.getUserType(items.get(position).loginType.getPlatform());
        HashMap<String, Object> map = new HashMap<>();
        map.put("flag", userInfo.isBound ? 1 : 0);
        map.put("bind_type", bindType);
        map.put("force", 1);
        map.put("user_type", userInfo.userType);
        map.put("user_id", userInfo.userId);
        map.put("token", userInfo.token);


        // Type 5 clears the Google session, as in bindAccountMulti.
        if (bindType == 5) {
            signOutGoogle();
        }
        viewModel.startForceReBind(map);


        viewModel.getForceRebindData().observe(AccountManagementFragment.this, new Observer<Resource<UserInfoResponse>>() {
            @Override
            public void onChanged(@Nullable Resource<UserInfoResponse> resource) {

                if (resource == null) {
                    return;
                }
                switch (resource.status) {
                    case SUCCESS:
                        final UserInfoResponse response = resource.data;
                        if (response == null) {
                            return;
                        }
                        if (getActivity() instanceof LoadingView) {
                            ((LoadingView) getActivity()).dismissLoadingDialog();
                        }
                        if (response.isSuccess()) {
                            final long endTime = System.currentTimeMillis();
                            items.get(position).isBind = true;
                            adapter.notifyItemChanged(position);

                            if (getActivity() instanceof AccountManagementActivity) {
                                AccountManagementActivity activity = (AccountManagementActivity)getActivity();
                                // No authorization ran in this path, so ttUserId comes from the
                                // activity's lookup for the rebound type; under any other host it
                                // keeps the server value.
                                response.data.ttUserId = activity.findPuidForForceRebind(bindType, response.data);
                                activity.mCurrentUserInfoData = response.data;
                            }
                            // Saved regardless of the host activity, unlike in the unbind path.
                            new AccountLoginRepository().saveLoginAccount(response.data);
                            LoginReporter.sendBindingBindResult(true, bindType, 0, "");
                            if (userInfo != null) {
                                LoginMonitor.authBindSuccessMonitor(userInfo.userId, UserTypeUtils.getPlatformNameByUserType(bindType),
                                        true, endTime - startTime);
                            }
                            Context context = SdkCoreData.getInstance().getAppContext();
                            MessageToaster.show(context, SdkCoreData.getInstance().getAppContext().getResources().getString(
                                    R.string.gsdk_account_bind_success));
                        } else {
                            signOutGoogle();
                            // Every failure path ends with the activity's bindFailProcess, the
                            // same one the conflict dialog's cancel uses.
                            if (getActivity() instanceof AccountManagementActivity) {
                                ((AccountManagementActivity) getActivity()).bindFailProcess(userInfo);
                            }
                            LoginReporter.sendBindingBindResult(false, bindType, response.code, response.message);
                            if (userInfo != null) {
                                LoginMonitor.authBindFailMonitor(response.code, response.message, "bsdk_fail",
                                        userInfo.userId, UserTypeUtils.getPlatformNameByUserType(bindType), true);
                            }
                            MessageToaster.show(SdkCoreData.getInstance().getAppContext(), response.message);
                        }
                        postLoginStatusEvent(response, bindType, 1);
                        viewModel.getForceRebindData().removeObserver(this);
                        break;
                    case ERROR:
                        signOutGoogle();
                        if (getActivity() instanceof LoadingView) {
                            ((LoadingView) getActivity()).dismissLoadingDialog();
                        }
                        if (getActivity() instanceof AccountManagementActivity) {
                            ((AccountManagementActivity) getActivity()).bindFailProcess(userInfo);
                        }
                        LoginReporter.sendBindingBindResult(false, bindType, ErrorCodes.NETWORK_ERROR_CODE, resource.message);
                        if (userInfo != null) {
                            LoginMonitor.authBindFailMonitor(ErrorCodes.NETWORK_ERROR_CODE, resource.message, "bsdk_fail",
                                    userInfo.userId, UserTypeUtils.getPlatformNameByUserType(bindType), true);
                        }
                        Context context = SdkCoreData.getInstance().getAppContext();
                        MessageToaster.show(context, SdkCoreData.getInstance().getAppContext().getResources().getString(
                                R.string.gsdk_account_network_error));
                        postLoginStatusEvent(ErrorHelper.failWithNetWorkError(), bindType, 1);
                        viewModel.getForceRebindData().removeObserver(this);
                        break;
                    default:
                }
            }
        });
    }

    private void signOutGoogle() {

        // Acts only when a config exists and its channel op equals the literal checked; a missing
        // Google service is skipped.
        if (null != SdkCoreData.getInstance().getConfig()) {
            if (SdkCoreData.getInstance().getConfig()
                    .getChannelOp().equals("bsdkintl")) {
                GoogleAuthService googleLoginService = ChannelSdk.getService(
                        GoogleAuthService.class);
                if (googleLoginService != null) {
                    googleLoginService.googleSignOut();
                }
            }
        }
    }

    /**
     * Builds the bind request fields. For example, bindAccount on a Facebook-type row gives
     * bind_type 6, flag 0, user_type 1, the account's user_id and token. With a null userInfo the
     * map is empty and is still sent.
     */
    private HashMap<String, Object> buildBindParams(int bindFlag, int bindType, int userType) {

        HashMap<String, Object> map = new HashMap<>();
        if (userInfo != null) {
            map.put("bind_type", bindType);
            map.put("flag", bindFlag);
            map.put("user_type", userType);
            map.put("user_id", userInfo.userId);
            map.put("token", userInfo.token);
        }
        return map;
    }
    @Override
    public void onClick(View v) {
        // Only the close button is registered with this listener, so other ids fall through with
        // no action.
        if (v.getId() == R.id.img_close) {
            if (getActivity() == null) {
                return;
            }
            getActivity().finish();
        }
    }

    @Override
    public void onDestroy() {
        // Sent only in multi-bind mode, matching the show report in onViewCreated.
        if(PlatformConfig.INSTANCE.multiBindStatus) {
            LoginReporter.sendBindingManageCardClose();
        }
        super.onDestroy();
    }

    /**
     * Builds the payload for a bind-status event. With data, the account is adapted, tagged with
     * bind type and status, and stored as the handler's current user, and the stored value is then
     * sent. Without data, a fresh TTUserInfo holding only type and status is sent and nothing is
     * stored.
     */
    private void postLoginStatusEvent(UserInfoResponse userInfoResponse, int bindType, int bindStatus) {
        TTUserInfoResult baseLoginResult = new TTUserInfoResult();
        baseLoginResult.code = userInfoResponse.code;
        baseLoginResult.message = userInfoResponse.message;
        if (null != userInfoResponse.data) {
            TTUserInfo result = LoginResultHandler.getInstance().adapt(userInfoResponse.data);
            result.setBindType(bindType);
            result.setBindStatus(bindStatus);
            LoginResultHandler.getInstance().setTTUserInfo(result);
            baseLoginResult.data = LoginResultHandler.getInstance().getTTUserInfo();
        } else {
            TTUserInfo result = new TTUserInfo();
            result.setBindType(bindType);
            result.setBindStatus(bindStatus);
            baseLoginResult.data = result;
        }
        LoginStatusEvent loginStatusEvent = new LoginStatusEvent(baseLoginResult, 3);
        // Posted on the default EventBus, so any subscriber to LoginStatusEvent receives it.
        EventBus.getDefault().post(loginStatusEvent);

    }
}
