package unnamed

/**
 * What ApiErrorTransformer makes of a Retrofit response: the status and, on success, the body;
 * on failure an ErrorRecord.
 */
class ApiResponse(val status: ResultStatus, val data: Any?) {
    val isSuccess: Boolean
        get() = status == ResultStatus.SUCCESS

    // The callers also read these in their method forms.
    @JvmName("success")
    fun isSuccess() = isSuccess
    fun result() = data
    fun body() = data
    fun isSuccessful() = isSuccess
    fun getBody() = data
    fun getStatusText() = status.name
}

enum class ResultStatus {
    SUCCESS, FAIL
}
