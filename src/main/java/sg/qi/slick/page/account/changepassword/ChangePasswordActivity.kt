/*
 * Runs the change-password screen: three masked fields, each with a show/hide label, and a save
 * button that is enabled only while all three fields hold non-blank text. On save, the inputs are
 * checked locally in a fixed order (PasswordValidator, then whether new and confirm match). Only
 * then does the view model's changePassword run, on the io scheduler, with results delivered on
 * the main thread. Success, or an "Unauthorized access" failure, ends in logout, which clears the
 * task and opens the launch screen. The three visibility flags are shared state: the click
 * handlers write them and the text-change observers read them to pick each label.
 */
package sg.qi.slick.page.account.changepassword

import android.content.Intent
import android.text.Editable
import android.view.View
import android.widget.Toast

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView

import com.jakewharton.rxbinding2.view.RxView
import com.jakewharton.rxbinding2.widget.RxTextView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.Observables
import io.reactivex.schedulers.Schedulers

import sg.qi.slick.R
import sg.qi.slick.R.anim
import sg.qi.slick.R.drawable
import sg.qi.slick.R.id
import sg.qi.slick.R.layout
import sg.qi.slick.SlickApp
import sg.qi.slick.page.base.BaseNotificationActivity

import unnamed.AppViewModelFactory
import unnamed.ChangePasswordError
import unnamed.ChangePasswordViewModel
import unnamed.PasswordValidator
import unnamed.logEvent
import unnamed.logScreenView
import unnamed.startLaunchActivity

/**
 * Screen for changing the signed-in user's password; all of its views are looked up by id each
 * time they are used, and no view references are cached in fields.
 */
class ChangePasswordActivity : BaseNotificationActivity() {
  /**
   * Assigned in onCreate; used by submitChanges for the request and by logout for refresh.
   */
  private lateinit var mViewModel: ChangePasswordViewModel
  /**
   * Each flag records whether its field currently shows plain text, so that the label can be
   * restored to Hide or Show when an emptied field gets text again.
   */
  private var currentPasswordVisible = false
  private var newPasswordVisible = false
  private var confirmPasswordVisible = false
  /**
   * Assigned at the end of onCreate; it is read only from validatePassword, which runs from a save
   * click and so always after onCreate.
   */
  private lateinit var passwordValidator: PasswordValidator

  public override fun onCreate(savedInstanceState: android.os.Bundle?) {
    super.onCreate(savedInstanceState)
    // Plays the enter animation only on a fresh start, not when the activity is recreated with
    // saved state.
    if (savedInstanceState == null) {
      overridePendingTransition(anim.slide_right_in, anim.fade_out)
    }

    setContentView(layout.activity_change_password)
    // The view model comes from the app-wide factory rather than being built here.
    mViewModel =
        AppViewModelFactory.getOrCreate(application as SlickApp)
        .create(ChangePasswordViewModel::class.java)

    findViewById<AppCompatTextView>(id.saveButton).setOnClickListener(View.OnClickListener {
      submitChanges()
    })
    // RxBinding's afterTextChangeEvents emits the current state on subscribe, so combineLatest
    // fires at once and the save button starts disabled while the fields are empty.
    setupSaveButtonEnabling()
    // Posted so that it runs after layout; before that the toggle's getWidth would be 0 and the
    // extra padding would be too small.
    findViewById<View>(id.txtShowHidePassword).post { adjustPasswordPadding() }
    observePasswordTextChanges()
    setupVisibilityToggles()
    passwordValidator = PasswordValidator()
  }

  override fun onBackPressed() {
    super.onBackPressed()
    // Passing 0 keeps the incoming screen still while this one slides out to the right.
    overridePendingTransition(0, anim.slide_right_out)
  }

  override fun onOptionsItemSelected(item: android.view.MenuItem): Boolean {
    // The toolbar's up arrow closes the screen with the same exit animation as back.
    when (item.getItemId()) {
      android.R.id.home -> {
        finish()
        overridePendingTransition(0, anim.slide_right_out)
        return true
      }
    }
    return super.onOptionsItemSelected(item)
  }

  public override fun onResume() {
    super.onResume()
    logScreenView(this, "change_password_screen")
  }

  public override fun onPostCreate(savedInstanceState: android.os.Bundle?) {
    super.onPostCreate(savedInstanceState)
    // The toolbar is attached here rather than in onCreate; the up arrow set here is what produces
    // android.R.id.home in onOptionsItemSelected.
    setSupportActionBar(findViewById(id.toolbar))
    val actionBar: androidx.appcompat.app.ActionBar? = getSupportActionBar()
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true)
      actionBar.setDisplayShowTitleEnabled(true)
      actionBar.setHomeAsUpIndicator(drawable.ic_back)
    }
  }

  /**
   * Local checks run first; only if they all pass does the request go out, with every input locked
   * until it finishes.
   */
  private fun submitChanges() {
    if (!validateInputs()) {
      return
    }

    // Disables the fields, the toggles and the save button, and changes the save label, so that no
    // second request can start while one is running.
    setLoading(true)
    val currentPassword: String =
        (findViewById(id.currentPasswordText) as AppCompatEditText).getText().toString()
    val newPassword: String = (findViewById(id.newPasswordText) as AppCompatEditText).getText().toString()
    // The request runs on the io scheduler, and both callbacks run on the main thread so that they
    // can touch views; the Disposable is handed to the base class's addDisposable.
    val dispose: Disposable = mViewModel.changePassword(currentPassword, newPassword)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            Action {
              // setLoading(false) runs before logout, so the form is unlocked again even though
              // the screen is being left.
              setLoading(false)
              logEvent(this, "password_changed")
              Toast.makeText(
                  this@ChangePasswordActivity,
                  R.string.change_password_change_success,
                  Toast.LENGTH_LONG
              )
                  .show()
              logout()
            },
            Consumer<Throwable> { throwable ->
              setLoading(false)
              // The error is cast to ChangePasswordError, and its exact message text picks the
              // branch; for example "Invalid current password" marks the current field, and any
              // other or null message falls through to the generic toast.
              val err: ChangePasswordError = throwable as ChangePasswordError
              val errorMessage = err.message
              errorMessage?.let {
                when (it) {
                  "Unauthorized access" -> {
                    Toast.makeText(
                        this,
                        getString(R.string.error_session_expired),
                        Toast.LENGTH_LONG
                    ).show()
                    // A rejected session ends the same way as success: the user is signed out and
                    // sent to the launch screen.
                    logout()
                    // Returning from the Consumer label skips the generic toast below.
                    return@Consumer
                  }
                  "Invalid current password" -> {
                    (findViewById(id.currentPasswordText) as android.widget.EditText).requestFocus()
                    (findViewById(id.currentPasswordInputLayout) as com.google.android.material.textfield.TextInputLayout).setError(
                        getString(R.string.login_form_error_invalid_current_password)
                    )
                    return@Consumer
                  }
                  else -> {
                  }
                }
              }
              // Reached for any message not matched above, including a null message.
              Toast.makeText(this, err.localizedMessage, Toast.LENGTH_LONG)
                  .show()
            }
        )
    addDisposable(dispose)
  }

  @android.annotation.SuppressLint(value = ["CheckResult"])
  private fun setupVisibilityToggles() {
    // The label text itself decides the state: if it reads Show, the field is unmasked; in every
    // other case it is masked. When the field is empty the label is "", so a click takes the else
    // branch and sets it to Show.
    RxView.clicks(findViewById(id.txtShowHidePassword)).subscribe {
      if ((findViewById(id.txtShowHidePassword) as AppCompatTextView).getText().equals(
              getString(R.string.login_form_button_show)
          )
      ) {
        (findViewById(id.txtShowHidePassword) as AppCompatTextView).setText(R.string.login_form_button_hide)
        currentPasswordVisible = true
        (findViewById(id.currentPasswordText) as android.widget.EditText).setTransformationMethod(
            android.text.method.HideReturnsTransformationMethod.getInstance()
        )
      } else {
        (findViewById(id.txtShowHidePassword) as AppCompatTextView).setText(R.string.login_form_button_show)
        currentPasswordVisible = false
        (findViewById(id.currentPasswordText) as android.widget.EditText).setTransformationMethod(
            android.text.method.PasswordTransformationMethod.getInstance()
        )
      }

      (findViewById(id.currentPasswordText) as android.widget.EditText).setSelection(
          (findViewById(id.currentPasswordText) as android.widget.EditText).getText()?.length ?: 0
      )
    }
    // Same toggle logic for the new-password field and its label.
    RxView.clicks(findViewById(id.txtShowHideNewPassword)).subscribe {
      if ((findViewById(id.txtShowHideNewPassword) as AppCompatTextView).getText().equals(
              getString(R.string.login_form_button_show)
          )
      ) {
        (findViewById(id.txtShowHideNewPassword) as AppCompatTextView).setText(R.string.login_form_button_hide)
        newPasswordVisible = true
        (findViewById(id.newPasswordText) as android.widget.EditText).setTransformationMethod(
            android.text.method.HideReturnsTransformationMethod.getInstance()
        )
      } else {
        (findViewById(id.txtShowHideNewPassword) as AppCompatTextView).setText(R.string.login_form_button_show)
        newPasswordVisible = false
        (findViewById(id.newPasswordText) as android.widget.EditText).setTransformationMethod(
            android.text.method.PasswordTransformationMethod.getInstance()
        )
      }

      (findViewById(id.newPasswordText) as android.widget.EditText).setSelection(
          (findViewById(id.newPasswordText) as android.widget.EditText).getText()?.length ?: 0
      )
    }
    // Same toggle logic for the confirm-password field and its label.
    RxView.clicks(findViewById(id.txtShowHideConfirmPassword)).subscribe {
      if ((findViewById(
              id.txtShowHideConfirmPassword
          ) as AppCompatTextView).getText().equals(getString(R.string.login_form_button_show))
      ) {
        (findViewById(
            id.txtShowHideConfirmPassword
        ) as AppCompatTextView).setText(R.string.login_form_button_hide)
        confirmPasswordVisible = true
        (findViewById(
            id.confirmPasswordText
        ) as android.widget.EditText).setTransformationMethod(android.text.method.HideReturnsTransformationMethod.getInstance())
      } else {
        (findViewById(
            id.txtShowHideConfirmPassword
        ) as AppCompatTextView).setText(R.string.login_form_button_show)
        confirmPasswordVisible = false
        (findViewById(
            id.confirmPasswordText
        ) as android.widget.EditText).setTransformationMethod(android.text.method.PasswordTransformationMethod.getInstance())
      }

      (findViewById(
          id.confirmPasswordText
      ) as android.widget.EditText).setSelection((findViewById(id.confirmPasswordText) as android.widget.EditText).getText()?.length ?: 0)
    }
  }

  @android.annotation.SuppressLint(value = ["CheckResult"])
  private fun observePasswordTextChanges() {
    // Hides the toggle label while the field is empty; once text appears, the label shows Hide or
    // Show from currentPasswordVisible, so the state a user chose survives clearing and retyping.
    RxTextView.textChanges(findViewById(id.currentPasswordText))
        .subscribe { s ->
          if (s.toString().length > 0) {
            if (currentPasswordVisible) {
              (findViewById(id.txtShowHidePassword) as AppCompatTextView).setText(R.string.login_form_button_hide)
            } else {
              (findViewById(id.txtShowHidePassword) as AppCompatTextView).setText(R.string.login_form_button_show)
            }
          } else {
            (findViewById(id.txtShowHidePassword) as AppCompatTextView).setText("")
          }
          (findViewById(id.currentPasswordInputLayout) as com.google.android.material.textfield.TextInputLayout).setError(
              null
          )
          (findViewById(id.currentPasswordInputLayout) as com.google.android.material.textfield.TextInputLayout).setErrorEnabled(
              false
          )
        }
    RxTextView.textChanges(findViewById(id.newPasswordText))
        .subscribe { s ->
          if (s.toString().length > 0) {
            if (newPasswordVisible) {
              (findViewById(id.txtShowHideNewPassword) as AppCompatTextView).setText(R.string.login_form_button_hide)
            } else {
              (findViewById(id.txtShowHideNewPassword) as AppCompatTextView).setText(R.string.login_form_button_show)
            }
          } else {
            (findViewById(id.txtShowHideNewPassword) as AppCompatTextView).setText("")
          }
          // Editing either the new or the confirm field clears both errors, because a mismatch
          // error can sit on either of them.
          clearNewAndConfirmErrors()
        }
    RxTextView.textChanges(findViewById(id.confirmPasswordText))
        .subscribe { s ->
          if (s.toString().length > 0) {
            if (confirmPasswordVisible) {
              (findViewById(
                  id.txtShowHideConfirmPassword
              ) as AppCompatTextView).setText(R.string.login_form_button_hide)
            } else {
              (findViewById(
                  id.txtShowHideConfirmPassword
              ) as AppCompatTextView).setText(R.string.login_form_button_show)
            }
          } else {
            (findViewById(id.txtShowHideConfirmPassword) as AppCompatTextView).setText("")
          }
          clearNewAndConfirmErrors()
        }
  }

  private fun setupSaveButtonEnabling() {
    // The combiner is used only for its side effect of setting the button state, and subscribe()
    // with no arguments just keeps the chain running.
    Observables
        .combineLatest(
            RxTextView.afterTextChangeEvents(findViewById(id.currentPasswordText)),
            RxTextView.afterTextChangeEvents(findViewById(id.newPasswordText)),
            RxTextView.afterTextChangeEvents(findViewById(id.confirmPasswordText))
        )
        { _, _, _ ->
          (findViewById(id.saveButton) as AppCompatTextView).setEnabled(isFormFilled())
        }
        .subscribe()
  }

  /**
   * One padding value, worked out from the current-password field and its toggle, is applied to
   * all three fields.
   */
  private fun adjustPasswordPadding() {
    val rightPadding: Int = (findViewById(id.currentPasswordText) as android.widget.EditText).getPaddingRight()
    // Example: with a right padding of 16 px and a toggle 100 px wide, each field gets 16 + 100 +
    // 70 = 186 px of right padding.
    val rightPaddingPx = rightPadding + (findViewById(id.txtShowHidePassword) as AppCompatTextView).getWidth() + 70
    (findViewById(id.currentPasswordText) as android.widget.EditText).setPadding(
        (findViewById(id.currentPasswordText) as android.widget.EditText).getPaddingLeft(),
        (findViewById(id.currentPasswordText) as android.widget.EditText).getPaddingTop(),
        rightPaddingPx,
        (findViewById(id.currentPasswordText) as android.widget.EditText).getPaddingBottom()
    )
    (findViewById(id.newPasswordText) as android.widget.EditText).setPadding(
        (findViewById(id.newPasswordText) as android.widget.EditText).getPaddingLeft(),
        (findViewById(id.newPasswordText) as android.widget.EditText).getPaddingTop(),
        rightPaddingPx,
        (findViewById(id.newPasswordText) as android.widget.EditText).getPaddingBottom()
    )
    (findViewById(id.confirmPasswordText) as android.widget.EditText).setPadding(
        (findViewById(id.confirmPasswordText) as android.widget.EditText).getPaddingLeft(),
        (findViewById(id.confirmPasswordText) as android.widget.EditText).getPaddingTop(),
        rightPaddingPx,
        (findViewById(id.confirmPasswordText) as android.widget.EditText).getPaddingBottom()
    )
  }

  /**
   * Called with true before the request and with false in both callbacks; the save label switches
   * between the saving and save strings.
   */
  private fun setLoading(loading: Boolean) {
    (findViewById(id.currentPasswordText) as android.widget.EditText).setEnabled(!loading)
    (findViewById(id.newPasswordText) as android.widget.EditText).setEnabled(!loading)
    (findViewById(id.confirmPasswordText) as android.widget.EditText).setEnabled(!loading)
    (findViewById(id.txtShowHidePassword) as AppCompatTextView).setEnabled(!loading)
    (findViewById(id.txtShowHideNewPassword) as AppCompatTextView).setEnabled(!loading)
    (findViewById(id.txtShowHideConfirmPassword) as AppCompatTextView).setEnabled(!loading)
    (findViewById(id.saveButton) as AppCompatTextView).setEnabled(!loading)
    (findViewById(id.saveButton) as AppCompatTextView).setText(
        if (loading) R.string.change_password_form_button_saving else R.string.change_password_form_button_save
    )
  }

  /**
   * Checks current, then new, then confirm, then whether new and confirm match, and stops at the
   * first failure, so at most one error is set per attempt.
   */
  private fun validateInputs(): Boolean {
    val currentPassword: String =
        (findViewById(id.currentPasswordText) as AppCompatEditText).getText().toString()
    // An empty field gets its own message and skips PasswordValidator.
    if (android.text.TextUtils.isEmpty(currentPassword)) {
      (findViewById(id.currentPasswordInputLayout) as com.google.android.material.textfield.TextInputLayout).setError(
          getString(R.string.login_form_error_enter_password)
      )
      return false
    }
    // The current password must also pass PasswordValidator, so one that fails those rules is
    // rejected here and never sent.
    if (!validatePassword(currentPassword, findViewById(id.currentPasswordInputLayout))) {
      return false
    }
    val newPassword: String = (findViewById(id.newPasswordText) as AppCompatEditText).getText().toString()
    if (android.text.TextUtils.isEmpty(newPassword)) {
      (findViewById(id.newPasswordInputLayout) as com.google.android.material.textfield.TextInputLayout).setError(
          getString(R.string.change_password_form_error_new_password)
      )
      return false
    }
    if (!validatePassword(newPassword, findViewById(id.newPasswordInputLayout))) {
      return false
    }
    val confirmPassword: String =
        (findViewById(id.confirmPasswordText) as AppCompatEditText).getText().toString()
    if (android.text.TextUtils.isEmpty(confirmPassword)) {
      (findViewById(id.confirmPasswordInputLayout) as com.google.android.material.textfield.TextInputLayout).setError(
          getString(R.string.login_form_error_repeat_password)
      )
      return false
    }
    if (!validatePassword(confirmPassword, findViewById(id.confirmPasswordInputLayout))) {
      return false
    }
    // Both strings have already passed the validator; they must still be equal.
    if (newPassword != confirmPassword) {
      // The mismatch message goes on the new field only if it has focus; otherwise it goes on the
      // confirm field.
      if ((findViewById(id.newPasswordText) as android.widget.EditText).hasFocus()) {
        (findViewById(id.newPasswordInputLayout) as com.google.android.material.textfield.TextInputLayout).setError(
            getString(R.string.change_password_form_error_password_mismatch)
        )
      } else {
        (findViewById(id.confirmPasswordInputLayout) as com.google.android.material.textfield.TextInputLayout).setError(
            getString(R.string.change_password_form_error_password_mismatch)
        )
      }
      return false
    }
    return true
  }

  /**
   * Sets the generic invalid-password message on the given layout, or clears and disables its
   * error; returns the validator's result unchanged.
   */
  private fun validatePassword(
    password: String,
    parent: com.google.android.material.textfield.TextInputLayout
  ): Boolean {
    val isValid: Boolean = passwordValidator.validate(password)
    if (isValid) {
      parent.setError(null)
      parent.setErrorEnabled(false)
    } else {
      parent.setError(getString(R.string.login_form_error_enter_valid_password))
    }
    return isValid
  }

  /**
   * Uses isBlank, so a field holding only spaces keeps save disabled, while validateInputs checks
   * only for emptiness.
   */
  private fun isFormFilled(): Boolean {
    val currentPassword: Editable? =
        (findViewById(id.currentPasswordText) as AppCompatEditText).getText()
    if (currentPassword == null || currentPassword.isBlank()) {
      return false
    }
    val newPassword: Editable? = (findViewById(id.newPasswordText) as AppCompatEditText).getText()
    if (newPassword == null || newPassword.isBlank()) {
      return false
    }
    val confirmPassword: Editable? =
        (findViewById(id.confirmPasswordText) as AppCompatEditText).getText()
    // True only when all three fields are non-null and non-blank.
    return !(confirmPassword == null || confirmPassword.isBlank())
  }

  /**
   * Called from the text observers of the new and confirm fields.
   */
  private fun clearNewAndConfirmErrors() {
    (findViewById(id.newPasswordInputLayout) as com.google.android.material.textfield.TextInputLayout).setError(
        null
    )
    (findViewById(id.newPasswordInputLayout) as com.google.android.material.textfield.TextInputLayout).setErrorEnabled(
        false
    )
    (findViewById(id.confirmPasswordInputLayout) as com.google.android.material.textfield.TextInputLayout).setError(
        null
    )
    (findViewById(id.confirmPasswordInputLayout) as com.google.android.material.textfield.TextInputLayout).setErrorEnabled(
        false
    )
  }

  /**
   * Calls refresh on the view model, then starts the launch screen with flags that clear the task,
   * so that this screen and the screens below it are removed and back cannot return to them.
   */
  private fun logout() {
    mViewModel.refresh()

    startLaunchActivity(
        this,
        Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
    )
    logEvent(this, "logged_out")
  }
}
