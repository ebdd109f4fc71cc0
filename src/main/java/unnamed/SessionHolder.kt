/*
 * Holds one process-wide, mutable base URL, empty until assigned.
 */
package unnamed

object SessionHolder {
    var baseUrl: String = ""
}
