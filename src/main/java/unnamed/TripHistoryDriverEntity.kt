/*
 * Gson-mapped driver record for trip history; every field is nullable and defaults to null.
 */
package unnamed

import com.google.gson.annotations.SerializedName

data class TripHistoryDriverEntity(

        @SerializedName("id")
        var id: String? = null,

        @SerializedName("name")
        var name: String? = null,

        @SerializedName("image")
        var image: String? = null,

        @SerializedName("email")
        var email: String? = null

)
