/*
 * Shows why an account deletion request was refused. The error code passed in the fragment
 * arguments selects one to three numbered reasons, each with a detail line, and a
 * LogoffApplyAdapter lists them. The screen also offers back navigation within the navigation
 * graph, a close button that finishes the hosting activity, and a sentence whose customer-service
 * phrase opens the support page. onCreate must read the code before onViewCreated builds the list,
 * because the list is filled from it.
 */
package g.channel.account;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.ttgame.channel.R;
import com.bytedance.ttgame.sdk.module.core.internal.SdkCoreData;

import java.util.ArrayList;

/**
 * 账号注销申请-失败
 */
public class LogOffFailFragment extends Fragment implements View.OnClickListener {
    private ImageView backButton;
    private ImageView closeButton;
    private RecyclerView recyclerView;
    private TextView customerServiceText;

    private LogoffApplyAdapter adapter;
    /**
     * Filled by addErrorItems when the view is created. The adapter receives this same list.
     */
    private ArrayList<LogoffApplyItem> items = new ArrayList<>();
    /**
     * Defaults to 0 when the arguments or their error_code entry are missing.
     */
    private int errorCode;

    private final static String customerServiceUrl = "https://support.example";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 获取参数
        if (getArguments() != null) {
            errorCode = getArguments().getInt("error_code", 0);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_log_off_fail, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        backButton = view.findViewById(R.id.img_back);
        backButton.setOnClickListener(this);
        closeButton = view.findViewById(R.id.img_close);
        closeButton.setOnClickListener(this);

        recyclerView = view.findViewById(R.id.recyclerview);
        setupRecyclerView();

        customerServiceText = view.findViewById(R.id.tv_customer_service);
        setupCustomerServiceText();
    }

    private void setupRecyclerView() {
        // 设置RecyclerView布局管理器
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // 添加选项数据
        addErrorItems();

        // 创建并设置适配器
        adapter = new LogoffApplyAdapter(items);
        // The items are added before the adapter is created, so no change notification is needed.
        recyclerView.setAdapter(adapter);

    }


    /**
     * Adds the reasons in a fixed order: account safety first, then unspent funds, then the
     * unbound website account, and numbers only the reasons present. For example,
     * RISK_NOBALANCE_THIRD yields "1." account not safe with login status abnormal, then "2."
     * website account not unbound with website not bound. Each item pairs a numbered heading with
     * a detail line. The RISK, BALANCE and THIRD parts of each case name match the three reasons
     * that case adds.
     */
    private void addErrorItems(){
        String title1;
        String title2;
        String title3;
        // 根据错误码列出注销失败的原因
        switch (errorCode) {
            case ErrorCodes.NORISK_BALANCE_NOTHIRD:
                title1 = getString(R.string.gsdk_account_with_unspent_funds);
                items.add(new LogoffApplyItem("1." + getString(R.string.gsdk_account_outstanding_property), title1));
                break;
            case ErrorCodes.NORISK_BALANCE_THIRD:
                title1 = getString(R.string.gsdk_account_with_unspent_funds);
                title2 = getString(R.string.gsdk_account_website_not_bound);
                items.add(new LogoffApplyItem("1." + getString(R.string.gsdk_account_outstanding_property), title1));
                items.add(new LogoffApplyItem("2." + getString(R.string.gsdk_account_website_account_not_unbundling), title2));
                break;
            case ErrorCodes.NORISK_NOBALANCE_THIRD:
                title1 = getString(R.string.gsdk_account_website_not_bound);
                items.add(new LogoffApplyItem("1." + getString(R.string.gsdk_account_website_account_not_unbundling), title1));
                break;
            case ErrorCodes.RISK_BALANCE_THIRD:
                title1 = getString(R.string.gsdk_account_login_status_abnormal);
                title2 = getString(R.string.gsdk_account_with_unspent_funds);
                title3 = getString(R.string.gsdk_account_website_not_bound);
                items.add(new LogoffApplyItem("1." + getString(R.string.gsdk_account_account_not_safe), title1));
                items.add(new LogoffApplyItem("2." + getString(R.string.gsdk_account_outstanding_property), title2));
                items.add(new LogoffApplyItem("3." + getString(R.string.gsdk_account_website_account_not_unbundling), title3));
                break;
            case ErrorCodes.RISK_NOBALANCE_THIRD:
                title1 = getString(R.string.gsdk_account_login_status_abnormal);
                title2 = getString(R.string.gsdk_account_website_not_bound);
                items.add(new LogoffApplyItem("1." + getString(R.string.gsdk_account_account_not_safe), title1));
                items.add(new LogoffApplyItem("2." + getString(R.string.gsdk_account_website_account_not_unbundling), title2));
                break;
            case ErrorCodes.RISK_BALANCE_NOTHIRD:
                title1 = getString(R.string.gsdk_account_login_status_abnormal);
                title2 = getString(R.string.gsdk_account_with_unspent_funds);
                items.add(new LogoffApplyItem("1." + getString(R.string.gsdk_account_account_not_safe), title1));
                items.add(new LogoffApplyItem("2." + getString(R.string.gsdk_account_outstanding_property), title2));
                break;
            case ErrorCodes.RISK_NOBALANCE_NOTHIRD:
                title1 = getString(R.string.gsdk_account_login_status_abnormal);
                items.add(new LogoffApplyItem("1." + getString(R.string.gsdk_account_account_not_safe), title1));
                break;
            // Any code not listed adds nothing, so the list stays empty.
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_back) {
            // Returns to the previous destination in the navigation graph. The close button
            // instead ends the whole activity.
            Navigation.findNavController(v).navigateUp();
        } else if (id == R.id.img_close) {
            // Skips finish when the fragment is detached or the activity is already finishing.
            if (getActivity() != null && !getActivity().isFinishing()) {
                getActivity().finish();
            }
        }
    }

    /**
     * Makes only the customer-service phrase inside the sentence clickable and gray, without an
     * underline. The phrase is found by searching for the second string resource inside the first,
     * so the second must appear inside the first in every language.
     */
    private void setupCustomerServiceText() {
        // 创建ClickableSpan对象
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // 在这里处理点击事件
                CustomerServiceHelper.showCustomerService(getActivity(), customerServiceUrl);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false); // 去掉下划线
            }
        };

        String customerPrefix = getString(R.string.gsdk_account_contact_customer_service);

        // 创建SpannableString对象并将ClickableSpan应用于目标文本
        SpannableString spannableString = new SpannableString(customerPrefix);
        String spanText = getString(R.string.gsdk_account_customer_service_bold);
        int startIndex = customerPrefix.indexOf(spanText);
        // The span covers exactly the phrase. If the phrase starts at index 8 and is 4 characters
        // long, characters 8 to 11 are clickable. EXCLUSIVE_EXCLUSIVE keeps text inserted at
        // either edge out of the span.
        spannableString.setSpan(clickableSpan, startIndex, startIndex + spanText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#505050")), startIndex, startIndex + spanText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 将SpannableString应用于TextView
        customerServiceText.setText(spannableString);
        // Without LinkMovementMethod, the ClickableSpan would not receive taps.
        customerServiceText.setMovementMethod(LinkMovementMethod.getInstance());
        // 去除背景颜色
        customerServiceText.setHighlightColor(SdkCoreData.getInstance().getAppContext().getResources().getColor(android.R.color.transparent));
    }
}
