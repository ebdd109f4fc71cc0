package unnamed

import com.google.gson.annotations.SerializedName

/**
 * One user notification setting: its key (e.g. "auto_unlock") and whether it is on.
 */
data class NotificationSetting(
    @SerializedName("key") val key: String,
    @SerializedName("enabled") var enabled: Boolean
)
