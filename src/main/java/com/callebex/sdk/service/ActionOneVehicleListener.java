/*
 * Relays vehicle events for unnamedActionOne to the caller's callback: onPerforming calls it
 * directly and only when it is non-null, while syntheses and BLE errors go through the service's
 * shared checks tagged with the action name.
 */
package com.callebex.sdk.service;

import com.callebex.sdk.database.VehicleSynthesis;
import com.callebex.sdk.ble.listener.DefaultVehicleListener;
import com.callebex.sdk.service.ble.callback.BleUnnamedActionOneCallback;
import com.callebex.sdk.service.ble.enumerator.BleError;

public final class ActionOneVehicleListener extends DefaultVehicleListener {
    public final CalleBexService2 service;
    public final BleUnnamedActionOneCallback callback;
    public final boolean flag;

    public ActionOneVehicleListener(CalleBexService2 ps, BleUnnamedActionOneCallback lc,
                                    boolean f) {
        service = ps;
        callback = lc;
        flag = f;
    }

    @Override
    public void onPerforming() {
        if (callback != null)   callback.onUnnamedActionOne();
    }

    @Override
    public void onError(BleError error) {
        // Each error builds a new retry task from this listener, so a retry reuses the same flag
        // and callback.
        service.checkVehicleBleError("unnamedActionOne", callback, error,
                new ActionOneRetryTask(this));
    }

    @Override
    public void onVehicleSynthesis(VehicleSynthesis vs) {
        service.checkVehicleSynthesis("unnamedActionOne", callback, vs);
    }
}
