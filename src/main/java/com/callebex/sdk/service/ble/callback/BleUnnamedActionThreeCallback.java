package com.callebex.sdk.service.ble.callback;

import com.callebex.sdk.service.object.response.OtaLastVehicleData;
import com.callebex.sdk.service.object.response.OtaVehicleData;

/**
 * Only onUnnamedActionThree must be implemented; both vehicle data overloads stay no-ops unless a
 * subclass overrides them.
 */
public abstract class BleUnnamedActionThreeCallback extends BleVehicleDataCallback {
    /**
     * Called when the unnamed action Three has been performed.
     */
    public abstract void onUnnamedActionThree();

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
