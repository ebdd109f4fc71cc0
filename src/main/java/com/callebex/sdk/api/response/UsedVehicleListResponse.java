/*
 * Gson fills "vehicleList" as Vehicle entities and "usedVehicleList" as Long values. With no
 * accessors, callers read the public fields directly.
 */
package com.callebex.sdk.api.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.callebex.sdk.database.Vehicle;

import java.util.List;

public class UsedVehicleListResponse {

    @Expose
    @SerializedName("vehicleList")
    public List<Vehicle> vehicles;

    @Expose
    @SerializedName("usedVehicleList")
    public List<Long> usedVehicles;


}
