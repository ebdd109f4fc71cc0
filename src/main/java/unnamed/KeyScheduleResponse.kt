package unnamed

import com.google.gson.annotations.SerializedName

/**
 * The schedule a POST or PUT of a key schedule created or changed.
 */
class KeyScheduleResponse : StatusMessage() {
    @SerializedName("schedule")
    var schedule: KeySchedule? = null
}
