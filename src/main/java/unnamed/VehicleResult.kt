/*
 * Sealed result whose only case pairs a Vehicle2 with its index.
 */
package unnamed

sealed class VehicleResult {
    class VehicleMessage(val vehicle: Vehicle2, val index: Int) : VehicleResult()
}
