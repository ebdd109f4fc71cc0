/*
 * Wraps a single ErrorState; JvmField exposes it to Java as a plain field.
 */
package unnamed

internal class StateHolder {
    @JvmField
    val state: ErrorState
    constructor(state: ErrorState) {
        this.state = state
    }
}
