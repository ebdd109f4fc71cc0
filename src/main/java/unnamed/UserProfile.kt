package unnamed

import com.google.gson.annotations.SerializedName

/**
 * The signed-in user as UserRepository2 keeps it (JSON under "user_info"); tokens carry "Bearer ".
 */
class UserProfile {
    @SerializedName("id") var id: String = ""
    @SerializedName("email") var email: String = ""
    @SerializedName("name") var name: String = ""
    @SerializedName("phone") var phone: String = ""
    @SerializedName("imageUrl") var imageUrl: String? = null
    @SerializedName("companyId") var companyId: String = ""
    @SerializedName("accessToken") var accessToken: String = ""
    @SerializedName("refreshToken") var refreshToken: String = ""
}
