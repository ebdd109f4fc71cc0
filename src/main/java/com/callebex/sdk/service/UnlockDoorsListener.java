/*
 * Relays BLE vehicle events for an unlock-doors request, tagged "unlockDoors", to the service and
 * an optional BleUnlockDoorsCallback. Synthesis data goes to service.handleCsmDataCallback, and
 * errors go to service.configureCsmTime with an UnlockDoorsRetryTask wrapping this listener.
 * onReset reports onUnlockingDoors, and onSettled reports whether the unlock was performed.
 */
package com.callebex.sdk.service;

import com.callebex.sdk.ble.listener.DefaultVehicleListener;
import com.callebex.sdk.database.VehicleSynthesis;
import com.callebex.sdk.service.ble.callback.BleUnlockDoorsCallback;
import com.callebex.sdk.service.ble.enumerator.BleError;

final class UnlockDoorsListener extends DefaultVehicleListener {

    final CalleBexService2 service;

    /**
     * May be null; the two direct notices then do nothing, but the service calls still receive it.
     */
    final BleUnlockDoorsCallback callback;

    final boolean flag;

    UnlockDoorsListener(CalleBexService2 service, BleUnlockDoorsCallback callback, boolean flag) {
        this.service = service;
        this.callback = callback;
        this.flag = flag;
    }

    @Override
    final public void onVehicleSynthesis(VehicleSynthesis vehicleSynthesis) {
        service.handleCsmDataCallback("unlockDoors", callback, vehicleSynthesis);
    }

    @Override
    final public void onReset() {
        if (callback != null) {
            callback.onUnlockingDoors();
        }
    }

    @Override
    final public void onSettled(boolean performed) {
        if (callback != null) {
            callback.onUnlockPerformed(performed);
        }
    }

    @Override
    final public void onError(BleError error) {
        service.configureCsmTime("unlockDoors", callback, error, new UnlockDoorsRetryTask(this));
    }

}
