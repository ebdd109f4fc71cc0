package unnamed

/**
 * Outcome of a call: either data or a NetworkResult error.
 */
sealed class Result<out T> {
    data class Success<out T>(val data: T) : Result<T>()
    data class Error<out T>(val error: NetworkResult) : Result<T>()
}
