/*
 * Serializable driver reference, and Gson fills it from JSON id.
 */
package unnamed

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class KeyScheduleDriver(
    @SerializedName("id")
    var id: String? = null
) : Serializable
