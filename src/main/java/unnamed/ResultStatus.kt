/*
 * Two outcomes an operation can report: SUCCESS or FAIL.
 */
package unnamed

enum class ResultStatus {
    SUCCESS, FAIL
}
