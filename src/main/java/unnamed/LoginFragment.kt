/*
 * Turns the login layout into a form that checks the username, sends credentials to the shared
 * view model and reacts to each login state. A tap on the login button calls login only when the
 * username passes the check, and the hint label opens the password request screen. Each state
 * change sets the loading indicator, then shows an error on the form or a dialog. SUCCESS hands
 * the user's tokens to the key SDK and starts the main screen.
 */
package unnamed

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import sg.qi.slick.R
import sg.qi.slick.SlickApp
import sg.qi.slick.page.account.request.RequestPasswordActivity

/**
 * The log-in form hosted by LaunchActivity. It shares the activity's LoginViewModel and follows
 * its loginState.
 */
class LoginFragment : Fragment() {

    private lateinit var loginViewModel: LoginViewModel
    private lateinit var form: LoginForm

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_login, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val activity = requireActivity()
        // The model is scoped to the activity, not the fragment, so both share one LoginViewModel
        // instance and its state outlives this view.
        loginViewModel = ViewModelProviders.of(
            activity,
            AppViewModelFactory.getOrCreate(activity.application as SlickApp)
        ).get(LoginViewModel::class.java)

        form = LoginForm(view)
        // The last account that logged in on this device is offered again.
        form.setUsername(loginViewModel.accessToken)

        view.findViewById<View>(R.id.login_button_text).setOnClickListener {
            // An invalid username never reaches the view model; the error shows on the form
            // instead.
            if (form.isUsernameValid()) {
                loginViewModel.login(form.getUsername(), form.getPassword())
            } else {
                form.showUsernameError(getString(R.string.all_invalid_email))
            }
        }
        view.findViewById<View>(R.id.login_label_hint).setOnClickListener {
            startActivity(Intent(activity, RequestPasswordActivity::class.java))
        }

        // Observing with viewLifecycleOwner stops updates once the view is destroyed. Loading is
        // on only for LOGGING_IN and off for every other state.
        loginViewModel.loginState.observe(viewLifecycleOwner, Observer { state ->
            form.setLoading(state == LoginStatus.LOGGING_IN)
            when (state) {
                LoginStatus.SUCCESS -> onLoggedIn()
                LoginStatus.INVALID_USERNAME_OR_PASSWORD_ERROR -> {
                    // The password is cleared but the username stays, ready for another try.
                    form.clearPassword()
                    form.showUsernameError(getString(R.string.login_invalid_username_or_password))
                }
                LoginStatus.SERVER_IS_NOT_AVAILABLE ->
                    ErrorDialogHelper.showMessage(activity, getString(R.string.no_response_message))
                LoginStatus.NO_INTERNET_CONNECTION ->
                    ErrorDialogHelper.showMessage(activity, getString(R.string.no_internet_message))
                LoginStatus.OTHER_ERROR ->
                    ErrorDialogHelper.showMessage(activity, getString(R.string.technical_issue_message))
                else -> Unit
            }
        })
    }

    /**
     * The key SDK opens its own session with the new tokens (without the "Bearer " prefix the
     * profile keeps) while the home screen starts.
     */
    private fun onLoggedIn() {
        val user = loginViewModel.user
        SlickManager.login(
            AuthToken(user.accessToken.removePrefix("Bearer "), user.refreshToken.removePrefix("Bearer ")),
            {},
            { ErrorLogConsumer.accept(Exception("SDK session not opened: $it")) }
        )
        // The main screen starts without waiting for the SDK login callbacks; an SDK failure is
        // only logged.
        startMainActivity(requireActivity())
    }
}
