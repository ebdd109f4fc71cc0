package unnamed

/**
 * A refused password-reset request; the message is the server's.
 */
class RequestPasswordException(message: String?) : Exception(message)
