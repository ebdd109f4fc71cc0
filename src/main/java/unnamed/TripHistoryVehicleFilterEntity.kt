/*
 * Gson model of a vehicle's name and VIN.
 */
package unnamed

import com.google.gson.annotations.SerializedName

data class TripHistoryVehicleFilterEntity(
        @SerializedName("name") val name: String,
        @SerializedName("vin") val vin: String
)
