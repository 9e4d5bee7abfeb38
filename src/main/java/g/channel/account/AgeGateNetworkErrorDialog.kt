/*
 * Shows a full-window, non-cancelable network error dialog whose retry button hands this dialog to
 * the caller's callback. create inflates the layout, wires the button, sets the content and turns
 * off cancellation. Nothing here dismisses the dialog, so the callback decides whether to close it
 * or to retry.
 */
package g.channel.account

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Button
import com.bytedance.ttgame.channel.R

class AgeGateNetworkErrorDialog(context: Context, themeResId: Int) : GateDialog(context, themeResId) {
    companion object {
        fun create(
            activity: Activity,
            continueCallback: ((dialog: DialogInterface) -> Unit)?
        ): AgeGateNetworkErrorDialog {
            val dialog = AgeGateNetworkErrorDialog(activity, R.style.lifecycle_dialog)
            val contentView =
                LayoutInflater.from(activity).inflate((R.layout.dialog_age_gate_network_error), null)
            contentView?.apply {
                findViewById<Button>(R.id.btn_try_again)?.apply {
                    // With a null callback the button does nothing when tapped.
                    setOnClickListener(RetryClickListener(dialog, activity, continueCallback))
                }
                dialog.setContentView(this)

                dialog.window?.attributes?.apply {
                    width = WindowManager.LayoutParams.MATCH_PARENT
                    height = WindowManager.LayoutParams.MATCH_PARENT
                }

                // Back presses and outside taps are ignored, so the dialog stays up until the
                // callback or other code dismisses it.
                dialog.setCancelable(false)
                dialog.setCanceledOnTouchOutside(false)
            }
            return dialog
        }

        private class RetryClickListener(
            private val dialog: AgeGateNetworkErrorDialog,
            private val activity: Activity,
            private val callback: ((dialog: DialogInterface) -> Unit)?
        ) : View.OnClickListener {
            override fun onClick(view: View?) {
                callback?.invoke(dialog)
            }
        }
    }

}
