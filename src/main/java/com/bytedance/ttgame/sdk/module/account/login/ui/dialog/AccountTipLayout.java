package com.bytedance.ttgame.sdk.module.account.login.ui.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bytedance.ttgame.channel.R;
import com.bytedance.ttgame.framework.module.widget.LifecycleDialog;

/**
 * The tip layout the account dialogs share: title, message, a confirm button and, when there is a cancel action,
 * a cancel button (back counts as cancel). A tap answers, then dismisses the dialog.
 */
public final class AccountTipLayout {

    private AccountTipLayout() {
    }

    /** Puts the layout in the dialog and returns it. */
    public static View apply(LifecycleDialog dialog, int title, CharSequence tip, int confirmText,
                             Runnable onConfirm, Runnable onCancel) {
        View view = LayoutInflater.from(dialog.getContext()).inflate(R.layout.dialog_account_tip, null);
        ((TextView) view.findViewById(R.id.tv_title)).setText(title);
        ((TextView) view.findViewById(R.id.tv_tip)).setText(tip);
        Button confirm = view.findViewById(R.id.btn_confirm);
        confirm.setText(confirmText);
        confirm.setOnClickListener(v -> {
            onConfirm.run();
            dialog.dismissLifecycleDialog();
        });
        View cancel = view.findViewById(R.id.btn_cancel);
        if (onCancel == null) {
            cancel.setVisibility(View.GONE);
        } else {
            cancel.setOnClickListener(v -> {
                onCancel.run();
                dialog.dismissLifecycleDialog();
            });
            dialog.setOnCancelListener(d -> onCancel.run());
        }
        dialog.setContentView(view);
        return view;
    }
}
