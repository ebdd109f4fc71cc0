/*
 * Checks a first launch. The package's launcher intent resolves to SplashScreenActivity, which
 * starts a permission screen asking for coarse and fine location; once both are granted and no
 * user is stored, the splash starts LaunchActivity.
 */
package sg.qi.slick.page.launch

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.AppTestBase

@RunWith(RobolectricTestRunner::class)
class SplashScreenTest : AppTestBase() {

    /** Launched as Android launches the app, the splash asks for the location permissions; allowed, with no stored user, it goes on to log-in. */
    @Test
    fun splashAsksForLocationThenGoesToLogIn() {
        val looper = shadowOf(Looper.getMainLooper())
        looper.idle()
        // Resolved from the manifest, as the Android launcher does it.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(SplashScreenActivity::class.java.name, launch.component!!.className)
        Robolectric.buildActivity(SplashScreenActivity::class.java, launch).setup()
        looper.idle()

        val ask = shadowOf(app).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val permissionScreen = Robolectric.buildActivity(Class.forName(ask.component!!.className) as Class<Activity>, ask).setup().get()
        val request = shadowOf(permissionScreen).lastRequestedPermission
        assertTrue(request.requestedPermissions.toSet().containsAll(LOCATION))
        // The shadow grants first, so later permission checks read granted, and then the result is
        // delivered as if the user allowed both.
        shadowOf(app).grantPermissions(*request.requestedPermissions)
        permissionScreen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        looper.idle()

        assertEquals(LaunchActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    companion object {
        /**
         * Both location permissions must be among those requested.
         */
        private val LOCATION = setOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
    }
}
