/*
 * Gson request body that sends start and end times as plain strings.
 */
package unnamed

import com.google.gson.annotations.SerializedName

data class KeyScheduleRequestModel (
    @SerializedName("startTime")
    val startTime: String,
    @SerializedName("endTime")
    val endTime: String
)
