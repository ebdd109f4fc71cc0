/*
 * The body that sends the refresh token in the JSON field refreshToken.
 */
package unnamed

import com.google.gson.annotations.SerializedName

data class LogoutRequest(
    @SerializedName("refreshToken") val refreshToken: String
)
