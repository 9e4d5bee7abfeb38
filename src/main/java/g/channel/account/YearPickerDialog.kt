/*
 * Shows a full-window dialog with a scrolling picker of year strings that runs from YEAR_RANGE
 * years back up to the current year. create inflates the layout and calls the overridden
 * setContentView, which fills the picker and selects the newest year. Only after that is the
 * requested year applied through the selectedYear setter. OK passes the picker's current year to
 * the callback and then dismisses, while cancel only dismisses.
 */
package g.channel.account

import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Button
import com.bytedance.ttgame.channel.R
import com.bytedance.ttgame.sdk.module.account.agegate.ui.widget.StringScrollPicker
import java.util.Calendar

class YearPickerDialog(context: Context, themeResId: Int) : GateDialog(context, themeResId) {

    companion object {
        // Number of years before the current one offered by the picker
        private const val YEAR_RANGE = 100

        fun create(
            context: Context,
            year: Int,
            callback: ((dialog: DialogInterface, year: Int) -> Unit)?
        ): YearPickerDialog {
            val dialog = YearPickerDialog(
                context,
                R.style.lifecycle_dialog
            )
            val contentView = LayoutInflater.from(context).inflate(R.layout.dialog_year_select, null)
            contentView?.apply {
                findViewById<Button>(R.id.btn_ok)?.apply {
                    setOnClickListener(OkClickListener(dialog, context, callback, year))
                }
                findViewById<Button>(R.id.btn_cancel)?.apply {
                    setOnClickListener(CancelClickListener(dialog))
                }

                dialog.setContentView(this)
                dialog.window?.attributes?.apply {
                    width = WindowManager.LayoutParams.MATCH_PARENT
                    height = WindowManager.LayoutParams.MATCH_PARENT
                }
                // This must follow setContentView, which loads the year list this setter selects
                // from. A year of zero or less is ignored, which leaves the current year selected.
                dialog.selectedYear = year
            }
            return dialog
        }

        private class OkClickListener(
            private val dialog: YearPickerDialog,
            private val context: Context,
            private val callback: ((dialog: DialogInterface, year: Int) -> Unit)?,
            private val year: Int
        ) : View.OnClickListener {
            override fun onClick(view: View?) {
                // The year is read from the picker at click time, so scrolling after the dialog
                // opened is reflected. The callback runs before the dismiss.
                callback?.invoke(dialog, dialog.selectedYear)
                dialog.dismiss()
            }
        }

        private class CancelClickListener(private val dialog: YearPickerDialog) :
            View.OnClickListener {
            override fun onClick(view: View?) {
                dialog.dismiss()
            }
        }
    }

    override fun setContentView(view: View) {
        setupYearPicker(view.findViewById(R.id.np_year_select))
        super.setContentView(view)
    }

    var selectedYear: Int
        get() {
            val picker = findViewById<StringScrollPicker>(R.id.np_year_select)
            // A missing picker, no selection, or text that is not an integer all yield 0.
            return picker?.let { pick ->
                return pick.selectedItem?.toIntOrNull() ?: 0
            } ?: 0
        }
        set(year) {
            // Zero or negative years are skipped, so an unset caller value keeps the picker's
            // default.
            if(year <= 0) return
            val picker = findViewById<StringScrollPicker>(R.id.np_year_select)
            picker?.setCurrentSelectedItem(year.toString())
        }

    private fun setupYearPicker(picker: StringScrollPicker?) {
        val calendar = Calendar.getInstance()
        val currentYear = calendar[Calendar.YEAR]
        picker?.apply {
            val yearList =
                buildYearList(
                    currentYear - YEAR_RANGE,
                    currentYear
                )
            setData(yearList)
            // In the list just set, the last position is the current year, which stays selected
            // when no year is given.
            setSelectedPosition(data.size - 1)
        }
    }

    private fun buildYearList(startYear: Int, endYear: Int): List<String> {
        // The range is inclusive: for current year Y it yields Y-100 through Y, which is 101
        // strings in ascending order.
        return (startYear..endYear).map {
            it.toString()
        }.toList()
    }
}
