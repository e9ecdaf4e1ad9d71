// Replaces com.tsongkha:spinnerdatepicker, which no registry here serves: only the members
// OnboardingActivity uses, handing on to android.app.DatePickerDialog in spinner mode.
package com.tsongkha.spinnerdatepicker

import android.app.DatePickerDialog
import android.content.Context
import java.util.Calendar

/** The picker view the callback receives. */
typealias DatePicker = android.widget.DatePicker

class SpinnerDatePickerDialogBuilder {
    private var context: Context? = null
    private var callback: ((DatePicker?, Int, Int, Int) -> Unit)? = null
    private val date = Calendar.getInstance()

    fun context(context: Context) = apply { this.context = context }

    /** Called with the chosen year, 0-based month and day of month. */
    fun callback(callback: (view: DatePicker?, year: Int, monthOfYear: Int, dayOfMonth: Int) -> Unit) =
        apply { this.callback = callback }

    /** The date shown first; the month is 0-based. Today when not set. */
    fun defaultDate(year: Int, monthOfYear: Int, dayOfMonth: Int) = apply { date.set(year, monthOfYear, dayOfMonth) }

    fun build(): DatePickerDialog =
        DatePickerDialog(context!!, android.R.style.Theme_Holo_Light_Dialog_NoActionBar,
            { view, year, month, day -> callback?.invoke(view, year, month, day) },
            date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH))
}
