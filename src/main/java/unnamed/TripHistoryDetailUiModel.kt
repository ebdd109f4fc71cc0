/*
 * Immutable holder of twelve string fields for one trip history entry, with data-class equality
 * and copy.
 */
package unnamed

data class TripHistoryDetailUiModel(
    val id: String,
    val vehicleName: String,
    val vehiclePlate: String,
    val vehicleBrand: String,
    val vehicleModel: String,
    val driverName: String,
    val driverEmail: String,
    val dateTime: String,
    val startLocation: String,
    val endLocation: String,
    val km: String,
    val imageUrl: String
)
