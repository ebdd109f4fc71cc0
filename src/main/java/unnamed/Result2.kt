package unnamed

/**
 * Outcome of a call: either data or a NetworkResult error.
 */
sealed class Result2<out T> {
    data class Success<out T>(val data: T) : Result2<T>()
    data class Error<out T>(val error: NetworkResult) : Result2<T>()
}
