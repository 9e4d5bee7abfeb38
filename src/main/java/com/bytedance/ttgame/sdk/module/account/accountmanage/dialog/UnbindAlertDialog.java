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
 * 解绑提醒框: the login method is the only one linked, so it cannot be unlinked; one "got it" button.
 */
public class UnbindAlertDialog extends LifecycleDialog {

    public static UnbindAlertDialog create(Context context, AlertListener listener) {
        if (context == null) {
            return null;
        }
        final UnbindAlertDialog dialog = new UnbindAlertDialog(context, R.style.lifecycle_dialog);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_account_tip, null);
        ((TextView) dialogView.findViewById(R.id.tv_title)).setText(R.string.gsdk_account_unbind_alert_title);
        ((TextView) dialogView.findViewById(R.id.tv_tip)).setText(R.string.gsdk_account_unbind_alert_tip);
        Button btnConfirm = dialogView.findViewById(R.id.btn_confirm);
        btnConfirm.setText(R.string.gsdk_account_got_it);
        btnConfirm.setOnClickListener(v -> {
            listener.onKnown();
            dialog.dismissLifecycleDialog();
        });
        dialogView.findViewById(R.id.btn_cancel).setVisibility(View.GONE);
        dialog.setContentView(dialogView);
        return dialog;
    }

    public UnbindAlertDialog(@NonNull Context context) {
        super(context);
    }

    public UnbindAlertDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public interface AlertListener {
        void onKnown();
    }
}
