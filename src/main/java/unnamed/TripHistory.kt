/*
 * An immutable record of one past trip; start and end times, locations and the image URL may be
 * null.
 */
package unnamed

data class TripHistory(
    val id: String,
    val name: String,
    val driverName: String,
    val driverEmail: String,
    val plateNumber: String,
    val brand: String,
    val model: String,
    val startTime: String?,
    val startLocation: String?,
    val endTime: String?,
    val endLocation: String?,
    val mileage: Float,
    val imageUrl: String?
)
