package com.callebex.sdk.service.ble.callback;

import com.callebex.sdk.service.object.response.OtaLastVehicleData;
import com.callebex.sdk.service.object.response.OtaVehicleData;

/**
 * No hook is abstract here, so a subclass overrides only the ones it needs. The two data overloads
 * are chosen by argument type.
 */
public abstract class BleUnlockDoorsCallback extends BleVehicleDataCallback {
    /**
     * Called while the doors are being unlocked.
     */
    public void onUnlockingDoors() {}

    /**
     * Called when the unlock was performed.
     * @param wereSuccessfullyUnlocked True when the doors were successfully unlocked (false on failure).
     */
    public void onUnlockPerformed(boolean wereSuccessfullyUnlocked) {}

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
