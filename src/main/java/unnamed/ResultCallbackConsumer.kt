/*
 * Turns an ApiResponse into one callback: onSuccess when it succeeds, otherwise onError with an
 * exception built from the ErrorRecord body's message. For an invalid-token code, that message is
 * first set to "Invalid token". "Unknown error" is used when there is no ErrorRecord.
 */
package unnamed

import io.reactivex.functions.Consumer

class ResultCallbackConsumer(
    private val onSuccess: () -> Unit,
    private val onError: (Throwable) -> Unit
) : Consumer<ApiResponse> {
    @Throws(Exception::class)
    override fun accept(apiResponse: ApiResponse) {
        apiResponse.let {
            if (it.isSuccess()) {
                onSuccess()
            } else if ((it.body() as? ErrorRecord)?.code() == ResponseCode.InvalidAuthenticationToken.code) {
                (it.body() as ErrorRecord).message = "Invalid token"
                onError(Exception((it.body() as ErrorRecord).message()))
            } else {
                onError(Exception((it.body() as? ErrorRecord)?.message() ?: "Unknown error"))
            }
        }
    }
}
