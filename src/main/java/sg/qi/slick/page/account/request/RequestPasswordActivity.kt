/*
 * Sends a password-reset request for the typed email address and closes the screen when it
 * succeeds. The use case is taken from the app's view-model factory in onCreate, and its request
 * runs on the io scheduler with results handled on the main thread. While no request is running,
 * the button is enabled only when the email field is non-empty. The running request is held in
 * requestDisposable and disposed in onPause, so leaving the screen drops its result.
 */
package sg.qi.slick.page.account.request

import android.app.Activity
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import com.google.android.material.textfield.TextInputLayout
import com.jakewharton.rxbinding2.widget.RxTextView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import sg.qi.slick.R
import sg.qi.slick.SlickApp
import sg.qi.slick.page.base.BaseActivity
import unnamed.AppViewModelFactory
import unnamed.PasswordResetUseCase
import unnamed.RequestPasswordException
import unnamed.ViewIds
import unnamed.getCompanyId
import unnamed.isValidEmail
import unnamed.logScreenView
import unnamed.showDialog

class RequestPasswordActivity : BaseActivity() {

  private lateinit var mViewModel: PasswordResetUseCase

  private var requestDisposable: Disposable? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // The slide-up animation plays only on first creation, not when the activity is recreated from
    // saved state.
    if (savedInstanceState == null) {
      overridePendingTransition(R.anim.slide_up_in, R.anim.no_animation)
    }

    setContentView(R.layout.rp_activity)
    // mViewModel is lateinit, so it must be assigned here before any click can reach
    // requestPassword.
    mViewModel = AppViewModelFactory.getOrCreate(application as SlickApp)
        .create(PasswordResetUseCase::class.java)

    findViewById<AppCompatTextView>(ViewIds.requestPasswordButton).setOnClickListener {
      val emailText: AppCompatEditText = findViewById(ViewIds.emailText)
      // An address that fails isValidEmail never reaches requestPassword; the error is shown on
      // the input layout instead.
      if (isValidEmail(emailText.text.toString())) {
        requestPassword()
      } else {
        val emailInputLayout: TextInputLayout = findViewById(ViewIds.emailInputLayout)
        emailInputLayout.error = getString(R.string.all_invalid_email)
      }
    }

    val emailTextObservable = RxTextView.afterTextChangeEvents(
        findViewById(ViewIds.emailText)
    )

    // Each after-text event re-reads the field, so clearing it to an empty string disables the
    // button and typing one character enables it again.
    val combined = emailTextObservable.subscribe {
      val requestPasswordButton = findViewById<AppCompatTextView>(ViewIds.requestPasswordButton)
      val emailText: AppCompatEditText = findViewById(ViewIds.emailText)
      requestPasswordButton.isEnabled = emailText.text?.isNotEmpty() ?: false
    }

    // The subscription is handed to addDisposable from BaseActivity rather than kept in
    // requestDisposable, so onPause does not dispose it.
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
    // Disposing here stops the success or error callback from touching views after the screen is
    // paused.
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
    logScreenView(this, "forgot_password_screen")

    // setLoading(false) above enables the button regardless of the text, so the non-empty rule is
    // applied again here.
    val requestPasswordButton = findViewById<AppCompatTextView>(ViewIds.requestPasswordButton)
    val emailText: AppCompatEditText = findViewById(ViewIds.emailText)
    requestPasswordButton.isEnabled = emailText.text?.isNotEmpty() ?: false
  }

  override fun onBackPressed() {
    super.onBackPressed()
    overridePendingTransition(0, R.anim.slide_down_out)
  }

  private fun requestPassword() {
    val emailText: AppCompatEditText = findViewById(ViewIds.emailText)
    val email = emailText.text.toString()

    setLoading(true)
    // The field is overwritten on each request, so onPause can dispose only the latest one.
    requestDisposable = mViewModel
        .resetPassword(email, getCompanyId(this, false))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({
          setLoading(false)
          setResult(Activity.RESULT_OK)
          // Closing through onBackPressed also plays the slide-down exit animation.
          onBackPressed()
        }, { exception ->
          setLoading(false)
          // Only a RequestPasswordException with a message shows a dialog; any other failure just
          // clears the loading state.
          if (exception is RequestPasswordException &&
              exception.message != null) {
            showDialog(this) {
              setTitle(R.string.all_please_try_again)
              setMessage(exception.message!!)
              setButton(R.string.all_ok)
            }
          }
        })
  }

  /**
   * While loading, both the email field and the button are disabled and the label switches to the
   * loading text.
   */
  private fun setLoading(isLoading: Boolean) {
    findViewById<AppCompatEditText>(ViewIds.emailText).isEnabled = !isLoading
    findViewById<AppCompatTextView>(ViewIds.requestPasswordButton).isEnabled = !isLoading
    findViewById<AppCompatTextView>(ViewIds.requestPasswordButton)
        .setText(if (isLoading) R.string.request_loading else R.string.request_action)
  }
}
