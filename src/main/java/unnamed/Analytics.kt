/*
 * Each member only forwards its arguments. Qualifying the call with unnamed. makes it reach the
 * top-level function rather than recurse into the member of the same name. The functions at the
 * bottom add getter and receiver-style forms of the same helpers.
 */
package unnamed

import android.app.Activity
import android.content.Context
import androidx.fragment.app.FragmentActivity
import java.util.ArrayList

/**
 * The name the callers give the app's helper functions (AppUtilsKt.kt, AppUtilsNavigation.kt):
 * each member is the top-level function of the same name.
 */
object Analytics {
    val singleScheduler get() = unnamed.singleScheduler

    @JvmName("singleScheduler")
    fun getSingleScheduler() = unnamed.singleScheduler

    fun isNetworkAvailable(context: Context?) = unnamed.isNetworkAvailable(context)

    fun logScreenView(activity: Activity, screen: String) = unnamed.logScreenView(activity, screen)

    fun logEvent(context: Context, event: String) = unnamed.logEvent(context, event)

    fun drawableToBitmap(context: Context, drawableResource: Int) = unnamed.drawableToBitmap(context, drawableResource)

    fun sortSchedules(context: Context, schedules: ArrayList<KeySchedule>?, accessibleDistance: Boolean) =
        unnamed.sortSchedules(context, schedules, accessibleDistance)

    fun startLaunchActivity(activity: FragmentActivity, flag: Int = 0) = unnamed.startLaunchActivity(activity, flag)

    fun closeAll(
        userRepository: UserProfileRepository?,
        vehicleRepository: VehicleRepository?,
        driverRepository: DriverRepository?,
        localDataStore: LocalDataStore?,
        tripHistoryRepository: TripHistoryRepository?,
        pushSessionManager: PushSessionManager?
    ) = unnamed.closeAll(userRepository, vehicleRepository, driverRepository, localDataStore, tripHistoryRepository, pushSessionManager)
}

// The receiver and getter forms the screens call the same helpers in.
fun getSingleScheduler() = singleScheduler

/**
 * With two arguments this call resolves to the top-level logEvent, not back to this one-argument
 * extension.
 */
fun Context.logEvent(event: String) = logEvent(this, event)

fun Activity.logScreenView(screen: String) = logScreenView(this, screen)
