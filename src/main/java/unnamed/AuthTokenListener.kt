package unnamed

/**
 * Told when the SDK side refreshed the session tokens.
 */
interface AuthTokenListener {
    fun onAuthTokenChanged(token: AuthToken)
}
