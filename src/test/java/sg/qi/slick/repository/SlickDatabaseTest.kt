/*
 * Round-trips a vehicle through the Room database. It inserts a vehicle entity with one key
 * schedule and a state row, then reads the vehicles back from the DAO's stream. The vehicle it
 * reads carries both the entity's fields and the state's engine, door and address values. Every
 * database call runs on the single worker thread, and the test ends by checking that a deleted
 * vehicle is no longer found.
 */
package sg.qi.slick.repository

import org.robolectric.RuntimeEnvironment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.KeySchedule
import unnamed.VehicleEntity
import unnamed.VehicleState
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class SlickDatabaseTest {
    /**
     * Only one thread, so blocks run one after another in the order they are submitted; get()
     * waits for each and rethrows a failure wrapped in ExecutionException.
     */
    private val worker = Executors.newSingleThreadExecutor()
    private val database = SlickDatabase.buildDatabase(RuntimeEnvironment.getApplication())

    // Room refuses queries on the main thread, which is the test's thread under Robolectric.
    private fun <T> offMain(block: () -> T): T = worker.submit(block).get()

    @After
    fun close() {
        database.close()
        worker.shutdown()
    }

    @Test
    fun vehicleWithStatusAndSchedulesRoundTrips() {
        val entity = VehicleEntity().apply {
            otaId = 7; id = "veh-1"; name = "Car"; vin = "VIN1"; keylessStart = true
            schedules = arrayListOf(KeySchedule(id = "s1", startTime = "a", endTime = "b"))
        }
        // The inserts and the read share one block so the read runs only after both inserts on the
        // same thread.
        val vehicles = offMain {
            database.getVehicleDao().insertVehicle(entity)
            database.getVehicleDao().insertVehicleStatus(
                VehicleState("veh-1", true, false, "Street 1", 12.5, 40.0, "L", 12.1, null, 1.5, 2.5))
            database.getVehicleDao().getVehicles().blockingFirst()
        }

        assertEquals(1, vehicles.size)
        val vehicle = vehicles[0]
        assertEquals("veh-1", vehicle.id)
        assertEquals(true, vehicle.keylessStart)
        // VehicleState's second and third arguments (true, false) come back as engineRunning and
        // doorsLocked.
        assertEquals(true, vehicle.engineRunning)
        assertEquals(false, vehicle.doorsLocked)
        assertEquals("Street 1", vehicle.address)
        assertEquals("s1", vehicle.schedules!![0].id)

        offMain { database.getVehicleDao().deleteVehicleById("veh-1") }
        assertNull(offMain { database.getVehicleDao().getVehicleById("veh-1") })
    }
}
