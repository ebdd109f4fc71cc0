/*
 * Reads the same two JSON keys as UsedVehicleListResponse, but maps "vehicleList" to Vehicle2
 * objects and exposes both lists through getters.
 */
package com.callebex.sdk.api.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.callebex.sdk.api.dto.Vehicle2;

import java.util.List;

/**
 * Wrapper to recover the body data {@link VehicleListResponse#vehicles}
 */
public class VehicleListResponse {

    @Expose
    @SerializedName("vehicleList")
    public List<Vehicle2> vehicles;

    /**
     * When this key is missing from the response, the list is null, not empty.
     */
    @Expose
    @SerializedName("usedVehicleList")
    public List<Long> usedVehicles;

    public final List<Vehicle2> getVehicles() {
        return vehicles;
    }

    public final List<Long> getUsedVehicles() {
        return usedVehicles;
    }
}
