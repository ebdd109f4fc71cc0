/*
 * Gson request body carrying a single device token as accessDeviceToken.
 */
package unnamed

import com.google.gson.annotations.SerializedName

class AccessDeviceTokenRequest(
        @SerializedName("accessDeviceToken") val accessDeviceToken: String
)
