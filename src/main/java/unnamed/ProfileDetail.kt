/*
 * Gson fills the fields by their serialized names. id and email start as empty strings, and the
 * other fields start as null.
 */
package unnamed

import com.google.gson.annotations.SerializedName

/**
 * One user of GET users (UsersResponse.data.users).
 */
class ProfileDetail {
    @SerializedName("id") var id: String = ""
    @SerializedName("email") var email: String = ""
    @SerializedName("name") var name: String? = null
    @SerializedName("phone") var phone: String? = null
    @SerializedName("imageUrl") var imageUrl: String? = null
    @SerializedName("companyId") var companyId: String? = null
    @SerializedName("vehicle") var vehicle: Vehicle? = null
}
