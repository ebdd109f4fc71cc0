/*
 * Relays BLE vehicle events for a lock-doors request, tagged "lockDoors", to the service and an
 * optional BleLockDoorsCallback. Synthesis data goes to service.handleCsmDataCallback, and errors
 * go to service.configureCsmTime with a LockDoorsRetryTask wrapping this listener. onReset reports
 * onLockingDoors, and onSettled reports whether the lock was performed.
 */
package com.callebex.sdk.service;

import com.callebex.sdk.ble.listener.DefaultVehicleListener;
import com.callebex.sdk.database.VehicleSynthesis;
import com.callebex.sdk.service.ble.callback.BleLockDoorsCallback;
import com.callebex.sdk.service.ble.enumerator.BleError;

final class LockDoorsListener extends DefaultVehicleListener {

    final CalleBexService2 service;

    /**
     * May be null; the two direct notices then do nothing, but the service calls still receive it.
     */
    final BleLockDoorsCallback callback;

    final boolean flag;

    LockDoorsListener(CalleBexService2 service, BleLockDoorsCallback callback, boolean flag) {
        this.service = service;
        this.callback = callback;
        this.flag = flag;
    }

    @Override
    final public void onVehicleSynthesis(VehicleSynthesis vehicleSynthesis) {
        service.handleCsmDataCallback("lockDoors", callback, vehicleSynthesis);
    }

    @Override
    final public void onReset() {
        if (callback != null) {
            callback.onLockingDoors();
        }
    }

    @Override
    final public void onSettled(boolean performed) {
        if (callback != null) {
            callback.onLockPerformed(performed);
        }
    }

    @Override
    final public void onError(BleError error) {
        service.configureCsmTime("lockDoors", callback, error, new LockDoorsRetryTask(this));
    }

}
