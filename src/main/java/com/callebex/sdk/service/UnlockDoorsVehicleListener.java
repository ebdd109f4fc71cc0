/*
 * Relays vehicle events for unlockDoors to the caller's callback: performing and the performed
 * result go straight to it when it is non-null, while syntheses and BLE errors go through the
 * service's shared checks tagged unlockDoors.
 */
package com.callebex.sdk.service;

import com.callebex.sdk.database.VehicleSynthesis;
import com.callebex.sdk.ble.listener.DefaultVehicleListener;
import com.callebex.sdk.service.ble.callback.BleUnlockDoorsCallback;
import com.callebex.sdk.service.ble.enumerator.BleError;

public final class UnlockDoorsVehicleListener extends DefaultVehicleListener {
    public final CalleBexService2 service;
    public final BleUnlockDoorsCallback callback;
    public final boolean flag;

    public UnlockDoorsVehicleListener(CalleBexService2 ps, BleUnlockDoorsCallback lc,
                                      boolean f) {
        service = ps;
        callback = lc;
        flag = f;
    }

    @Override
    public void onPerforming() {
        if (callback != null)   callback.onUnlockingDoors();
    }

    @Override
    public void onPerformed(boolean success) {
        // success is passed through unchanged; with a null callback it is dropped.
        if (callback != null)   callback.onUnlockPerformed(success);
    }

    @Override
    public void onVehicleSynthesis(VehicleSynthesis vs) {
        service.checkVehicleSynthesis("unlockDoors", callback, vs);
    }

    @Override
    public void onError(BleError error) {
        // A new retry task wraps this listener so a retry repeats unlockDoors with the same flag
        // and callback.
        service.checkVehicleBleError("unlockDoors", callback, error,
                new UnlockDoorsRetryTask(this));
    }
}
