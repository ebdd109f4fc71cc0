/*
 * Receives vehicle-list results through empty default methods, so a subclass overrides only the
 * result it needs.
 */
package com.callebex.sdk.service.api.callback;

import com.callebex.sdk.service.object.response.OtaVehicle;

import java.util.List;

/**
 * Callback for 'getVehicles' and 'getFreeVehicles' methods
 *
 */
public abstract class GetVehiclesCallback implements ApiErrorCallback {
    /**
     * Does nothing unless overridden.
     */
    public void onGetVehicles(List<OtaVehicle> vehicles) {};
    /**
     * Delivers the free vehicles together with a separate list of Long values for vehicles in use,
     * in one call.
     */
    public void onGetFreeVehicles(List<OtaVehicle> freeVehicles, List<Long> vehiclesInUse) {};
}
