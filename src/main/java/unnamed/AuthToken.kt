/*
 * Holds an access token and refresh token pair as a value type.
 */
package unnamed

data class AuthToken(val accessToken: String, val refreshToken: String)
