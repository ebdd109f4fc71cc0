/*
 * Holds one vehicle's reported status as parsed by Gson, with each property read from the JSON key
 * named in its @SerializedName.
 */
package unnamed

import com.google.gson.annotations.SerializedName

/**
 * The engine, door, address, fuel unit, connection time and coordinate fields are nullable;
 * vehicleId is the only var and can be reassigned after parsing.
 */
data class VehicleState(
    @SerializedName("vehicleId") var vehicleId: String,
    @SerializedName("isEngineRunning") val engineRunning: Boolean?,
    @SerializedName("isDoorsLocked") val doorsLocked: Boolean?,
    @SerializedName("address") val address: String?,
    @SerializedName("mileage") val mileage: Double,
    @SerializedName("fuelLevel") val fuelLevel: Double,
    @SerializedName("fuelUnit") val fuelUnit: String?,
    @SerializedName("batteryVoltage") val batteryVoltage: Double,
    @SerializedName("lastConnectionTime") val lastConnectionTime: String?,
    @SerializedName("latitude") val latitude: Double?,
    @SerializedName("longitude") val longitude: Double?
)
