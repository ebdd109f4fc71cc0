/*
 * Gson model for a vehicle list response, with status fields and optional data. A missing vehicles
 * field leaves the list empty.
 */
package unnamed

import com.google.gson.annotations.SerializedName

class VehicleListResponse : StatusMessage() {

    @SerializedName("data")
    var data: VehicleData? = null

    class VehicleData {

        @SerializedName("vehicles")
        var vehicles: List<VehicleEntity> = arrayListOf()
    }
}
