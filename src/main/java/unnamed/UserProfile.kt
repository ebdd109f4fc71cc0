/*
 * Gson reads and writes this class, and every field has a default. A key missing from the JSON
 * therefore leaves an empty string, a zero time or a null image and vehicle. Absent keys never
 * turn the non-null String fields into null.
 */
package unnamed

import com.google.gson.annotations.SerializedName

/**
 * The signed-in user as UserProfileRepository keeps it (JSON under "user_info"); tokens carry "Bearer ".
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
    @SerializedName("vehicle") var vehicle: Vehicle? = null
    @SerializedName("loginTime") var loginTime: Long = 0L
    @SerializedName("firstName") var firstName: String = ""
    @SerializedName("lastName") var lastName: String = ""
    @SerializedName("nickname") var nickname: String = ""
    @SerializedName("lastSyncTime") var lastSyncTime: Long = 0L
    @SerializedName("updatedAt") var updatedAt: Long = 0L
}
