/*
 * Both levels start empty, so a reply lacking data or drivers parses to an empty driver list, not
 * null.
 */
package unnamed

import com.google.gson.annotations.SerializedName

/**
 * GET vehicles/{vehicleId}/drivers: the drivers under data.drivers.
 */
class SharedDriversPayload : StatusMessage() {
    @SerializedName("data")
    var data = DriversData()

    class DriversData {
        @SerializedName("drivers")
        var drivers: List<Driver> = arrayListOf()
    }
}
