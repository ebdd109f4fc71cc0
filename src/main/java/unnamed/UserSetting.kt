/*
 * Gson model of one named user setting with an optional string value.
 */
package unnamed

import com.google.gson.annotations.SerializedName

class UserSetting (
    @SerializedName("userId") val userId: String,
    @SerializedName("name") val name: String,
    @SerializedName("value") val value: String?
)
