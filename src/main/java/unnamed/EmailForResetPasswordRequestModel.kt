/*
 * Request body with the email and company id for a password reset.
 */
package unnamed

import com.google.gson.annotations.SerializedName

data class EmailForResetPasswordRequestModel(
    @SerializedName("email")
    val email: String,
    @SerializedName("companyId")
    val companyId: String
)
