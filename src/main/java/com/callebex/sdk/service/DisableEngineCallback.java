/*
 * Handles the reply of the engine-disable step within an unlock-doors request owned by an
 * UnlockDoorsEngineListener. On success, the stored performed value goes to the owner's callback.
 * A BLE error is passed, tagged "unlockDoors", to access$2200 on the service along with a
 * DisableEngineRetryTask for this callback.
 */
package com.callebex.sdk.service;

import com.callebex.sdk.service.ble.callback.BleDisableEngineCallback;
import com.callebex.sdk.service.ble.enumerator.BleError;

final class DisableEngineCallback extends BleDisableEngineCallback {

    final UnlockDoorsEngineListener owner;

    /**
     * Fixed at construction and reported unchanged by onDisableEngine.
     */
    private boolean performed;

    DisableEngineCallback(UnlockDoorsEngineListener owner, boolean performed) {
        this.owner = owner;
        this.performed = performed;
    }

    @Override
    final public void onDisableEngine() {
        if (owner.callback != null) {
            owner.callback.onUnlockPerformed(performed);
        }
    }

    @Override
    final public void onBleError(BleError error) {
        CalleBexService2.access$2200(owner.service, "unlockDoors", owner.callback, error, new DisableEngineRetryTask(this));
    }

}
