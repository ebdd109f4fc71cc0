package com.callebex.sdk.service.ble.callback;

import com.callebex.sdk.service.object.response.OtaLastVehicleData;
import com.callebex.sdk.service.object.response.OtaVehicleData;

/**
 * Both overloads share one name and Java picks one by the argument's static type, so calling with
 * a bare null does not compile.
 */
public abstract class BleVehicleDataCallback implements BleErrorCallback {
    /**
     * Called when the vehicle data are updated.
     * @param vehicleData The vehicle data.
     */
    public void onVehicleDataUpdated(OtaVehicleData vehicleData) {}

    /**
     * Called when the last stick data are updated.
     * @param vehicleData The vehicle last stick data.
     */
    public void onVehicleDataUpdated(OtaLastVehicleData vehicleData) {}
}
