package com.callebex.sdk.api.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.callebex.sdk.database.Vehicle;

/**
 * Wrapper to recover the body data {@link VehicleHolder#vehicle}
 */
public class VehicleHolder {

    /**
     * Parsed directly into the database Vehicle entity, not a DTO.
     */
    @Expose
    @SerializedName("vehicle")
    public Vehicle vehicle;
}
