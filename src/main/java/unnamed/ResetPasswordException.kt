package unnamed

/**
 * A refused password reset; the message is the server's.
 */
class ResetPasswordException(message: String?) : Exception(message)
