/*
 * A Gson-mapped status reply whose data object holds access and refresh tokens, each defaulting to
 * an empty string.
 */
package unnamed

import com.google.gson.annotations.SerializedName

class SessionResponse : StatusMessage() {
        @SerializedName("data")
        var data = SessionData()

        class SessionData {
            @SerializedName("accessToken")
            var accessToken: String = ""

            @SerializedName("refreshToken")
            var refreshToken: String = ""
        }
    }
