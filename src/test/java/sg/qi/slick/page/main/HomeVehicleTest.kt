package sg.qi.slick.page.main

import android.Manifest
import android.app.KeyguardManager
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.pm.PackageManager
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.gson.JsonObject
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import sg.qi.slick.R
import sg.qi.slick.page.launch.LaunchActivity
import sg.qi.slick.page.launch.SplashScreenActivity
import sg.qi.slick.page.main.MainActivity
import sg.qi.slick.view.CircularConnectViewV2
import sg.melsalia.sdk.connection.OTAServiceManager
import standin.AppHost
import standin.AppTestBase
import standin.VehicleBox
import unnamed.AppViewModelFactory

/**
 * Home: an owner logs in and sees the vehicle from GET vehicles on its card; from the card the app connects to
 * the vehicle's box, unlocks (by the power button or by itself with auto-unlock on), locks and disconnects.
 */
@RunWith(RobolectricTestRunner::class)
class HomeVehicleTest : AppTestBase() {
    private val looper by lazy { shadowOf(Looper.getMainLooper()) }


    @Test
    fun homeShowsTheOwnersVehicleOnItsCard() {
        startHome("owner@slick.test", "42")
    }

    /** The owner taps the card's connect view; the app opens a key on the box and shows the connected panel. */
    @Test
    fun connectOpensTheBoxAndShowsTheConnectedPanel() {
        connected(startHome("connect@slick.test", "43"))
    }

    /** With the key SDK's session closed, connect opens a session first and then connects. */
    @Test
    fun connectOpensAClosedSdkSessionFirst() {
        val main = startHome("session@slick.test", "50")
        OTAServiceManager.closeSession()
        connected(main)
    }

    /** The power button unlocks the doors. */
    @Test
    fun powerButtonUnlocksTheDoors() {
        val main = connected(startHome("unlock@slick.test", "44"))
        tap(main, R.id.item_turn_on_button)
        await(main) { !box.doorsLocked }
    }

    /** With the owner's auto-unlock setting on, the doors open once the card shows the connection. */
    @Test
    fun autoUnlockOpensTheDoorsAfterConnecting() {
        val main = connected(startHome("auto@slick.test", "45", autoUnlock = true))
        await(main) { !box.doorsLocked }
    }

    /** The lock button locks the doors. */
    @Test
    fun lockButtonLocksTheDoors() {
        val main = connected(startHome("lock@slick.test", "46"))
        box.doorsLocked = false
        tap(main, R.id.item_lock_button)
        await(main) { box.doorsLocked }
    }

    /**
     * The key server ends the vehicle's key and the box refuses it; the app drops its stored key, and connecting
     * again makes and enables a new key.
     */
    @Test
    fun anEndedKeyIsReplacedWhenConnectingAgain() {
        val main = connected(startHome("ended@slick.test", "49"))
        val vehicleOtaId = AppHost.keyServer.vehicles.values.single { it.bluetoothName == "CSM-0049" }.id
        val ended = AppHost.keyServer.keys.values.single { it.vehicle.id == vehicleOtaId }
        AppHost.keyServer.closeKey(ended.id)
        ended.tokens.forEach { box.refusedTokens.add(it.tokenPart1) }
        tap(main, R.id.item_turn_on_button)
        await(main) { OTAServiceManager.getKey(vehicleOtaId) == null && !box.isConnected() }

        connected(main)
        assertNotEquals(ended.id, OTAServiceManager.getKey(vehicleOtaId)!!.otaId)
    }

    /** The card's disconnect text drops the box and brings back the connect panel. */
    @Test
    fun disconnectDropsTheBox() {
        val main = connected(startHome("disconnect@slick.test", "47"))
        tap(main, R.id.item_clickable_text_view)
        await(main) { !box.isConnected() && it.findViewById<View>(R.id.item_first_panel).isShown }
    }

    /** The owner's auto-connect vehicle (a setting on the back end) connects by itself when the app starts again. */
    @Test
    fun autoConnectVehicleConnectsOnTheNextStart() {
        startHome("start@slick.test", "48", autoConnect = true)
        home.pause().stop().destroy()
        box.advertise()
        looper.idleFor(Duration.ofSeconds(3))
        val main = startToMainScreen()
        await(main) { box.isConnected() && it.findViewById<View>(R.id.item_vehicle_second_panel).isShown }
    }

    private lateinit var box: VehicleBox
    private lateinit var home: ActivityController<MainActivity>

    /** The key SDK's bridge is one object for the whole class: a test leaves no vehicle connected to the next. */
    @After
    fun stopBox() {
        if (!::box.isInitialized) return
        if (box.isConnected()) {
            var dropped: Boolean? = null
            OTAServiceManager.disconnect { dropped = it }
            idleUntil { dropped }
        }
        box.shutdown()
    }

    /** An owner of one vehicle with a box logs in from the app's start and reaches the home card. */
    private fun startHome(email: String, n: String, autoUnlock: Boolean = false, autoConnect: Boolean = false): MainActivity {
        val owner = AppHost.backend.addUser(email, "secret", "Owner Driver")
        val vehicle = AppHost.backend.addVehicle(owner, "Autobox", "VF1CSM0000000$n")
        val connectivity = owner.settings.getAsJsonObject("vehicleConnectivity")
        connectivity.getAsJsonObject("auto_unlock").addProperty("isEnabled", autoUnlock)
        connectivity.getAsJsonObject("auto_connect").addProperty("isEnabled", autoConnect)
        if (autoConnect) connectivity.getAsJsonObject("auto_connect").add("data", JsonObject().apply { addProperty("vehicleId", vehicle.id) })
        vehicle.plate = "SGX 1234A"
        vehicle.otaId = AppHost.keyServer.addVehicle(vehicle.vin, "CSM-00$n", "C0:FF:EE:00:00:$n").id
        box = VehicleBox("CSM-00$n", "C0:FF:EE:00:00:$n")
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        shadowOf(app.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager).setIsDeviceSecure(true)
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "5f0c0ffee00000$n")
        AppViewModelFactory.instance = null
        home = logInOnTheLaunchScreen(email)
        return await(home.get()) { it.findViewById<TextView>(R.id.item_vehicle_name_text)?.text?.toString() == "SGX 1234A" }
    }

    /** A user with no vehicles sees the empty state, which asks to register one. */
    @Test
    fun homeWithNoVehiclesShowsTheEmptyState() {
        AppHost.backend.addUser("empty@slick.test", "secret", "No Vehicle")
        val main = logInOnTheLaunchScreen("empty@slick.test").get()
        idleUntil { main.findViewById<View>(R.id.noVehicles).takeIf { it.isShown } }
    }

    /** From the app's start the user logs in on the log-in screen and reaches home. */
    private fun logInOnTheLaunchScreen(email: String): ActivityController<MainActivity> {
        Robolectric.buildActivity(SplashScreenActivity::class.java).setup()
        looper.idle()
        val launch = Robolectric.buildActivity(LaunchActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        launch.findViewById<EditText>(R.id.login_username_edit).setText(email)
        launch.findViewById<EditText>(R.id.login_password_edit).setText("secret")
        launch.findViewById<View>(R.id.login_button_text).performClick()
        val next = idleUntil { shadowOf(launch).nextStartedActivity }
        return Robolectric.buildActivity(MainActivity::class.java, next).setup()
    }

    /** The box in range; the owner taps the card's connect view and waits for the connected panel. */
    private fun connected(main: MainActivity): MainActivity {
        box.advertise()
        tap(main, R.id.item_connect_view)
        return await(main) { box.isConnected() && it.findViewById<View>(R.id.item_vehicle_second_panel).isShown }
    }

    /** Clicks a view of the card once the app's clock is past the clicks' throttle window (2.5 s). */
    private fun tap(main: MainActivity, id: Int) {
        looper.idleFor(Duration.ofSeconds(3))
        main.findViewById<View>(id).performClick()
    }

    private fun await(activity: MainActivity, done: (MainActivity) -> Boolean): MainActivity {
        val deadline = System.currentTimeMillis() + 30_000
        while (!done(activity) && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
            looper.idleFor(Duration.ofMillis(50))
        }
        val card = activity.findViewById<CircularConnectViewV2>(R.id.item_connect_view)?.currentState
        assertTrue("vehicles=" + activity.vehicleViewModel.vehicleList.value?.map { it.plate } + " card=" + card +
                " status=" + activity.vehicleViewModel.vehicleStatuses.map { it.value?.status } + " message=" +
                activity.vehicleViewModel.uiEvents.value + " box connected=" + box.isConnected() + " locked=" + box.doorsLocked, done(activity))
        return activity
    }
}
