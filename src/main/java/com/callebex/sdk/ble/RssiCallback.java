/*
 * Both hooks only write a debug line and forward nothing. onResult logs the signal strength with
 * the transmit power, and onError logs the BleError.
 */
package com.callebex.sdk.ble;

import android.util.Log;

import com.callebex.sdk.ble.listener.ResultListener;
import com.callebex.sdk.core.tool.OtaLogger;
import com.callebex.sdk.service.ble.enumerator.BleError;

/**
 * Listeners for the RSSI polling.
 */
final class RssiCallback implements ResultListener {

    private BleManager manager;

    RssiCallback(BleManager manager) {
        this.manager = manager;
    }

    /**
     * Logs and drops the RSSI reading.
     */
    @Override
    public final void onResult(int rssi, int txPower) {
        OtaLogger.log(Log.DEBUG, "BleManager", "Rssi::onRssiRead dropped event: " + rssi + ", tx: " + txPower);
    }

    @Override
    public final void onError(BleError error) {
        OtaLogger.log(Log.DEBUG, "BleManager", "Rssi::onSdkBleError " + error + " dropped event");
    }

}
