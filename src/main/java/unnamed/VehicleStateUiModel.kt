/*
 * Display values for one vehicle: the readings are preformatted strings, only address may be null,
 * and the coordinates stay numeric.
 */
package unnamed

data class VehicleStateUiModel(
    val vehicleId: String,
    val lastConnected: String,
    val engineState: String,
    val doorState: String,
    val batteryVoltage: String,
    val mileage: String,
    val address: String?,
    val fuelLevel: String,
    val isFuelWarning: Boolean,
    val latitude: Double,
    val longitude: Double
)
