package com.callebex.sdk.service;

import com.callebex.sdk.ble.listener.DefaultVehicleListener;
import com.callebex.sdk.database.VehicleSynthesis;
import com.callebex.sdk.service.ble.callback.BleUnnamedActionFiveCallback;
import com.callebex.sdk.service.ble.enumerator.BleError;

/**
 * Routes BLE events for unnamedActionFive to a callback that may be null; this class has no
 * onPerformed override.
 */
final class ActionFiveListener extends DefaultVehicleListener {

    final CalleBexService2 service;

    final BleUnnamedActionFiveCallback callback;

    final boolean flag;

    ActionFiveListener(CalleBexService2 service, BleUnnamedActionFiveCallback callback, boolean flag) {
        this.service = service;
        this.callback = callback;
        this.flag = flag;
    }

    @Override
    final public void onVehicleSynthesis(VehicleSynthesis vehicleSynthesis) {
        CalleBexService2.access$2100(service, "unnamedActionFive", callback, vehicleSynthesis);
    }

    @Override
    final public void onAction() {
        if (callback != null) {
            callback.onUnnamedActionFive();
        }
    }

    @Override
    final public void onError(BleError error) {
        // The retry task reissues unnamedActionFive with the same flag and callback.
        CalleBexService2.access$2200(service, "unnamedActionFive", callback, error, new ActionFiveRetryTask(this));
    }

}
