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
 * 删除本地历史账号确认框: asks before an account is removed from the accounts saved on this device.
 */
public class DeleteAccountDialog extends LifecycleDialog {

    public static DeleteAccountDialog create(Context context, Callback callback) {
        final DeleteAccountDialog dialog = new DeleteAccountDialog(context, R.style.lifecycle_dialog);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_account_tip, null);
        ((TextView) dialogView.findViewById(R.id.tv_title)).setText(R.string.gsdk_account_delete_account_title);
        ((TextView) dialogView.findViewById(R.id.tv_tip)).setText(R.string.gsdk_account_delete_account_tip);
        Button btnConfirm = dialogView.findViewById(R.id.btn_confirm);
        btnConfirm.setText(R.string.gsdk_account_delete);
        btnConfirm.setOnClickListener(v -> {
            callback.onDelete();
            dialog.dismissLifecycleDialog();
        });
        dialogView.findViewById(R.id.btn_cancel).setOnClickListener(v -> {
            callback.onCancel();
            dialog.dismissLifecycleDialog();
        });
        dialog.setOnCancelListener(d -> callback.onCancel());
        dialog.setContentView(dialogView);
        return dialog;
    }

    public DeleteAccountDialog(@NonNull Context context) {
        super(context);
    }

    public DeleteAccountDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public interface Callback {
        void onDelete();

        void onCancel();
    }
}
