/*
 * Gson request body carrying one email, serialized as "email".
 */
package unnamed

import com.google.gson.annotations.SerializedName

data class ShareDriverRequestModel(
    @field:SerializedName("email") val email: String
)
