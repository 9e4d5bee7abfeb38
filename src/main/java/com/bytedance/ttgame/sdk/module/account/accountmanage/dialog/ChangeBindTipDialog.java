/*
 * create builds the themed dialog and fills it through AccountTipLayout.apply, using the
 * change-bind string both as title and as confirm label. It returns the dialog unshown, and the
 * caller's ChangeBindListener receives the two choices.
 */
package com.bytedance.ttgame.sdk.module.account.accountmanage.dialog;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bytedance.ttgame.channel.R;
import com.bytedance.ttgame.framework.module.widget.LifecycleDialog;
import com.bytedance.ttgame.sdk.module.account.login.ui.dialog.AccountTipLayout;

/**
 * 换绑提示框: single-bind mode, the game account is already linked and the user picks another login method to link instead.
 */
public class ChangeBindTipDialog extends LifecycleDialog {

    public static ChangeBindTipDialog create(Context context, ChangeBindListener listener) {
        // A null context returns null, so callers must check the result before using it.
        if (context == null) {
            return null;
        }
        final ChangeBindTipDialog dialog = new ChangeBindTipDialog(context, R.style.lifecycle_dialog);
        // listener::onChange and listener::onCancel are evaluated immediately, so a null listener
        // throws NullPointerException here.
        AccountTipLayout.apply(dialog, R.string.gsdk_account_change_bind,
                context.getString(R.string.gsdk_account_change_bind_tip), R.string.gsdk_account_change_bind,
                listener::onChange, listener::onCancel);
        return dialog;
    }

    public ChangeBindTipDialog(@NonNull Context context) {
        super(context);
    }

    public ChangeBindTipDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * onChange is the confirm action handed to the layout, and onCancel is the second action.
     */
    public interface ChangeBindListener {
        void onChange();

        void onCancel();
    }
}
