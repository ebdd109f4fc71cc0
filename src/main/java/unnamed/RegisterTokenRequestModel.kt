/*
 * Gson request body that pairs a device identifier with a token to register.
 */
package unnamed

import com.google.gson.annotations.SerializedName

data class RegisterTokenRequestModel (
    @SerializedName("deviceIdentifier")
    val deviceIdentifier: String,
    @SerializedName("token")
    val token: String
)
