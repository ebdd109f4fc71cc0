/*
 * Extends StatusMessage with a schedules list that starts empty before parsing.
 */
package unnamed

import com.google.gson.annotations.SerializedName

/**
 * GET vehicles/{vehicleId}/drivers/{driverId}/schedules.
 */
class KeySchedulesPayload : StatusMessage() {
    @SerializedName("schedules")
    var schedules: List<KeySchedule> = arrayListOf()
}
