/*
 * Subclasses are told a device was found, or receive onBleError.
 */
package com.callebex.sdk.service.ble.callback;

public abstract class BleScanCallback implements BleErrorCallback {
    public abstract void onDeviceFound();
}
