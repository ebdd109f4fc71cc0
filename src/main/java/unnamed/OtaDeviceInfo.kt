package unnamed

import com.google.gson.annotations.SerializedName

/**
 * The phone asking the back end for an OTA key.
 */
data class OtaDeviceInfo(
    @SerializedName("accessDeviceId") val accessDeviceId: Long,
    @SerializedName("deviceId") val deviceId: String
)
