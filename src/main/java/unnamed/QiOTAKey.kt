/*
 * Gson-mapped key record linking a string id to two numeric ids, otaId and vehicleOtaId, with
 * optional begin and end date strings.
 */
package unnamed

import com.google.gson.annotations.SerializedName

data class QiOTAKey(

    @SerializedName("id")
    var id: String,

    @SerializedName("otaId")
    var otaId: Long,

    @SerializedName("vehicleOtaId")
    var vehicleOtaId: Long,

    @SerializedName("beginDate")
    var beginDate: String?,

    @SerializedName("endDate")
    var endDate: String?
)
