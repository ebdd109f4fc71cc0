/*
 * Base of the tests (and the start harness) that run the app from its start. Before Robolectric creates SlickApp from
 * the manifest (@BeforeClass comes first), the stand-ins run, the settings point at them, and Robolectric is told to
 * bind services as Android does: the app's bindService creates the service named in the manifest and hands its binder
 * to the app's ServiceConnection when the main looper runs (robolectric.bindRealServices, for this class only).
 */
package standin

import android.app.Application
import android.os.Looper
import org.junit.After
import org.junit.AfterClass
import org.junit.Before
import org.junit.BeforeClass
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import sg.qi.slick.SlickApp
import sg.qi.slick.page.launch.SplashScreenActivity
import sg.qi.slick.page.main.MainActivity
import unnamed.AppViewModelFactory
import unnamed.LoginStatus
import unnamed.LoginViewModel

abstract class AppTestBase {
    lateinit var app: Application

    @Before
    fun takeApp() {
        app = RuntimeEnvironment.getApplication()
    }

    /** The next test's SlickApp builds its own repositories (the factory is the app's singleton). */
    @After
    fun dropAppSingletons() {
        AppViewModelFactory.instance = null
    }

    /** Logs [email] in through the app's log-in view model, as the log-in screen does, once the app has started. */
    fun logIn(email: String, password: String) {
        shadowOf(Looper.getMainLooper()).idle()
        val login = AppViewModelFactory.getOrCreate(app as SlickApp).create(LoginViewModel::class.java)
        login.login(email, password)
        idleUntil { login.loginState.value?.takeIf { it == LoginStatus.SUCCESS } }
    }

    /** The app's start for a logged-in user: the splash screen, then the home screen it opens. */
    fun startToMainScreen(): MainActivity {
        Robolectric.buildActivity(SplashScreenActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idle()
        return Robolectric.buildActivity(MainActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
    }

    /** Runs the main looper until [what] gives a value (the stand-ins answer on other threads). */
    fun <T> idleUntil(what: () -> T?): T {
        val deadline = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            what()?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("timed out")
    }

    companion object {
        private const val BIND_REAL_SERVICES = "robolectric.bindRealServices"

        @BeforeClass
        @JvmStatic
        fun startHost() {
            AppHost.start()
            System.setProperty(BIND_REAL_SERVICES, "true")
        }

        @AfterClass
        @JvmStatic
        fun stopBindingRealServices() {
            System.clearProperty(BIND_REAL_SERVICES)
        }
    }
}
