/*
 * Gson response body that nests trip history entities under data.trips; both levels start out
 * empty rather than null.
 */
package unnamed

import com.google.gson.annotations.SerializedName

class TripsResponse : StatusMessage() {
    @SerializedName("data")
    var data: TripsData = TripsData()

    class TripsData {
        @SerializedName("trips")
        var trips: List<TripHistoryEntity> = arrayListOf()
    }
}
