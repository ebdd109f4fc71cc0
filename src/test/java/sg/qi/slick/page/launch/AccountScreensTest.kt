/*
 * Exercises splash routing, log-in, forgotten-password and reset-password screens under
 * Robolectric against AppHost.backend. Each test starts SplashScreenActivity with a launcher or
 * reset-link intent. nextScreen waits for the intent the current activity starts and pops it, and
 * the test builds the next activity from it. freshApp runs before each test: it clears the
 * factory, grants location, turns the screen lock on and sets an ANDROID_ID, so a test that needs
 * another state changes it afterwards. waitFor drives the main looper while replies arrive from
 * other threads.
 */
package sg.qi.slick.page.launch

import android.Manifest.permission
import android.app.Activity
import android.app.KeyguardManager
import android.content.pm.PackageManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.preference.PreferenceManager
import android.provider.Settings
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.google.android.material.textfield.TextInputLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import sg.qi.slick.R
import sg.qi.slick.page.account.request.RequestPasswordActivity
import sg.qi.slick.page.account.reset.ResetPasswordActivity
import sg.qi.slick.page.main.MainActivity
import standin.AppHost
import standin.AppTestBase
import unnamed.AppViewModelFactory
import unnamed.SecurityAlertDialog

/** The account screens from the app's start, against the back-end stand-in. */
@RunWith(RobolectricTestRunner::class)
class AccountScreensTest : AppTestBase() {

    /**
     * A getter, so each use reads AppHost.backend afresh.
     */
    private val backend get() = AppHost.backend
    /**
     * The app's default shared preferences, where tests store user_info and read the saved tokens.
     */
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(app)

    @Before
    fun freshApp() {
        // Cleared so each test's app starts with no factory instance from an earlier test.
        AppViewModelFactory.instance = null
        shadowOf(app).grantPermissions(permission.ACCESS_COARSE_LOCATION, permission.ACCESS_FINE_LOCATION)
        screenLock(true)
        // Every device has one; Robolectric's starts empty.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "5a1e0c2f9b3d4e61")
    }

    /**
     * Turns KeyguardManager.isDeviceSecure on or off, which is how the tests choose a screen lock
     * or none.
     */
    private fun screenLock(on: Boolean) =
        shadowOf(app.getSystemService(KeyguardManager::class.java)).setIsDeviceSecure(on)

    private fun launcher() = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        .setClass(app, SplashScreenActivity::class.java)

    /** Runs the main looper until [done] holds (replies come back from the stand-in on other threads). */
    private fun <T> waitFor(what: () -> T?): T {
        // Up to 2000 rounds with a 10 ms sleep each, about 20 s plus idling; the first non-null
        // value is returned.
        repeat(2000) {
            shadowOf(Looper.getMainLooper()).idle()
            what()?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("timed out")
    }

    /**
     * Peeks so the wait leaves the intent in place, then pops it so the next call waits for a
     * newer one.
     */
    private fun nextScreen(activity: FragmentActivity): Intent =
        waitFor { shadowOf(activity).peekNextStartedActivity() }.also { shadowOf(activity).nextStartedActivity }

    private fun start(intent: Intent): FragmentActivity {
        // setup takes the splash through create, start and resume.
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java, intent).setup().get()
        return splash
    }

    @Test
    fun splashRoutesByStoredUserScreenLockAndLink() {
        // A stored user plus the secure lock screen from freshApp sends the splash to home.
        prefs.edit().putString("user_info", """{"id":"u1","email":"ann@example.com"}""").commit()
        assertEquals(MainActivity::class.java.name, nextScreen(start(launcher())).component!!.className)

        AppViewModelFactory.instance = null
        // Without a screen lock the splash goes to log-in and removes the stored user.
        screenLock(false)
        assertEquals(LaunchActivity::class.java.name, nextScreen(start(launcher())).component!!.className)
        assertNull(prefs.getString("user_info", null))

        // The reset link's token query value is passed on as EXTRA_TOKEN.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("slick://reset?action=reset_password&token=t1"))
            .setClass(app, SplashScreenActivity::class.java)
        val reset = nextScreen(start(link))
        assertEquals(ResetPasswordActivity::class.java.name, reset.component!!.className)
        assertEquals("t1", reset.getStringExtra(ResetPasswordActivity.EXTRA_TOKEN))

        // A refused permission keeps the splash with its retry button (the prompt is Dexter's own screen).
        shadowOf(app).denyPermissions(permission.ACCESS_FINE_LOCATION)
        val denied = start(launcher())
        val prompt = nextScreen(denied)
        @Suppress("UNCHECKED_CAST")
        val dexter = Robolectric.buildActivity(Class.forName(prompt.component!!.className) as Class<Activity>, prompt)
            .setup().get()
        val request = shadowOf(dexter).lastRequestedPermission
        // Every requested permission is answered with PERMISSION_DENIED.
        dexter.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(denied.isFinishing)
        assertEquals(View.VISIBLE, denied.findViewById<View>(R.id.btn_retry).visibility)
    }

    /** Splash with no stored user, then the log-in screen it opens. */
    private fun loginScreen(): LaunchActivity {
        // With no user_info stored and permissions granted, the splash opens log-in.
        val next = nextScreen(start(launcher()))
        return Robolectric.buildActivity(LaunchActivity::class.java, next).setup().get()
    }

    @Test
    fun loginScreenWarnsWithoutScreenLock() {
        screenLock(false)
        val launch = loginScreen()
        // The warning is the latest dialog, shown when log-in opens without a screen lock.
        val alert = ShadowDialog.getLatestDialog()
        assertTrue(alert is SecurityAlertDialog && alert.isShowing)
        alert.findViewById<View>(R.id.btnSecuritySettings).performClick()
        assertEquals(Settings.ACTION_SECURITY_SETTINGS, shadowOf(app).nextStartedActivity.action)
        assertFalse(launch.isFinishing)
    }

    @Test
    fun logInRefusesBadInputThenOpensHome() {
        backend.addUser("ann@example.com", "Secret123", "Ann")
        val launch = loginScreen()
        val user = launch.findViewById<EditText>(R.id.login_username_edit)
        val password = launch.findViewById<EditText>(R.id.login_password_edit)
        val button = launch.findViewById<View>(R.id.login_button_text)
        val userLayout = launch.findViewById<TextInputLayout>(R.id.login_username_layout)

        // An empty field keeps the button off; a malformed address is refused on the form.
        user.setText("ann")
        // The password is still empty, so the button stays off.
        assertFalse(button.isEnabled)
        password.setText("wrong")
        // With both fields filled the click reaches the form's check, which refuses an address
        // with no domain and sends nothing.
        button.performClick()
        assertEquals(launch.getString(R.string.all_invalid_email), userLayout.error)
        assertTrue(backend.sessions.none { it.user.email == "ann@example.com" })

        // A well-formed address with capitals passes the form, and the back end refuses the wrong
        // password.
        user.setText("Ann@Example.com")
        button.performClick()
        waitFor { userLayout.error?.takeIf { it == launch.getString(R.string.login_invalid_username_or_password) } }
        // A refused log-in clears the password field.
        assertEquals("", password.text.toString())

        password.setText("Secret123")
        button.performClick()
        // The right password logs in with the same capitalised address and opens home, and the
        // session found is the lower-case user's.
        assertEquals(MainActivity::class.java.name, nextScreen(launch).component!!.className)
        val session = backend.sessions.single { it.user.email == "ann@example.com" }
        // The stored refresh token carries the Bearer prefix.
        assertEquals("Bearer " + session.refreshToken, prefs.getString("refreshToken", null))
        assertEquals(backend.user("ann@example.com").id, AppViewModelFactory.instance!!.userRepository.user.id)
    }

    @Test
    fun forgotPasswordSendsTheMailOrShowsTheRefusal() {
        backend.addUser("bob@example.com", "Secret123", "Bob")
        val launch = loginScreen()
        // The hint text opens the forgotten-password screen.
        launch.findViewById<View>(R.id.login_label_hint).performClick()
        val request = Robolectric.buildActivity(RequestPasswordActivity::class.java, nextScreen(launch)).setup().get()
        val email = request.findViewById<EditText>(R.id.emailText)
        val send = request.findViewById<View>(R.id.requestPasswordButton)

        email.setText("bob@")
        send.performClick()
        assertEquals(request.getString(R.string.all_invalid_email),
            request.findViewById<TextInputLayout>(R.id.emailInputLayout).error)

        email.setText("nobody@example.com")
        send.performClick()
        // An unknown address gets a refusal dialog once the back end answers.
        val refusal = waitFor { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } }
        assertEquals("Email not registered", refusal.findViewById<TextView>(R.id.message).text.toString())
        // The refusal is reported to the error-report webhook
        val report = waitFor { backend.reports.firstOrNull { it.toString().contains("Email not registered") } }.toString()
        // The report holds the 404 status and the reset endpoint's path.
        assertTrue(report, report.contains("\"value\":\"404\"") && report.contains("accounts/password/reset/email"))
        // The action button dismisses the refusal before the next try.
        refusal.findViewById<View>(R.id.action).performClick()

        email.setText("bob@example.com")
        send.performClick()
        // A registered address closes the screen once the request succeeds.
        waitFor { request.isFinishing.takeIf { it } }
        assertTrue(backend.resetMails.containsKey("bob@example.com"))
    }

    @Test
    fun resetLinkSetsTheNewPassword() {
        val carl = backend.addUser("carl@example.com", "Secret123", "Carl")
        // Makes token-1 the pending reset for this user, matching the link below.
        backend.resetMails["carl@example.com"] = "token-1"
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("slick://reset?action=reset_password&token=token-1"))
            .setClass(app, SplashScreenActivity::class.java)
        val reset = Robolectric.buildActivity(ResetPasswordActivity::class.java, nextScreen(start(link))).setup().get()
        val password = reset.findViewById<EditText>(R.id.passwordText)
        val confirm = reset.findViewById<EditText>(R.id.confirmPasswordText)
        val button = reset.findViewById<View>(R.id.resetPasswordButton)

        password.setText("NewSecret1")
        confirm.setText("NewSecret2")
        button.performClick()
        // Fields that differ show a dialog and leave the password unchanged.
        val mismatch = ShadowDialog.getLatestDialog()
        assertEquals(reset.getString(R.string.vp_passwords_dont_match_message),
            mismatch.findViewById<TextView>(R.id.message).text.toString())
        assertEquals("Secret123", carl.password)

        confirm.setText("NewSecret1")
        button.performClick()
        // Matching fields set the new password, return to log-in and show a toast.
        assertEquals(LaunchActivity::class.java.name, nextScreen(reset).component!!.className)
        assertEquals("NewSecret1", carl.password)
        assertEquals(reset.getString(R.string.vp_password_changed), org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
    }
}
