/*
 * Base of the tests (and the start harness) that run the app from its start. Before Robolectric creates SlickApp from
 * the manifest (@BeforeClass comes first), the stand-ins run, the settings point at them, and Robolectric is told to
 * bind services as Android does: the app's bindService creates the service named in the manifest and hands its binder
 * to the app's ServiceConnection when the main looper runs (robolectric.bindRealServices, for this class only).
 */
package standin

import android.app.Application
import org.junit.AfterClass
import org.junit.Before
import org.junit.BeforeClass
import org.robolectric.RuntimeEnvironment

abstract class AppTestBase {
    lateinit var app: Application

    @Before
    fun takeApp() {
        app = RuntimeEnvironment.getApplication()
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
