/*
 * Gson-mapped pair of nullable name and value strings.
 */
package unnamed

import com.google.gson.annotations.SerializedName

data class FactErrorModel(@SerializedName("name") val name: String?,@SerializedName("value") val value: String?)
