/*
 * Edit text that picks a date and then a time through two chained dialogs, keeps the result in
 * calendar, publishes it on date and shows it as formatted date-time. A click opens the date
 * dialog; picking a day opens the time dialog, and cancelling that dialog clicks again to reopen
 * the date dialog. Cancelling the date dialog restores the calendar from the last published date.
 * The chosen moment is clamped to lie between min and now. When the context is a PostActivity,
 * stopTimer, stopDateRefresh and resumeTimer are called at those steps.
 */
package com.weldato.famileo.components

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.PorterDuff
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.navigation.setMidnight
import com.weldato.famileo.app.post.PostActivity
import com.weldato.famileo.utils.date.LocaleDateFormatter
import com.weldato.famileo.utils.mediumSize as setMediumSize
import com.weldato.korian.R
import java.util.Calendar
import java.util.Date

class DateTimePicker(context: Context, attributeSet: AttributeSet) : AppCompatEditText(context, attributeSet) {

    private var readOnly = false

    /**
     * True from a click until a time is set or the date dialog is cancelled; cancelling the time
     * dialog keeps it true because the date dialog reopens.
     */
    private var pickingDate = false
    val isPickingDate: Boolean
        get() = pickingDate

    private val calendar = Calendar.getInstance()
    private val dateData = MutableLiveData<Date>()
    val date: LiveData<Date> = dateData

    /**
     * Earliest allowed moment: the date dialog starts at its midnight and a picked time before it
     * is raised to it.
     */
    var min: Date? = null

    init {
        setMediumSize()
        val timePickerListener =
            TimePickerDialog.OnTimeSetListener { view, hourOfDay, minute ->
                pickingDate = false
                // Listeners only act while the dialog's picker view is shown.
                if (view.isShown) {
                    (context as? PostActivity)?.stopDateRefresh()
                    calendar.set(Calendar.HOUR_OF_DAY, hourOfDay)
                    calendar.set(Calendar.MINUTE, minute)
                    val now = Date()
                    // Example: at 14:30 today, choosing 18:00 today becomes 14:30; with min at
                    // 09:00 today, choosing 08:00 becomes 09:00. The min check runs second, so it
                    // wins if min is later than now.
                    if (this.calendar.time.after(now)) {
                        this.calendar.time = now
                    }
                    min?.let {
                        if (this.calendar.time.before(it)) {
                            this.calendar.time = it
                        }
                    }
                    dateData.value = this.calendar.time
                    setText(this.calendar.time)
                }
            }

        val dateSetListener = DatePickerDialog.OnDateSetListener { view, year, month, day ->
            if (view.isShown) {
                // Only the day changes here; hour and minute keep their earlier values and seed
                // the time dialog.
                calendar.set(year, month, day)
                TimePickerDialog(
                    context,
                    timePickerListener,
                    this.calendar.get(Calendar.HOUR_OF_DAY),
                    this.calendar.get(Calendar.MINUTE),
                    true
                ).apply {
                    setOnCancelListener {
                        performClick()
                    }
                }.show()
            }
        }
        setOnClickListener(DateTimePickerClickListener(context, dateSetListener))
    }

    private fun setText(date: Date) {
        setText(LocaleDateFormatter.createDateTime().format(date))
    }

    fun disable() {
        setOnClickListener(null)
        // Text takes the hint colors; readOnly only affects the icon tint when onSizeChanged next
        // runs.
        setTextColor(hintTextColors)
        readOnly = true
        isFocusable = false
        isFocusableInTouchMode = false
        inputType = 0
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The calendar icon is rebuilt at each size change, scaled to two fifths of the height:
        // for h = 100, both sides are 40 px.
        AppCompatResources.getDrawable(context, R.drawable.calendar_new)?.toBitmap()?.let { bitmap ->
            try {
                val sizeDivisibleByFive = (h * 2) / 5
                val clearDrawable = BitmapDrawable(
                    context.resources,
                    Bitmap.createScaledBitmap(bitmap, sizeDivisibleByFive, sizeDivisibleByFive, true)
                ).also {
                    // SRC_IN with a transparent color makes this start copy invisible, so it only
                    // reserves the same width as the end icon.
                    it.setColorFilter(
                        ContextCompat.getColor(context, android.R.color.transparent),
                        PorterDuff.Mode.SRC_IN
                    )
                }
                val endDrawable = BitmapDrawable(
                    context.resources,
                    Bitmap.createScaledBitmap(bitmap, sizeDivisibleByFive, sizeDivisibleByFive, true)
                )
                if (readOnly) {
                    endDrawable.setColorFilter(
                        ContextCompat.getColor(context, R.color.grey),
                        PorterDuff.Mode.SRC_IN
                    )
                }
                setCompoundDrawablesRelativeWithIntrinsicBounds(clearDrawable, null, endDrawable, null)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Sets calendar, LiveData and text without clamping to min or now.
     */
    fun setDate(date: Date) {
        calendar.time = date
        dateData.value = date
        setText(date)
    }

    private inner class DateTimePickerClickListener(
        private val context: Context,
        private val dateSetListener: DatePickerDialog.OnDateSetListener
    ) : OnClickListener {

        override fun onClick(v: View) {
            pickingDate = true
            (context as? PostActivity)?.stopTimer()
            DatePickerDialog(
                context,
                dateSetListener,
                this@DateTimePicker.calendar.get(Calendar.YEAR),
                this@DateTimePicker.calendar.get(Calendar.MONTH),
                this@DateTimePicker.calendar.get(Calendar.DAY_OF_MONTH)
            ).apply {
                // calendar here resolves to the enclosing picker's calendar.
                setOnCancelListener(DateTimePickerCancelListener(calendar))
            }.run {
                datePicker.calendarViewShown = false
                // No day after today can be chosen; minDate applies only when min is set.
                datePicker.maxDate = Date().time
                min?.let {
                    val minCalendar = Calendar.getInstance().apply { time = it }.apply { setMidnight() }
                    datePicker.minDate = minCalendar.time.time
                }
                show()
            }
        }

        private inner class DateTimePickerCancelListener(private val calendar: Calendar) : DialogInterface.OnCancelListener {

            override fun onCancel(dialog: DialogInterface) {
                pickingDate = false
                // Resets any day picked earlier in this round back to the last published date, or
                // to now if none exists.
                calendar.time = dateData.value ?: Date()
                (context as? PostActivity)?.resumeTimer()
            }
        }
    }
}
