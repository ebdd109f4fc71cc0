/*
 * Lets the user edit their profile. On creation it subscribes to the view model's profile stream
 * and fills the name, phone and email fields from each emitted model, keeping that model in
 * pendingModel. On save it checks the name and phone fields, copies the field text into the held
 * model and passes it to the view model. The form stays locked while the save is running. On
 * success it returns RESULT_OK and closes. An expired authentication token logs the user out
 * instead.
 */
package sg.qi.slick.page.account.editprofile

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.Toolbar
import com.google.android.material.textfield.TextInputLayout
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.regex.Pattern
import sg.qi.slick.R
import sg.qi.slick.SlickApp
import sg.qi.slick.page.account.changepassword.ChangePasswordActivity
import sg.qi.slick.page.base.BaseNotificationActivity
import unnamed.ApiError
import unnamed.AppViewModelFactory
import unnamed.EditProfileUiModel
import unnamed.EditProfileViewModel
import unnamed.ErrorCode
import unnamed.ErrorDialogHelper
import unnamed.ViewIds
import unnamed.logEvent
import unnamed.logScreenView
import unnamed.singleScheduler
import unnamed.startLaunchActivity

class EditProfileActivity
    : BaseNotificationActivity()
{
    // Set in onCreate before any other method reads it.
    lateinit var viewModel: EditProfileViewModel
    // Stays null until the first profile emission is bound, so save() does nothing before the form
    // has data to edit.
    var pendingModel: EditProfileUiModel? = null

    override fun onBackPressed() {
        super.onBackPressed()
        // Called after super so this exit animation replaces the default one, and matches the Up
        // button in onOptionsItemSelected.
        overridePendingTransition(0, R.anim.slide_to_right)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (savedInstanceState == null) {
            // Plays the entry animation only on a fresh start, not when the activity is recreated
            // from saved state.
            overridePendingTransition(R.anim.slide_from_right, R.anim.fade_out)
        }
        setContentView(R.layout.activity_edit_profile)

        viewModel = AppViewModelFactory.getOrCreate(application as SlickApp)
                .create(EditProfileViewModel::class.java)

        // Setup views.
        findViewById<TextView>(ViewIds.changePasswordButton).setOnClickListener {
            startActivity(Intent(this, ChangePasswordActivity::class.java))
        }
        findViewById<TextView>(ViewIds.saveButton).setOnClickListener {
            save()
        }

        // Sets the starting enabled state and the save button label before the profile arrives.
        setLoading(false)

        logScreenView(this, "edit_profile_screen")

        val flowable = viewModel.getProfile().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        // Loads on the IO scheduler and binds on the main thread, since bind touches views; each
        // new emission refills the fields.
        addDisposable(flowable.subscribe(this::bind))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        var handled = true
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                overridePendingTransition(0, R.anim.slide_to_right)
            }
            else -> handled = super.onOptionsItemSelected(item)
        }
        return handled
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        setSupportActionBar(findViewById<Toolbar>(ViewIds.toolbar))
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowTitleEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_back)
        }
    }

    private fun logout() {
        Toast.makeText(this, getString(R.string.err_token_expired), Toast.LENGTH_LONG).show()

        viewModel.clear()
        // These flags clear the current task, so back cannot return to this screen after logout.
        startLaunchActivity(this, Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        logEvent(this, "logged_out")
    }

    private fun save() {
        if (!validateInput()) {
            return
        }

        // The edited values are written into the same model object that was bound, so the view
        // model receives the original profile plus the edits.
        val model = pendingModel ?: return
        populateModel(model)
        // Locks the form until either subscribe branch calls setLoading(false).
        setLoading(true)

        // An error status matching the expired-token code triggers logout. Any other error status
        // is shown in a dialog. runOnUiThread is used because the callback's thread is not fixed
        // by this code.
        val disposable = viewModel.saveChanges(model, { error ->
            if (error.status == ErrorCode.InvalidAuthenticationToken.code) {
                // Authentication token expired.
                runOnUiThread { logout() }
            } else {
                ErrorDialogHelper.showError(this, error)
            }
        })
                .subscribeOn(singleScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Action {
                    logEvent(this, "profile_updated")
                    setLoading(false)
                    Toast.makeText(this, R.string.profile_updated, Toast.LENGTH_LONG).show()
                    setResult(Activity.RESULT_OK)
                    finish()
                    overridePendingTransition(0, R.anim.slide_to_right)
                }, Consumer { e ->
                    setLoading(false)
                    // Only ApiError failures get a dialog; other throwables just unlock the form.
                    val apiError = e as? ApiError
                    if (apiError != null) {
                        ErrorDialogHelper.showError(this, error = apiError)
                    }
                })
        addDisposable(disposable)
    }

    private fun validateInput(): Boolean {
        // Both fields are always checked, even after one fails, so every error appears at once;
        // email is not validated.
        var isValid = true

        // Username.
        val nameText: AppCompatEditText = findViewById(ViewIds.nameText)
        // Only an empty name fails here; text made only of spaces passes.
        if (TextUtils.isEmpty(nameText.text)) {
            findViewById<TextInputLayout>(ViewIds.nameInputLayout).apply {
                error = getString(R.string.err_empty_name)
            }
            isValid = false
        } else {
            findViewById<TextInputLayout>(ViewIds.nameInputLayout).apply {
                error = null
                // Clearing the text alone leaves the layout's error space reserved; disabling it
                // removes that space.
                isErrorEnabled = false
            }
        }

        // Phone.
        val phoneText: AppCompatEditText = findViewById(ViewIds.phoneText)
        when {
            phoneText.text.isNullOrEmpty() -> {
                findViewById<TextInputLayout>(ViewIds.phoneInputLayout).apply {
                    error = getString(R.string.err_empty_phone)
                }
                isValid = false
            }
            // Reached only for non-empty text, so the empty and invalid cases show different
            // messages.
            !isValidPhone(phoneText.text.toString()) -> {
                findViewById<TextInputLayout>(ViewIds.phoneInputLayout).apply {
                    error = getString(R.string.err_invalid_phone)
                }
                isValid = false
            }
            else -> {
                findViewById<TextInputLayout>(ViewIds.phoneInputLayout).apply {
                    error = null
                    isErrorEnabled = false
                }
            }
        }

        return isValid
    }

    private fun populateModel(model: EditProfileUiModel) {
        val emailText: AppCompatEditText = findViewById(ViewIds.emailText)
        model.editedEmail = emailText.text.toString()

        val nameText: AppCompatEditText = findViewById(ViewIds.nameText)
        model.editedUsername = nameText.text.toString()

        val phoneText: AppCompatEditText = findViewById(ViewIds.phoneText)
        model.editedPhone = phoneText.text.toString()
    }

    private fun bind(model: EditProfileUiModel) {
        // The model is only stored after all three fields hold its values.
        pendingModel = null
        findViewById<AppCompatEditText>(ViewIds.nameText).setText(model.username)
        findViewById<AppCompatEditText>(ViewIds.phoneText).setText(model.phone)
        findViewById<AppCompatEditText>(ViewIds.emailText).setText(model.email)
        pendingModel = model
    }

    private fun setLoading(isLoading: Boolean) {
        findViewById<EditText>(ViewIds.nameText).apply { isEnabled = !isLoading }
        findViewById<EditText>(ViewIds.phoneText).apply { isEnabled = !isLoading }
        // Email is never editable, whatever the loading state.
        findViewById<EditText>(ViewIds.emailText).apply { isEnabled = false }
        findViewById<TextView>(ViewIds.saveButton).apply { isEnabled = !isLoading }
        findViewById<TextView>(ViewIds.saveButton).setText(
                if (isLoading) R.string.saving else R.string.save)
    }

    private fun isValidPhone(phone: String): Boolean {
        // Optional leading plus followed by at least three digits or spaces.
        val regex = "(\\+)?[0-9 ]{3,}"
        val pattern = Pattern.compile(regex)
        val matcher = pattern.matcher(phone)
        // matches() requires the whole string to fit the pattern. For example, "+65 9123" passes,
        // "12" fails for being under three characters, and "123-456" fails because a hyphen is not
        // allowed.
        return matcher.matches()
    }
}
