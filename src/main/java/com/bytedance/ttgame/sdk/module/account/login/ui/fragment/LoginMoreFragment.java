/*
 * Second login page that lists the login ways beyond the first page and lets the user go back or
 * quit. onCreate reads the source page and builds the list once from PlatformConfig. onViewCreated
 * binds the list to a RecyclerView, records the page as more_options, reports that it was shown
 * and starts observing policy acceptance. When the activity-scoped LoginViewModel reports
 * acceptance, the item the adapter last recorded as an auth click is run again, and the pending
 * click is cleared after every value.
 */
package com.bytedance.ttgame.sdk.module.account.login.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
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

import com.bytedance.ttgame.channel.R;
import com.bytedance.ttgame.sdk.module.core.internal.GameSdkConfig;
import com.bytedance.ttgame.sdk.module.core.internal.SdkCoreData;

import g.base.LanguageUtils;
import g.channel.account.LoginMethodItem;
import g.channel.account.LoginReporter;
import g.channel.account.LoginViewModel;
import g.channel.account.MoreLoginAdapter;
import g.channel.account.PlatformConfig;
import g.channel.account.UserTypeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LoginMoreFragment extends Fragment implements View.OnClickListener {

    private List<LoginMethodItem> loginItems;
    private MoreLoginAdapter loginMoreAdapter;
    private ImageView closeButton,backButton;
    /**
     * Source taken from the arguments; it is sent once with the show report and then cleared.
     */
    private String sourcePage = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (null != getArguments() && !TextUtils.isEmpty(getArguments().getString("source"))) {
            sourcePage = getArguments().getString("source");
        }

        loginItems = loadLoginItems();
        loginMoreAdapter = new MoreLoginAdapter(loginItems);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_more, container, false);
        backButton = view.findViewById(R.id.iv_back_btn);
        // In right-to-left languages the back arrow uses the mirrored icon from the app context.
        if (LanguageUtils.getInstance().isRtl(Locale.getDefault().getLanguage()) && null!=SdkCoreData.getInstance().getAppContext() &&
                null!=SdkCoreData.getInstance().getAppContext().getResources()){
            backButton.setImageDrawable(SdkCoreData.getInstance().getAppContext().getResources().getDrawable(R.drawable.icon_back_rtl));
        }
        backButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both GameSdkConfig values below are set to more_options when the view is created.
        GameSdkConfig.sourceToActivation = "more_options";

        RecyclerView rvLogin = view.findViewById(R.id.rv_login_more);
        rvLogin.setHasFixedSize(true);
        rvLogin.setAdapter(loginMoreAdapter);
        rvLogin.setLayoutManager(new LinearLayoutManager(getActivity()));

        LoginReporter.sendLoginMoreClick(0);

        observeAcceptPolicy();

        closeButton = view.findViewById(R.id.img_close);
        closeButton.setOnClickListener(this);

        GameSdkConfig.setLoginType("more_options");
        LoginReporter.sendLoginShow(0, "more_options", sourcePage);
        // Cleared after reporting, so a recreated view reports an empty source unless onCreate
        // reads the arguments again.
        sourcePage = "";
    }

    private List<LoginMethodItem> loadLoginItems() {
        List<LoginMethodItem> items = new ArrayList<>();

        // Only a sort list with more than four entries fills the page, taking every entry from
        // index 3 on; e.g. six entries give items for indexes 3, 4 and 5, while four or fewer give
        // an empty list.
        if (PlatformConfig.INSTANCE.sort != null &&
                PlatformConfig.INSTANCE.sort.size() > 4) {
            List<String> sdkShowItems = PlatformConfig.INSTANCE.sort;
            items = UserTypeUtils.getLoginTypes(sdkShowItems.subList(3,sdkShowItems.size()));
        }

        return items;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back_btn) {
            try {
                // Navigation errors are swallowed; the back click is reported either way.
                Navigation.findNavController(v).navigateUp();
            } catch (Exception e) {
            }

            LoginReporter.sendLoginShowClose("back", "more_options");
        } else if (id == R.id.img_close) {
            // Quit ends the whole hosting activity, not just this page.
            if (getActivity() != null && !getActivity().isFinishing()) {
                getActivity().finish();
            }

            LoginReporter.sendLoginShowClose("quit", "more_options");
        }
    }

    private void observeAcceptPolicy() {
        if (getActivity() == null) return;
        // Observed on the activity's LoginViewModel with the view's lifecycle, so the observer
        // stops with this view; nothing is registered when the fragment is detached.
        LoginViewModel loginViewModel = ViewModelProviders.of(getActivity()).get(LoginViewModel.class);
        loginViewModel.getAcceptPolicyLiveData()
                .observe(getViewLifecycleOwner(), new Observer<Boolean>() {
                    @Override
                    public void onChanged(@Nullable Boolean accept) {
                        if (accept) {
                            // Replays the item click that was held back for policy acceptance,
                            // passing the current view and the item count.
                            if (loginMoreAdapter != null &&
                                    loginMoreAdapter.isAuthClick() &&
                                    loginMoreAdapter.getOnClickItem() != -1) {
                                loginItems.get(loginMoreAdapter.getOnClickItem())
                                        .onClickAction(getView(),loginMoreAdapter.getItemCount());
                            }
                        }

                        // Reset on every value, accepted or not, so a later acceptance cannot
                        // replay an old click.
                        loginMoreAdapter.setAuthClick(false);
                        loginMoreAdapter.setOnClickItem(-1);
                    }
                });
    }
}
