package sg.qi.slick.page.notifications

import android.os.Looper
import com.google.firebase.iid.FirebaseInstanceId
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import sg.qi.slick.SlickApp
import sg.qi.slick.page.notifications.provider.SlickFirebaseMessagingService
import standin.AppHost
import standin.AppTestBase
import unnamed.AppViewModelFactory
import unnamed.LoginStatus
import unnamed.LoginViewModel

/** J30: the device's push token is registered with the back end at log-in, and so is a new one. */
@RunWith(RobolectricTestRunner::class)
class PushJobsTest : AppTestBase() {

    @Test
    fun pushTokensAreRegisteredWithTheBackEnd() {
        val erin = AppHost.backend.addUser("erin@example.com", "Secret123", "Erin")
        shadowOf(Looper.getMainLooper()).idle() // the app has started (and asked for its push token)
        val login = AppViewModelFactory.getOrCreate(app as SlickApp).create(LoginViewModel::class.java)
        login.login("erin@example.com", "Secret123")
        idleUntil { login.loginState.value?.takeIf { it == LoginStatus.SUCCESS } }
        idleUntil { erin.fcm.values.firstOrNull { it == FirebaseInstanceId.getInstance().token } }

        val service = Robolectric.buildService(SlickFirebaseMessagingService::class.java).create().get()
        service.onNewToken("token-1")
        idleUntil { erin.fcm.values.firstOrNull { it == "token-1" } }
    }
}
