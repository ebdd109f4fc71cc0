/*
 * A vehicle view's state: loading, a Boolean flag, or empty.
 */
package unnamed

sealed class VehicleViewState {
    object LoadingState : VehicleViewState()

    class FlagState(val value: Boolean) : VehicleViewState()

    object EmptyState: VehicleViewState()
}
