/*
 * Hosts the login screen. On first creation it places a LoginFragment tagged "LOGIN" into
 * R.id.content. On every resume it logs a "login_screen" view and shows a SecurityAlertDialog if
 * LockScreenChecker reports no device screen lock.
 */
package sg.qi.slick.page.launch

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders
import sg.qi.slick.R
import sg.qi.slick.SlickApp
import unnamed.AppViewModelFactory
import unnamed.LockScreenChecker
import unnamed.LoginFragment
import unnamed.LoginViewModel
import unnamed.SecurityAlertDialog
import unnamed.logScreenView

class LaunchActivity : AppCompatActivity() {

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_launch)

        val app = application as SlickApp

        val loginViewModel = ViewModelProviders.of(
            this,
            AppViewModelFactory.getOrCreate(app)
        ).get(LoginViewModel::class.java)

        val fr = LoginFragment()

        // On recreation the fragment manager restores the existing fragment, so adding another
        // here would stack a second login fragment.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.content, fr, "LOGIN")
                .commit()
        }
    }

    override fun onResume() {
        super.onResume()
        logScreenView(this, "login_screen")
        // This runs on each resume, so the dialog appears again after the user returns without
        // having set a screen lock.
        if (!LockScreenChecker.isScreenLockEnabled(this)) {
            SecurityAlertDialog(this).show()
        }
    }
}
