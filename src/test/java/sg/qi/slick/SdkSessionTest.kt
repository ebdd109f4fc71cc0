/*
 * Logs a user into the back end over HTTP to get an access and refresh token, hands them to
 * SlickManager.login, then polls until the SDK reports authenticated or the failure callback
 * fires. Valid tokens must leave OTAServiceManager authenticated. Refused tokens must yield
 * ERROR_KEY_INVALID_ID and no session.
 */
package sg.qi.slick

import android.os.Looper
import com.google.gson.JsonParser
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import sg.melsalia.sdk.connection.OTAServiceManager
import standin.AppHost
import standin.AppTestBase
import unnamed.ApiErrorCode
import unnamed.AuthToken
import unnamed.ErrorResult
import unnamed.SlickManager

/** After the app's log-in, SlickManager.login opens the key SDK's session with an OTA token from the back end. */
@RunWith(RobolectricTestRunner::class)
class SdkSessionTest : AppTestBase() {
    /**
     * Lazy, so the shadow of the main looper is looked up inside the running test.
     */
    private val looper by lazy { shadowOf(Looper.getMainLooper()) }
    /**
     * Set by login's failure lambda; a non-null value ends the wait early.
     */
    private var failure: ErrorResult? = null

    /**
     * Runs main-thread work queued at app start before any login is attempted.
     */
    @Before
    fun serviceReady() = looper.idle()

    @Test
    fun logInOpensTheSdkSession() {
        val tokens = backEndSession("driver@slick.test")
        SlickManager.login(AuthToken(tokens.first, tokens.second), {}, { failure = it })

        awaitSessionOrFailure()
        assertTrue(OTAServiceManager.isAuthenticated())
    }

    @Test
    fun refusedTokensReportAnInvalidKeyId() {
        // The user exists but its real tokens are dropped; "stale" tokens are sent instead, which
        // the back end refuses.
        backEndSession("other@slick.test")
        SlickManager.login(AuthToken("stale", "stale"), {}, { failure = it })

        awaitSessionOrFailure()
        assertEquals(ErrorResult.ApiError(ApiErrorCode.ERROR_KEY_INVALID_ID), failure)
        assertFalse(OTAServiceManager.isAuthenticated())
    }

    /** A user of the back end, logged in there as the app's log-in screen does: (access, refresh) token. */
    private fun backEndSession(email: String): Pair<String, String> {
        AppHost.backend.addUser(email, "secret", "Driver")
        // Posted to the sessions endpoint; the answer's data object carries accessToken and
        // refreshToken.
        val body = "{\"email\":\"$email\",\"password\":\"secret\"}".toRequestBody("application/json".toMediaType())
        val request = Request.Builder().url(AppHost.backend.baseUrl() + "sessions").post(body).build()
        // The call runs synchronously on the test thread; a missing body throws here.
        val answer = OkHttpClient().newCall(request).execute().body!!.string()
        val data = JsonParser.parseString(answer).asJsonObject.getAsJsonObject("data")
        return data.get("accessToken").asString to data.get("refreshToken").asString
    }

    /**
     * Polls for up to 15 seconds without asserting, leaving the verdict to the caller; each round
     * sleeps, then runs main-looper work so answers posted to the main thread are handled.
     */
    private fun awaitSessionOrFailure() {
        val deadline = System.currentTimeMillis() + 15_000
        while (!OTAServiceManager.isAuthenticated() && failure == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
            looper.idle()
        }
    }
}
