/*
 * Network call outcomes, including a stateless idle singleton and an HttpError that keeps
 * Retrofit's HttpException.
 */
package unnamed

import retrofit2.HttpException

sealed class NetworkResult {
    object IdleResult : NetworkResult()
    data class HttpError(val exception: HttpException) : NetworkResult()
}
