/*
 * ActiveAndroid model for a vehicle in the Vehicles table, holding identity fields, an enabled
 * flag and a link to its latest reading snapshot. Its history of VehicleSynthesis rows is not a
 * column here; getSyntheses queries it back through their Vehicle column.
 */
package com.callebex.sdk.database;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.List;

@Table(name = "Vehicles", id = "_id")
public class Vehicle extends Model {
    @Column(name = "Brand")
    public String brand;

    @Column(name = "Model")
    public String model;

    @Column(name = "Name")
    public String name;

    @Column(name = "OtaExtId")
    public String otaExtId;

    /**
     * Unlike Key.otaId, this column is not declared unique, so the schema accepts two vehicles
     * with the same OtaId.
     */
    @Column(name = "OtaId")
    public Long otaId;

    @Column(name = "Plate")
    public String plate;

    /**
     * Starts true, the opposite of Key.enabled; setEnabled writes this field.
     */
    @Column(name = "IsEnabled")
    public boolean isEnabled = true;

    @Column(name = "Vin")
    public String vin;

    /**
     * The cascade is on delete of the referenced LastVehicleSynthesis row, so removing that
     * snapshot row also removes this vehicle.
     */
    @Column(name = "LastVehicleSynthesis", onDelete = Column.ForeignKeyAction.CASCADE)
    public LastVehicleSynthesis lastVehicleSynthesis;

    public final String getBrand() {
        return brand;
    }

    public final LastVehicleSynthesis getLastVehicleSynthesis() {
        return lastVehicleSynthesis;
    }

    public final String getModel() {
        return model;
    }

    public final String getOtaExtId() {
        return otaExtId;
    }

    public final Long getOtaId() {
        return otaId;
    }

    public final String getPlate() {
        return plate;
    }

    public final String getVin() {
        return vin;
    }

    public final boolean isEnabled() {
        return isEnabled;
    }

    public final void setBrand(String brand) {
        this.brand = brand;
    }

    public final void setEnabled(boolean enabled) {
        isEnabled = enabled;
    }

    public final void setLastVehicleSynthesis(LastVehicleSynthesis lastVehicleSynthesis) {
        this.lastVehicleSynthesis = lastVehicleSynthesis;
    }

    public final void setModel(String model) {
        this.model = model;
    }

    public final void setOtaExtId(String otaExtId) {
        this.otaExtId = otaExtId;
    }

    public final void setOtaId(Long otaId) {
        this.otaId = otaId;
    }

    public final void setPlate(String plate) {
        this.plate = plate;
    }

    public final void setVin(String vin) {
        this.vin = vin;
    }

    /**
     * Runs a new query on each call for VehicleSynthesis rows whose Vehicle column holds this
     * vehicle's id; nothing is cached.
     */
    public final List<VehicleSynthesis> getSyntheses() {
        return getMany(VehicleSynthesis.class, "Vehicle");
    }
}
