/*
 * Drives DriversViewModel against the back end AppHost started. It seeds Olga as owner, Bob as a
 * shared driver and Carl as an unshared user. It logs in as Olga, lists the drivers, adds Carl and
 * deletes Bob. Each change is checked twice: on the server's car.drivers directly, and through the
 * view model's reloaded list. The server's list holds shared drivers only, while the view model's
 * list includes the owner. Answers come on other threads, so each step polls with idleUntil, which
 * runs the main looper.
 */
package unnamed

import android.provider.Settings
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import sg.qi.slick.SlickApp
import standin.AppHost
import standin.AppTestBase

/** An owner's shared drivers are listed from the back end, one is added and one deleted. */
@RunWith(RobolectricTestRunner::class)
class DriversJobsTest : AppTestBase() {

    @Test
    fun ownerListsAddsAndDeletesSharedDrivers() {
        val backend = AppHost.backend
        val olga = backend.addUser("olga@example.com", "Secret123", "Olga")
        val bob = backend.addUser("bob@example.com", "Secret123", "Bob")
        backend.addUser("carl@example.com", "Secret123", "Carl")
        val car = backend.addVehicle(olga, "Olga's car", "VIN0000000000001")
        backend.share(car, bob)
        // The device's id, which a phone has and Robolectric's device doesn't.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "5e7f1a2b3c4d5e6f")
        AppViewModelFactory.instance = null
        logIn("olga@example.com", "Secret123")
        val factory = AppViewModelFactory.getOrCreate(app as SlickApp)

        val drivers = factory.create(DriversViewModel::class.java)
        val vehicle = Vehicle(otaId = car.otaId, id = car.id, name = car.name, vin = car.vin)
        // Returns the list only once its set of emails matches exactly, in any order; two listed
        // emails must give exactly those two.
        fun listed(vararg emails: String) = idleUntil {
            drivers.drivers.value?.takeIf { list -> list.map { it.email }.toSet() == emails.toSet() }
        }
        drivers.fetchDevice(vehicle, null)
        // Bob's row is kept because deleteDriver takes the row, not an email.
        val bobRow = listed("olga@example.com", "bob@example.com").first { it.email == "bob@example.com" }

        // done counts success callbacks: it must reach 1 after the add and 2 after the delete.
        var done = 0
        drivers.addDriver(car.vin, "carl@example.com", car.id, { done++ }, { throw AssertionError("refused: ${it.error}") })
        idleUntil { done.takeIf { it == 1 } }
        // car.drivers holds shared drivers in insertion order and never the owner, so Bob then
        // Carl.
        assertEquals(listOf("bob@example.com", "carl@example.com"), car.drivers.map { it.email })
        drivers.loadDrivers(vehicle)
        listed("olga@example.com", "bob@example.com", "carl@example.com")

        drivers.deleteDriver(car.vin, car.id, bobRow, { done++ }, { throw AssertionError("refused: ${it.error}") })
        idleUntil { done.takeIf { it == 2 } }
        assertEquals(listOf("carl@example.com"), car.drivers.map { it.email })
        drivers.loadDrivers(vehicle)
        listed("olga@example.com", "carl@example.com")
    }
}
