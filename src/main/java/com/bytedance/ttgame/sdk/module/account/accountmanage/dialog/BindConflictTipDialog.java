/*
 * The static create method builds the dialog with the lifecycle_dialog theme and passes its title,
 * message, button label and the listener's confirm and cancel methods to AccountTipLayout.apply.
 * The dialog is returned unshown, and showing it is left to the caller.
 */
package com.bytedance.ttgame.sdk.module.account.accountmanage.dialog;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.bytedance.ttgame.channel.R;
import com.bytedance.ttgame.framework.module.widget.LifecycleDialog;
import com.bytedance.ttgame.sdk.module.account.login.ui.dialog.AccountTipLayout;

import g.channel.account.BindConfirmListener;

/**
 * 绑定冲突提示框 (code -1014): the chosen account already belongs to another game account; shows the server's message; confirm links it here anyway.
 */
public class BindConflictTipDialog extends LifecycleDialog {

    public static BindConflictTipDialog create(Context context, BindConfirmListener listener, String message) {
        // A null context yields null instead of a dialog, so callers must check the result.
        if (context == null) {
            return null;
        }
        final BindConflictTipDialog dialog = new BindConflictTipDialog(context, R.style.lifecycle_dialog);
        // A null or empty server message falls back to the bundled gsdk_account_bind_conflict_tip
        // text. The method references are bound here, so a null listener throws
        // NullPointerException at creation, not at the tap.
        AccountTipLayout.apply(dialog, R.string.gsdk_account_bind_conflict_title,
                TextUtils.isEmpty(message) ? context.getString(R.string.gsdk_account_bind_conflict_tip) : message,
                R.string.gsdk_account_bind_conflict_confirm, listener::onConfirm, listener::onCancel);
        return dialog;
    }

    public BindConflictTipDialog(@NonNull Context context) {
        super(context);
    }

    public BindConflictTipDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }
}
