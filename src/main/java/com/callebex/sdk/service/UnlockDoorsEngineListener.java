/*
 * Unlock listener that may add an engine-disable step: when doors settle while the service knows a
 * voltage below 12 and forceUnlock is false, it calls disableEngine and lets EngineDisableCallback
 * report the unlock result later; otherwise it reports at once. Syntheses and errors go through
 * handleCsmDataCallback and configureCsmTime under the unlockDoors label.
 */
package com.callebex.sdk.service;

import com.callebex.sdk.database.VehicleSynthesis;
import com.callebex.sdk.ble.listener.DefaultVehicleListener;
import com.callebex.sdk.service.ble.callback.BleUnlockDoorsCallback;
import com.callebex.sdk.service.ble.enumerator.BleError;

public final class UnlockDoorsEngineListener extends DefaultVehicleListener {
    public final CalleBexService2 service;
    public final BleUnlockDoorsCallback callback;
    public final boolean engineFlag;
    public boolean forceUnlock;

    public UnlockDoorsEngineListener(CalleBexService2 ps, BleUnlockDoorsCallback c,
                                     boolean fu, boolean ef) {
        service = ps;
        callback = c;
        forceUnlock = fu;
        engineFlag = ef;
    }

    @Override
    public void onReset() {
        if (callback != null)   callback.onUnlockingDoors();
    }

    @Override
    public void onSettled(boolean success) {
        // If we know vehicle voltage and it is lower than 12, let's disable the engine
        if (service.vehicleVoltage != null && service.vehicleVoltage < (float) 12
                && !forceUnlock) {
            // For example, a voltage of 11.5 with forceUnlock false ends here and carries success
            // forward; 12.0 or an unknown voltage falls through to the direct report below.
            service.disableEngine(engineFlag, new EngineDisableCallback(this, success));
            return;
        }
        // Inform the callback that doors are unlocked
        if (callback != null)   callback.onUnlockPerformed(success);
    }

    @Override
    public void onVehicleSynthesis(VehicleSynthesis vs) {
        service.handleCsmDataCallback("unlockDoors", callback, vs);
    }

    @Override
    public void onError(BleError error) {
        // The retry task reruns unlockDoors with this listener's engine flag and callback.
        service.configureCsmTime("unlockDoors", callback, error,
                new UnlockDoorsEngineRetryTask(this));
    }
}
