/*
 * Relays vehicle events for unnamedActionFour to the caller's callback: onPerforming calls it
 * directly and only when it is non-null, while syntheses and BLE errors go through the service's
 * shared checks tagged with the action name.
 */
package com.callebex.sdk.service;

import com.callebex.sdk.database.VehicleSynthesis;
import com.callebex.sdk.ble.listener.DefaultVehicleListener;
import com.callebex.sdk.service.ble.callback.BleUnnamedActionFourCallback;
import com.callebex.sdk.service.ble.enumerator.BleError;

public final class ActionFourVehicleListener extends DefaultVehicleListener {
    public final CalleBexService2 service;
    public final BleUnnamedActionFourCallback callback;
    public final boolean flag;

    public ActionFourVehicleListener(CalleBexService2 ps, BleUnnamedActionFourCallback lc,
                                    boolean f) {
        service = ps;
        callback = lc;
        flag = f;
    }

    @Override
    public void onPerforming() {
        if (callback != null)   callback.onUnnamedActionFour();
    }

    @Override
    public void onError(BleError error) {
        // Each error builds a new retry task from this listener, so a retry reuses the same flag
        // and callback.
        service.checkVehicleBleError("unnamedActionFour", callback, error,
                new ActionFourRetryTask(this));
    }

    @Override
    public void onVehicleSynthesis(VehicleSynthesis vs) {
        service.checkVehicleSynthesis("unnamedActionFour", callback, vs);
    }
}
