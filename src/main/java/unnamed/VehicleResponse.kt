/*
 * Both levels are nullable and start null, so a reply lacking data or vehicle gives a null vehicle
 * that readers must check.
 */
package unnamed

import com.google.gson.annotations.SerializedName

/**
 * GET vehicles/{vehicleId}: the vehicle under data.vehicle.
 */
class VehicleResponse : StatusMessage() {
    @SerializedName("data")
    var data: VehicleData? = null

    class VehicleData {
        @SerializedName("vehicle")
        var vehicle: VehicleEntity? = null
    }
}
