package sg.qi.slick.page.main

import android.Manifest
import android.app.KeyguardManager
import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import sg.qi.slick.R
import sg.qi.slick.page.launch.LaunchActivity
import sg.qi.slick.page.notifications.provider.SlickFirebaseMessagingService
import sg.qi.slick.page.settings.SettingActivity
import standin.AppHost.backend
import standin.AppTestBase
import unnamed.AppViewModelFactory
import unnamed.FragmentType
import unnamed.exists

/**
 * Log-out from the drawer (with the drawer's other items), and from the settings' app-version row, a call
 * answered with an invalid token and a log-out push.
 */
@RunWith(RobolectricTestRunner::class)
class LogoutJobsTest : AppTestBase() {
    private val factory get() = AppViewModelFactory.instance!!

    @Test
    fun drawerLogOutEndsTheSessionAndShowsTheLaunchScreen() {
        val lou = backend.addUser("lou@example.com", "Secret123", "Lou")
        backend.addVehicle(lou, "Autobox", "VF1CSM000000071").plate = "SGX 71A"
        grantAndSecure()
        logIn("lou@example.com", "Secret123")
        val main = startToMainScreen()
        idleUntil { factory.vehicleRepository.cachedVehicles().firstOrNull() }

        val nav = main.findViewById<NavigationView>(R.id.nav_view)
        for ((item, fragment) in listOf(R.id.nav_garage to FragmentType.GARANGE,
                R.id.nav_geo_fence to FragmentType.GEOFENCE, R.id.nav_notifications to FragmentType.NOTIFICATIONS)) {
            nav.menu.performIdentifierAction(item, 0)
            assertEquals(fragment, main.mainActivityViewModel.getFragment().value)
        }

        main.findViewById<View>(R.id.btn_logout).performClick()
        idleUntil { launchScreenStarted() }
        assertTrue(backend.sessions.none { it.user == lou })
        assertFalse(factory.userRepository.user.exists())
        assertTrue(factory.vehicleRepository.cachedVehicles().isEmpty())
    }

    @Test
    fun settingsRowInvalidTokenAndPushLogOutToo() {
        val max = backend.addUser("max@example.com", "Secret123", "Max")
        for (key in listOf("door_status", "engine_status", "low_battery", "trip_summary", "vehicle_sharing"))
            backend.addNotificationSetting(max, key, key == "vehicle_sharing")
        grantAndSecure()
        logIn("max@example.com", "Secret123")
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        val list = settings.findViewById<RecyclerView>(R.id.recyclerView)
        idleUntil { list.measure(0, 0); list.layout(0, 0, 1080, 5000); list.findViewById<View?>(R.id.logout) }.performClick()
        closeDialogToTheLaunchScreen(app.getString(R.string.message_logged_out))

        // The back end no longer knows the session: the home screen's first call logs out.
        logIn("max@example.com", "Secret123")
        backend.sessions.removeIf { it.user == max }
        startToMainScreen()
        idleUntil { launchScreenStarted() }
        assertFalse(factory.userRepository.user.exists())

        logIn("max@example.com", "Secret123")
        startToMainScreen()
        val push = RemoteMessage.Builder("slick").addData("action", "log-out").addData("reason", "Signed in on another phone").build()
        Robolectric.buildService(SlickFirebaseMessagingService::class.java).create().get().onMessageReceived(push)
        assertFalse(factory.userRepository.user.exists())
        closeDialogToTheLaunchScreen("Signed in on another phone")
    }

    private fun closeDialogToTheLaunchScreen(message: String) {
        val dialog = idleUntil { ShadowDialog.getLatestDialog()?.takeIf {
            it.isShowing && it.findViewById<TextView>(R.id.message).text.toString() == message } }
        dialog.findViewById<View>(R.id.action).performClick()
        idleUntil { launchScreenStarted() }
    }

    private fun launchScreenStarted() =
            shadowOf(app).nextStartedActivity?.component?.takeIf { it.className == LaunchActivity::class.java.name }

    private fun grantAndSecure() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
        shadowOf(app.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager).setIsDeviceSecure(true)
    }

}
