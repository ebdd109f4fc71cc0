package unnamed

/**
 * A refused password change: the server's status code (0 when there is none) and its message.
 */
class ChangePasswordError(val code: Int, message: String) : Exception(message)
