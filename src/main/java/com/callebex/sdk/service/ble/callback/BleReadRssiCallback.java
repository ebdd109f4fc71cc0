/*
 * Subclasses receive the read signal strength and transmit power, or onBleError.
 */
package com.callebex.sdk.service.ble.callback;

public abstract class BleReadRssiCallback implements BleErrorCallback {
    public abstract void onRssiRead(int rssi, int txPower);
}
