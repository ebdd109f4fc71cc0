/*
 * Gson-serializable driver record whose fields default to empty strings or null.
 */
package unnamed

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Driver(
    @SerializedName("id")
    var id: String? = "",
    @SerializedName("vin")
    var vin: String = "",
    @SerializedName("email")
    var email: String = "",
    @SerializedName("mobile")
    var phone: String? = "",
    @SerializedName("ownership")
    var ownership: String = "",
    @SerializedName("name")
    var name: String? = "",
    @SerializedName("schedules")
    var schedules : ArrayList<KeySchedule>? = null
): Serializable {

    /**
     * Case-insensitive, so "OWNED" and "owned" both count; any other value, including empty, gives
     * false.
     */
    fun isOwned() : Boolean {
        return "Owned".equals(ownership, true)
    }

}
