package sg.qi.slick

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import sg.melsalia.sdk.connection.OTAServiceManager
import standin.AppHost
import standin.AppTestBase
import unnamed.SessionHolder

@RunWith(RobolectricTestRunner::class)
class AppStartTest : AppTestBase() {

    /**
     * SlickApp comes from the manifest and points the SDK bridge at the back end; when Android has bound the key
     * SDK's service, OTAServiceManager is told and switches the SDK's NFC emission on. A fresh install has no session.
     */
    @Test
    fun appStartsWithTheSdkServiceBoundAndReady() {
        val slickApp = app as SlickApp
        assertEquals(AppHost.backend.baseUrl(), SessionHolder.baseUrl)

        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(slickApp.isBounded)
        assertTrue(slickApp.serviceStateListeners.isEmpty())
        assertTrue(slickApp.mCalleBexService.mOtaSecurityManager.isEnabled)
        assertFalse(OTAServiceManager.isAuthenticated())
    }
}
