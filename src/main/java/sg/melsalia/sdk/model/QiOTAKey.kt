package sg.melsalia.sdk.model

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

/**
 * SerializedName fixes the JSON keys, so properties can be renamed without changing the wire
 * format.
 */
@Keep
data class QiOTAKey(@SerializedName("id") var id: String,
                    @SerializedName("otaId") var otaId: Long = 0,
                    @SerializedName("vehicleOtaId") var vehicleOtaId: Long = 0,
                    @SerializedName("beginDate") var beginDate: String? = "",
                    @SerializedName("endDate") var endDate: String? = ""
)
