/*
 * Gates app start-up behind location permissions, plus storage permission in debug builds,
 * requested through Dexter. onCreate also marks the app as starting in default preferences, clears
 * notifications when opened from the launcher or a notification, and starts AppKilledDetectService
 * in debug builds. Once every permission is granted, a VIEW intent with data goes to
 * handleResetLink; any other intent goes to proceedToNextScreen, which picks the main or launch
 * screen from the stored user, a logout extra and the screen-lock state. The retry button re-runs
 * the same Dexter request and sets retryRequested, so a permanent denial then opens the app
 * settings page.
 */
package sg.qi.slick.page.launch

import android.Manifest.permission
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.preference.PreferenceManager
import android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.lifecycle.ViewModelProviders
import com.karumi.dexter.Dexter
import com.karumi.dexter.DexterBuilder
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import sg.qi.slick.AppKilledDetectService
import sg.qi.slick.R
import sg.qi.slick.SlickApp
import sg.qi.slick.page.account.reset.ResetPasswordActivity
import unnamed.AppViewModelFactory
import unnamed.LockScreenChecker
import unnamed.LoginViewModel
import unnamed.NotificationHelper
import unnamed.ServerAction
import unnamed.deeplinkParameters
import unnamed.exists
import unnamed.startLaunchActivity
import unnamed.startMainActivity

class SplashScreenActivity : AppCompatActivity() {
    private var retryRequested = false  // Track whether retry is explicitly requested
    private lateinit var retryButton: AppCompatButton
    private lateinit var loginViewModel: LoginViewModel
    val tag = "SplashScreenActivity"

    lateinit var dexter: DexterBuilder

    /**
     * Returns true if any extra's value equals ServerAction.LOG_OUT.action, whatever its key. A
     * null intent or missing extras gives false.
     */
    private fun hasLogoutExtra(intent: Intent?): Boolean {
        intent?.extras?.let { bundle ->
            for (key in bundle.keySet()) {
                val res = bundle.get(key)
                if (res == ServerAction.LOG_OUT.action) {
                    val recordFound = "Key: $key Value:${bundle.get(key)}"
                    return true
                }
            }
        }

        return false
    }

    private fun requestPermissions() {
        val permissions = mutableListOf<String>()

        // Both branches request the two location permissions. Only debug builds also ask for
        // external storage.
        if (resources.getBoolean(R.bool.is_debug)) {
            permissions.add(permission.ACCESS_COARSE_LOCATION)
            permissions.add(permission.ACCESS_FINE_LOCATION)
            permissions.add(permission.WRITE_EXTERNAL_STORAGE)
        } else {
            permissions.add(permission.ACCESS_COARSE_LOCATION)
            permissions.add(permission.ACCESS_FINE_LOCATION)
        }
        // The built request is kept in dexter so the retry button can call check() on it again.
        dexter = Dexter.withActivity(this).withPermissions(permissions)
            .withListener(object : MultiplePermissionsListener {
                override fun onPermissionsChecked(report: MultiplePermissionsReport) {
                    if (report.areAllPermissionsGranted()) {
                        if (intent.action == Intent.ACTION_VIEW && intent.data != null) {
                            handleResetLink()
                        } else {
                            proceedToNextScreen()
                        }
                    } else if (retryRequested && report.isAnyPermissionPermanentlyDenied) {
                        openAppSettings()
                    }
                }

                override fun onPermissionRationaleShouldBeShown(
                    permissions: List<PermissionRequest>,
                    token: PermissionToken,
                ) {
                    // The request continues without showing any rationale UI.
                    token.continuePermissionRequest()
                }
            })

        dexter.check()
    }

    fun openAppSettings() {
        val intent = Intent(ACTION_APPLICATION_DETAILS_SETTINGS)
        // The "package" scheme with this app's name targets this app's own details page in system
        // settings.
        val uri = Uri.fromParts("package", packageName, null)
        intent.data = uri
        startActivity(intent)
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash_screen)

        val app = application as SlickApp

        loginViewModel =
            ViewModelProviders.of(this, AppViewModelFactory.getOrCreate(app)).get(LoginViewModel::class.java)

        retryButton = findViewById(R.id.btn_retry)
        // This relies on requestPermissions having already assigned dexter, which it does earlier
        // in onCreate.
        retryButton.setOnClickListener {
            // Handle retry logic
            retryRequested = true
            dexter.check()
        }

        requestPermissions()
        markAppStarting()
        // cancel notifications when user opens application
        if (intent.hasExtra("extra.fromNotifications") ||
            intent.hasCategory(Intent.CATEGORY_LAUNCHER)
        ) {
            NotificationHelper.cancelAllNotifications(this)
        }

        if (resources.getBoolean(R.bool.is_debug)) {
            val service = Intent(this, AppKilledDetectService::class.java)
            startService(service)
        }
    }

    /**
     * Only the "reset_password" action opens ResetPasswordActivity. For example, action
     * "reset_password" with token "abc" starts it with extra.token = "abc". Any other action
     * navigates nowhere, but the splash screen still finishes.
     */
    private fun handleResetLink() {
        val params = deeplinkParameters()
        when (params["action"]) {
            "reset_password" -> {
                val intent = Intent(this, ResetPasswordActivity::class.java)
                intent.putExtra("extra.token", params["token"])
                startActivity(intent)
            }
        }
        finish()
    }

    fun proceedToNextScreen() {
        // With a stored user, no logout extra and a screen lock, the main screen opens with the
        // original extras forwarded. With a user but no screen lock, the session is logged out and
        // the launch screen opens. Every other case opens the launch screen.
        if (loginViewModel.user.exists() && !hasLogoutExtra(intent)) {
            if (LockScreenChecker.isScreenLockEnabled(this)) {
                startMainActivity(
                    this,
                    intent?.extras,
                )
            } else {
                loginViewModel.logout()
                startLaunchActivity(this)
            }
        } else {
            startLaunchActivity(this)
        }
        // A zero value for both animations turns off the transition.
        overridePendingTransition(0, 0)
    }

    private fun markAppStarting() {
        PreferenceManager.getDefaultSharedPreferences(this).apply {
            // The inner apply() writes the flag asynchronously rather than blocking onCreate.
            edit().putBoolean("app-starting", true).apply()
        }
    }

    companion object {
    }
}
