/*
 * Request body for a password change, serialized by Gson under the JSON keys given in each
 * SerializedName annotation.
 */
package unnamed

import com.google.gson.annotations.SerializedName

data class ChangePasswordRequestModel constructor(
    @SerializedName("email") val email: String,
    @SerializedName("currentPassword") val oldPassword: String,
    @SerializedName("newPassword") val newPassword: String,
    @SerializedName("confirmPassword") val confirmPassword: String
) {

    override fun toString(): String {
        return "ChangePasswordRequestModel(" +
                "email=$email, " +
                "oldPassword=$oldPassword, " +
                "newPassword=$newPassword, " +
                "confirmPassword=$confirmPassword)"
    }
}
