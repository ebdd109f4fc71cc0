/*
 * Serializable Gson model of a key schedule: string id, start and end times, plus nullable status,
 * driver and vehicle; status is read from the JSON field active.
 */
package unnamed

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class KeySchedule(
    @SerializedName("id") var id: String = "",
    @SerializedName("startTime") var startTime: String = "",
    @SerializedName("endTime") var endTime: String = "",
    @SerializedName("active") var status: KeyStatus? = null,
    @SerializedName("driver") var driver : KeyScheduleDriver?= null,
    @SerializedName("vehicle") var vehicle: KeyScheduleVehicle? = null
): Serializable
