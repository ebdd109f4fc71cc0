/*
 * Relays BLE vehicle events for the action tagged "unnamedActionFour" to the service and an
 * optional client callback. Synthesis data goes to service.handleCsmDataCallback, and a reset is
 * reported straight to the callback. An error goes to service.configureCsmTime along with a new
 * ActionFourRetryTask that wraps this listener.
 */
package com.callebex.sdk.service;

import com.callebex.sdk.ble.listener.DefaultVehicleListener;
import com.callebex.sdk.database.VehicleSynthesis;
import com.callebex.sdk.service.ble.callback.BleUnnamedActionFourCallback;
import com.callebex.sdk.service.ble.enumerator.BleError;

final class ActionFourListener extends DefaultVehicleListener {

    final CalleBexService2 service;

    /**
     * May be null; onReset checks for that, while the synthesis and error handlers pass it to the
     * service unchecked.
     */
    final BleUnnamedActionFourCallback callback;

    final boolean flag;

    ActionFourListener(CalleBexService2 service, BleUnnamedActionFourCallback callback, boolean flag) {
        this.service = service;
        this.callback = callback;
        this.flag = flag;
    }

    @Override
    final public void onVehicleSynthesis(VehicleSynthesis vehicleSynthesis) {
        service.handleCsmDataCallback("unnamedActionFour", callback, vehicleSynthesis);
    }

    @Override
    final public void onReset() {
        if (callback != null) {
            callback.onUnnamedActionFour();
        }
    }

    @Override
    final public void onError(BleError error) {
        service.configureCsmTime("unnamedActionFour", callback, error, new ActionFourRetryTask(this));
    }

}
