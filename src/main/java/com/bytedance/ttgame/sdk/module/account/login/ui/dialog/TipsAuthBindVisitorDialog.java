/*
 * Builds a themed prompt that offers a guest account the choice to link it or to skip, and reports
 * which one was picked. create inflates the layout and fills the link button and the tip text from
 * the app context's strings. Only when a listener is given does it wire both buttons; each click
 * closes the dialog, calls the listener, then logs a click type. dismissDialog closes the dialog
 * only while it is showing.
 */
package com.bytedance.ttgame.sdk.module.account.login.ui.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bytedance.ttgame.channel.R;
import com.bytedance.ttgame.framework.module.widget.LifecycleDialog;
import com.bytedance.ttgame.sdk.module.core.internal.SdkCoreData;

import g.channel.account.LoginReporter;

/**
 * 游客升级绑定提示框
 */
public class TipsAuthBindVisitorDialog extends LifecycleDialog {

    /**
     * Click types sent to LoginReporter: 1 for the link button and 2 for the skip button.
     */
    private static int bindClickType = 1;
    private static int cancelClickType = 2;


    public static TipsAuthBindVisitorDialog create(Context context, VisitorBindListener listener) {
        final TipsAuthBindVisitorDialog dialog = new TipsAuthBindVisitorDialog(context, R.style.lifecycle_dialog);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_bind_tip, null);

        // If inflation gives no view, the dialog is returned with no content and no listeners.
        if(dialogView == null){
            return dialog;
        }

        // The view with id btn_bind is wired as the skip action: it calls onCancel and reports
        // type 2, while btn_enter calls onBind and reports type 1.
        final Button notNowButton = dialogView.findViewById(R.id.btn_bind);
        Button linkButton = dialogView.findViewById(R.id.btn_enter);
        linkButton.setText(SdkCoreData.getInstance().getAppContext().getResources().getString(R.string.gsdk_account_to_link));
        TextView tvTip = dialogView.findViewById(R.id.tv_tip);
        tvTip.setText(SdkCoreData.getInstance().getAppContext().getString(R.string.gsdk_account_bind_guest_account_tip));

        if (listener != null) {
            notNowButton.setOnClickListener(v -> {
                dialog.dismissLifecycleDialog();
                listener.onCancel();
                LoginReporter.sendVisitorBindClick(cancelClickType);
            });

            linkButton.setOnClickListener(v -> {
                dialog.dismissLifecycleDialog();
                listener.onBind();
                LoginReporter.sendVisitorBindClick(bindClickType);
            });
        }

        dialog.setContentView(dialogView);
        return dialog;
    }

    public TipsAuthBindVisitorDialog(@NonNull Context context) {
        super(context);
    }

    public TipsAuthBindVisitorDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public void dismissDialog(){
        if(this != null && this.isShowing()){
            this.dismissLifecycleDialog();
        }
    }


    public interface VisitorBindListener {
        void onBind();

        void onCancel();
    }
}
