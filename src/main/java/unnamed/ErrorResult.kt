/*
 * Sealed failure type separating API, key and BLE errors, each with its own code type.
 */
package unnamed

sealed class ErrorResult {
    data class ApiError(val code: ApiErrorCode?): ErrorResult()
    data class KeyError(val error: ErrorInfo): ErrorResult()
    data class BleError(val error: KeyErrorCode?): ErrorResult()
}
