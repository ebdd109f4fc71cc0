package sg.qi.slick.page.settings

import android.os.Looper
import android.provider.Settings
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import sg.qi.slick.R
import sg.qi.slick.SlickApp
import standin.AppHost
import standin.AppTestBase
import unnamed.AppViewModelFactory
import unnamed.LoginStatus
import unnamed.LoginViewModel

/** J24: the settings screen of a logged-in user shows the back end's settings; a toggle is sent back. */
@RunWith(RobolectricTestRunner::class)
class SettingsJobsTest : AppTestBase() {

    @Test
    fun settingsShowTheStoredTogglesAndSendAChange() {
        val dana = AppHost.backend.addUser("dana@example.com", "Secret123", "Dana")
        // An account has the back end's full set of notification settings, sharing among them.
        for (key in listOf("door_status", "engine_status", "low_battery", "trip_summary", "vehicle_sharing"))
            AppHost.backend.addNotificationSetting(dana, key, key == "vehicle_sharing")
        // The device's id, which a phone has and Robolectric's device doesn't.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "5e7f1a2b3c4d5e6f")
        AppViewModelFactory.instance = null
        val login = AppViewModelFactory.getOrCreate(app as SlickApp).create(LoginViewModel::class.java)
        login.login("dana@example.com", "Secret123")
        idleUntil { login.loginState.value?.takeIf { it == LoginStatus.SUCCESS } }

        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        val list = settings.findViewById<RecyclerView>(R.id.recyclerView)
        val toggle = idleUntil {
            list.measure(0, 0); list.layout(0, 0, 1080, 5000)
            (0 until list.childCount).map { list.getChildAt(it).findViewById<SwitchCompat?>(R.id.slider) }
                .firstOrNull { it != null }
        }
        assertEquals(false, toggle.isChecked)

        toggle.performClick()
        idleUntil {
            AppHost.backend.user("dana@example.com").settings.getAsJsonObject("notification")
                .getAsJsonObject("trip_summary")?.get("isEnabled")?.asBoolean?.takeIf { it }
        }
    }
}
