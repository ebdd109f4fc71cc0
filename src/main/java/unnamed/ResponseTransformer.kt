/*
 * Adapts a Retrofit response Single so that success emits the body, and each error is re-emitted
 * as an ApiError carrying a numeric code.
 */
package unnamed

import io.reactivex.Single
import io.reactivex.SingleTransformer

import java.io.IOException
import java.net.SocketTimeoutException

import retrofit2.Response

// Unwraps successful bodies and turns every failure into an ApiError.
class ResponseTransformer<T> : SingleTransformer<Response<T>, T> {
    override fun apply(upstream: Single<Response<T>>): Single<T> = upstream
        .map { response ->
            if (response.isSuccessful) {
                // A successful response with a null body throws a NullPointerException here, which
                // ends up as ErrorCode.Throw below.
                response.body()!!
            } else {
                // Only a JSON error body is parsed; a 401 becomes InvalidAuthenticationToken. A
                // body that is not JSON reaches the throw after the block, and a missing body hits
                // the elvis; both carry the HTTP code.
                response.errorBody()?.byteStream()?.let { stream ->
                    val bodyStr = stream.readStream()
                    if (bodyStr.isValidJson()) {
                        val dataResponse = gson.fromJson(bodyStr, ApiError::class.java)
                        dataResponse.status =
                            if (response.code() == 401) ErrorCode.InvalidAuthenticationToken.code else response.code()
                        throw dataResponse
                    }
                } ?: throw ApiError(code = response.code())
                throw ApiError(code = response.code())
            }
        }
        .onErrorResumeNext { throwable: Throwable ->
            Single.error<T>(
                when (throwable) {
                    is ApiError -> throwable
                    is SocketTimeoutException -> ApiError(code = ErrorCode.NoResponse.code)
                    is IOException -> ApiError(code = ErrorCode.NoInternetConnection.code)
                    else -> ApiError(code = ErrorCode.Throw.code)
                }
            )
        }
}
