package com.bytedance.ttgame.sdk.module.account.login.ui.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bytedance.ttgame.channel.R;
import com.bytedance.ttgame.framework.module.widget.LifecycleDialog;

/**
 * 游客登录绑定提示框: shown before a guest login whose guest account is not bound; the user links an account
 * (onBind, the guest login is dropped) or enters the game as guest (onEnter).
 */
public class TipsBindAccountDialog extends LifecycleDialog {

    public static TipsBindAccountDialog create(Context context, ActionListener listener) {
        final TipsBindAccountDialog dialog = new TipsBindAccountDialog(context, R.style.lifecycle_dialog);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_account_tip, null);
        ((TextView) dialogView.findViewById(R.id.tv_title)).setText(R.string.gsdk_account_guest_login_title);
        ((TextView) dialogView.findViewById(R.id.tv_tip)).setText(R.string.gsdk_account_guest_login_tip);
        Button btnBind = dialogView.findViewById(R.id.btn_cancel);
        btnBind.setText(R.string.gsdk_account_go_to_bind);
        btnBind.setOnClickListener(v -> {
            listener.onBind();
            dialog.dismissLifecycleDialog();
        });
        Button btnEnter = dialogView.findViewById(R.id.btn_confirm);
        btnEnter.setText(R.string.gsdk_account_enter_as_guest);
        btnEnter.setOnClickListener(v -> {
            listener.onEnter();
            dialog.dismissLifecycleDialog();
        });
        dialog.setOnCancelListener(d -> listener.onBind());
        dialog.setContentView(dialogView);
        return dialog;
    }

    public TipsBindAccountDialog(@NonNull Context context) {
        super(context);
    }

    public TipsBindAccountDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public interface ActionListener {
        void onBind();

        void onEnter();
    }
}
