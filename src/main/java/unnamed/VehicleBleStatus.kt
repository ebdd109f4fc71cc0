/*
 * Pairs a vehicle with its connection state, which toString prints.
 */
package unnamed

data class VehicleBleStatus(var vehicle: Vehicle2, var status: ConnectionState) {
    override fun toString(): String {
        return "VehicleBleStatus(vehicle=$vehicle, status=$status)"
    }
}
