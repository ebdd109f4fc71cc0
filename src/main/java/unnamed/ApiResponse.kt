package unnamed

/**
 * What ApiErrorTransformer makes of a Retrofit response: the status and, on success, the body;
 * on failure an ErrorRecord.
 */
class ApiResponse(val status: ResultStatus, val data: Any?) {
    val isSuccess: Boolean
        get() = status == ResultStatus.SUCCESS
}

enum class ResultStatus {
    SUCCESS, FAIL
}
