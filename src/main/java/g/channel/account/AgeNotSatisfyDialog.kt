/*
 * Builds a full-screen, non-cancellable dialog that tells the user the given age requirement is
 * not met and offers a single button. create inflates the layout and puts the age into the content
 * text. When canReenter is true it relabels the button as a re-entry action, and it wires the
 * button to report canReenter to the optional callback. The dialog is returned unshown, and the
 * listener does not dismiss it.
 */
package g.channel.account

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.bytedance.ttgame.channel.R

class AgeNotSatisfyDialog(
    context: Context,
    themeResId: Int
) : GateDialog(context, themeResId) {

    companion object {
        fun create(
            activity: Activity,
            age: Int,
            canReenter: Boolean,
            callback: ((dialog: DialogInterface, isCanReenter: Boolean) -> Unit)?
        ): AgeNotSatisfyDialog {
            val dialog = AgeNotSatisfyDialog(
                activity,
                R.style.lifecycle_dialog
            )

            val contentView = LayoutInflater.from(dialog.context)
                .inflate(R.layout.dialog_age_gate_age_not_satisfy, null)
            contentView?.let {
                it.findViewById<TextView>(R.id.tv_content)?.text = dialog.context.getString(
                    R.string.gsdk_account_age_gate_age_not_satisfy_content,
                    age.toString()
                )
                // When canReenter is false, the button keeps the label from the layout resource.
                if (canReenter) {
                    it.findViewById<Button>(R.id.btn_exit)?.text =
                        dialog.context.getString(
                            R.string.gsdk_account_age_gate_age_not_satisfy_btn_content_enter_again
                        )
                }
                it.findViewById<Button>(R.id.btn_exit)?.setOnClickListener(
                    ExitClickListener(dialog, age, canReenter, callback)
                )

                dialog.setContentView(it)

                dialog.window?.attributes?.apply {
                    width = ViewGroup.LayoutParams.MATCH_PARENT
                    height = ViewGroup.LayoutParams.MATCH_PARENT
                }

                dialog.setCancelable(false)
                dialog.setCanceledOnTouchOutside(false)
            }

            return dialog
        }

        private class ExitClickListener(
            private val dialog: AgeNotSatisfyDialog,
            private val age: Int,
            private val canReenter: Boolean,
            private val callback: ((dialog: DialogInterface, isCanReenter: Boolean) -> Unit)?
        ) : View.OnClickListener {
            override fun onClick(v: View?) {
                // The callback receives the canReenter value fixed at create time, so one handler
                // can tell exit from retry; with a null callback the tap does nothing.
                callback?.invoke(dialog, canReenter)
            }
        }
    }
}
