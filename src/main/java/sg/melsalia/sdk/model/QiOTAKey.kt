/*
 * Room entity stored in the OTAKey table, read from JSON by Gson.
 */
package sg.melsalia.sdk.model

import androidx.annotation.Keep
import androidx.room.Entity
import androidx.room.PrimaryKey

import com.google.gson.annotations.SerializedName

/**
 * id is the primary key; numeric ids default to 0.
 */
@Keep
@Entity(tableName = "OTAKey")
data class QiOTAKey(@PrimaryKey @SerializedName("id") var id: String,
                    @SerializedName("otaId") var otaId: Long = 0,
                    @SerializedName("vehicleOtaId") var vehicleOtaId: Long = 0,
                    @SerializedName("beginDate") var beginDate: String? = "",
                    @SerializedName("endDate") var endDate: String? = ""
)
