/*
 * Maps each Retrofit Response into an ApiResponse, so callers always receive a SUCCESS or FAIL
 * result instead of an error signal. A successful response carries its body. Otherwise the error
 * body is read and, when isValidJson accepts it, parsed into an ApiError that is stamped with the
 * request URL, method and status, with some statuses remapped to ErrorCode values. Any Throwable
 * raised upstream or inside the mapping is caught by ErrorRecovery and emitted as a FAIL response,
 * so the Single never ends in error.
 */
package unnamed

import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.SingleTransformer
import io.reactivex.functions.Function
import java.io.InputStream
import java.util.Date
import retrofit2.Response
import sg.qi.slick.retrofit.RetrofitApiService

class ApiErrorTransformer<T> : SingleTransformer<Response<T>, ApiResponse> {
    
    override fun apply(upstream: Single<Response<T>>): SingleSource<ApiResponse> =
        upstream.map {
            when {
                // Both checks must pass: a 202 is isSuccessful but is not 200, 201 or 204, so it
                // takes the error branch.
                it.isSuccessful && it.code().isSuccessCode() -> ApiResponse(ResultStatus.SUCCESS, it.body())
                else -> {
                    val stream: InputStream? = it.errorBody()?.byteStream()
                    if (stream != null) {
                        var result: ApiError? = null
                        val stringJson = readStream(stream)
                        // If the text is not accepted here, result stays null and the FAIL record
                        // is built from null.
                        if (isValidJson(stringJson)) {
                            result = gson.fromJson(stringJson, ApiError::class.java)
                            if (result != null) {
                                // A timestamp sent by the server is kept; only a missing one is
                                // filled with the current time.
                                if (result.timestamp == null) {
                                    result.timestamp = Date(System.currentTimeMillis())
                                }
                                result.path = it.raw().request.url.toString()
                                result.method = it.raw().request.method
                                result.status = it.code()
                                // For 401 and 422, a call to sessions becomes
                                // UsernameOrPasswordIsWrong, the exact message "Unauthorized
                                // access" becomes InvalidAuthenticationToken, and anything else
                                // keeps the HTTP code; these two codes are never passed to
                                // Logger.reportResponse.
                                when (it.code()) {
                                    401, 422 -> {
                                        result.status = when {
                                            it.isSessionsRequest() -> ErrorCode.UsernameOrPasswordIsWrong.code
                                            result.errorMessage == "Unauthorized access" -> ErrorCode.InvalidAuthenticationToken.code
                                            else -> it.code()
                                        }
                                    }
                                    else -> {
                                        // A 404 from logout is treated as an invalid token and is
                                        // not reported; every other status is reported.
                                        if (it.code() == 404 && it.isLogoutRequest()) {
                                            result.status = ErrorCode.InvalidAuthenticationToken.code
                                        } else {
                                            Logger.reportResponse(result)
                                        }
                                    }
                                }
                            } else {
                                ApiResponse(ResultStatus.FAIL, ErrorRecord(result as ApiError?))
                            }
                        }
                        ApiResponse(ResultStatus.FAIL, ErrorRecord(result))
                    } else ApiResponse(ResultStatus.FAIL, ErrorRecord(it.body() as? StatusMessage))
                }
            }
        }.onErrorResumeNext(ErrorRecovery)
    
    /**
     * Only records whose status equals ErrorCode.Throw are sent to Logger before being wrapped as
     * FAIL.
     */
    private object ErrorRecovery : Function<Throwable, SingleSource<out ApiResponse>> {
        override fun apply(error: Throwable): Single<ApiResponse> {
            val record: StatusMessage = ErrorRecord(error)
            if (record.status == ErrorCode.Throw.code) Logger.reportThrowable(error)
            return Single.just<ApiResponse>(ApiResponse(ResultStatus.FAIL, record))
        }
    }
    
    private fun Response<T>.isSessionsRequest(): Boolean {
        // Removes BASE_URL so only the relative path remains; the match is exact, so BASE_URL plus
        // "sessions?x=1" or "sessions/" does not count.
        val url = raw().request.url.toString().replace(RetrofitApiService.BASE_URL, "")
        return url == "sessions"
    }
    
    private fun Response<T>.isLogoutRequest(): Boolean {
        val url = raw().request.url.toString().replace(RetrofitApiService.BASE_URL, "")
        return url == "logout"
    }
    
    private fun Int.isSuccessCode(): Boolean {
        return when (this) {
            200, 201, 204 -> true
            else -> false
        }
    }
}
