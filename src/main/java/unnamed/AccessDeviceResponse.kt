/*
 * Gson-mapped response whose data holds an OTA token and an access device, both defaulting to
 * non-null values.
 */
package unnamed

import com.google.gson.annotations.SerializedName

class AccessDeviceResponse : StatusMessage() {
    @SerializedName("data")
    var data = AccessDeviceData()

    class AccessDeviceData {
        @SerializedName("otaToken")
        var otaToken = ""
        @SerializedName("accessDevice")
        var accessDevice = AccessDevice()
    }
}
