/*
 * Relays vehicle events for unnamedActionThree to the caller's callback: onPerforming calls it
 * directly and only when it is non-null, while syntheses and BLE errors go through the service's
 * shared checks tagged with the action name.
 */
package com.callebex.sdk.service;

import com.callebex.sdk.database.VehicleSynthesis;
import com.callebex.sdk.ble.listener.DefaultVehicleListener;
import com.callebex.sdk.service.ble.callback.BleUnnamedActionThreeCallback;
import com.callebex.sdk.service.ble.enumerator.BleError;

public final class ActionThreeVehicleListener extends DefaultVehicleListener {
    public final CalleBexService2 service;
    public final BleUnnamedActionThreeCallback callback;
    public final boolean flag;

    public ActionThreeVehicleListener(CalleBexService2 ps, BleUnnamedActionThreeCallback lc,
                                    boolean f) {
        service = ps;
        callback = lc;
        flag = f;
    }

    @Override
    public void onPerforming() {
        if (callback != null)   callback.onUnnamedActionThree();
    }

    @Override
    public void onError(BleError error) {
        // Each error builds a new retry task from this listener, so a retry reuses the same flag
        // and callback.
        service.checkVehicleBleError("unnamedActionThree", callback, error,
                new ActionThreeRetryTask(this));
    }

    @Override
    public void onVehicleSynthesis(VehicleSynthesis vs) {
        service.checkVehicleSynthesis("unnamedActionThree", callback, vs);
    }
}
