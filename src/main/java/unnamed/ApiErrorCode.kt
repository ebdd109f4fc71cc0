package unnamed

/**
 * Error codes of the bridge's own back-end calls.
 */
enum class ApiErrorCode {
    ERROR_KEY_INVALID_ID
}
