/*
 * Extensions that clear a User's credentials or test for them.
 */
@file:JvmName("UserKt")

package sg.melsalia.sdk.model

import androidx.annotation.Keep

/**
 * Extension functions of [User]
 */
@Keep
fun User.clear() {
    accessToken = ""
    refreshToken = ""
    accessDeviceToken = ""
    otaToken = ""
    accessDeviceId = 0L
}

@Keep
fun User.exists(): Boolean {
    // Only the access token decides existence.
    return accessToken.isNotEmpty()
}
