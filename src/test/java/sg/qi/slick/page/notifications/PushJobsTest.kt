package sg.qi.slick.page.notifications

import com.google.firebase.iid.FirebaseInstanceId
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import sg.qi.slick.page.notifications.provider.SlickFirebaseMessagingService
import standin.AppHost
import standin.AppTestBase
import unnamed.AppViewModelFactory

/** The device's push token is registered with the back end at log-in, and so is a new one. */
@RunWith(RobolectricTestRunner::class)
class PushJobsTest : AppTestBase() {

    @Test
    fun pushTokensAreRegisteredWithTheBackEnd() {
        val erin = AppHost.backend.addUser("erin@example.com", "Secret123", "Erin")
        logIn("erin@example.com", "Secret123") // once the app has started (and asked for its push token)
        idleUntil { erin.fcm.values.firstOrNull { it == FirebaseInstanceId.getInstance().token } }

        val service = Robolectric.buildService(SlickFirebaseMessagingService::class.java).create().get()
        service.onNewToken("token-1")
        idleUntil { erin.fcm.values.firstOrNull { it == "token-1" } }
    }
}
