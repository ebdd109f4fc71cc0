/*
 * Gson-mapped record of a device id, a nullable extId and a disconnected flag, all defaulted.
 */
package unnamed

import com.google.gson.annotations.SerializedName

data class AccessDevice(
    @SerializedName("id") var id: Long = 0L,
    @SerializedName("extId") var extId : Long? = 0L,
    @SerializedName("disconnected") var disconnected: Boolean? = false
)
