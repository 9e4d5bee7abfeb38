/*
 * create fills a themed dialog through AccountTipLayout.apply with the unbind title, the tip and
 * an "unbind" confirm label, wiring the BindConfirmListener's confirm and cancel. It returns the
 * dialog unshown.
 */
package com.bytedance.ttgame.sdk.module.account.accountmanage.dialog;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bytedance.ttgame.channel.R;
import com.bytedance.ttgame.framework.module.widget.LifecycleDialog;
import com.bytedance.ttgame.sdk.module.account.login.ui.dialog.AccountTipLayout;

import g.channel.account.BindConfirmListener;

/**
 * 解绑确认框: asks before a login method is unlinked from the game account (multi-bind mode).
 */
public class UnbindTipDialog extends LifecycleDialog {

    public static UnbindTipDialog create(Context context, BindConfirmListener listener) {
        // A null context returns null, so the caller must check the result.
        if (context == null) {
            return null;
        }
        final UnbindTipDialog dialog = new UnbindTipDialog(context, R.style.lifecycle_dialog);
        // Both method references are bound at creation, so a null listener throws
        // NullPointerException here.
        AccountTipLayout.apply(dialog, R.string.gsdk_account_unbind_tip_title,
                context.getString(R.string.gsdk_account_unbind_tip), R.string.gsdk_account_unbind,
                listener::onConfirm, listener::onCancel);
        return dialog;
    }

    public UnbindTipDialog(@NonNull Context context) {
        super(context);
    }

    public UnbindTipDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }
}
