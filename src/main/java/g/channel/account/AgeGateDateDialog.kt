/*
 * Shows a full-window, non-cancelable dialog where the user picks a birth date, kept as
 * selectedTimestamp in epoch milliseconds. create inflates the layout and hooks the continue
 * button to the caller's callback. It then calls the overridden setContentView, which binds the
 * date text and the continue button and puts both into the hint state with continue disabled.
 * Tapping the date text opens a system DatePickerDialog, and the date chosen there updates the
 * text, enables continue and stores the timestamp. The callback receives this dialog and has to
 * read selectedTimestamp and dismiss it itself, because nothing here dismisses it.
 */
package g.channel.account

import android.app.Activity
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import com.bytedance.ttgame.channel.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class AgeGateDateDialog(context: Context, themeResId: Int) : GateDialog(context, themeResId) {
    companion object {
        fun create(
            activity: Activity,
            continueCallback: ((dialog: DialogInterface) -> Unit)?
        ): AgeGateDateDialog {
            val dialog = AgeGateDateDialog(activity, R.style.lifecycle_dialog)
            val inflater = LayoutInflater.from(dialog.context)
            val contentView = inflater.inflate(R.layout.dialog_age_gate_date_select, null)
            contentView?.apply {
                findViewById<Button>(R.id.btn_continue)?.apply {
                    // The listener is attached before setContentView disables the button, so the
                    // callback can only fire once a date has been chosen.
                    setOnClickListener(ContinueClickListener(dialog, continueCallback))
                }

                dialog.setContentView(this)

                dialog.window?.attributes?.apply {
                    width = WindowManager.LayoutParams.MATCH_PARENT
                    height = WindowManager.LayoutParams.MATCH_PARENT
                }

                // Back presses and outside taps cannot close the dialog, so it stays open until
                // the continue callback or other code dismisses it.
                dialog.setCancelable(false)
                dialog.setCanceledOnTouchOutside(false)
            }
            return dialog
        }

        private class ContinueClickListener(
            private val dialog: AgeGateDateDialog,
            private val callback: ((dialog: DialogInterface) -> Unit)?
        ) : View.OnClickListener {
            override fun onClick(view: View?) {
                callback?.invoke(dialog)
            }
        }
    }

    /**
     * Zero means no date has been chosen yet, and showDatePicker then opens the picker on today
     * instead.
     */
    var selectedTimestamp: Long = 0L
        private set(value) {
            field = value
        }

    private var dateView: TextView? = null
    private var continueButton: Button? = null

    override fun setContentView(view: View) {
        // The date view is bound first because bindContinueButton calls resetToHint, which also
        // writes the hint into the date view.
        bindDateView(view.findViewById(R.id.tv_date_selector))
        bindContinueButton(view.findViewById(R.id.btn_continue))
        super.setContentView(view)
    }

    private fun bindDateView(dateView: TextView?) {
        dateView?.apply {
            this@AgeGateDateDialog.dateView = this
            setOnClickListener {
                showDatePicker()
            }
        }
    }

    private fun bindContinueButton(continueButton: Button?) {
        this.continueButton = continueButton
        resetToHint()
    }

    private fun showDatePicker() {
        // The listener below shares this calendar, so a picked date keeps the time of day set
        // here: the current clock time when nothing was chosen before, otherwise the time of the
        // earlier selection.
        val calendar = Calendar.getInstance(Locale.getDefault())
        // Months are zero-based for both the picker and Calendar, so choosing the third month
        // passes monthOfYear 2 straight into calendar.set.
        val listener =
            DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                calendar.set(year, monthOfYear, dayOfMonth)
                updateDateText(calendar.time)
            }
        val datePickerDialog =
            if (selectedTimestamp == 0L) {
                calendar.time = Date()
                DatePickerDialog(
                    context,
                    AlertDialog.THEME_DEVICE_DEFAULT_LIGHT,
                    listener,
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH)
                )
            } else {
                calendar.time = Date(selectedTimestamp)
                DatePickerDialog(
                    context,
                    AlertDialog.THEME_DEVICE_DEFAULT_LIGHT,
                    listener,
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH)
                )
            }
        // Keep the content behind the picker undimmed
        datePickerDialog.window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        datePickerDialog.show()
    }

    private fun updateDateText(date: Date) {
        dateView?.apply {
            // Month and day are zero-padded to two digits, so the fifth day of the third month in
            // year Y shows as 03-05-Y.
            text = SimpleDateFormat("MM-dd-yyyy", Locale.getDefault()).format(date)
            setTextColor(this@AgeGateDateDialog.context.resources.getColor(R.color.gsdk_account_color_222))
        }
        continueButton?.apply {
            isEnabled = true
            background = this@AgeGateDateDialog.context.resources.getDrawable(R.drawable.select_button_click)
            setTextColor(this@AgeGateDateDialog.context.resources.getColor(android.R.color.white))
        }
        // The timestamp is stored after the views are updated, and it is the value callers read
        // through selectedTimestamp.
        selectedTimestamp = date.time
    }

    private fun resetToHint() {
        dateView?.apply {
            text = this@AgeGateDateDialog.context.getString(R.string.gsdk_account_age_gate_date_select_dialog_date_hint)
            setTextColor(this@AgeGateDateDialog.context.resources.getColor(R.color.gsdk_account_color_666))
        }
        continueButton?.apply {
            isEnabled = false
            background = this@AgeGateDateDialog.context.resources.getDrawable(R.drawable.shape_enter_game_gray)
            setTextColor(this@AgeGateDateDialog.context.resources.getColor(R.color.gsdk_account_color_666))
        }
    }
}
