/*
 * Sets a new password using a token that the launching Intent supplies under EXTRA_TOKEN. The
 * after-change events of the two password fields are merged with combineLatest, so a change in
 * either field recomputes whether the button is enabled; the button needs both fields non-empty.
 * On click, the two entries must match before the use case's resetPassword runs on the io
 * scheduler. Success shows a toast and restarts the launch activity in a cleared task. The running
 * request is held in requestDisposable and disposed in onPause.
 */
package sg.qi.slick.page.account.reset

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.Toast
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import com.jakewharton.rxbinding2.widget.RxTextView
import com.jakewharton.rxbinding2.widget.TextViewAfterTextChangeEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.Observables
import io.reactivex.schedulers.Schedulers
import sg.qi.slick.R
import sg.qi.slick.SlickApp
import sg.qi.slick.page.base.BaseActivity
import unnamed.AppViewModelFactory
import unnamed.ResetPasswordException
import unnamed.ResetPasswordUseCase
import unnamed.ViewIds
import unnamed.showDialog
import unnamed.startLaunchActivity

class ResetPasswordActivity : BaseActivity() {

  private lateinit var mViewModel: ResetPasswordUseCase

  private var requestDisposable: Disposable? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // The slide-up animation plays only on first creation, not when the activity is recreated from
    // saved state.
    if (savedInstanceState == null) {
      overridePendingTransition(R.anim.slide_up_in, R.anim.no_animation)
    }

    setContentView(R.layout.vp_activity)
    // mViewModel is lateinit and must be set before resetPassword can run from a click.
    mViewModel = AppViewModelFactory.getOrCreate(application as SlickApp)
        .create(ResetPasswordUseCase::class.java)

    findViewById<AppCompatTextView>(ViewIds.resetPasswordButton).setOnClickListener {
      resetPassword()
    }

    val passwordTextObservable = RxTextView.afterTextChangeEvents(
        findViewById(ViewIds.passwordText)
    )

    val confirmPasswordTextObservable = RxTextView.afterTextChangeEvents(
        findViewById(ViewIds.confirmPasswordText)
    )

    // The combiner returns nothing useful and sets the button state as a side effect, which is why
    // subscribe is called with no consumer.
    val combined = Observables
        .combineLatest(
            passwordTextObservable,
            confirmPasswordTextObservable
        ) { password: TextViewAfterTextChangeEvent, confirmPassword: TextViewAfterTextChangeEvent ->
          val resetPasswordButton = findViewById<AppCompatTextView>(ViewIds.resetPasswordButton)
          val passwordText: AppCompatEditText = findViewById(ViewIds.passwordText)
          val confirmPasswordText: AppCompatEditText = findViewById(ViewIds.confirmPasswordText)
          // For example, "abc" in the first field and "" in the second gives false, so the button
          // stays disabled.
          val isButtonEnabled = (passwordText.text?.isNotEmpty() ?: false) &&
              (confirmPasswordText.text?.isNotEmpty() ?: false)
          resetPasswordButton.isEnabled = isButtonEnabled
        }
        .subscribe()

    // The subscription goes to addDisposable from BaseActivity, separate from the request disposed
    // in onPause.
    addDisposable(combined)
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    return when (item.itemId) {
      android.R.id.home -> {
        this.finish()
        overridePendingTransition(0, R.anim.slide_down_out)
        true
      }
      else -> {
        super.onOptionsItemSelected(item)
      }
    }
  }

  override fun onPause() {
    super.onPause()
    // Disposing here stops the callbacks from touching views after the screen is paused.
    requestDisposable?.dispose()
    requestDisposable = null
  }

  override fun onPostCreate(savedInstanceState: Bundle?) {
    super.onPostCreate(savedInstanceState)

    setSupportActionBar(findViewById(ViewIds.toolbar))
    supportActionBar?.apply {
      setDisplayHomeAsUpEnabled(true)
      setHomeButtonEnabled(true)
      setHomeAsUpIndicator(R.drawable.ic_action_close)
    }
  }

  override fun onResume() {
    super.onResume()
    setLoading(false)

    val resetPasswordButton = findViewById<AppCompatTextView>(ViewIds.resetPasswordButton)
    val passwordText: AppCompatEditText = findViewById(ViewIds.passwordText)
    val confirmPasswordText: AppCompatEditText = findViewById(ViewIds.confirmPasswordText)
    // setLoading(false) enables the button unconditionally, so the both-fields-non-empty rule is
    // applied again here.
    val isButtonEnabled = (passwordText.text?.isNotEmpty() ?: false) &&
        (confirmPasswordText.text?.isNotEmpty() ?: false)

    resetPasswordButton.isEnabled = isButtonEnabled
  }

  override fun onBackPressed() {
    super.onBackPressed()
    overridePendingTransition(0, R.anim.slide_down_out)
  }

  private fun resetPassword() {
    val passwordText: AppCompatEditText = findViewById(ViewIds.passwordText)
    val password = passwordText.text.toString()
    val confirmPasswordText: AppCompatEditText = findViewById(ViewIds.confirmPasswordText)
    val confirmPassword = confirmPasswordText.text.toString()
    // The mismatch check runs before setLoading, so with "abc1" and "abc2" the dialog appears, the
    // fields stay editable, and no request is sent.
    if (password != confirmPassword) {
      showDialog(this) {
        setTitle(R.string.vp_password_reset_failed)
        setMessage(R.string.vp_passwords_dont_match_message)
        setButton(R.string.all_ok)
      }
      return
    }

    setLoading(true)
    // The token is read from the Intent at click time, under the key defined in the companion
    // object.
    val token = intent.getStringExtra(EXTRA_TOKEN)
    // Each new request overwrites the field, so onPause can dispose only the latest one.
    requestDisposable = mViewModel
        .resetPassword(token, password)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({
          setLoading(false)
          Toast.makeText(this, R.string.vp_password_changed, Toast.LENGTH_LONG).show()
          setResult(Activity.RESULT_OK)
          // These flags clear the existing task and start the launch activity as its new root, so
          // Back cannot return to this screen.
          startLaunchActivity(
              this,
              Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
          )
        }, { exception ->
          setLoading(false)
          // Only a ResetPasswordException with a message shows a dialog; any other failure just
          // clears the loading state.
          if (exception is ResetPasswordException &&
              exception.message != null) {
            showDialog(this) {
              setTitle(R.string.vp_password_reset_failed)
              setMessage(exception.message!!)
              setButton(R.string.all_ok)
            }
          }
        })
  }

  /**
   * While loading, both fields and the button are disabled and the label switches to the loading
   * text.
   */
  private fun setLoading(isLoading: Boolean) {
    findViewById<AppCompatEditText>(ViewIds.passwordText).isEnabled = !isLoading
    findViewById<AppCompatEditText>(ViewIds.confirmPasswordText).isEnabled = !isLoading
    findViewById<AppCompatTextView>(ViewIds.resetPasswordButton).isEnabled = !isLoading
    findViewById<AppCompatTextView>(ViewIds.resetPasswordButton)
        .setText(if (isLoading) R.string.vp_reset_loading else R.string.vp_reset_action)
  }

  companion object {
    /**
     * Callers must put the reset token under this key in the Intent that starts this activity.
     */
    const val EXTRA_TOKEN = "extra.token"
  }
}
