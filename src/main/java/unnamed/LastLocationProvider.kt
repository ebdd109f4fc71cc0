package unnamed

import android.content.Context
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
}
