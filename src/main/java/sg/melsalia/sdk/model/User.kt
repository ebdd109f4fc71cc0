package sg.melsalia.sdk.model

import androidx.annotation.Keep

/**
 * Basic User class which holds information about the current user
 */
@Keep
data class User (var accessToken: String = "", var refreshToken: String = "", var accessDeviceToken: String = "", var otaToken: String = "", var accessDeviceId: Long = 0)
