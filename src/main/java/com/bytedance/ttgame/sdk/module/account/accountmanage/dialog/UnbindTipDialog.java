package com.bytedance.ttgame.sdk.module.account.accountmanage.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bytedance.ttgame.channel.R;
import com.bytedance.ttgame.framework.module.widget.LifecycleDialog;

import g.channel.account.BindConfirmListener;

/**
 * 解绑确认框: asks before a login method is unlinked from the game account (multi-bind mode).
 */
public class UnbindTipDialog extends LifecycleDialog {

    public static UnbindTipDialog create(Context context, BindConfirmListener listener) {
        if (context == null) {
            return null;
        }
        final UnbindTipDialog dialog = new UnbindTipDialog(context, R.style.lifecycle_dialog);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_account_tip, null);
        ((TextView) dialogView.findViewById(R.id.tv_title)).setText(R.string.gsdk_account_unbind_tip_title);
        ((TextView) dialogView.findViewById(R.id.tv_tip)).setText(R.string.gsdk_account_unbind_tip);
        Button btnConfirm = dialogView.findViewById(R.id.btn_confirm);
        btnConfirm.setText(R.string.gsdk_account_unbind);
        btnConfirm.setOnClickListener(v -> {
            listener.onConfirm();
            dialog.dismissLifecycleDialog();
        });
        dialogView.findViewById(R.id.btn_cancel).setOnClickListener(v -> {
            listener.onCancel();
            dialog.dismissLifecycleDialog();
        });
        dialog.setOnCancelListener(d -> listener.onCancel());
        dialog.setContentView(dialogView);
        return dialog;
    }

    public UnbindTipDialog(@NonNull Context context) {
        super(context);
    }

    public UnbindTipDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }
}
