/*
 * Relays vehicle events for lockDoors to the caller's callback: performing and the performed
 * result go straight to it when it is non-null, while syntheses and BLE errors go through the
 * service's shared checks tagged lockDoors.
 */
package com.callebex.sdk.service;

import com.callebex.sdk.database.VehicleSynthesis;
import com.callebex.sdk.ble.listener.DefaultVehicleListener;
import com.callebex.sdk.service.ble.callback.BleLockDoorsCallback;
import com.callebex.sdk.service.ble.enumerator.BleError;

public final class LockDoorsVehicleListener extends DefaultVehicleListener {
    public final CalleBexService2 service;
    public final BleLockDoorsCallback callback;
    public final boolean flag;

    public LockDoorsVehicleListener(CalleBexService2 ps, BleLockDoorsCallback lc,
                                    boolean f) {
        service = ps;
        callback = lc;
        flag = f;
    }

    @Override
    public void onPerforming() {
        if (callback != null)   callback.onLockingDoors();
    }

    @Override
    public void onPerformed(boolean success) {
        // success is passed through unchanged; with a null callback it is dropped.
        if (callback != null)   callback.onLockPerformed(success);
    }

    @Override
    public void onVehicleSynthesis(VehicleSynthesis vs) {
        service.checkVehicleSynthesis("lockDoors", callback, vs);
    }

    @Override
    public void onError(BleError error) {
        // A new retry task wraps this listener so a retry repeats lockDoors with the same flag and
        // callback.
        service.checkVehicleBleError("lockDoors", callback, error,
                new LockDoorsRetryTask(this));
    }
}
