/*
 * Edit text that opens a DatePickerDialog on click, shows the chosen day through the current
 * LocaleDateFormatter and publishes it on date. The calendar field holds the dialog's starting day
 * and the last picked or set value. With the hideYear attribute, the calendar's year is pinned to
 * 2000 and the dialog is limited to that year, so only day and month matter. setDateMax only takes
 * effect on the next click.
 */
package com.weldato.famileo.components

import android.app.DatePickerDialog
import android.content.Context
import android.content.res.Resources
import android.util.AttributeSet
import android.view.View
import android.widget.DatePicker
import androidx.appcompat.widget.AppCompatEditText
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.weldato.famileo.utils.date.LocaleDateFormatter
import com.weldato.famileo.utils.mediumSize as setMediumSize
import com.weldato.korian.R
import java.util.Calendar
import java.util.Date

class DatePickerCustom(context: Context, attributeSet: AttributeSet) :
    AppCompatEditText(context, attributeSet) {

    private val calendar = Calendar.getInstance()
    private var maxDate: Date? = null
    private val dateData = MutableLiveData<Date?>()
    val date: LiveData<Date?> = dateData
    /**
     * Starts as a medium date format and is replaced by setDateWithFormatter.
     */
    private var dateFormatter = LocaleDateFormatter.createMediumDate()
    private var hideYear = false

    init {
        val typedArray = context.theme.obtainStyledAttributes(
            attributeSet,
            R.styleable.DatePickerCustom,
            0, 0
        )
        try {
            // Index 0 of DatePickerCustom is the hideYear flag, false when absent.
            hideYear = typedArray.getBoolean(0, false)
        } finally {
            typedArray.recycle()
        }
        setMediumSize()

        val dateSetListener = DatePickerDialog.OnDateSetListener { _, year, month, day ->
            calendar[Calendar.YEAR] = year
            calendar[Calendar.MONTH] = month
            calendar[Calendar.DAY_OF_MONTH] = day
            setText(calendar.time)
            dateData.value = calendar.time
        }

        setOnClickListener {
            val dialog = DatePickerDialog(
                context,
                dateSetListener,
                calendar[Calendar.YEAR],
                calendar[Calendar.MONTH],
                calendar[Calendar.DAY_OF_MONTH]
            )
            // Milliseconds since the epoch.
            maxDate?.let { dialog.datePicker.maxDate = it.time }
            // Months are zero-based, so the limits are 1 January to 31 December 2000, replacing
            // any maxDate set above; 2000 is a leap year, so 29 February stays selectable.
            if (hideYear) {
                val minDate = Calendar.getInstance()
                minDate.set(2000, 0, 1)
                dialog.datePicker.minDate = minDate.time.time
                minDate.set(2000, 11, 31)
                dialog.datePicker.maxDate = minDate.time.time

                // Hide the year spinner of the dialog's date picker
                try {
                    // The dialog's DatePicker is read by reflection from a field named
                    // mDatePicker; if no such field exists, nothing is hidden, and any exception
                    // is printed and the dialog still opens.
                    val field = dialog.javaClass.declaredFields.firstOrNull { it.name == "mDatePicker" }
                    field?.run {
                        isAccessible = true
                        val datePicker = get(dialog) as DatePicker
                        // The year spinner is looked up by the platform id named "year"; if the
                        // picker has no such view, the lookup gives null and nothing changes.
                        val yearSpinner = datePicker.findViewById<View>(Resources.getSystem().getIdentifier("year", "id", "android"))
                        yearSpinner?.visibility = View.GONE
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
            dialog.show()
        }
    }

    private fun setText(date: Date?) {
        // A null date renders as an empty string.
        val text = date?.let { dateFormatter.format(it) }.orEmpty()
        setText(text)
    }

    fun setDateWithFormatter(dateFormatter: LocaleDateFormatter, date: Date?) {
        this.dateFormatter = dateFormatter
        setDate(date)
    }

    fun setDate(date: Date?) {
        // A null date still moves the calendar to now, so the dialog opens on today while the text
        // stays empty.
        calendar.time = date ?: Date()
        if (hideYear) {
            calendar[Calendar.YEAR] = 2000
        }

        // Example with hideYear: setDate(15 March 1985) shows 15 March 2000, because the text uses
        // the calendar, while date publishes the unchanged 1985 value.
        setText(date?.let { calendar.time })
        dateData.value = date
    }

    fun setDateMax(maxDate: Date?) {
        this.maxDate = maxDate
    }

}
