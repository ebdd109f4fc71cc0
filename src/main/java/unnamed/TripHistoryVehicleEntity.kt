/*
 * Gson model of a vehicle in trip history; every field is nullable and defaults to null, so keys
 * absent from the JSON stay null.
 */
package unnamed

import com.google.gson.annotations.SerializedName

data class TripHistoryVehicleEntity(
        @SerializedName("id") var id: String? = null,
        @SerializedName("name") var name: String? = null,
        @SerializedName("vin") var vin: String? = null,
        @SerializedName("plateNumber") var plateNumber: String? = null,
        @SerializedName("brand") var brand: String? = null,
        @SerializedName("model") var model: String? = null,
        @SerializedName("image") var image: String? = null
)
