/*
 * Relays the Bluetooth vehicle events of one disable-engine request to a BleDisableEngineCallback.
 * Synthesis data and errors are handed to CalleBexService2, and a reset reports that the request
 * has finished. On an error the service also receives a DisableEngineRetry built from this
 * listener, so a retry reuses the same force flag and callback.
 */
package com.callebex.sdk.service;

import com.callebex.sdk.ble.listener.DefaultVehicleListener;
import com.callebex.sdk.database.VehicleSynthesis;
import com.callebex.sdk.service.ble.callback.BleDisableEngineCallback;
import com.callebex.sdk.service.ble.enumerator.BleError;

/**
 * @see DefaultVehicleListener
 */
final class DisableEngineListener extends DefaultVehicleListener {

    /**
     * The force flag, callback and service are package-visible so that DisableEngineRetry can
     * replay the request from them.
     */
    final boolean force;

    final BleDisableEngineCallback callback;

    final CalleBexService2 service;

    DisableEngineListener(final CalleBexService2 service, final BleDisableEngineCallback callback, boolean force) {
        this.service = service;
        this.callback = callback;
        this.force = force;
    }

    @Override
    public final void onVehicleSynthesis(final VehicleSynthesis synthesis) {
        service.handleCsmDataCallback("disableEngine", callback, synthesis);
    }

    @Override
    public final void onReset() {
        // A reset counts as the finished disable. Nothing is reported when there is no callback.
        if (callback != null) {
            callback.onDisableEngine();
        }
    }

    @Override
    public final void onError(final BleError e) {
        service.configureCsmTime("disableEngine", callback, e, new DisableEngineRetry(this));
    }
}
