/*
 * Logs an owner in through startHome, which seeds one vehicle with a plate on AppHost.backend and
 * waits until home's card shows that plate. Each test then checks part of the home screen. The
 * vehicle's state is changed on the back end after home is up, so the values shown come from the
 * fetch the button triggers. await polls against a 30-second deadline, idling the main looper
 * between checks, and fails with an assertion if the condition never holds.
 */
package sg.qi.slick.page.main

import android.os.Looper
import android.preference.PreferenceManager
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import sg.qi.slick.R
import standin.AppHost
import standin.AppTestBase
import standin.BackendServer
import unnamed.AppViewModelFactory
import unnamed.AuthToken
import unnamed.SlickManager

/** Home's status panel, "connection required" dialog and the SDK's token refresh, from the app's start. */
@RunWith(RobolectricTestRunner::class)
class HomeStatusTest : AppTestBase() {
    private val looper by lazy { shadowOf(Looper.getMainLooper()) }
    /**
     * Set by startHome; tests change the vehicle's state through it.
     */
    private lateinit var vehicle: BackendServer.Vehicle

    @Test
    fun moreInfoShowsTheVehicleStateFromTheBackEnd() {
        val main = startHome("status@slick.test")
        // Changed after home has loaded, so only the fetch behind More info can show these values.
        vehicle.engineRunning = true
        vehicle.doorsLocked = false
        vehicle.mileage = 1234.5
        vehicle.fuelLevel = 20.0

        main.findViewById<View>(R.id.moreInfoButton).performClick()

        await { main.findViewById<TextView>(R.id.engineStateValue).text.toString() == main.getString(R.string.running) }
        assertEquals(main.getString(R.string.unlocked), main.findViewById<TextView>(R.id.doorStateValue).text.toString())
        // Mileage shows one decimal and a km unit: 1234.5 gives "1234.5 km".
        assertEquals("1234.5 km", main.findViewById<TextView>(R.id.mileageStateValue).text.toString())
        // The battery value is not set by this test.
        assertEquals("12.6 V", main.findViewById<TextView>(R.id.batteryStateValue).text.toString())
        // Fuel 20.0 shows as the whole number "20".
        assertEquals("20", main.findViewById<TextView>(R.id.fuelStateWarningValue).text.toString())
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.vehicleStateRootView).visibility)
    }

    @Test
    fun statusButtonShowsConnectionRequired() {
        val main = startHome("required@slick.test")

        main.findViewById<View>(R.id.btn_vehicle_status).performClick()
        looper.idle()

        // Searches the activity window's view tree for the exact message; null when it is absent,
        // which fails the check.
        val content = main.window.decorView.findViewWithText("Connect to the vehicle to see its status.")
        assertEquals(View.VISIBLE, content?.visibility)
    }

    @Test
    fun tokensRefreshedByTheSdkAreStoredByTheApp() {
        val main = startHome("refresh@slick.test")
        val prefs = PreferenceManager.getDefaultSharedPreferences(main)
        val stored = prefs.getString("accessToken", "")!!
        // Makes the access token the app holds stale on the back end.
        AppHost.backend.expireAccessTokens()

        // The key SDK opens its session with the app's tokens, as the log-in screen has it do; its back-end client
        // meets the stale token, refreshes it and hands the new tokens to the listener home registered.
        SlickManager.login(AuthToken(stored.removePrefix("Bearer "), prefs.getString("refreshToken", "")!!.removePrefix("Bearer ")), {}, null)

        // The newest session for this user holds the refreshed tokens.
        val session = AppHost.backend.sessions.last { it.user.email == "refresh@slick.test" }
        // Passes once the stored access token is the new one and differs from the one read before
        // expiry.
        await { prefs.getString("accessToken", "") == "Bearer " + session.accessToken && stored != "Bearer " + session.accessToken }
    }

    /** A logged-in owner of one vehicle starts the app and sees the vehicle on the home card. */
    private fun startHome(email: String): MainActivity {
        val owner = AppHost.backend.addUser(email, "secret", "Owner")
        vehicle = AppHost.backend.addVehicle(owner, "Autobox", "VF1CSM000000043")
        vehicle.plate = "SGX 4321B"
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "5f0c0ffee0000043")
        AppViewModelFactory.instance = null
        logIn(email, "secret")
        val main = startToMainScreen()
        await { main.findViewById<TextView>(R.id.item_vehicle_name_text)?.text?.toString() == "SGX 4321B" }
        return main
    }

    private fun await(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 30_000
        // Checks every 50 ms of wall time for up to 30 s, idling the looper so posted results
        // land.
        while (!done() && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
            looper.idle()
        }
        assertEquals(true, done())
    }

    /**
     * Depth-first: the view itself, then each child's subtree in order; the first match wins.
     */
    private fun View.findViewWithText(text: String): View? = when {
        this is TextView && this.text.toString() == text -> this
        this is ViewGroup -> (0 until childCount).asSequence().mapNotNull { getChildAt(it).findViewWithText(text) }.firstOrNull()
        else -> null
    }
}
