/*
 * Lets the user pick a start and an end date and time for a key schedule, checks the range, and
 * builds a request from it. Clicking a field sets firstRangeActive to choose the start or end
 * pair, then opens a date or time dialog seeded by buildCalendar. The dialog's listener writes
 * formatted text into that pair. Once both halves of the pair are filled, it parses the joined
 * text into startMillis or endMillis and runs validateFrom or validateTo. Validation puts errors
 * on the TextInputLayouts, and updateSubmitEnabled enables submit only when all four layouts are
 * clear, while Rx text observers separately enable it based only on whether all four fields are
 * filled. The key's status decides which fields open pickers and how they are colored and enabled,
 * and bindKeySchedule fills the fields from an existing schedule.
 */
package unnamed

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.text.Editable
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import com.google.android.material.textfield.TextInputLayout
import com.jakewharton.rxbinding2.widget.RxTextView
import com.jakewharton.rxbinding2.widget.TextViewAfterTextChangeEvent
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import java.util.Calendar
import java.util.Date
import sg.qi.slick.R

/**
 * The constructor arguments do their work during setup: context is captured by the picker
 * listeners and validators, and keySchedule decides which click listeners are attached and how
 * applyStatus styles the fields.
 */
class DateRangeForm(context: Context?, view: View, keySchedule: KeySchedule?): BaseViewHolder(view) {

    private val summaryView: AppCompatTextView by lazy { findView(R.id.keys_date_range_heading) as AppCompatTextView }
    private val headerView: AppCompatTextView by lazy { findView(R.id.layout_validity_header) as AppCompatTextView }
    private val titleView: TextView by lazy { findView(R.id.title) as TextView }
    private val switchView: SwitchCompat by lazy { findView(R.id.keys_date_range_switch) as SwitchCompat }
    private val fromDateLayout: TextInputLayout by lazy { findView(R.id.from_date_layout) as TextInputLayout }
    private val toDateLayout: TextInputLayout by lazy { findView(R.id.to_date_layout) as TextInputLayout }
    private val fromDateEdit: AppCompatEditText by lazy { findView(R.id.from_date_edit) as AppCompatEditText }
    private val fromTimeEdit: AppCompatEditText by lazy { findView(R.id.from_time_edit) as AppCompatEditText }
    private val fromTimeLayout: TextInputLayout by lazy { findView(R.id.from_time_layout) as TextInputLayout }
    private val toTimeLayout: TextInputLayout by lazy { findView(R.id.to_time_layout) as TextInputLayout }
    private val toDateEdit: AppCompatEditText by lazy { findView(R.id.to_date_edit) as AppCompatEditText }
    private val toTimeEdit: AppCompatEditText by lazy { findView(R.id.to_time_edit) as AppCompatEditText }
    private val submitButton: AppCompatTextView by lazy { findView(R.id.keys_date_range_submit_button) as AppCompatTextView }
    private val detailView: AppCompatTextView by lazy { findView(R.id.keys_date_range_detail) as AppCompatTextView }

    /**
     * Picks the pair a picker result goes to: true for the start fields, false for the end fields.
     * Each click listener sets it before opening a dialog, and buildCalendar reads it too.
     */
    private var firstRangeActive: Boolean = false
    /**
     * Reassigned every time a dialog opens, so only the latest date and time dialogs are held.
     */
    private lateinit var datePicker: DatePickerDialog
    private lateinit var timePicker : TimePickerDialog

    /**
     * Epoch millis of the start and end, 0 until a picker fills both halves of a pair or
     * bindKeySchedule parses a schedule. The validators compare them with each other and with the
     * clock.
     */
    private var startMillis: Long = 0
    private var endMillis: Long = 0

    /**
     * Joins date and time text with a comma and a space. parseDate, parseMillis and dateRange read
     * this string with the key schedule format, so that format must accept this shape.
     */
    val fromRangeText: String
        get() = "${fromDateEdit.text}, ${fromTimeEdit.text}"

    val toRangeText: String
        get() = "${toDateEdit.text}, ${toTimeEdit.text}"

    /**
     * The calendar starts at now with year, month and day replaced. DatePickerDialog and Calendar
     * both count months from zero, so month passes through unchanged, and only the date part is
     * formatted into the active pair.
     */
    private val onDateSetListener = DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
        Calendar.getInstance().apply {
            set(Calendar.YEAR, year)
            set(Calendar.MONTH, month)
            set(Calendar.DAY_OF_MONTH, dayOfMonth)

                if (firstRangeActive) {
                    fromDateEdit.setText(Converters.formats.dateFormat().format(time))
                    // Millis are parsed only when the pair's time half exists, because the joined
                    // text needs both halves; until then no validation runs.
                    if (!fromTimeEdit.text.isNullOrEmpty()) {
                        startMillis = parseMillis(fromRangeText)
                        validateFrom(context)
                    }
                } else {
                    toDateEdit.setText(Converters.formats.dateFormat().format(time))
                    if (!toTimeEdit.text.isNullOrEmpty()) {
                        endMillis = parseMillis(toRangeText)
                        validateTo(context)
                    }
                }


        }
    }

    // Writes the picked time into the active range and revalidates it once its date is set.
    private val onTimeSetListener = TimePickerDialog.OnTimeSetListener { _, hourOfDay, minute ->
        Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, hourOfDay)
            set(Calendar.MINUTE, minute)

            // The calendar keeps today's date, but only its hour and minute reach the field
            // through timeFormat, so the day comes from the pair's date text.
            if (firstRangeActive) {
                fromTimeEdit.setText(Converters.formats.timeFormat().format(time))
                if (!fromDateEdit.text.isNullOrEmpty()) {
                    startMillis = parseMillis(fromRangeText)
                    validateFrom(context)
                }
            } else {
                toTimeEdit.setText(Converters.formats.timeFormat().format(time))
                if (!toDateEdit.text.isNullOrEmpty()) {
                    endMillis = parseMillis(toRangeText)
                    validateTo(context)
                }
            }

        }
    }

    /**
     * Enables submit only when none of the four layouts carries an error; a single-space error set
     * by the validators counts as an error here.
     */
    private fun updateSubmitEnabled() {
        submitButton.isEnabled = fromDateLayout.error == null &&
                fromTimeLayout.error == null &&
                toDateLayout.error == null &&
                toTimeLayout.error == null
    }

    /**
     * Seeds a dialog with the active pair's current value when both of its halves are filled, and
     * otherwise with the current time. For example, reopening the end date after both end fields
     * were picked shows the chosen day rather than today.
     */
    private fun buildCalendar(): Calendar {
        val calendar = Calendar.getInstance()
        if (firstRangeActive) {
            if (!fromDateEdit.text.isNullOrEmpty() && !fromTimeEdit.text.isNullOrEmpty()) {
                calendar.time = parseDate(fromRangeText)
            }
        } else {
            if (!toDateEdit.text.isNullOrEmpty() && !toTimeEdit.text.isNullOrEmpty()) {
                calendar.time = parseDate(toRangeText)
            }
        }
        return calendar
    }

    /**
     * Whitespace-only text counts as unfilled here, while the picker listeners test only for null
     * or empty text.
     */
    private fun areFieldsFilled(): Boolean {
        return !fromDateEdit.text.isNullOrBlank() &&
                !toDateEdit.text.isNullOrBlank() &&
                !fromTimeEdit.text.isNullOrBlank() &&
                !toTimeEdit.text.isNullOrBlank()
    }

    /**
     * Each combineLatest emits once both of its fields have emitted, then again on every change to
     * either. Each emission sets submit enabled from areFieldsFilled alone, without looking at
     * layout errors. The returned subscriptions are not stored.
     */
    private fun bindFieldObservables() {
        Observable.combineLatest(
            RxTextView.afterTextChangeEvents(fromTimeEdit),
            RxTextView.afterTextChangeEvents(toTimeEdit),
            BiFunction { single1: TextViewAfterTextChangeEvent, single2: TextViewAfterTextChangeEvent ->
                submitButton.isEnabled = areFieldsFilled()
            }).subscribe()

        Observable.combineLatest(
            RxTextView.afterTextChangeEvents(fromDateEdit),
            RxTextView.afterTextChangeEvents(toDateEdit),
            BiFunction { single1: TextViewAfterTextChangeEvent, single2: TextViewAfterTextChangeEvent ->
                submitButton.isEnabled = areFieldsFilled()
            }).subscribe()
    }

    /**
     * Observers and watchers are attached before any field text is set, so text later written by
     * bindKeySchedule or the pickers reaches them.
     */
    init {
        bindFieldObservables()
        // Editing the start time clears the date-layout errors of both pairs, and editing the end
        // time clears the time-layout errors; neither watcher reruns validation.
        fromTimeEdit.addTextChangedListener(object : SlickTextWatcher {
            override fun afterTextChanged(s: Editable?) {
                fromDateLayout.error = null
                toDateLayout.error = null
                fromDateLayout.isErrorEnabled = false
                toDateLayout.isErrorEnabled = false
            }
        })
        toTimeEdit.addTextChangedListener(object : SlickTextWatcher {
            override fun afterTextChanged(s: Editable?) {
                fromTimeLayout.error = null
                toTimeLayout.error = null
                fromTimeLayout.isErrorEnabled = false
                toTimeLayout.isErrorEnabled = false
            }
        })

        // Start fields open pickers only for a new schedule or an INACTIVE key; for other
        // statuses, clicks on them do nothing.
        if (keySchedule == null || keySchedule?.status == KeyStatus.INACTIVE) {
            fromDateEdit.setOnClickListener {
                firstRangeActive = true
                showDatePicker(context)
            }
            fromTimeEdit.setOnClickListener {
                firstRangeActive = true
                showTimePicker(context)
            }
        }

        // End fields stay pickable for every status except EXPIRED.
        if (keySchedule == null || keySchedule?.status != KeyStatus.EXPIRED) {
            toDateEdit.setOnClickListener {
                firstRangeActive = false
                showDatePicker(context)
            }

            toTimeEdit.setOnClickListener {
                firstRangeActive = false
                showTimePicker(context)
            }
        }
        applyStatus(context, keySchedule)
    }

    /**
     * Rechecks after the start changes. With the end pair filled, the when applies the first rule
     * that fails: a gap of 0 to 59999 ms (under a minute), then a start more than 60 s in the
     * past, then an end before the start. For example, start 10:00 and end 10:00:30 gives 30000,
     * which is a short-gap error. End 09:58 gives -120000, so the past check runs next, and if the
     * start is current the time layouts get the before-start error.
     */
    private fun validateFrom(context: Context?) {
        if(context != null) {
            fromDateLayout.error = null
            toDateLayout.error = null

            if (!toDateEdit.text.isNullOrEmpty() && !toTimeEdit.text.isNullOrEmpty()) {
                fromTimeLayout.error = null
                toTimeLayout.error = null
                when {
                    ((endMillis - startMillis) in 0..59999) -> {
                        fromDateLayout.error = context.getString(R.string.invalid_start_time_end_time)
                        // A single space gives the partner layout a non-null error, so both fields
                        // are marked and updateSubmitEnabled stays blocked, while the message text
                        // appears only once.
                        toDateLayout.error = " "
                    }
                    startMillis < (System.currentTimeMillis() - 60000) -> {
                        fromDateLayout.error = context.getString(R.string.past_start_time_error)
                        toDateLayout.error = " "
                    }
                    endMillis < startMillis -> {
                        fromTimeLayout.error = context.getString(R.string.invalid_start_time)
                        toTimeLayout.error = " "
                    }
                }
                // Skips the submit update when the start pair is incomplete; both listeners call
                // this only after that pair is filled.
                if (fromDateEdit.text.isNullOrEmpty() || fromTimeEdit.text.isNullOrEmpty()) {
                    return
                }
                updateSubmitEnabled()
            } else if (startMillis < (System.currentTimeMillis() - 60000)) {
                fromDateLayout.error = context.getString(R.string.past_start_time_error)
                toDateLayout.error = " "
            }
        }
    }

    /**
     * Rechecks after the end changes, and writes its message to fromTimeLayout. With the start
     * pair filled, the order is short gap, then end before start, then end before now, and the end
     * gets no 60 s slack in that last check. Without a start pair, an end more than 60 s in the
     * past is flagged; otherwise the date errors are cleared.
     */
    private fun validateTo(context: Context?) {
        if(context != null) {
            fromTimeLayout.error = null
            toTimeLayout.error = null
            if (!fromDateEdit.text.isNullOrEmpty() && !fromTimeEdit.text.isNullOrEmpty()) {
                // A new end settles a too-short gap on the date layouts; a past start stays.
                if (startMillis >= System.currentTimeMillis() - 60000) {
                    fromDateLayout.error = null
                    toDateLayout.error = null
                }
                // For example, start 10:00 and end 09:59 gives -60000, which is outside 0..59999,
                // so the before-start message wins even when both times are past.
                fromTimeLayout.error = when {
                    ((endMillis - startMillis) in 0..59999) -> context.getString(R.string.invalid_start_time_end_time)
                    endMillis < startMillis -> context.getString(R.string.invalid_start_time)
                    endMillis < System.currentTimeMillis() -> context.getString(R.string.past_end_time_error)
                    else -> {
                        // Only this clearing branch resets toTimeLayout here; when a rule fails,
                        // the check below marks it with a space.
                        toTimeLayout.error = null
                        null
                    }
                }

                if (fromTimeLayout.error != null) {
                    toTimeLayout.error = " "
                }
                if (toDateEdit.text.isNullOrEmpty() || toTimeEdit.text.isNullOrEmpty()) {
                    return
                }
                updateSubmitEnabled()
            } else if (endMillis < (System.currentTimeMillis() - 60000)) {
                fromTimeLayout.error = context.getString(R.string.past_end_time_error)
                toTimeLayout.error = " "

            } else {
                fromDateLayout.error = null
                toDateLayout.error = null

            }
        }
    }

    /**
     * minDate sits one second before now, so today stays selectable while earlier days are
     * blocked. The time dialog has no such floor, so a past time today is left to the validators.
     */
    private fun showDatePicker(context: Context?) {
        if(context != null) {
            buildCalendar().apply {
                datePicker = DatePickerDialog(
                    context,
                    R.style.DialogTheme,
                    onDateSetListener,
                    get(Calendar.YEAR),
                    get(Calendar.MONTH),
                    get(Calendar.DAY_OF_MONTH)
                )
                datePicker.datePicker.minDate = System.currentTimeMillis() - 1000
                datePicker.show()
            }
        }
    }

    /**
     * The false argument gives a 12-hour clock.
     */
    private fun showTimePicker(context: Context?) {
        if(context != null) {
            buildCalendar().apply {
                timePicker = TimePickerDialog(
                    context,
                    R.style.DialogTheme,
                    onTimeSetListener,
                    get(Calendar.HOUR_OF_DAY),
                    get(Calendar.MINUTE),
                    false
                )
                timePicker.show()
            }
        }
    }

    /**
     * Only colors and enables fields; which fields open pickers was settled in init. Null and
     * INACTIVE show all four fields in light gray and leave them enabled. EXPIRED and GRACE_PERIOD
     * turn all four dark and disable them. Any other status disables only the start pair and
     * leaves the end pair light and editable.
     */
    private fun applyStatus(context: Context?, keySchedule: KeySchedule?) {
        if(context != null) {
            if (keySchedule == null) {
                headerView.text = context.getString(R.string.add_date_range)
                fromDateEdit.setTextColor(ContextCompat.getColor(context, R.color.grayLight))
                toDateEdit.setTextColor(ContextCompat.getColor(context, R.color.grayLight))
                fromTimeEdit.setTextColor(ContextCompat.getColor(context, R.color.grayLight))
                toTimeEdit.setTextColor(ContextCompat.getColor(context, R.color.grayLight))
            } else {
                headerView.text = context.getString(R.string.view_date_range)
                when (keySchedule.status) {
                    KeyStatus.INACTIVE -> {
                        fromDateEdit.setTextColor(ContextCompat.getColor(context, R.color.grayLight))
                        toDateEdit.setTextColor(ContextCompat.getColor(context, R.color.grayLight))
                        fromTimeEdit.setTextColor(ContextCompat.getColor(context, R.color.grayLight))
                        toTimeEdit.setTextColor(ContextCompat.getColor(context, R.color.grayLight))
                    }
                    KeyStatus.EXPIRED, KeyStatus.GRACE_PERIOD -> {
                        fromDateEdit.setTextColor(ContextCompat.getColor(context, R.color.grayBlack))
                        toDateEdit.setTextColor(ContextCompat.getColor(context, R.color.grayBlack))
                        fromTimeEdit.setTextColor(ContextCompat.getColor(context, R.color.grayBlack))
                        toTimeEdit.setTextColor(ContextCompat.getColor(context, R.color.grayBlack))
                        fromDateEdit.isEnabled = false
                        toDateEdit.isEnabled = false
                        fromTimeEdit.isEnabled = false
                        toTimeEdit.isEnabled = false
                    }
                    else -> {
                        fromDateEdit.isEnabled = false
                        fromTimeEdit.isEnabled = false
                        fromDateEdit.setTextColor(ContextCompat.getColor(context, R.color.grayBlack))
                        fromTimeEdit.setTextColor(ContextCompat.getColor(context, R.color.grayBlack))
                        toDateEdit.setTextColor(ContextCompat.getColor(context, R.color.grayLight))
                        toTimeEdit.setTextColor(ContextCompat.getColor(context, R.color.grayLight))
                    }
                }
            }
        }
    }

    /**
     * Fills the form from an existing schedule. startTime and endTime must parse with the schedule
     * format and contain a comma: the first comma-separated piece becomes the date field and the
     * second the time field, and without a comma the index 1 lookup throws. Millis are parsed
     * before the text is set, and setting text fires the watchers and Rx observers but not
     * validation. Submit is hidden for EXPIRED and GRACE_PERIOD. A null schedule only checks the
     * switch and sets the title.
     */
    fun bindKeySchedule(context: Context?, keySchedule: KeySchedule?) {
        switchView.isChecked = true
        titleView.text = context?.resources?.getString(R.string.key_access_time)
        if(keySchedule != null) {
            detailView.visibility = View.VISIBLE
            submitButton.visibility =
                if (keySchedule.status == KeyStatus.EXPIRED || keySchedule.status == KeyStatus.GRACE_PERIOD) View.GONE else View.VISIBLE
            summaryView.text =
                context?.resources?.getString(R.string.key_access_time_description)
            submitButton.text =
                context?.resources?.getString(R.string.update_keys_date_range_button_text)

            startMillis = Converters.formats.keyScheduleDateFormat().parse(keySchedule.startTime).time
            endMillis = Converters.formats.keyScheduleDateFormat().parse(keySchedule.endTime).time

            fromDateEdit.setText(keySchedule.startTime.split(",")[0])
            fromTimeEdit.setText(keySchedule.startTime.split(",")[1])
            toDateEdit.setText(keySchedule.endTime.split(",")[0])
            toTimeEdit.setText(keySchedule.endTime.split(",")[1])
        }
    }

    /**
     * Builds the request from the current field text, start first, passing each joined pair
     * through toUtcString with the schedule format. It does not read the stored millis or any
     * layout errors.
     */
    val dateRange: KeyScheduleRequestModel
        get() = KeyScheduleRequestModel(
            toUtcString(fromRangeText, Converters.formats.keyScheduleDateFormat()),
            toUtcString(toRangeText, Converters.formats.keyScheduleDateFormat())
        )
    /**
     * parseDate and parseMillis both read text with the schedule format; one returns the Date, the
     * other its epoch millis.
     */
    private fun parseDate(dateString: String): Date {
        return Converters.formats.keyScheduleDateFormat().parse(dateString)
    }

    private fun parseMillis(dateString: String): Long {
        return Converters.formats.keyScheduleDateFormat().parse(dateString).time
    }
}
