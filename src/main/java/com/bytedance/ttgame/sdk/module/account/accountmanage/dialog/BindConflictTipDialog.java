package com.bytedance.ttgame.sdk.module.account.accountmanage.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bytedance.ttgame.channel.R;
import com.bytedance.ttgame.framework.module.widget.LifecycleDialog;

import g.channel.account.BindConfirmListener;

/**
 * 绑定冲突提示框 (code -1014): the chosen account already belongs to another game account; shows the server's message; confirm links it here anyway.
 */
public class BindConflictTipDialog extends LifecycleDialog {

    public static BindConflictTipDialog create(Context context, BindConfirmListener listener, String message) {
        if (context == null) {
            return null;
        }
        final BindConflictTipDialog dialog = new BindConflictTipDialog(context, R.style.lifecycle_dialog);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_account_tip, null);
        ((TextView) dialogView.findViewById(R.id.tv_title)).setText(R.string.gsdk_account_bind_conflict_title);
        TextView tvTip = dialogView.findViewById(R.id.tv_tip);
        if (TextUtils.isEmpty(message)) {
            tvTip.setText(R.string.gsdk_account_bind_conflict_tip);
        } else {
            tvTip.setText(message);
        }
        Button btnConfirm = dialogView.findViewById(R.id.btn_confirm);
        btnConfirm.setText(R.string.gsdk_account_bind_conflict_confirm);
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

    public BindConflictTipDialog(@NonNull Context context) {
        super(context);
    }

    public BindConflictTipDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }
}
