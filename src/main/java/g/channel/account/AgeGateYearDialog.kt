/*
 * Shows a full-window, non-cancelable dialog where the user picks a birth year, kept as
 * selectedYear. create wires the continue button to the caller's callback before the overridden
 * setContentView binds the year text and the button and resets both to the hint state with
 * continue disabled. Tapping the year text opens a YearPickerDialog seeded with the current
 * selection, and its OK result updates the text, enables continue and stores the year. The
 * callback gets this dialog and is left to read selectedYear and dismiss it.
 */
package g.channel.account

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import com.bytedance.ttgame.channel.R

class AgeGateYearDialog(context: Context, themeResId: Int) : GateDialog(context, themeResId) {
    companion object {
        fun create(
            activity: Activity,
            continueCallback: ((dialog: DialogInterface) -> Unit)?
        ): AgeGateYearDialog {
            val dialog = AgeGateYearDialog(activity, R.style.lifecycle_dialog)
            val inflater = LayoutInflater.from(dialog.context)
            val contentView = inflater.inflate(R.layout.dialog_age_gate_year_select, null)
            contentView?.apply {
                findViewById<Button>(R.id.btn_continue)?.apply {
                    // Because setContentView then disables the button, this callback only fires
                    // after a year has been chosen.
                    setOnClickListener(ContinueClickListener(dialog, continueCallback))
                }

                dialog.setContentView(this)

                dialog.window?.attributes?.apply {
                    width = WindowManager.LayoutParams.MATCH_PARENT
                    height = WindowManager.LayoutParams.MATCH_PARENT
                }

                dialog.setCancelable(false)
                dialog.setCanceledOnTouchOutside(false)
            }
            return dialog
        }

        private class ContinueClickListener(
            private val dialog: AgeGateYearDialog,
            private val callback: ((dialog: DialogInterface) -> Unit)?
        ) : View.OnClickListener {
            override fun onClick(view: View?) {
                callback?.invoke(dialog)
            }
        }
    }

    /**
     * Zero means no year has been chosen yet. YearPickerDialog ignores values of zero or less, so
     * its picker then opens on the current year.
     */
    var selectedYear: Int = 0
        private set(value) {
            field = value
        }

    private var yearView: TextView? = null
    private var continueButton: Button? = null

    override fun setContentView(view: View) {
        // The year view is bound first because resetToHint, reached from bindContinueButton,
        // writes the hint into yearView.
        bindYearView(view.findViewById(R.id.tv_date_selector))
        bindContinueButton(view.findViewById(R.id.btn_continue))
        super.setContentView(view)
    }

    private fun bindYearView(dateView: TextView?) {
        dateView?.apply {
            this@AgeGateYearDialog.yearView = this
            setOnClickListener {
                showYearPicker()
            }
        }
    }

    private fun bindContinueButton(continueButton: Button?) {
        this.continueButton = continueButton
        resetToHint()
    }

    private fun showYearPicker() {
        // A new picker is built on each tap. Only its OK button reaches updateYear, while cancel
        // leaves the current choice untouched.
        val dialog = YearPickerDialog.create(context, selectedYear
        ) { _, year ->
            updateYear(year)
        }
        dialog.show()
    }

    private fun updateYear(year: Int) {
        yearView?.apply {
            text = year.toString()
            setTextColor(this@AgeGateYearDialog.context.resources.getColor(R.color.gsdk_account_color_222))
        }
        continueButton?.apply {
            isEnabled = true
            background = this@AgeGateYearDialog.context.resources.getDrawable(R.drawable.select_button_click)
            setTextColor(this@AgeGateYearDialog.context.resources.getColor(android.R.color.white))
        }
        // The year is stored last, after the views show it, so selectedYear holds the picked year
        // by the time continue is enabled.
        selectedYear = year
    }

    private fun resetToHint() {
        yearView?.apply {
            text = this@AgeGateYearDialog.context.getString(R.string.gsdk_account_age_gate_year_select_dialog_date_hint)
            setTextColor(this@AgeGateYearDialog.context.resources.getColor(R.color.gsdk_account_color_666))
        }
        continueButton?.apply {
            isEnabled = false
            background = this@AgeGateYearDialog.context.resources.getDrawable(R.drawable.shape_enter_game_gray)
            setTextColor(this@AgeGateYearDialog.context.resources.getColor(R.color.gsdk_account_color_666))
        }
    }
}
