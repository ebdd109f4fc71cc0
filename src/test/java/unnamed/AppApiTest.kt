/*
 * Property initializers run in order, so the server is started and slick.api.url and
 * slick.report.url are set before RetrofitProvider.create builds the client. JUnit makes a new
 * instance for each test, so each test gets a fresh, empty server. That server and the database
 * are shut in @After. signIn stores tokens only for a successful answer carrying a
 * SessionResponse, and the vehicle test needs those tokens for its authenticated calls.
 */
package unnamed

import android.preference.PreferenceManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import sg.qi.slick.repository.SlickDatabase
import standin.BackendServer

/** The app's REST client, its token handling and the vehicle cache against the back-end stand-in. */
@RunWith(RobolectricTestRunner::class)
class AppApiTest {
    private val server = BackendServer.start().also {
        System.setProperty("slick.api.url", it.baseUrl())
        System.setProperty("slick.report.url", it.reportUrl())
    }
    private val app = RuntimeEnvironment.getApplication()
    private val api = RetrofitProvider.create(app)
    private val users = UserProfileRepository(app, api)
    private val database = SlickDatabase.buildDatabase(app)

    @After
    fun stop() {
        database.close()
        server.stop()
    }

    private fun signIn(password: String): ApiResponse {
        val response = users.login("ann@example.com", password, "company", "device-1").blockingGet()
        (response.data as? SessionResponse)?.takeIf { response.isSuccess }?.data?.let {
            users.storeTokens(it.accessToken, it.refreshToken)
        }
        return response
    }

    @Test
    fun vehiclesAreFetchedAndCachedAcrossATokenRefresh() {
        val ann = server.addUser("ann@example.com", "secret", "Ann")
        server.addVehicle(ann, "Blue car", "VIN-1")
        assertTrue(signIn("secret").isSuccess)
        val vehicles = VehicleRepository(api, database)

        assertEquals(listOf("Blue car"), vehicles.requestVehicleList().blockingGet().map { it.name })

        // Kept to show that the token stored after the forced expiry differs from this one.
        val before = PreferenceManager.getDefaultSharedPreferences(app).getString("accessToken", "")
        server.expireAccessTokens()
        server.addVehicle(ann, "Red car", "VIN-2")
        // Both cars must still arrive although every access token was just made stale, which the
        // test takes as the client refreshing and retrying.
        assertEquals(listOf("Blue car", "Red car"), vehicles.requestVehicleList().blockingGet().map { it.name })
        assertNotEquals(before, PreferenceManager.getDefaultSharedPreferences(app).getString("accessToken", ""))
        // Two fetches, of one and then two cars, must leave two cached vehicles, not three.
        assertEquals(2, vehicles.cachedVehicles().size)
    }

    @Test
    fun wrongPasswordIsAnsweredAsWrongCredentials() {
        server.addUser("ann@example.com", "secret", "Ann")

        val response = signIn("guess")

        assertEquals(ResultStatus.FAIL, response.status)
        assertEquals(ErrorCode.UsernameOrPasswordIsWrong.code, (response.data as ErrorRecord).status)
        // A wrong password must not post anything to the report webhook.
        assertTrue(server.reports.isEmpty())
    }
}
