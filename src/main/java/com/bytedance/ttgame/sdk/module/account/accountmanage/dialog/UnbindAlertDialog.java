/*
 * create builds a themed single-button dialog through AccountTipLayout.apply and returns it
 * unshown. The only callback is AlertListener.onKnown, wired to the "got it" button.
 */
package com.bytedance.ttgame.sdk.module.account.accountmanage.dialog;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bytedance.ttgame.channel.R;
import com.bytedance.ttgame.framework.module.widget.LifecycleDialog;
import com.bytedance.ttgame.sdk.module.account.login.ui.dialog.AccountTipLayout;

/**
 * 解绑提醒框: the login method is the only one linked, so it cannot be unlinked; one "got it" button.
 */
public class UnbindAlertDialog extends LifecycleDialog {

    public static UnbindAlertDialog create(Context context, AlertListener listener) {
        // A null context returns null instead of a dialog.
        if (context == null) {
            return null;
        }
        final UnbindAlertDialog dialog = new UnbindAlertDialog(context, R.style.lifecycle_dialog);
        // null in the cancel slot leaves the layout only one action. listener::onKnown is bound
        // now, so a null listener throws NullPointerException.
        AccountTipLayout.apply(dialog, R.string.gsdk_account_unbind_alert_title,
                context.getString(R.string.gsdk_account_unbind_alert_tip), R.string.gsdk_account_got_it,
                listener::onKnown, null);
        return dialog;
    }

    public UnbindAlertDialog(@NonNull Context context) {
        super(context);
    }

    public UnbindAlertDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * One callback, for the single acknowledgement button.
     */
    public interface AlertListener {
        void onKnown();
    }
}
