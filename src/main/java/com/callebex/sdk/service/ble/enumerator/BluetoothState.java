/*
 * Names the five states a Bluetooth link moves through, scanning included.
 */
package com.callebex.sdk.service.ble.enumerator;

public enum BluetoothState {
    CONNECTING, CONNECTED, DISCONNECTING, DISCONNECTED, SCANNING
}
