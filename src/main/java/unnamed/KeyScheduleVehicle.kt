package unnamed

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The vehicle a key schedule belongs to; id stays null when the JSON has no "id" field.
 */
data class KeyScheduleVehicle(
    @SerializedName("id")
    var id: String? = null
) : Serializable
