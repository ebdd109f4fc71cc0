/*
 * Drives the key-schedule screens end to end under Robolectric. The tests seed users, a shared
 * vehicle and schedules on AppHost.backend, log in through startHome, then tap through activities
 * and dialogs. They poll with idleUntil until the back end and the lists agree. Robolectric
 * records a started activity's intent instead of opening it, so each test builds the next activity
 * from that intent. The pick helper fills date and time fields through the real picker dialogs,
 * and row lays a list out before choosing a child; the third test checks the schedule form's
 * validation alone on a bare activity.
 */
package sg.qi.slick.page.controlaccess

import android.Manifest
import android.app.DatePickerDialog
import android.app.KeyguardManager
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.pm.PackageManager
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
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
import sg.qi.slick.page.main.MainActivity
import standin.AppHost
import standin.AppTestBase
import unnamed.AppViewModelFactory
import unnamed.DateRangeForm
import unnamed.Driver
import java.util.Calendar

/**
 * An owner opens a driver's key schedules from the drivers list, adds one, updates it and deletes it.
 * A driver opens his own from the key warning on the vehicle's card.
 */
@RunWith(RobolectricTestRunner::class)
class ControlAccessJobsTest : AppTestBase() {

    @Test
    fun ownerAddsUpdatesAndDeletesADriversKeySchedule() {
        val backend = AppHost.backend
        val olga = backend.addUser("olga@access.test", "Secret123", "Olga")
        val bob = backend.addUser("bob@access.test", "Secret123", "Bob")
        val car = backend.addVehicle(olga, "Olga's car", "VIN00000000ACC01")
        // The owner shares the vehicle with the driver, so the driver's row appears in the owner's
        // drivers list.
        backend.share(car, bob)
        // One day in milliseconds: 24 × 3600 × 1000 = 86,400,000.
        val day = 24 * 3600 * 1000L
        // The clock rounded down to a whole minute, e.g. 125,999 ms gives 2 × 60,000 = 120,000, so
        // seeded times fall on minute marks like the pickers' times.
        val now = System.currentTimeMillis() / 60_000 * 60_000
        // A seeded schedule from three to four days ahead, so the list starts with one row and a
        // schedule for tomorrow ends before it.
        backend.addSchedule(car, bob, now + 3 * day, now + 4 * day)
        // The last argument becomes the device's ANDROID_ID.
        val main = startHome("olga@access.test", "Secret123", "5eda3f41328a9144")

        // The bottom sheet lists the shared drivers; a tap on Bob's row opens his key schedules.
        val drivers = idleUntil { main.findViewById<RecyclerView>(R.id.list) }
        row(drivers) { it.findViewById<TextView>(R.id.driverEmailView).text == "bob@access.test" }.performClick()
        // The row click only recorded an intent, so the control-access activity is built from it
        // here.
        val access = Robolectric.buildActivity(ControlAccessActivity::class.java, shadowOf(app).nextStartedActivity)
            .setup().get()
        val schedules = access.findViewById<RecyclerView>(R.id.rv_key_schedules)
        // One row once the seeded schedule has loaded.
        idleUntil { schedules.adapter?.itemCount?.takeIf { it == 1 } }

        // Add: tomorrow 09:00 to 18:00, picked on the form.
        access.findViewById<View>(R.id.btn_add_keyschedule).performClick()
        // Only the year, month and day of this date reach the pickers.
        val tomorrow = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 1) }
        // The add button opens the form as a dialog fragment under the tag addKeyScheduleDialog.
        var form = dialogView(access, "addKeyScheduleDialog")
        pick(form, tomorrow, 9, 0, R.id.from_date_edit, R.id.from_time_edit)
        pick(form, tomorrow, 18, 0, R.id.to_date_edit, R.id.to_time_edit)
        form.findViewById<View>(R.id.btnAddKey).performClick()
        // The new schedule is found by its span: 18:00 − 09:00 = 9 h = 32,400,000 ms.
        val added = idleUntil { backend.schedules.firstOrNull { it.driver == bob && it.end - it.start == 9 * 3600_000L } }
        // Two rows: the seeded schedule and the new one.
        idleUntil { schedules.adapter?.itemCount?.takeIf { it == 2 } }

        // Update: the new schedule (listed first, it ends first) now ends at 20:00.
        row(schedules) { true }.performClick()
        // Tapping a row opens the schedule in a dialog under a different tag, keyScheduleDialog.
        form = dialogView(access, "keyScheduleDialog")
        // Only the end changes; the start stays at 09:00.
        pick(form, tomorrow, 20, 0, R.id.to_date_edit, R.id.to_time_edit)
        form.findViewById<View>(R.id.btnAddKey).performClick()
        // The check reads the schedule object held since the add, so it passes once that object's
        // span reads 09:00 to 20:00 = 11 h = 39,600,000 ms.
        idleUntil { added.takeIf { it.end - it.start == 11 * 3600_000L } }

        // Delete it.
        row(schedules) { true }.performClick()
        // In the edit dialog this button is the one that deletes the schedule.
        dialogView(access, "keyScheduleDialog").findViewById<View>(R.id.btnVerifyWithBluekey).performClick()
        idleUntil { backend.schedules.takeIf { !it.contains(added) } }
        idleUntil { schedules.adapter?.itemCount?.takeIf { it == 1 } }
        // Only the seeded schedule is left for the driver.
        assertEquals(1, backend.schedules.count { it.driver == bob })
    }

    /** A driver whose key expired taps the card's warning, "view schedules", and sees his schedules. */
    @Test
    fun driverWithAnExpiredKeyViewsHisSchedulesFromTheCardsWarning() {
        val backend = AppHost.backend
        val olga = backend.addUser("olga2@access.test", "Secret123", "Olga")
        val bob = backend.addUser("bob2@access.test", "Secret123", "Bob")
        val car = backend.addVehicle(olga, "Olga's car", "VIN00000000ACC02")
        backend.share(car, bob)
        val now = System.currentTimeMillis() / 60_000 * 60_000
        // A schedule that ran from five hours ago to two hours ago, so the driver's key has
        // expired.
        backend.addSchedule(car, bob, now - 5 * 3600_000L, now - 2 * 3600_000L)
        // Logs in as the driver, not the owner.
        val main = startHome("bob2@access.test", "Secret123", "5e91248051661661")

        // The card shows the key's warning (hidden until the key's state is known).
        idleUntil { main.findViewById<View>(R.id.item_vehicle_warning_icon)?.takeIf { it.visibility == View.VISIBLE } }
            .performClick()
        // The warning opens a dialog fragment under the tag addKeyScheduleDialog on home; its
        // schedule button starts the control-access screen.
        idleUntil { (main.supportFragmentManager.findFragmentByTag("addKeyScheduleDialog") as? DialogFragment)?.view }
            .findViewById<View>(R.id.btn_schedule).performClick()
        val opened = idleUntil { shadowOf(app).nextStartedActivity }
        // The intent carries the driver as the serializable extra Driver, and it must be the
        // logged-in driver.
        assertEquals(bob.id, (opened.getSerializableExtra("Driver") as Driver).id)
        val access = Robolectric.buildActivity(ControlAccessActivity::class.java, opened).setup().get()
        val schedules = access.findViewById<RecyclerView>(R.id.rv_key_schedules)
        // One row: the expired schedule.
        idleUntil { schedules.adapter?.itemCount?.takeIf { it == 1 } }
        // The driver sees his schedules but gets no add button.
        assertEquals(View.GONE, access.findViewById<View>(R.id.btn_add_keyschedule).visibility)
    }

    /** The key schedule form refuses a start after the end, and a start in the past. */
    @Test
    fun scheduleFormRefusesAStartAfterTheEndOrInThePast() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val form = activity.layoutInflater.inflate(R.layout.dialog_key_schedule, null)
        activity.setContentView(form)
        // Wires the form's fields and submit button; the test keeps no reference to it and checks
        // only the views.
        DateRangeForm(activity, form, null)
        val submit = form.findViewById<View>(R.id.keys_date_range_submit_button)
        // A layout's error text, or null when none is shown.
        fun error(layout: Int) = form.findViewById<TextInputLayout>(layout).error?.toString()
        fun inDays(n: Int) = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, n) }

        pick(form, inDays(2), 10, 0, R.id.from_date_edit, R.id.from_time_edit)
        // Start on day 2 at 10:00, end on day 1 at 10:00: the start is a day after the end, so the
        // start time is flagged and submit is off.
        pick(form, inDays(1), 10, 0, R.id.to_date_edit, R.id.to_time_edit)
        assertEquals(activity.getString(R.string.invalid_start_time), error(R.id.from_time_layout))
        assertFalse(submit.isEnabled)
        // Start moved to day 1 at 08:00, two hours before the end, so the range is valid.
        pick(form, inDays(1), 8, 0, R.id.from_date_edit, R.id.from_time_edit)
        assertTrue(submit.isEnabled)
        pick(form, inDays(3), 10, 0, R.id.to_date_edit, R.id.to_time_edit)
        // A later end leaves the start with no error.
        assertEquals(null, error(R.id.from_time_layout))
        assertTrue(submit.isEnabled)
        // An end in the start's minute is refused; a later end is taken.
        pick(form, inDays(3), 10, 0, R.id.from_date_edit, R.id.from_time_edit)
        // Start and end are both day 3 at 10:00, a zero-length range.
        assertFalse(submit.isEnabled)
        pick(form, inDays(4), 10, 0, R.id.to_date_edit, R.id.to_time_edit)
        assertTrue(submit.isEnabled)

        // Today at midnight lies in the past (past the first minutes of the day).
        while (Calendar.getInstance().run { get(Calendar.HOUR_OF_DAY) == 0 && get(Calendar.MINUTE) < 2 }) Thread.sleep(1000)
        // Start today at 00:00; the error lands on the date field's layout, not the time field's.
        pick(form, inDays(0), 0, 0, R.id.from_date_edit, R.id.from_time_edit)
        assertEquals(activity.getString(R.string.past_start_time_error), error(R.id.from_date_layout))
        assertFalse(submit.isEnabled)
    }

    /**
     * Sets up the device for the app before log-in: location and Bluetooth permissions, Bluetooth
     * LE present and enabled, a secure lock screen and an ANDROID_ID; then it logs in and returns
     * home.
     */
    private fun startHome(email: String, password: String, deviceId: String): MainActivity {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        shadowOf(app.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager).setIsDeviceSecure(true)
        // The device's id, which a phone has and Robolectric's device doesn't.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, deviceId)
        // Cleared so no factory instance left by an earlier test is reused by this log-in.
        AppViewModelFactory.instance = null
        logIn(email, password)
        return startToMainScreen()
    }

    /** The first laid-out row of [list] that [which] accepts. */
    private fun row(list: RecyclerView, which: (View) -> Boolean): View = idleUntil {
        // RecyclerView makes its child views only during layout, so each poll measures it and lays
        // it out in a 1080 × 5000 box; the block yields null until a matching row exists.
        list.measure(0, 0); list.layout(0, 0, 1080, 5000)
        (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull(which)
    }

    /**
     * Yields the dialog fragment's content view, or null until that fragment exists and has a
     * view.
     */
    private fun dialogView(access: ControlAccessActivity, tag: String): View = idleUntil {
        (access.supportFragmentManager.findFragmentByTag(tag) as? DialogFragment)?.view
    }

    /** Picks a day and a time in the form's date and time pickers, as a user does. */
    private fun pick(form: View, day: Calendar, hour: Int, minute: Int, dateField: Int, timeField: Int) {
        // A click on the date field opens a DatePickerDialog, which ShadowDialog then reports as
        // the latest dialog.
        form.findViewById<View>(dateField).performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply {
            // Calendar's month is zero-based, as updateDate expects, so it passes straight
            // through.
            updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH))
            // The positive button fires the dialog's date callback, as a user's OK would.
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        form.findViewById<View>(timeField).performClick()
        (ShadowDialog.getLatestDialog() as TimePickerDialog).apply {
            updateTime(hour, minute)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        // Runs what the pickers' callbacks posted, so the form's validation has run before the
        // caller checks it.
        shadowOf(Looper.getMainLooper()).idle()
    }
}
