/*
 * Profile update body; Gson writes username as "name" and phone as "mobile".
 */
package unnamed

import com.google.gson.annotations.SerializedName

data class UpdateProfileRequestModel(

    @field:SerializedName("name")
    val username: String,

    @field:SerializedName("mobile")
    val phone: String
)
