package sg.melsalia.sdk.base

import android.content.Context
import androidx.multidex.MultiDex

import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.google.android.gms.security.ProviderInstaller
import com.callebex.sdk.CalleBexApplication

import sg.melsalia.sdk.connection.NetworkState

import unnamed.ForegroundTracker
import unnamed.SlickManager

/**
 * The root application implementation for all Slick-based applications.
 *
 * All Slick-based applications should ideally inherit this class as the
 * root of the application - this ensures that various Slick initialization tasks
 * are set up once the app launches.
 */
open class SlickApplication : CalleBexApplication(), ForegroundTracker.ForegroundListener {
    /**
     * lateinit: initNetworkState must run before the first onResumed or onPaused, or the access
     * throws UninitializedPropertyAccessException.
     */
    lateinit var networkState: NetworkState

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Runs in attachBaseContext, before onCreate and every other step in this class.
        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()

        // Registered before the provider install, so foreground callbacks still arrive when
        // onCreate returns early below.
        registerActivityLifecycleCallbacks(ForegroundTracker(this))
        try {
            /**
             * Install ProviderInstaller to update SSL Provider
             */
            ProviderInstaller.installIfNeeded(this)
        } catch (e: GooglePlayServicesRepairableException) {
            // Shows a notification so the user can fix Google Play services.
            GoogleApiAvailability.getInstance().showErrorNotification(this, e.connectionStatusCode)
            // Returning here means SlickManager is never given this application.
            return
        } catch (e: GooglePlayServicesNotAvailableException) {
            // Indicates a non-recoverable error.
            return
        }

        /**
         * Give access to Slick library through SlickManager instance
         */
        SlickManager.setSlickApplication(this)
    }

    fun initNetworkState() {
        networkState = NetworkState(this@SlickApplication)
    }

    override fun onResumed() {
        networkState.registerNetworkCallbacks()
    }

    override fun onPaused() {
        networkState.unregisterNetworkCallbacks()
    }
}
