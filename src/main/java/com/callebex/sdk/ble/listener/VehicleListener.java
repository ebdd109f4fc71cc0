/*
 * Callback delivering a VehicleSynthesis result, with failures reported through the inherited
 * BleError onError method.
 */
package com.callebex.sdk.ble.listener;

import com.callebex.sdk.database.VehicleSynthesis;

public interface VehicleListener extends ErrorListener
{
    /**
     * @param vehicleSynthesis vehicle result
     */
    void onVehicleSynthesis(final VehicleSynthesis vehicleSynthesis);
}
