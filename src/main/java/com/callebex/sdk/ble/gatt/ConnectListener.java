package com.callebex.sdk.ble.gatt;

/**
 * A single callback for a completed connection, with no failure path.
 */
public interface ConnectListener
{
    /**
     * When the device has processed successful connection
     */
    void onConnected();
}
