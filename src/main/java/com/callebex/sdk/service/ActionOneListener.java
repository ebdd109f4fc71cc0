/*
 * Relays BLE vehicle events for the action tagged "unnamedActionOne" to the service and an
 * optional client callback. Synthesis data goes to service.handleCsmDataCallback, and a reset is
 * reported straight to the callback. An error goes to service.configureCsmTime along with a new
 * ActionOneRetryTask that wraps this listener.
 */
package com.callebex.sdk.service;

import com.callebex.sdk.ble.listener.DefaultVehicleListener;
import com.callebex.sdk.database.VehicleSynthesis;
import com.callebex.sdk.service.ble.callback.BleUnnamedActionOneCallback;
import com.callebex.sdk.service.ble.enumerator.BleError;

final class ActionOneListener extends DefaultVehicleListener {

    final CalleBexService2 service;

    /**
     * May be null; onReset checks for that, while the synthesis and error handlers pass it to the
     * service unchecked.
     */
    final BleUnnamedActionOneCallback callback;

    final boolean flag;

    ActionOneListener(CalleBexService2 service, BleUnnamedActionOneCallback callback, boolean flag) {
        this.service = service;
        this.callback = callback;
        this.flag = flag;
    }

    @Override
    final public void onVehicleSynthesis(VehicleSynthesis vehicleSynthesis) {
        service.handleCsmDataCallback("unnamedActionOne", callback, vehicleSynthesis);
    }

    @Override
    final public void onReset() {
        if (callback != null) {
            callback.onUnnamedActionOne();
        }
    }

    @Override
    final public void onError(BleError error) {
        service.configureCsmTime("unnamedActionOne", callback, error, new ActionOneRetryTask(this));
    }

}
