/*
 * Finishes the low-voltage branch of the engine unlock listener: once the engine is disabled, the
 * caller gets onUnlockPerformed with the door result saved in performed, not an engine outcome.
 */
package com.callebex.sdk.service;

import com.callebex.sdk.service.ble.callback.BleDisableEngineCallback;
import com.callebex.sdk.service.ble.enumerator.BleError;

public final class EngineDisableCallback extends BleDisableEngineCallback {
    public final UnlockDoorsEngineListener parent;
    public boolean performed;

    public EngineDisableCallback(UnlockDoorsEngineListener gp, boolean result) {
        parent = gp;
        performed = result;
    }

    @Override
    public void onBleError(BleError error) {
        // An error here restarts the whole unlock through a retry task.
        parent.service.configureCsmTime("unlockDoors", parent.callback, error,
                new EngineDisableRetryTask(this));
    }

    @Override
    public void onDisableEngine() {
        if (parent.callback != null)   parent.callback.onUnlockPerformed(performed);
    }
}
