/*
 * getVehicles returns a Flowable, findAllVehicles a Single, and loadAllVehicles a plain list built
 * on the calling thread. Vehicles and status rows are inserted and deleted through separate
 * methods. getVehicleById and getVehicleState may return null.
 */
package unnamed;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The Vehicle and VehicleStatus tables (VehicleDaoImpl). The readers join each vehicle with its
 * status.
 */
public interface VehicleDao {
    void insertVehicle(@NotNull VehicleEntity vehicle);

    void insertVehicles(@NotNull List<VehicleEntity> vehicles);

    void insertVehicleStatus(@NotNull VehicleState state);

    void deleteVehicleById(@NotNull String id);

    void deleteAllVehicles();

    void deleteAllVehicleStatuses();

    void deleteVehicleStatusByVehicleId(@NotNull String vehicleId);

    @NotNull
    Flowable<List<Vehicle>> getVehicles();

    @NotNull
    Single<List<Vehicle>> findAllVehicles();

    @NotNull
    List<Vehicle> loadAllVehicles();

    @Nullable
    Vehicle getVehicleById(@NotNull String id);

    @Nullable
    VehicleState getVehicleState(@NotNull String vehicleId);
}
