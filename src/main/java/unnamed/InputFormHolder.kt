/*
 * Holds a two-field form with name and phone inputs and builds a Driver from their current text.
 * Views are looked up lazily, but the init block touches each of them, so every lookup runs during
 * construction. Typing in a field clears that field's error, which callers set through
 * setNameError or setPhoneError.
 */
package unnamed

import android.text.Editable
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import com.google.android.material.textfield.TextInputLayout
import com.jakewharton.rxbinding2.widget.RxTextView
import io.reactivex.rxkotlin.Observables
import sg.qi.slick.R

class InputFormHolder(view: View) :
    BaseViewHolder(view) {

    private val nameLayout by lazy { findView(R.id.nameLayout) as TextInputLayout }
    private val nameEdit by lazy { findView(R.id.nameEdit) as AppCompatEditText }
    private val phoneLayout by lazy { findView(R.id.phoneLayout) as TextInputLayout }
    private val phoneEdit by lazy { findView(R.id.phoneEdit) as AppCompatEditText }
    private val errorView by lazy { findView(R.id.errorView) as AppCompatTextView }

    init {
        bindInputs()
        nameEdit.addTextChangedListener(object : SlickTextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Both the message and the enabled flag are reset, so the layout also drops the
                // space kept for the error text.
                nameLayout.error = null
                nameLayout.isErrorEnabled = false
            }
        })
        phoneEdit.addTextChangedListener(object : SlickTextWatcher {
            override fun afterTextChanged(s: Editable?) {
                phoneLayout.error = null
                phoneLayout.isErrorEnabled = false
            }
        })
    }

    // Enables the view only while a name is entered, re-checked on every edit of either field.
    private fun bindInputs() {
        // Each RxBinding source emits the current text on subscribe, so the enabled state is set
        // once right away, before any typing.
        Observables.combineLatest(
            RxTextView.afterTextChangeEvents(nameEdit),
            RxTextView.afterTextChangeEvents(phoneEdit)
        ) { _, _ ->
            errorView.isEnabled = this.isNameFilled()
        }
            .subscribe()
    }

    private fun isNameFilled(): Boolean {
        // Whitespace-only text counts as empty, so a name of three spaces leaves the view
        // disabled.
        return !nameEdit.text.isNullOrBlank()
    }

    /**
     * Reads the text at call time; an untouched field gives an empty string.
     */
    fun toFormData(): Driver {
        return Driver(
            email = nameEdit.text.toString(),
            phone = phoneEdit.text.toString()
        )
    }

    fun setNameError(error: String) {
        nameLayout.error = error
    }

    fun setPhoneError(error: String) {
        phoneLayout.error = error
    }
}
