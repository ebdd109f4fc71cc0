/*
 * Outcome of a call: Success holds the data, Error a NetworkResult.
 */
package unnamed

sealed class ApiResult<out T> {
    data class Success<out T>(val data: T) : ApiResult<T>()
    data class Error<out T>(val error: NetworkResult) : ApiResult<T>()
}
