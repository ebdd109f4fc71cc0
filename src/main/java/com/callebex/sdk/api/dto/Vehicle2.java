/*
 * Describes a vehicle as read from JSON: identifiers (id, extId, vin, plate), brand, model, an
 * enabled flag and a nested VehicleStatus, each returned by a getter.
 */
package com.callebex.sdk.api.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Vehicle2 {

    @Expose
    @SerializedName("vin")
    public String vin;

    @Expose
    @SerializedName("vehicleSynthesis")
    public VehicleStatus vehicleSynthesis;

    @Expose
    @SerializedName("model")
    public String model;

    /**
     * Boxed Long, so getId returns null when "id" is absent.
     */
    @Expose
    @SerializedName("id")
    public Long id;

    /**
     * The JSON key "enabled" fills isEnabled, and as a primitive it reads false when the key is
     * missing.
     */
    @Expose
    @SerializedName("enabled")
    public boolean isEnabled;

    @Expose
    @SerializedName("extId")
    public String extId;

    @Expose
    @SerializedName("brand")
    public String brand;

    @Expose
    @SerializedName("plate")
    public String plate;

    public final String getPlate() {
        return this.plate;
    }

    public final boolean isEnabled() {
        return this.isEnabled;
    }

    public final String getBrand() {
        return this.brand;
    }

    public final String getVin() {
        return this.vin;
    }

    public final String getModel() {
        return this.model;
    }

    public final Long getId() {
        return this.id;
    }

    public final String getExtId() {
        return this.extId;
    }

    /**
     * Returns the nested status object itself; KeyAccess carries a separate vehicleSynthesis of
     * the same type, and nothing here keeps the two in step.
     */
    public final VehicleStatus getVehicleSynthesis() {
        return this.vehicleSynthesis;
    }
}
