/*
 * Gson-mapped server status reply, where code, code() and message() are read-only views of status
 * and message.
 */
package unnamed

import com.google.gson.annotations.SerializedName

open class StatusMessage {
    @SerializedName("timestamp") var timestamp: Long = 0L
    @SerializedName("message") var message: String = ""
    @SerializedName("status") var status: Int = ErrorCode.NA.code

    val code: Int
        get() = status

    fun code() = status
    fun message() = message
}
