/*
 * Gson model of a vehicle state reply, holding the data object and its message text.
 */
package unnamed

import com.google.gson.annotations.SerializedName

data class VehicleStateResponse(
    @SerializedName("data") var data: VehicleState,
    @SerializedName("message") var message: String
)  {
    override fun toString(): String {
        return "VehicleStateResponseModel(data=$data, message=$message)"
    }
}
