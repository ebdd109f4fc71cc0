package sg.qi.slick.page.main

import android.Manifest
import android.app.KeyguardManager
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.pm.PackageManager
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import sg.qi.slick.R
import sg.qi.slick.SlickApp
import sg.qi.slick.page.launch.SplashScreenActivity
import sg.qi.slick.page.main.MainActivity
import standin.AppHost
import standin.AppTestBase
import unnamed.AppViewModelFactory
import unnamed.LoginStatus
import unnamed.LoginViewModel

/** Home (J6): a logged-in owner starts the app and sees the vehicle from GET vehicles on its card. */
@RunWith(RobolectricTestRunner::class)
class HomeVehicleTest : AppTestBase() {
    private val looper by lazy { shadowOf(Looper.getMainLooper()) }


    @Test
    fun homeShowsTheOwnersVehicleOnItsCard() {
        val owner = AppHost.backend.addUser("owner@slick.test", "secret", "Owner Driver")
        val vehicle = AppHost.backend.addVehicle(owner, "Autobox", "VF1CSM000000042")
        vehicle.plate = "SGX 1234A"
        vehicle.otaId = AppHost.keyServer.addVehicle(vehicle.vin, "CSM-0042", "C0:FF:EE:00:00:42").id
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        shadowOf(app.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager).setIsDeviceSecure(true)
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "5f0c0ffee0000042")
        AppViewModelFactory.instance = null
        logIn("owner@slick.test", "secret")

        Robolectric.buildActivity(SplashScreenActivity::class.java).setup()
        looper.idle()
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        await(main) { it.findViewById<TextView>(R.id.item_vehicle_name_text)?.text?.toString() == "SGX 1234A" }
    }

    private fun logIn(email: String, password: String) {
        val factory = AppViewModelFactory.getOrCreate(app as SlickApp)
        val login = ViewModelProvider(androidx.lifecycle.ViewModelStore(), factory).get(LoginViewModel::class.java)
        login.login(email, password)
        val deadline = System.currentTimeMillis() + 15_000
        while (login.loginState.value != LoginStatus.SUCCESS && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
            looper.idle()
        }
        assertEquals(LoginStatus.SUCCESS, login.loginState.value)
    }

    private fun await(activity: MainActivity, done: (MainActivity) -> Boolean): MainActivity {
        val deadline = System.currentTimeMillis() + 20_000
        while (!done(activity) && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
            looper.idle()
        }
        assertTrue("vehicles=" + activity.vehicleViewModel.vehicleList.value?.map { it.plate } + " backend=" + AppHost.backend.vehicles.size + " frags=" + activity.supportFragmentManager.fragments.map { f -> f.javaClass.simpleName + f.childFragmentManager.fragments.map { it.javaClass.simpleName } }, done(activity))
        return activity
    }
}
