package com.bytedance.ttgame.sdk.module.account.login.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;

import com.bytedance.ttgame.channel.R;
import com.bytedance.ttgame.framework.module.widget.LifecycleDialog;

/**
 * 游客登录绑定提示框: shown before a guest login whose guest account is not bound; the user links an account
 * (onBind, the guest login is dropped) or enters the game as guest (onEnter).
 */
public class TipsBindAccountDialog extends LifecycleDialog {

    public static TipsBindAccountDialog create(Context context, ActionListener listener) {
        final TipsBindAccountDialog dialog = new TipsBindAccountDialog(context, R.style.lifecycle_dialog);
        View view = AccountTipLayout.apply(dialog, R.string.gsdk_account_guest_login_title,
                context.getString(R.string.gsdk_account_guest_login_tip), R.string.gsdk_account_enter_as_guest,
                listener::onEnter, listener::onBind);
        ((Button) view.findViewById(R.id.btn_cancel)).setText(R.string.gsdk_account_go_to_bind);
        return dialog;
    }

    public TipsBindAccountDialog(@NonNull Context context) {
        super(context);
    }

    public TipsBindAccountDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public interface ActionListener {
        void onBind();

        void onEnter();
    }
}
