/*
 * Holds one trip history record that Gson deserializes from the JSON keys named in each
 * SerializedName. Equality and hashing cover all ten constructor fields.
 */
package unnamed

import com.google.gson.annotations.SerializedName

class TripHistoryEntity(@SerializedName("id") val id: String,
								@SerializedName("startTime") val startTime: String?,
								@SerializedName("endTime") val endTime: String?,
								@SerializedName("startLocation") val startLocation: String?,
								@SerializedName("endLocation") val endLocation: String?,
								@SerializedName("mileage") val mileage: Float,
								@SerializedName("image") val image: String?,
								@SerializedName("keyId") val keyId: String?,
								@SerializedName("driver") val driver: TripHistoryDriverEntity?,
								@SerializedName("vehicle") val vehicle: TripHistoryVehicleEntity?) {

	/**
	 * Override the default java equals implementation to compare instances based upon the constructor parameter values.
	 */
	override fun equals(other: Any?): Boolean {
		return when {
			this === other -> true
			other !is TripHistoryEntity -> false
			else -> {
				// mileage is compared with Float.compareTo, so NaN equals NaN and 0.0 differs from
				// -0.0, matching Float.hashCode. driver and vehicle rely on their own equals.
				this.id == other.id &&
						this.startTime == other.startTime &&
						this.endTime == other.endTime &&
						this.startLocation == other.startLocation &&
						this.endLocation == other.endLocation &&
						this.mileage.compareTo(other.mileage) == 0 &&
						this.image == other.image &&
						this.keyId == other.keyId &&
						this.driver == other.driver &&
						this.vehicle == other.vehicle
			}
		}
	}

	override fun hashCode(): Int {
		// Folds each field in declaration order as result = 31 * result + h, where a null field
		// contributes 0. For example, with startTime null the second step gives 31 * id.hashCode()
		// + 0.
		var result = id.hashCode()
		result = 31 * result + (startTime?.hashCode() ?: 0)
		result = 31 * result + (endTime?.hashCode() ?: 0)
		result = 31 * result + (startLocation?.hashCode() ?: 0)
		result = 31 * result + (endLocation?.hashCode() ?: 0)
		result = 31 * result + mileage.hashCode()
		result = 31 * result + (image?.hashCode() ?: 0)
		result = 31 * result + (keyId?.hashCode() ?: 0)
		result = 31 * result + (driver?.hashCode() ?: 0)
		result = 31 * result + (vehicle?.hashCode() ?: 0)
		return result
	}

	/**
	 * Prints every field, with driver and vehicle shown through their own toString.
	 */
	override fun toString() = "TripHistoryEntity(id=${id}, startTime=${startTime}, endTime=${endTime}, startLocation=${startLocation}, endLocation=${endLocation}, mileage=${mileage}, image=${image}, keyId=${keyId}, driver=${driver}, vehicle=${vehicle})"
}
