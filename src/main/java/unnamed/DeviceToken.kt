/*
 * Gson-mapped device credentials, with a check that every field is set.
 */
package unnamed

import com.google.gson.annotations.SerializedName

data class DeviceToken(
    @SerializedName("token") val token: String = "",
    @SerializedName("deviceId") val deviceId: String = "",
    @SerializedName("authorization") val authorization: String = ""
) {
    /**
     * Blank means empty or whitespace-only, so an instance built from the defaults is never valid.
     */
    fun isValid() = token.isNotBlank() && deviceId.isNotBlank() && authorization.isNotBlank()
}
