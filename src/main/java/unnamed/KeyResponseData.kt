package unnamed

import com.google.gson.annotations.SerializedName
import sg.melsalia.sdk.model.QiOTAKey

/**
 * The back end's answer to an OTA key creation.
 */
data class KeyResponseData(
    @SerializedName("key") var key: QiOTAKey? = null
)
