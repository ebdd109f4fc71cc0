/*
 * Callback pair for GATT link events: service discovery finishing, and disconnection.
 */
package com.callebex.sdk.ble.gatt;

public interface ConnectionListener
{
    void onServicesDiscovered();

    void onDisconnected();
}
