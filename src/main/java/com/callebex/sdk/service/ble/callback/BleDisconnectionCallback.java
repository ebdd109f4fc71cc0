/*
 * Subclasses implement onDisconnected plus the inherited onBleError for failures.
 */
package com.callebex.sdk.service.ble.callback;

public abstract class BleDisconnectionCallback implements BleErrorCallback {
    public abstract void onDisconnected();
}
