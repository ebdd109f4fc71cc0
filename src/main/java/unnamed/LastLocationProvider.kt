package unnamed

import android.content.Context
import android.location.Location
import android.preference.PreferenceManager
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.tasks.Task

/**
 * Location settings check before a vehicle is scanned for (HomeFragment.requestLocationSettings).
 */
object LastLocationProvider {
    object LocationSettingsInstance {
        /**
         * Asks Play services whether the location settings allow a high-accuracy request; the
         * completed task goes to onComplete (its getResult throws ApiException when they do not).
         */
        fun checkSettings(context: Context, onComplete: (Task<LocationSettingsResponse>?) -> Unit) {
            val request = LocationSettingsRequest.Builder()
                .addLocationRequest(LocationRequest.create().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY))
                .build()
            LocationServices.getSettingsClient(context).checkLocationSettings(request)
                .addOnCompleteListener { onComplete(it) }
        }
    }

    /** Keeps the last known position, for the map to use when it opens without a fresh fix. */
    fun saveLastLocation(context: Context, location: Location) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putString("last_location", "${location.latitude},${location.longitude}").apply()
    }

    fun getLastLocation(context: Context): Location? {
        val saved = PreferenceManager.getDefaultSharedPreferences(context).getString("last_location", null) ?: return null
        return Location("saved").apply {
            latitude = saved.substringBefore(",").toDouble()
            longitude = saved.substringAfter(",").toDouble()
        }
    }
}
