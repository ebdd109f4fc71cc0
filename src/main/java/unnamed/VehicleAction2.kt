package unnamed

/**
 * Reset and Cancel carry no data; every other case carries the affected vehicle.
 */
sealed class VehicleAction2 {
    object Reset : VehicleAction2()
    object Cancel : VehicleAction2()
    class Updated(val vehicle: Vehicle2) : VehicleAction2()
    class Removed(val vehicle: Vehicle2) : VehicleAction2()
    class Selected(val vehicle: Vehicle2) : VehicleAction2()
    class Added(val vehicle: Vehicle2) : VehicleAction2()
}
