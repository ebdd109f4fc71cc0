/*
 * Events on the vehicle list: Reset and Cancel carry nothing, while Updated, Removed, Selected and
 * Added each carry the Vehicle2 concerned.
 */
package unnamed

sealed class VehicleAction {
    object Reset : VehicleAction()
    object Cancel : VehicleAction()
    class Updated(val vehicle: Vehicle2) : VehicleAction()
    class Removed(val vehicle: Vehicle2) : VehicleAction()
    class Selected(val vehicle: Vehicle2) : VehicleAction()
    class Added(val vehicle: Vehicle2) : VehicleAction()
}
