/*
 * A login request body that Gson serializes under the exact JSON keys given.
 */
package unnamed

import com.google.gson.annotations.SerializedName

class LoginRequest(
    @SerializedName("email")
    val email: String,
    @SerializedName("password")
    val password: String,
    @SerializedName("companyId")
    val companyId: String,
    @SerializedName("mobileDeviceId")
    val mobileDeviceId: String
)
