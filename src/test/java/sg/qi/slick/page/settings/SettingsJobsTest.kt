package sg.qi.slick.page.settings

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import sg.qi.slick.R
import sg.qi.slick.SlickApp
import sg.qi.slick.page.account.changepassword.ChangePasswordActivity
import sg.qi.slick.page.account.editprofile.EditProfileActivity
import sg.qi.slick.page.launch.LaunchActivity
import standin.AppHost
import standin.AppTestBase
import standin.BackendServer
import unnamed.AppPreferences
import unnamed.AppViewModelFactory
import unnamed.AutoConnectVehicleViewHolder
import unnamed.ProfileViewHolder

/** The settings screen of a logged-in user, the profile, password and auto-connect screens it opens. */
@RunWith(RobolectricTestRunner::class)
class SettingsJobsTest : AppTestBase() {

    /** A user with the back end's full set of notification settings (sharing among them), logged in. */
    private fun loggedIn(email: String): BackendServer.User {
        val user = AppHost.backend.addUser(email, "Secret123", "Dana")
        for (key in listOf("door_status", "engine_status", "low_battery", "trip_summary", "vehicle_sharing"))
            AppHost.backend.addNotificationSetting(user, key, key == "vehicle_sharing")
        logIn(email, "Secret123")
        return user
    }

    /** The settings screen's row of the given kind, once the settings have come. */
    private inline fun <reified T : RecyclerView.ViewHolder> row(settings: SettingActivity): T {
        val list = settings.findViewById<RecyclerView>(R.id.recyclerView)
        return idleUntil {
            list.measure(0, 0); list.layout(0, 0, 1080, 5000)
            (0 until list.childCount).map { list.getChildViewHolder(list.getChildAt(it)) }.filterIsInstance<T>().firstOrNull()
        }
    }

    /** Settings, then a tap on the profile row: the edit-profile screen, filled from the stored profile. */
    private fun openEditProfile(): EditProfileActivity {
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        row<ProfileViewHolder>(settings).itemView.performClick()
        val edit = Robolectric.buildActivity(EditProfileActivity::class.java, shadowOf(settings).nextStartedActivity).setup().get()
        idleUntil { edit.pendingModel }
        return edit
    }

    private fun openChangePassword(edit: EditProfileActivity): ChangePasswordActivity {
        edit.findViewById<View>(R.id.changePasswordButton).performClick()
        return Robolectric.buildActivity(ChangePasswordActivity::class.java, shadowOf(edit).nextStartedActivity).setup().get()
    }

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    private fun Activity.errorOf(id: Int) = findViewById<TextInputLayout>(id).error?.toString()

    @Test
    fun settingsShowTheStoredTogglesAndSendAChange() {
        loggedIn("dana@example.com")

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

    /** The profile row opens the form; the edited name and phone are saved with PUT users/{id}. */
    @Test
    fun aSavedProfileReachesTheBackEnd() {
        val erin = loggedIn("erin@example.com")
        val edit = openEditProfile()
        assertEquals("erin@example.com", edit.findViewById<EditText>(R.id.emailText).text.toString())

        edit.type(R.id.nameText, "Erin Tan")
        edit.type(R.id.phoneText, "+65 9123 4567")
        edit.findViewById<View>(R.id.saveButton).performClick()
        idleUntil { edit.isFinishing.takeIf { it } }
        assertEquals(listOf("Erin Tan", "+65 9123 4567"), listOf(erin.name, erin.mobile))
        assertEquals(Activity.RESULT_OK, shadowOf(edit).resultCode)
    }

    /** From the profile form, a new password is set with PUT accounts/password, then the session ends. */
    @Test
    fun aChangedPasswordEndsTheSession() {
        val fay = loggedIn("fay@example.com")
        val change = openChangePassword(openEditProfile())

        change.type(R.id.currentPasswordText, "Secret123")
        change.type(R.id.newPasswordText, "Newpass456")
        change.type(R.id.confirmPasswordText, "Newpass456")
        change.findViewById<View>(R.id.saveButton).performClick()
        val next = idleUntil { shadowOf(change).nextStartedActivity }
        assertEquals("Newpass456", fay.password)
        assertEquals(LaunchActivity::class.java.name, next.component?.className)
    }

    /** The forms refuse an empty name and a malformed phone, a wrong current password and a mismatched repeat. */
    @Test
    fun theFormsShowTheirRefusals() {
        val gus = loggedIn("gus@example.com")
        val edit = openEditProfile()
        edit.type(R.id.nameText, "")
        edit.type(R.id.phoneText, "91-23")
        edit.findViewById<View>(R.id.saveButton).performClick()
        assertEquals(edit.getString(R.string.err_empty_name), edit.errorOf(R.id.nameInputLayout))
        assertEquals(edit.getString(R.string.err_invalid_phone), edit.errorOf(R.id.phoneInputLayout))

        val change = openChangePassword(edit)
        change.type(R.id.currentPasswordText, "Wrong1234")
        change.type(R.id.newPasswordText, "Newpass456")
        change.type(R.id.confirmPasswordText, "Newpass456")
        change.findViewById<View>(R.id.saveButton).performClick()
        idleUntil { change.errorOf(R.id.currentPasswordInputLayout) }
        assertEquals(change.getString(R.string.login_form_error_invalid_current_password),
                change.errorOf(R.id.currentPasswordInputLayout))

        change.type(R.id.currentPasswordText, "Secret123")
        change.type(R.id.confirmPasswordText, "Newpass789")
        change.findViewById<View>(R.id.saveButton).performClick()
        assertEquals(change.getString(R.string.change_password_form_error_password_mismatch),
                change.errorOf(R.id.confirmPasswordInputLayout))
        assertEquals(listOf("Dana", "", "Secret123"), listOf(gus.name, gus.mobile, gus.password))
    }

    /** The auto-connect row lists the user's vehicles; the chosen one is stored on the back end and on the device. */
    @Test
    fun theChosenAutoConnectVehicleIsStored() {
        val hal = loggedIn("hal@example.com")
        AppHost.backend.addVehicle(hal, "Blue car", "VIN-31")
        val red = AppHost.backend.addVehicle(hal, "Red car", "VIN-32")
        // the vehicles the app has stored (the home screen fetches them)
        AppViewModelFactory.getOrCreate(app as SlickApp).vehicleRepository.requestVehicleList().blockingGet()

        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        row<AutoConnectVehicleViewHolder>(settings).itemView.performClick()
        val choose = Robolectric.buildActivity(AutoConnectVehicleActivity::class.java,
                shadowOf(settings).nextStartedActivity).setup().get()
        val list = choose.findViewById<RecyclerView>(R.id.recyclerView)
        val redRow = idleUntil {
            list.measure(0, 0); list.layout(0, 0, 1080, 5000)
            (0 until list.childCount).map { list.getChildAt(it) }
                .firstOrNull { it.findViewById<TextView>(R.id.titleView).text == "Red car" }
        }
        redRow.findViewById<SwitchCompat>(R.id.toggleView).performClick()

        idleUntil { AppPreferences.getAutoConnectVehicleId(app)?.takeIf { it.isNotEmpty() } }
        assertEquals(red.id, AppPreferences.getAutoConnectVehicleId(app))
        val autoConnect = hal.settings.getAsJsonObject("vehicleConnectivity").getAsJsonObject("auto_connect")
        assertEquals(true, autoConnect.get("isEnabled").asBoolean)
        assertEquals(red.id, autoConnect.getAsJsonObject("data").get("vehicleId").asString)
    }
}
