/*
 * Login form view holder that binds a username field, a password field with a show/hide text
 * toggle, a hint label and a login button. The init block wires everything once: reactive
 * subscriptions keep the button enabled only while both fields hold non-blank text, and keep the
 * toggle label in step with whether the password is empty and visible. `passwordVisible` and
 * `lastUsername` are shared state between the toggle, the text subscription and the touch handler.
 * Callers read trimmed values through the getters and drive the busy state with `setLoading`.
 */
package unnamed

import android.annotation.SuppressLint
import android.text.Editable
import android.text.InputFilter
import android.text.Spanned
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import com.google.android.material.textfield.TextInputLayout
import com.jakewharton.rxbinding2.view.RxView
import com.jakewharton.rxbinding2.widget.RxTextView
import com.jakewharton.rxbinding2.widget.TextViewAfterTextChangeEvent
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import sg.qi.slick.R

@SuppressLint("CheckResult")
class LoginForm(
    view: View
) : BaseViewHolder(view) {

    private val loginButton by lazy { findView(R.id.login_button_text) as AppCompatTextView }
    private val usernameLayout by lazy { findView(R.id.login_username_layout) as TextInputLayout }
    private val usernameEdit by lazy { findView(R.id.login_username_edit) as AppCompatEditText }
    private val passwordEdit by lazy { findView(R.id.login_password_edit) as AppCompatEditText }
    private val hintLabel by lazy { findView(R.id.login_label_hint) as AppCompatTextView }
    private val passwordToggle by lazy { findView(R.id.login_password_toggle_text) as AppCompatTextView }

    var passwordVisible = false
    lateinit var lastUsername: String

    init {
        // Posted so the toggle's width is read after layout, when it is no longer zero.
        passwordToggle.post { adjustPasswordPadding() }
        bindFormEnabled()
        bindPasswordText()
        setupPasswordToggle()
        setupPasswordTouch()

        // Recorded before any touch so the first password tap has a baseline to compare against.
        lastUsername = usernameEdit.text.toString()
        usernameEdit.addTextChangedListener(object : SlickTextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                // Any username edit clears a previously shown error and collapses the error space.
                usernameLayout.error = null
                usernameLayout.isErrorEnabled = false
            }
        })

        // Replaces any other filters on the password field with the whitespace filter.
        passwordEdit.filters = arrayOf(WhitespaceFilter)
    }

    fun getUsername() = usernameEdit.text.toString().trim()
    fun getPassword() = passwordEdit.text.toString().trim()

    // Password Text & Toggle
    private fun setupPasswordToggle() {
        // Mode is decided from the toggle's current label. An empty password leaves the label
        // blank, so a tap then falls to the hide branch.
        RxView.clicks(passwordToggle).subscribe {
            val showPassword = passwordToggle.text == getContext().getString(R.string.action_show)
            if (showPassword) {
                passwordToggle.setText(R.string.action_hide)
                passwordVisible = true
                passwordEdit.transformationMethod = HideReturnsTransformationMethod.getInstance()
            } else {
                passwordToggle.setText(R.string.action_show)
                passwordVisible = false
                passwordEdit.transformationMethod = PasswordTransformationMethod.getInstance()
            }

            // Changing the transformation method resets the cursor, so it is moved back to the
            // end.
            passwordEdit.setSelection(passwordEdit.text?.length ?: 0)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupPasswordTouch() {
        passwordEdit.setOnTouchListener { v, event ->
            val action = event?.action
            if (action == MotionEvent.ACTION_UP) {
                // On finger lift the password is cleared if the username text changed since the
                // last check.
                clearPasswordIfUsernameChanged()
            }
            // Passing the event on keeps normal focus and cursor handling. It only returns true
            // without handling if the view is null.
            v?.onTouchEvent(event) ?: true
        }
    }

    private fun bindFormEnabled() {
        val username = RxTextView.afterTextChangeEvents(usernameEdit)
        val password = RxTextView.afterTextChangeEvents(passwordEdit)

        // combineLatest fires only after both sources have emitted. RxBinding emits the current
        // text on subscribe, so the button state is set at once and again after each edit in
        // either field.
        Observable.combineLatest(
            username, password,
            BiFunction { _: TextViewAfterTextChangeEvent, _: TextViewAfterTextChangeEvent ->
                loginButton.isEnabled = isFormValid()
            }).subscribe()
    }

    private fun adjustPasswordPadding() {
        val currentPaddingRight = passwordEdit.paddingRight
        val toggleWidth = passwordToggle.width
        // Widens the right padding by the toggle width plus 70 pixels so typed text does not run
        // under the toggle.
        val newPaddingRight = currentPaddingRight + toggleWidth + 70
        passwordEdit.setPadding(
            passwordEdit.paddingLeft,
            passwordEdit.paddingTop,
            newPaddingRight,
            passwordEdit.paddingBottom
        )
    }

    private fun bindPasswordText() {
        RxTextView.textChanges(passwordEdit).subscribe { sequence ->
            if (sequence.toString().isNotEmpty()) {
                // The label follows `passwordVisible` so retyping keeps the current mode. It is
                // blanked while the field is empty.
                if (passwordVisible) passwordToggle.setText(R.string.action_hide) else passwordToggle.setText(
                    R.string.action_show
                )
            } else passwordToggle.text = ""
        }
    }

    fun showUsernameError(error: String) {
        usernameLayout.error = error
    }

    /**
     * Uses trimmed values, so spaces alone never enable login.
     */
    fun isFormValid() = getPassword().isNotBlank() && getUsername().isNotBlank()

    fun isUsernameValid() = isValidEmail(getUsername())

    fun clearPasswordIfUsernameChanged() {
        // Compares untrimmed text. For example, with "a@x" stored, editing to "b@x" and tapping
        // clears the password and stores "b@x".
        if (lastUsername != usernameEdit.text.toString())
            passwordEdit.text?.clear()
        lastUsername = usernameEdit.text.toString()
    }

    fun clearPassword() {
        passwordEdit.text?.clear()
    }

    fun setLoading(loading: Boolean) {
        // Disables all inputs while loading and swaps the button label; re-enabling makes the
        // button clickable even if the fields are blank.
        usernameEdit.isEnabled = !loading
        passwordEdit.isEnabled = !loading
        loginButton.isEnabled = !loading
        passwordToggle.isEnabled = !loading
        hintLabel.isEnabled = !loading
        loginButton.setText(if (loading) R.string.expand_to_login_loading else R.string.action_login)
    }

    fun setUsername(username: String?) {
        usernameEdit.setText(username)
    }

    object WhitespaceFilter : InputFilter {
        override fun filter(
            source: CharSequence,
            start: Int,
            end: Int,
            dest: Spanned?,
            dstart: Int,
            dend: Int
        ): CharSequence? {
            // Returns the whole source without whitespace, so typing or pasting "a b" inserts
            // "ab".
            val builder = StringBuilder()
            source.toString().forEach {
                if (!it.isWhitespace()) builder.append(it)
            }
            return builder.toString()
        }
    }
}
