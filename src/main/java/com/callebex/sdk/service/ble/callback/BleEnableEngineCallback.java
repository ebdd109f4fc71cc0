package com.callebex.sdk.service.ble.callback;

import com.callebex.sdk.service.object.response.OtaLastVehicleData;
import com.callebex.sdk.service.object.response.OtaVehicleData;

/**
 * Only onEnableEngine must be implemented; both vehicle data overloads stay no-ops unless a
 * subclass overrides them.
 */
public abstract class BleEnableEngineCallback extends BleVehicleDataCallback {
    /**
     * Called when the engine has been enabled.
     */
    public abstract void onEnableEngine();

    /**
     * Called when the vehicle data are updated.
     * @param vehicleData The vehicle data.
     */
    @Override
    public void onVehicleDataUpdated(OtaVehicleData vehicleData) {}

    /**
     * Called when the last stick data are updated.
     * @param vehicleData The vehicle last stick data.
     */
    @Override
    public void onVehicleDataUpdated(OtaLastVehicleData vehicleData) {}
}
