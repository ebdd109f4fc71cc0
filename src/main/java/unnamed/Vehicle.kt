/*
 * Describes a vehicle as a serializable data class whose fields all have defaults, so a Vehicle
 * can be built with no arguments. Coordinates of exactly 0.0 on both axes mean no location.
 */
package unnamed

import java.io.Serializable
import java.util.ArrayList

/**
 * The latitude and longitude getters are renamed rawLatitude and rawLongitude on the JVM, so the
 * explicit getLatitude and getLongitude do not clash with them.
 */
data class Vehicle(
    val otaId: Long = 0,
    val id: String = "",
    var name: String? = "",
    var plate: String? = "",
    val brand: String? = "",
    val image: String? = "",
    val vin: String? = "",
    val engine: String? = "",
    val keylessStart: Boolean? = false,
    val model: String? = "",
    val year: String? = "",
    val status: String? = "",
    val company: String? = "",
    val lastConnectionTime: String? = null,
    val engineRunning: Boolean = false,
    val doorsLocked: Boolean = false,
    val address: String? = null,
    val fuelLevel: String? = null,
    val fuelUnit: String? = null,
    val batteryVoltage: Double = 0.0,
    @get:JvmName("rawLatitude") val latitude: Double = 0.0,
    @get:JvmName("rawLongitude") val longitude: Double = 0.0,
    val ownership: String? = "",
    var schedules: ArrayList<KeySchedule>? = null
) : Serializable {
    
    // Returns 0.0 when the vehicle has no coordinates
    fun getLatitude(): Double {
        return if (hasCoordinates()) latitude else 0.0
    }
    
    fun getLongitude(): Double {
        return if (hasCoordinates()) longitude else 0.0
    }
    
    fun hasValidLocation(): Boolean {
        // Gives the same answer as hasCoordinates: with latitude 0.0 and longitude 103.8 both
        // return true, and only 0.0, 0.0 returns false.
        return getLatitude() != 0.0 || getLongitude() != 0.0
    }
    
    fun hasCoordinates(): Boolean {
        return latitude != 0.0 || longitude != 0.0
    }
    
    fun isOwned(): Boolean {
        // Case-insensitive, so "OWNED" counts, and a null ownership gives false.
        return "Owned".equals(ownership, ignoreCase = true)
    }
}

/** The name most callers use for the app's vehicle model. */
typealias Vehicle2 = Vehicle
