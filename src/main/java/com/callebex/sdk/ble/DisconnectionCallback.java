/*
 * Default disconnect listener. Both hooks only write a debug line and drop the event, and onError
 * includes the BleError in that line.
 */
package com.callebex.sdk.ble;

import android.util.Log;

import com.callebex.sdk.ble.listener.SimpleListener;
import com.callebex.sdk.core.tool.OtaLogger;
import com.callebex.sdk.service.ble.enumerator.BleError;

final class DisconnectionCallback implements SimpleListener {

    private BleManager manager;

    DisconnectionCallback(BleManager manager) {
        this.manager = manager;
    }

    /**
     * Default implementation: logs and drops the event.
     */
    @Override
    public final void onDone() {
        OtaLogger.log(Log.DEBUG, "BleManager", "DisconnectionCallback::onDisconnected dropped event");
    }

    @Override
    public final void onError(BleError bleError) {
        OtaLogger.log(Log.DEBUG, "BleManager", "DisconnectionCallback::onSdkBleError " + bleError + " dropped event");
    }

}
