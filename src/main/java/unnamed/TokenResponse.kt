/*
 * Status response whose data carries access and refresh tokens, with empty defaults kept when
 * those keys are absent.
 */
package unnamed

import com.google.gson.annotations.SerializedName

class TokenResponse : StatusMessage() {
    @SerializedName("data")
    var data: TokenData = TokenData()

    class TokenData {
        @SerializedName("accessToken")
        var accessToken: String = ""

        @SerializedName("refreshToken")
        var refreshToken: String = ""
    }
}
