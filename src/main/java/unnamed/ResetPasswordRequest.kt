/*
 * The body that carries the new password in the JSON field password.
 */
package unnamed

import com.google.gson.annotations.SerializedName

data class ResetPasswordRequest(
    @SerializedName("password") val password: String
)
