/*
 * Holds a trip's driver, vehicle, time and distance as display strings.
 */
package unnamed

data class TripHistoryUiModel(
  val id: String,
  val driverName: String,
  val driverEmail: String,
  val vehicleName: String,
  val dateTime: String,
  val km: String,
  val imageUrl: String
)
