package sg.qi.slick.page.notifications

import android.os.Looper
import android.provider.Settings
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

/** J30: a logged-in user's new push token is registered with the back end. */
@RunWith(RobolectricTestRunner::class)
class PushJobsTest : AppTestBase() {

    @Test
    fun aNewPushTokenIsRegisteredWithTheBackEnd() {
        AppHost.backend.addUser("erin@example.com", "Secret123", "Erin")
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "6a7b8c9d0e1f2a3b")
        AppViewModelFactory.instance = null
        val login = AppViewModelFactory.getOrCreate(app as SlickApp).create(LoginViewModel::class.java)
        login.login("erin@example.com", "Secret123")
        idleUntil { login.loginState.value?.takeIf { it == LoginStatus.SUCCESS } }

        val service = Robolectric.buildService(SlickFirebaseMessagingService::class.java).create().get()
        service.onNewToken("token-1")
        idleUntil { AppHost.backend.user("erin@example.com").fcm.values.firstOrNull { it == "token-1" } }
    }
}
