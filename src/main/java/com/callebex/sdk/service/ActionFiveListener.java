/*
 * Relays BLE vehicle events for the action tagged "unnamedActionFive" to the service and an
 * optional client callback. Synthesis data goes to service.handleCsmDataCallback, and a reset is
 * reported straight to the callback. An error goes to service.configureCsmTime along with a new
 * ActionFiveRetryTask that wraps this listener.
 */
package com.callebex.sdk.service;

import com.callebex.sdk.ble.listener.DefaultVehicleListener;
import com.callebex.sdk.database.VehicleSynthesis;
import com.callebex.sdk.service.ble.callback.BleUnnamedActionFiveCallback;
import com.callebex.sdk.service.ble.enumerator.BleError;

final class ActionFiveListener extends DefaultVehicleListener {

    final CalleBexService2 service;

    /**
     * May be null; onReset checks for that, while the synthesis and error handlers pass it to the
     * service unchecked.
     */
    final BleUnnamedActionFiveCallback callback;

    final boolean flag;

    ActionFiveListener(CalleBexService2 service, BleUnnamedActionFiveCallback callback, boolean flag) {
        this.service = service;
        this.callback = callback;
        this.flag = flag;
    }

    @Override
    final public void onVehicleSynthesis(VehicleSynthesis vehicleSynthesis) {
        service.handleCsmDataCallback("unnamedActionFive", callback, vehicleSynthesis);
    }

    @Override
    final public void onReset() {
        if (callback != null) {
            callback.onUnnamedActionFive();
        }
    }

    @Override
    final public void onError(BleError error) {
        service.configureCsmTime("unnamedActionFive", callback, error, new ActionFiveRetryTask(this));
    }

}
