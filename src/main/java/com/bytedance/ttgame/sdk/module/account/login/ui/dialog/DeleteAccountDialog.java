/*
 * Confirmation dialog shown before an account saved on this device is removed. create fills the
 * shared tip layout with delete as the confirm action and cancel as the cancel action. The
 * layout's own listeners call the callback and dismiss the dialog; a back press also reaches
 * onCancel through the dialog's cancel listener.
 */
package com.bytedance.ttgame.sdk.module.account.login.ui.dialog;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bytedance.ttgame.channel.R;
import com.bytedance.ttgame.framework.module.widget.LifecycleDialog;

/**
 * 删除本地历史账号确认框: asks before an account is removed from the accounts saved on this device.
 */
public class DeleteAccountDialog extends LifecycleDialog {

    /**
     * Use this factory rather than the constructors. Only create wires the layout and the
     * callback.
     */
    public static DeleteAccountDialog create(Context context, Callback callback) {
        final DeleteAccountDialog dialog = new DeleteAccountDialog(context, R.style.lifecycle_dialog);
        // onCancel is non-null here, so the cancel button is shown and back counts as cancel.
        AccountTipLayout.apply(dialog, R.string.gsdk_account_delete_account_title,
                context.getString(R.string.gsdk_account_delete_account_tip), R.string.gsdk_account_delete,
                callback::onDelete, callback::onCancel);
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
