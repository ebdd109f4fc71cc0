/*
 * Subclasses implement onConnected and the inherited onBleError for failures.
 */
package com.callebex.sdk.service.ble.callback;

public abstract class BleConnectionCallback implements BleErrorCallback {
    public abstract void onConnected();
}
