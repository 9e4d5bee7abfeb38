/*
 * Builds a full-screen, non-cancellable age-confirmation dialog with two buttons whose labels
 * embed the given age, and routes taps to one optional callback. The companion's create inflates
 * the layout, fills in and wires both buttons, then applies the size and cancel settings and
 * returns the dialog without showing it. The over-age button reports true and the below-age button
 * reports false. Neither listener dismisses the dialog, so it stays open after a tap unless the
 * callback closes it.
 */
package g.channel.account

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.bytedance.ttgame.channel.R

class AgeConfirmDialog(
    context: Context,
    themeResId: Int
) : GateDialog(context, themeResId) {

    companion object {
        fun create(
            activity: Activity,
            age: Int,
            callback: ((dialog: DialogInterface, isAgeSatisfy: Boolean) -> Unit)?
        ): AgeConfirmDialog {
            val dialog = AgeConfirmDialog(
                activity,
                R.style.lifecycle_dialog
            )

            val contentView = LayoutInflater.from(dialog.context)
                .inflate(R.layout.dialog_age_gate_age_confirm, null)
            // If inflation yields null, create still returns the dialog, but with no content and
            // none of the window or cancel settings applied.
            contentView?.let {
                it.findViewById<Button>(R.id.btn_over_age)?.text = dialog.context.getString(
                    R.string.gsdk_account_age_gate_age_confirm_dialog_btn_over_age,
                    age.toString()
                )
                it.findViewById<Button>(R.id.btn_below_age)?.text = dialog.context.getString(
                    R.string.gsdk_account_age_gate_age_confirm_dialog_btn_below_age,
                    age.toString()
                )

                it.findViewById<Button>(R.id.btn_over_age)?.setOnClickListener(
                    OverAgeClickListener(dialog, age, callback)
                )

                it.findViewById<Button>(R.id.btn_below_age)?.setOnClickListener(
                    BelowAgeClickListener(dialog, age, callback)
                )

                dialog.setContentView(it)

                dialog.window?.attributes?.apply {
                    width = ViewGroup.LayoutParams.MATCH_PARENT
                    height = ViewGroup.LayoutParams.MATCH_PARENT
                }

                // With both turned off, back presses and outside taps cannot close the dialog.
                dialog.setCancelable(false)
                dialog.setCanceledOnTouchOutside(false)
            }

            return dialog
        }

        private class OverAgeClickListener(
            private val dialog: AgeConfirmDialog,
            private val age: Int,
            private val callback: ((dialog: DialogInterface, isAgeSatisfy: Boolean) -> Unit)?
        ) : View.OnClickListener {
            override fun onClick(v: View?) {
                callback?.invoke(dialog, true)
            }
        }

        private class BelowAgeClickListener(
            private val dialog: AgeConfirmDialog,
            private val age: Int,
            private val callback: ((dialog: DialogInterface, isAgeSatisfy: Boolean) -> Unit)?
        ) : View.OnClickListener {
            override fun onClick(v: View?) {
                callback?.invoke(dialog, false)
            }
        }
    }
}
