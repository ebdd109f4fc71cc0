/*
 * Gson-mapped pair of a required id and a nullable value string.
 */
package unnamed

import com.google.gson.annotations.SerializedName

data class TripHistoryConfigEntity(
	@SerializedName("id")
	val id: String,
	@SerializedName("value") val value: String?
)
