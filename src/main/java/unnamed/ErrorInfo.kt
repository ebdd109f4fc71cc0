package unnamed

/**
 * Why a key cannot be used to connect.
 */
enum class ErrorInfo {
    KEY_DISABLE,
    KEY_AUTHENTICATION_FAILED
}
