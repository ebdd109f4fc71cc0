package com.callebex.sdk.service.ble.callback;

import com.callebex.sdk.service.ble.enumerator.BleError;

/**
 * Receives the failure of a Bluetooth operation.
 */
public interface BleErrorCallback {
    void onBleError(BleError error);
}
