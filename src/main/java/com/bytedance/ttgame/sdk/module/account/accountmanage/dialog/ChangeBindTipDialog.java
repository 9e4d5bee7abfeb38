package com.bytedance.ttgame.sdk.module.account.accountmanage.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bytedance.ttgame.channel.R;
import com.bytedance.ttgame.framework.module.widget.LifecycleDialog;

/**
 * 换绑提示框: single-bind mode, the game account is already linked and the user picks another login method to link instead.
 */
public class ChangeBindTipDialog extends LifecycleDialog {

    public static ChangeBindTipDialog create(Context context, ChangeBindListener listener) {
        if (context == null) {
            return null;
        }
        final ChangeBindTipDialog dialog = new ChangeBindTipDialog(context, R.style.lifecycle_dialog);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_account_tip, null);
        ((TextView) dialogView.findViewById(R.id.tv_title)).setText(R.string.gsdk_account_change_bind);
        ((TextView) dialogView.findViewById(R.id.tv_tip)).setText(R.string.gsdk_account_change_bind_tip);
        Button btnConfirm = dialogView.findViewById(R.id.btn_confirm);
        btnConfirm.setText(R.string.gsdk_account_change_bind);
        btnConfirm.setOnClickListener(v -> {
            listener.onChange();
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

    public ChangeBindTipDialog(@NonNull Context context) {
        super(context);
    }

    public ChangeBindTipDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public interface ChangeBindListener {
        void onChange();

        void onCancel();
    }
}
