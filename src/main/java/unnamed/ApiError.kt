package unnamed

import com.google.gson.annotations.SerializedName

import java.util.Date

/**
 * Also thrown as an exception: errorMessage becomes the Exception message, and unset fields
 * default to an empty message and ErrorCode.NA.code.
 */
class ApiError(@SerializedName("message") val errorMessage: String = "",
					 @SerializedName("status") var status: Int = ErrorCode.NA.code,
					 @SerializedName("timestamp") var timestamp: Date? = null,
					 @SerializedName("path") var path: String? = null,
					 @SerializedName("method") var method: String? = null) : Exception(errorMessage) {

	/**
	 * Override the default java equals implementation to compare instances based upon the constructor parameter values.
	 */
	override fun equals(other: Any?): Boolean {
		return when {
			this === other -> true
			other !is ApiError -> false
			else -> {
				this.errorMessage == other.errorMessage &&
						this.status == other.status &&
						this.timestamp == other.timestamp &&
						this.path == other.path &&
						this.method == other.method
			}
		}
	}

	/**
	 * status, timestamp, path and method are var, so changing one after storing the error in a
	 * hash-based collection breaks lookups.
	 */
	override fun hashCode(): Int {
		var result = errorMessage.hashCode()
		result = 31 * result + status.hashCode()
		result = 31 * result + (timestamp?.hashCode() ?: 0)
		result = 31 * result + (path?.hashCode() ?: 0)
		result = 31 * result + (method?.hashCode() ?: 0)
		return result
	}

	override fun toString() = "ApiError(errorMessage=$errorMessage, status=$status, timestamp=$timestamp, path=$path, method=$method)"
}
